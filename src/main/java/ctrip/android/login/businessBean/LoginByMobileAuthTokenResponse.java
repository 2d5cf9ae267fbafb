/*
 * Response bean for the phone-token login: a result code and message plus the login ticket and
 * uID, read in SerializeField index order from 0 to 3. It sets the same service code as
 * LoginByMobileAuthTokenRequest.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Response to the login by phone token: the login ticket and the member's uID.
 */
public class LoginByMobileAuthTokenResponse extends CtripBusinessBean implements Cloneable {

    /**
     * 服务调用结果
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int result = 0;

    /**
     * 服务调用结果消息
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String resultMessage = "";

    /**
     * 登录凭证
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String ticket = "";

    /**
     * 用户ID
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String uID = "";

    public LoginByMobileAuthTokenResponse() {
        this.realServiceCode = "95004501";
    }

    @Override
    public LoginByMobileAuthTokenResponse clone() {
        // No field is copied beyond what super.clone returns; all fields are strings or an int.
        LoginByMobileAuthTokenResponse cloneObject = (LoginByMobileAuthTokenResponse) super.clone();
        return cloneObject;
    }
}
