/*
 * Response of the non-member login service: a server-made anonymous client ID, a user ID, whether
 * a temporary user was created, and a ticket string. clientId and userID are declared with the
 * Default serialize type and a length of 20, unlike the Dynamic strings used elsewhere. The
 * service code matches OtherNonmemberLoginRequest. clone is shallow.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Fields are decoded in index order 0 to 3.
 */
public class OtherNonmemberLoginResponse extends CtripBusinessBean implements Cloneable {

	/**
	 * 服务端生成的唯一ID，匿名用户的ID
	 */
	@SerializeField(format = "", index = 0, length = 20, require = true, serverType = "String", type = SerializeType.Default)
	public String clientId = "";

	/**
	 * 用户唯一标识
	 */
	@SerializeField(format = "", index = 1, length = 20, require = true, serverType = "String", type = SerializeType.Default)
	public String userID = "";

	/**
	 * 是否创建临时用户：
	 * 是：返回true
	 * 否：返回false
	 */
	@SerializeField(format = "", index = 2, length = 0, require = true, serverType = "", type = SerializeType.Boolean)
	public boolean isMember = false;

	/**
	 * 票据标识
	 */
	@SerializeField(format = "", index = 3, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
	public String authentication = "";

	/**
	 * The same code as OtherNonmemberLoginRequest.
	 */
	public OtherNonmemberLoginResponse() {
		this.realServiceCode = "95003601";
	}

	@Override
	public OtherNonmemberLoginResponse clone() {
		OtherNonmemberLoginResponse cloneObject = null;
		// 先实现浅拷贝
		try {
			cloneObject = (OtherNonmemberLoginResponse) super.clone();
			
		} catch (Exception e) {
			// A failed clone prints the error and yields null.
			e.printStackTrace();
		}
		return cloneObject;
	}
}
