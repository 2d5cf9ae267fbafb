/*
 * Album record reusing ImageInfo fields, adding its images and selected count.
 */
package ctrip.vbooking.link.vbk.util.pic.support;

import java.util.ArrayList;

public class AlbumInfo extends ImageInfo {
	
	private static final long serialVersionUID = 1L;
    public ArrayList<ImageInfo> images;
    public int selectNumber=0;
}
