/*
 * Int mapping for read state; fromValue returns READ only for 1, so any other stored number counts
 * as unread.
 */
package ctrip.android.imlib.chatenum;

/**
 * Stored in Message.IsRead: 0 unread, 1 read (queries use IsRead.eq(0)).
 */
public enum MessageReceivedStatus {
    UNREAD(0),
    READ(1);

    private final int value;

    MessageReceivedStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MessageReceivedStatus fromValue(int value) {
        return value == READ.value ? READ : UNREAD;
    }
}
