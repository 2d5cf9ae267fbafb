/*
 * Request bean for registering with a verified phone token and a password, together with the IP,
 * device id, OS version, longitude, latitude and source id. All eight fields are strings starting
 * as "", written in SerializeField index order from 0 to 7, so coordinates must be turned into
 * text before they are set. The constructor sets the service code the request goes out under.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Request to register a member for a verified phone (its token) with a password.
 */
public class RegisterByMobileAuthTokenRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 手机验证令牌
     */
    @SerializeField(index = 0, type = SerializeType.Dynamic)
    public String token = "";

    /**
     * 密码
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String password = "";

    /**
     * IP
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String iP = "";

    /**
     * 设备ID
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String deviceID = "";

    /**
     * 系统版本
     */
    @SerializeField(index = 4, type = SerializeType.Dynamic)
    public String oSVersion = "";

    /**
     * 经度
     */
    @SerializeField(index = 5, type = SerializeType.Dynamic)
    public String longitude = "";

    /**
     * 纬度
     */
    @SerializeField(index = 6, type = SerializeType.Dynamic)
    public String latitude = "";

    /**
     * 来源ID
     */
    @SerializeField(index = 7, type = SerializeType.Dynamic)
    public String sourceID = "";

    public RegisterByMobileAuthTokenRequest() {
        // No response class in this package sets this code.
        this.realServiceCode = "95004401";
    }

    @Override
    public RegisterByMobileAuthTokenRequest clone() {
        // No field is copied beyond what super.clone returns; every field is a string.
        RegisterByMobileAuthTokenRequest cloneObject = (RegisterByMobileAuthTokenRequest) super.clone();
        return cloneObject;
    }
}
