/*
 * Checked exception that carries only a message string, no cause.
 */
package ctrip.android.imlib.exception;

public class CTChatMessageException extends Exception {

    public CTChatMessageException(String message) {
        super(message);
    }
}
