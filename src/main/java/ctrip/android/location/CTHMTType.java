/*
 * Lists whether a place is Hong Kong, Macau, Taiwan or none of these; each constant holds a name,
 * a Chinese display label and an int code from 0 to 3, and the setters change the shared constant
 * itself.
 */
package ctrip.android.location;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

/**
 * 地区类型
 * 
 */
public enum CTHMTType {
	NONE("None", "非港澳台", 0),//非港澳台
	HONGKONG("Hongkong", "香港", 1),//香港
	MACAU("Macau", "澳门", 2),//澳门
	TAIWAN("Taiwan", "台湾", 3);//台湾
	
	private String name;

	private String dis;

	private int value;

	CTHMTType(String name, String dis, int value) {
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
