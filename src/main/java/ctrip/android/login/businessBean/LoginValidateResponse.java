/*
 * Response of the login-validate service: an authorization code, the member's unique ID, the
 * optional login name and login type, the bound phone and masked email, and a result code with its
 * message. Here loginType comes back as a plain String, not as the enum the request sends. Field
 * order follows SerializeField index 0 to 7. clone is shallow because every field is a String or
 * an int.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

public class LoginValidateResponse extends CtripBusinessBean implements Cloneable {

	/**
	 * 授权码
	 */
	@SerializeField(format = "", index = 0, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
	public String auth = "";

	/**
	 * 会员唯一ID
	 */
	@SerializeField(format = "", index = 1, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
	public String uID = "";

	/**
	 * 登陆名
	 */
	@SerializeField(format = "", index = 2, length = 0, require = false, serverType = "String", type = SerializeType.Dynamic)
	public String loginName = "";

	/**
	 * 登陆类型
	 */
	@SerializeField(format = "", index = 3, length = 0, require = false, serverType = "String", type = SerializeType.Dynamic)
	public String loginType = "";

	/**
	 * 绑定的手机号
	 */
	@SerializeField(format = "", index = 4, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
	public String bindedMobilePhone = "";

	/**
	 * 绑定的邮箱，脱敏
	 */
	@SerializeField(format = "", index = 5, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
	public String bindedEmail = "";

	/**
	 * 返回结果
	 */
	@SerializeField(format = "", index = 6, length = 0, require = true, serverType = "Int32", type = SerializeType.Int4)
	public int result = 0;

	/**
	 * 结果消息
	 */
	@SerializeField(format = "", index = 7, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
	public String resultMessage = "";

	/**
	 * The same service code as LoginValidateRequest.
	 */
	public LoginValidateResponse() {
		this.realServiceCode = "95009801";
	}

	@Override
	public LoginValidateResponse clone() {
		LoginValidateResponse cloneObject = null;
		// 先实现浅拷贝
		try {
			cloneObject = (LoginValidateResponse) super.clone();
			
		} catch (Exception e) {
			// A failed clone is printed and null is returned.
			e.printStackTrace();
		}
		return cloneObject;
	}
}
