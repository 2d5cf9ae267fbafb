/*
 * Carries a service version, the phone token and the new password for a password reset.
 * ResetPasswordByMobileAuthTokenResponse sets the same realServiceCode value in its constructor.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Request to set a new password with a phone token.
 */
public class ResetPasswordByMobileAuthTokenRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 服务版本号
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int serviceVersion = 0;

    /**
     * 手机验证令牌
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String token = "";

    /**
     * 新密码
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String newPassword = "";

    public ResetPasswordByMobileAuthTokenRequest() {
        this.realServiceCode = "95004301";
    }

    @Override
    public ResetPasswordByMobileAuthTokenRequest clone() {
        // Only strings and an int are held, so the object that super.clone() returns is used as it
        // is.
        ResetPasswordByMobileAuthTokenRequest cloneObject = (ResetPasswordByMobileAuthTokenRequest) super.clone();
        return cloneObject;
    }
}
