/*
 * Response of the dynamic-password login service. It returns the login ticket, the member's unique
 * ID, the masked phone and email bound to the account, and a result code with its message. Fields
 * are read in SerializeField index order. The service code matches LoginByDynamicPasswordRequest.
 * clone is shallow, which is enough because every field is a String or an int.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

public class LoginByDynamicPasswordResponse extends CtripBusinessBean implements Cloneable {

    /**
     * 登陆凭证
     */
    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String ticket = "";

    /**
     * 会员在平台的唯一ID
     */
    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
    public String uID = "";

    /**
     * 绑定的手机号,脱敏
     */
    @SerializeField(format = "", index = 2, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
    public String bindedMobilePhone = "";

    /**
     * 绑定的邮箱,脱敏
     */
    @SerializeField(format = "", index = 3, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
    public String bindedEmail = "";

    /**
     * 返回结果
     */
    @SerializeField(format = "", index = 4, length = 0, require = true, serverType = "Int32", type = SerializeType.Int4)
    public int result = 0;

    /**
     * 结果消息
     */
    @SerializeField(format = "", index = 5, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
    public String resultMessage = "";

    /**
     * The same code as the request, tying this response to that service.
     */
    public LoginByDynamicPasswordResponse() {
        this.realServiceCode = "95009201";
    }

    @Override
    public LoginByDynamicPasswordResponse clone() {
        LoginByDynamicPasswordResponse cloneObject = null;
        // 先实现浅拷贝
        try {
            cloneObject = (LoginByDynamicPasswordResponse) super.clone();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloneObject;
    }
}
