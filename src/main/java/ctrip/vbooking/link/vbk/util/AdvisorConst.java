/*
 * Holds process-wide mutable static state: an encoded image string and a list of checked images.
 */
package ctrip.vbooking.link.vbk.util;

import ctrip.vbooking.link.vbk.util.pic.support.ImageInfo;

import java.util.ArrayList;

public class AdvisorConst {
    public static String base64Img = "";
    public static ArrayList<ImageInfo> checkedImages;
}
