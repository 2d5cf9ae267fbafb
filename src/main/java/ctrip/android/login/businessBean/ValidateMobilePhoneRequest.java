/*
 * Carries the phone number, the business type and the entered code for checking a texted
 * verification code. The first three fields have the same names, types and indexes as in
 * SendVerifyCodeRequest, with verifyCode added at index 3.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Request to check a texted verification code.
 */
public class ValidateMobilePhoneRequest extends CtripBusinessBean implements Cloneable {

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

    /**
     * 验证码
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String verifyCode = "";

    public ValidateMobilePhoneRequest() {
        this.realServiceCode = "95004201";
    }

    @Override
    public ValidateMobilePhoneRequest clone() {
        // Plain fields only, so no deep copy is needed.
        ValidateMobilePhoneRequest cloneObject = (ValidateMobilePhoneRequest) super.clone();
        return cloneObject;
    }
}
