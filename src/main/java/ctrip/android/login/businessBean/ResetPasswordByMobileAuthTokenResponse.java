/*
 * Holds the result code and message returned for a password reset made with a phone token; both
 * default to 0 and an empty string, so a bean that no reply has filled has no null fields.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Response to the password reset.
 */
public class ResetPasswordByMobileAuthTokenResponse extends CtripBusinessBean implements Cloneable {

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

    public ResetPasswordByMobileAuthTokenResponse() {
        this.realServiceCode = "95004301";
    }

    @Override
    public ResetPasswordByMobileAuthTokenResponse clone() {
        // The only reference fields are strings, so the super.clone() result needs no further
        // copying.
        ResetPasswordByMobileAuthTokenResponse cloneObject = (ResetPasswordByMobileAuthTokenResponse) super.clone();
        return cloneObject;
    }
}
