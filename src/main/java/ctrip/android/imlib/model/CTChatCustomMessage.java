/*
 * A single-field body holding the business's JSON text; toString returns that text unchanged, or
 * "" when it is null.
 */
package ctrip.android.imlib.model;

/**
 * A business-defined message; content is the business's own JSON text.
 */
public class CTChatCustomMessage extends CTChatMessageContent {

    private static final long serialVersionUID = 1L;

    private String content;

    public CTChatCustomMessage() {
    }

    /**
     * The content is stored exactly as given and is not parsed or checked as JSON here.
     */
    public CTChatCustomMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content == null ? "" : content;
    }
}
