/*
 * Int mapping for the kind of payload a message carries.
 */
package ctrip.android.imlib.chatenum;

/**
 * The numeric msgtype carried on the wire and stored (as text) in Message.MsgType.
 * System messages use 1001 and up (see SysMessageType).
 */
public enum MessageType {
    UNKNOW(-1),
    TEXT(0),
    IMAGE(1),
    CARD(2),
    LOCATION(3),
    AUDIO(4),
    REMIND(5),
    CUSTOM(7),
    CUSTOM_SYS(1007);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values map to UNKNOW, so 6, or a system number such as 1001, comes back as UNKNOW;
     * among the system numbers only 1007 has a constant here.
     */
    public static MessageType fromValue(int value) {
        for (MessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOW;
    }
}
