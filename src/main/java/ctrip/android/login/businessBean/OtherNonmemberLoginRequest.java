/*
 * Request for the non-member login service; it sends a service version, a UUID and a device token,
 * all required, in SerializeField index order. The constructor binds it to the code shared with
 * OtherNonmemberLoginResponse. clone is a plain shallow copy, which is enough for its int and
 * String fields.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

public class OtherNonmemberLoginRequest extends CtripBusinessBean implements Cloneable {

	/**
	 * 必填，服务版本号
	 */
	@SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Int4)
	public int serviceVersion = 0;

	/**
	 * 必填，UUID
	 */
	@SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
	public String uUID = "";

	/**
	 * 必填，设备标识
	 */
	@SerializeField(format = "", index = 2, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
	public String deviceToken = "";

	/**
	 * Pairs this request with OtherNonmemberLoginResponse through the same code.
	 */
	public OtherNonmemberLoginRequest() {
		this.realServiceCode = "95003601";
	}

	@Override
	public OtherNonmemberLoginRequest clone() {
		OtherNonmemberLoginRequest cloneObject = null;
		// 先实现浅拷贝
		try {
			cloneObject = (OtherNonmemberLoginRequest) super.clone();
			
		} catch (Exception e) {
			// On failure, the error is printed and null is returned.
			e.printStackTrace();
		}
		return cloneObject;
	}
}
