/*
 * Int mapping for system message kinds, looked up by exact value only.
 */
package ctrip.android.imlib.chatenum;

/**
 * System message kinds. The value is the wire msgtype for the kinds the server sends; the kinds
 * the app only shows locally (time lines, default tips) use values outside the wire range.
 */
public enum SysMessageType {
    SYS_MUC_INVITE(1001),
    SYS_MUC_KICK(1002),
    SYS_MUC_QUIT(1003),
    SYS_MUC_DIMISS(1004),
    SYS_GROUP_INFO_CONFIG(1005),
    SYS_GROUP_MEMBER_MODIFY(1006),
    SYS_MAM_READ(1021),
    SYS_MUC_READ(1022),
    SYS_OFFSITE_LOGIN(1030),
    SYS_TIME_DEFAULT(9001),
    SYS_DEFAULT(9000);

    private final int value;

    SysMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unlike the other enums, this returns null for an unknown value such as 1000, so callers must
     * check before switching on the result; a switch on null throws NullPointerException.
     */
    public static SysMessageType fromValue(int value) {
        for (SysMessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
