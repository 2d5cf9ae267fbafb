/*
 * Holds a system notice as a kind plus a text. It is built either empty and filled by setters, or
 * in one step through the constructor or obtain, and it prints as its text alone.
 */
package ctrip.android.imlib.model;

import ctrip.android.imlib.chatenum.SysMessageType;

/**
 * A system notice: its kind and its text (for some kinds a payload, e.g. the kicked user id or
 * the invite JSON array).
 */
public class CTChatSysMessage extends CTChatMessageContent {

    private static final long serialVersionUID = 1L;

    private SysMessageType type;
    private String content;

    public CTChatSysMessage() {
    }

    public CTChatSysMessage(String content, SysMessageType type) {
        this.content = content;
        this.type = type;
    }

    /**
     * Same as the two-argument constructor: both values are stored as given, null included, with
     * no check that the text suits the kind.
     */
    public static CTChatSysMessage obtain(String content, SysMessageType type) {
        return new CTChatSysMessage(content, type);
    }

    public SysMessageType getType() {
        return type;
    }

    public void setType(SysMessageType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Empty string for a null text, so the notice never prints as null.
        return content == null ? "" : content;
    }
}
