/*
 * Holds the result of a third-party login and the member profile as a nested
 * ThirdPartyUserInformationModel. clone() also clones that model, so the copy gets its own profile
 * object and icon list.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Response to the third-party login: the member's profile with its ticket.
 */
public class ThirdPartyLoginResponse extends CtripBusinessBean implements Cloneable {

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
     * 用户信息
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public ThirdPartyUserInformationModel userModel = new ThirdPartyUserInformationModel();

    public ThirdPartyLoginResponse() {
        this.realServiceCode = "95005101";
    }

    @Override
    public ThirdPartyLoginResponse clone() {
        ThirdPartyLoginResponse cloneObject = (ThirdPartyLoginResponse) super.clone();
        // A null userModel is left as super.clone() set it; otherwise the nested model's own
        // clone() also rebuilds its icon list.
        if (this.userModel != null) {
            cloneObject.userModel = this.userModel.clone();
        }
        return cloneObject;
    }
}
