/*
 * Holds the phone number and the business type for which a verification code is texted.
 * ValidateMobilePhoneRequest carries the same mobilePhoneNumber and appID fields, at the same
 * indexes, plus the code the user entered.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Request to text a verification code; appID 102 for registration, 200 for quick login.
 */
public class SendVerifyCodeRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 服务版本号
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int serviceVersion = 0;

    /**
     * 手机号
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String mobilePhoneNumber = "";

    /**
     * 业务类型
     */
    @SerializeField(index = 2, type = SerializeType.Int4)
    public int appID = 0;

    public SendVerifyCodeRequest() {
        this.realServiceCode = "95004101";
    }

    @Override
    public SendVerifyCodeRequest clone() {
        // Plain values only, so no deep copy is needed.
        SendVerifyCodeRequest cloneObject = (SendVerifyCodeRequest) super.clone();
        return cloneObject;
    }
}
