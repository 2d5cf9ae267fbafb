/*
 * Values are set once in the constructor and only read back, by ChatMsgGridAdapter when it fills a
 * cell.
 */
package ctrip.android.tour.im.model;

/**
 * One entry of the "+" grid under the chat input: an icon resource and its label.
 */
public class ChatMsgModel {
    private int iconRes;
    private String label;

    public ChatMsgModel(int iconRes, String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }
}
