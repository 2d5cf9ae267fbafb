/*
 * Lists the coordinate systems a position can be given in; each constant holds a name, a Chinese
 * display label and an int code, and the setters rewrite the fields of the shared constant for
 * every user.
 */
package ctrip.android.location;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

/**
 * 坐标类型
 * 
 */
public enum CTCoordinateType {
	UNKNOWN("Unknown", "未知", 0),
	WGS84("WGS84", "标准坐标系", 1),
	GCJ02("GCJ02", "火星坐标系", 2);

	private String name;

	private String dis;

	private int value;

	CTCoordinateType(String name, String dis, int value) {
		this.name = name;
		this.dis = dis;
		this.value = value;
		// The class reference is printed only when the flag is set, which forces
		// ClassLoadVerifyPatch to load; otherwise the constructor only stores the fields.
		if (EncodeUtil.classVerify) {
			System.out.println(ClassLoadVerifyPatch.class);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDis() {
		return dis;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
