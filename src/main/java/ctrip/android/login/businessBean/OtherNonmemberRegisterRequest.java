/*
 * Request for the non-member registration service, carrying the interface version and an optional
 * mobile number. Both fields use the Default serialize type with fixed lengths, 4 for the int and
 * 16 for the phone string. The constructor binds it to the code shared with
 * OtherNonmemberRegisterResponse. clone is shallow.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

public class OtherNonmemberRegisterRequest extends CtripBusinessBean implements Cloneable {

	/**
	 * 必填，服务接口版本
	 */
	@SerializeField(format = "", index = 0, length = 4, require = true, serverType = "Int32", type = SerializeType.Default)
	public int serviceVersion = 0;

	/**
	 * 可选，手机号码
	 */
	@SerializeField(format = "", index = 1, length = 16, require = false, serverType = "String", type = SerializeType.Default)
	public String mobilephone = "";

	/**
	 * Shared with OtherNonmemberRegisterResponse, so the pair is matched by this code.
	 */
	public OtherNonmemberRegisterRequest() {
		this.realServiceCode = "95003701";
	}

	@Override
	public OtherNonmemberRegisterRequest clone() {
		OtherNonmemberRegisterRequest cloneObject = null;
		// 先实现浅拷贝
		try {
			cloneObject = (OtherNonmemberRegisterRequest) super.clone();
			
		} catch (Exception e) {
			// If cloning fails, the error is printed and null is returned.
			e.printStackTrace();
		}
		return cloneObject;
	}
}
