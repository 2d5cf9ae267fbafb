/*
 * Response of the non-member registration service. It carries only an optional result code,
 * declared as a Default field of length 4, and an optional Dynamic result message, read in index
 * order. The service code matches OtherNonmemberRegisterRequest. clone is a shallow copy, which is
 * enough for an int and a String.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

public class OtherNonmemberRegisterResponse extends CtripBusinessBean implements Cloneable {

	/**
	 * 可选，服务调用结果
	 */
	@SerializeField(format = "", index = 0, length = 4, require = false, serverType = "Int32", type = SerializeType.Default)
	public int result = 0;

	/**
	 * 可选，服务调用结果消息
	 */
	@SerializeField(format = "", index = 1, length = 0, require = false, serverType = "String", type = SerializeType.Dynamic)
	public String resultMessage = "";

	/**
	 * The same code as OtherNonmemberRegisterRequest.
	 */
	public OtherNonmemberRegisterResponse() {
		this.realServiceCode = "95003701";
	}

	@Override
	public OtherNonmemberRegisterResponse clone() {
		OtherNonmemberRegisterResponse cloneObject = null;
		// 先实现浅拷贝
		try {
			cloneObject = (OtherNonmemberRegisterResponse) super.clone();
			
		} catch (Exception e) {
			// A failed clone prints the stack trace and returns null instead of throwing.
			e.printStackTrace();
		}
		return cloneObject;
	}
}
