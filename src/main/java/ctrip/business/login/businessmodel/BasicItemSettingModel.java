/*
 * A serializable setting item pairing an integer type at field index 0 with a dynamically sized
 * string value at index 1, both described to the serializer by SerializeField annotations. The
 * constructor sets a default service code, and clone gives a shallow copy.
 */
package ctrip.business.login.businessmodel;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

public class BasicItemSettingModel extends CtripBusinessBean implements
		Cloneable {

	public BasicItemSettingModel() {
		super();
		realServiceCode = "10200501";// 底层默认的一个服务码
	}

	@SerializeField(format = "", index = 0, length = 0, require = false, serverType = "", type = SerializeType.Int4)
	public int itemType = 0;

	@SerializeField(format = "", index = 1, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
	public String itemValue = "";

	@Override
	public BasicItemSettingModel clone() {
		BasicItemSettingModel model = null;
		try {
			model = (BasicItemSettingModel) super.clone();
			// 本身没有包含对象,直接调用super.clone()就可以了
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return model;
	}

}
