/*
 * Holds the service version and the mobile number that a dynamic login password is to be texted
 * to. Both are plain values, and the constructor sets the same realServiceCode that
 * SendDynamicPasswordResponse sets.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Request to text a dynamic login password to a mobile phone.
 */
public class SendDynamicPasswordRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 服务版本号
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int serviceVersion = 0;

    /**
     * 手机号
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String mobilePhone = "";

    public SendDynamicPasswordRequest() {
        this.realServiceCode = "95009101";
    }

    @Override
    public SendDynamicPasswordRequest clone() {
        // Plain values only, so the super.clone() copy is returned unchanged.
        SendDynamicPasswordRequest cloneObject = (SendDynamicPasswordRequest) super.clone();
        return cloneObject;
    }
}
