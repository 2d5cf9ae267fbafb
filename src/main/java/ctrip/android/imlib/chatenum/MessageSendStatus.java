/*
 * Int mapping for send state over the shared Status column; fromValue maps 2 and 3 to SENDING and
 * SENT and everything else to ERROR, so a row holding the play state 0 or 1 reads as ERROR.
 */
package ctrip.android.imlib.chatenum;

/**
 * Values equal the same-named MessageStatus values, because both are written to Message.Status.
 */
public enum MessageSendStatus {
    SENDING(2),
    SENT(3),
    ERROR(4);

    private final int value;

    MessageSendStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MessageSendStatus fromValue(int value) {
        if (value == SENDING.value) {
            return SENDING;
        }
        if (value == SENT.value) {
            return SENT;
        }
        return ERROR;
    }
}
