/*
 * Maps conversation kinds between their stored int, the server's string and the enum, falling back
 * to normal for anything it does not recognize.
 */
package ctrip.android.imlib.chatenum;

/**
 * Kind of conversation. The names are written in lower case because the code compares them with
 * the server's "chat"/"groupchat" strings through {@link #getValue()}.
 */
public enum ConversationType {
    chat(1, "chat"),
    group_chat(2, "groupchat"),
    normal(0, "normal");

    private final int value;
    /**
     * getName returns this field, which differs from Enum.name() for group_chat: "groupchat"
     * against "group_chat".
     */
    private final String name;

    ConversationType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public static ConversationType fromValue(int value) {
        for (ConversationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return normal;
    }

    /**
     * "chat" and "groupchat" as the server writes them; anything else is normal.
     */
    public static ConversationType fromName(String name) {
        // equalsIgnoreCase is false for null, so a null name falls through to normal.
        if ("chat".equalsIgnoreCase(name)) {
            return chat;
        }
        if ("groupchat".equalsIgnoreCase(name) || "group_chat".equalsIgnoreCase(name)) {
            return group_chat;
        }
        return normal;
    }
}
