/*
 * Holds share content with every string normalised to "" and an optional bitmap. Apart from the
 * toast flag it cannot be changed after construction, so getters and getShareText never see a null
 * string.
 */
package ctrip.business.share;

import android.graphics.Bitmap;

/**
 * What to share: title, text, link and an image (by URL or as a bitmap).
 */
public class CTShareModel {

    private String title = "";
    private String content = "";
    private String webpageUrl = "";
    private String imageUrl = "";
    private Bitmap bitmap;
    /**
     * Defaults to true; CTShare.report reads it to decide whether a Success or Fail toast appears.
     */
    private boolean showResultToast = true;

    public CTShareModel(String title, String content, String webpageUrl, String imageUrl) {
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        this.webpageUrl = webpageUrl == null ? "" : webpageUrl;
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }

    public CTShareModel(String title, String content, String webpageUrl, Bitmap bitmap) {
        // The (String) cast picks the image-URL constructor rather than this one, so imageUrl
        // becomes "" before the bitmap is set.
        this(title, content, webpageUrl, (String) null);
        this.bitmap = bitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isShowResultToast() {
        return showResultToast;
    }

    public void setShowResultToast(boolean showResultToast) {
        this.showResultToast = showResultToast;
    }

    /** Text and link as one message. */
    public String getShareText() {
        // Content comes first and the link second, with one space only when both are non-empty:
        // "Hi" and "u" give "Hi u", while empty content gives just "u".
        StringBuilder sb = new StringBuilder(content);
        if (webpageUrl.length() > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(webpageUrl);
        }
        return sb.toString();
    }
}
