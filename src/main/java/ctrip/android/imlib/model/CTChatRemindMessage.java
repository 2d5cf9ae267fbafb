/*
 * Holds one @-mention message as three strings that are set through setters. It adds no logic of
 * its own beyond a toString that prints only the text.
 */
package ctrip.android.imlib.model;

/**
 * A text that mentions (@) group members: the user ids reminded (a JSON array text) and the sender's nick.
 */
public class CTChatRemindMessage extends CTChatMessageContent {

    private static final long serialVersionUID = 1L;

    private String content;
    private String remindUserList;
    private String senderNickName;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemindUserList() {
        return remindUserList;
    }

    public void setRemindUserList(String remindUserList) {
        this.remindUserList = remindUserList;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public void setSenderNickName(String senderNickName) {
        this.senderNickName = senderNickName;
    }

    @Override
    public String toString() {
        // Falls back to an empty string, so callers that print or concatenate the message never
        // see the word null.
        return content == null ? "" : content;
    }
}
