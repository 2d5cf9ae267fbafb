/*
 * Wraps a single text string as message content, created directly or through obtain, and prints as
 * that text.
 */
package ctrip.android.imlib.model;

/**
 * Plain text.
 */
public class CTChatTextMessage extends CTChatMessageContent {

    private static final long serialVersionUID = 1L;

    private String content;

    public CTChatTextMessage() {
    }

    public CTChatTextMessage(String content) {
        this.content = content;
    }

    public static CTChatTextMessage obtain(String content) {
        return new CTChatTextMessage(content);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Returns an empty string for a null text, so this never returns null.
        return content == null ? "" : content;
    }
}
