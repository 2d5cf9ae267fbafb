/*
 * The full set of Status column values, covering both the received play states and the send
 * states.
 */
package ctrip.android.imlib.chatenum;

/**
 * The value of the Message.Status column. Received messages use NORMAL/PLATED (equal to
 * MessagePlayStatus UNPLAY/PLAY); sent messages use SENDING/SENT/ERROR (equal to
 * MessageSendStatus).
 */
public enum MessageStatus {
    NORMAL(0),
    PLATED(1),
    SENDING(2),
    SENT(3),
    ERROR(4);

    private final int value;

    MessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MessageStatus fromValue(int value) {
        // Linear search over the five constants; an unknown number such as 7 falls back to NORMAL,
        // not ERROR.
        for (MessageStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return NORMAL;
    }
}
