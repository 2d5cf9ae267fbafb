/*
 * Serializable description of one image on the device: its id, rotation, text fields and file
 * paths.
 */
package ctrip.vbooking.link.vbk.util.pic.support;

import java.io.Serializable;

public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String createTime;

	public int id;

	public int rotate;

	public String displayName = "";

	public String nickName = "";

	public String desp = "";

	public String path;

	public String allPath;

	public String thumbPath;
	
	/**
	 * Builds an instance with only allPath set, leaving thumbPath null so readers fall back to
	 * allPath.
	 */
	public static ImageInfo obtain(String path) {
		ImageInfo info = new ImageInfo();
		info.allPath = path;
		return info;
	}
}
