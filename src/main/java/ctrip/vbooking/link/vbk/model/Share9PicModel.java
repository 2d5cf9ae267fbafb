/*
 * Carries image URLs in a public list that starts empty and mutable.
 */
package ctrip.vbooking.link.vbk.model;

import java.util.ArrayList;

/**朋友圈9张图片
 */

public class Share9PicModel {
    public ArrayList<String> imageUrls = new ArrayList<>();

    public Share9PicModel() {
    }
}
