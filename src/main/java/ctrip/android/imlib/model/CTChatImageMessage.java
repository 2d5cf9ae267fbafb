/*
 * Holds a picture's full-size and thumbnail locations, each as a local path and a remote URL, plus
 * the thumbnail's size. toString is always "[image]".
 */
package ctrip.android.imlib.model;

/**
 * A picture: local paths while it is being sent, URLs once uploaded.
 */
public class CTChatImageMessage extends CTChatMessageContent {

    /**
     * Fixed serialization version; changing it makes pictures serialized before the change
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String imagePath;
    private String imageUrl;
    /**
     * The local thumbnail path and the remote thumbnail URL are separate fields, and setting one
     * never clears the other.
     */
    private String thumbPath;
    private String thumbUrl;
    /**
     * Both thumbnail sizes stay 0 until they are set.
     */
    private int thumbWidth;
    private int thumbHeight;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    @Override
    public String toString() {
        // The same text for every picture; no path or URL is included.
        return "[image]";
    }
}
