/*
 * Int mapping for whether a received voice message was played; fromValue gives PLAY only for 1, so
 * any other stored number, such as the send state 3, reads as UNPLAY.
 */
package ctrip.android.imlib.chatenum;

/**
 * Shares the Message.Status column with the send states, so the values equal
 * MessageStatus.NORMAL (UNPLAY) and MessageStatus.PLATED (PLAY).
 */
public enum MessagePlayStatus {
    UNPLAY(0),
    PLAY(1);

    private final int value;

    MessagePlayStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MessagePlayStatus fromValue(int value) {
        return value == PLAY.value ? PLAY : UNPLAY;
    }
}
