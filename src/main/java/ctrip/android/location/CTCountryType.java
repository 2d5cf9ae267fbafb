/*
 * Lists whether a location is domestic, overseas or unknown; each constant holds a name, a Chinese
 * display label and an int code from 1 to 3, and the setters change the shared constant itself.
 */
package ctrip.android.location;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

/**
 * 国家类型
 * 
 */
public enum CTCountryType {
	Domestic("Domestic", "国内", 1),//国内
	OVERSEA("Oversea", "海外", 2),//海外
	UNKNOWN("Unknown", "未知", 3);//未知
	
	private String name;

	private String dis;

	private int value;

	CTCountryType(String name, String dis, int value) {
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
