/*
 * Int mapping for message direction; fromValue treats every value other than 1 as RECEIVE,
 * including 0 and unknown numbers.
 */
package ctrip.android.imlib.chatenum;

/**
 * Stored in Message.IoType.
 */
public enum MessageDirection {
    SEND(1),
    RECEIVE(2);

    private final int value;

    MessageDirection(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MessageDirection fromValue(int value) {
        return value == SEND.value ? SEND : RECEIVE;
    }
}
