/*
 * Same shape as CTChatCustomMessage but a separate class, so a system notice is told apart from a
 * plain custom body by its type, not by its content. toString gives the content, or "" when it is
 * null.
 */
package ctrip.android.imlib.model;

/**
 * A business-defined system notice (msgtype 1007): stored and shown like a message, already read.
 */
public class CTChatCustomSysMessage extends CTChatMessageContent {

    private static final long serialVersionUID = 1L;

    private String content;

    public CTChatCustomSysMessage() {
    }

    public CTChatCustomSysMessage(String content) {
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
