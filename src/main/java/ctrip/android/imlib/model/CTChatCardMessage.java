/*
 * Plain holder for a card's fields. toString gives "[card]" followed by the title, or just
 * "[card]" when the title is null.
 */
package ctrip.android.imlib.model;

/**
 * A card: title, text, picture and the link opened on click. A card built from a local picture
 * carries it as base64 until the upload replaces it with imageUrl.
 */
public class CTChatCardMessage extends CTChatMessageContent {

    /**
     * Fixed serialization version; changing it makes cards serialized before the change
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String imageUrl;
    private String imageBase64;
    private String clickUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    @Override
    public String toString() {
        // Example: the title "Hotel" gives "[card]Hotel", while an empty title also gives just
        // "[card]".
        return "[card]" + (title == null ? "" : title);
    }
}
