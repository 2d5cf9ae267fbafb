/*
 * Holds the reply to a registration made with a phone token. The three public fields carry
 * serialization indexes 0 to 2 and default to 0 or an empty string, so a bean that no reply has
 * filled reads as code 0 with an empty uID.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Response to the registration by phone token: the new uID; returnCode 0 is success.
 */
public class RegisterByMobileAuthTokenResponse extends CtripBusinessBean implements Cloneable {

    /**
     * 返回码
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int returnCode = 0;

    /**
     * 返回信息
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String returnMessage = "";

    /**
     * 新用户ID
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String uID = "";

    public RegisterByMobileAuthTokenResponse() {
        this.realServiceCode = "95004401";
    }

    @Override
    public RegisterByMobileAuthTokenResponse clone() {
        // The fields are strings and an int only, so no member needs more copying after
        // super.clone().
        RegisterByMobileAuthTokenResponse cloneObject = (RegisterByMobileAuthTokenResponse) super.clone();
        return cloneObject;
    }
}
