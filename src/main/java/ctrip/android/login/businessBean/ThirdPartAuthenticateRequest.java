/*
 * Carries a third-party authorization code and the third-party type, both as strings.
 * ThirdPartyLoginRequest instead gives the type as an int sourceType.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Request to check a third-party authorization code.
 */
public class ThirdPartAuthenticateRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 第三方授权码
     */
    @SerializeField(index = 0, type = SerializeType.Dynamic)
    public String requestToken = "";

    /**
     * 第三方类型
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String thirdType = "";

    public ThirdPartAuthenticateRequest() {
        this.realServiceCode = "95005201";
    }

    @Override
    public ThirdPartAuthenticateRequest clone() {
        // Both fields are strings, so the object from super.clone() is returned as it is.
        ThirdPartAuthenticateRequest cloneObject = (ThirdPartAuthenticateRequest) super.clone();
        return cloneObject;
    }
}
