/*
 * Carries a service version and a login ticket in authToken to ask for the profile of the member
 * that owns the ticket. UserSummaryInfoResponse sets the same code value.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Request for the profile of the member a login ticket belongs to.
 */
public class UserSummaryInfoRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 服务版本号
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int serviceVersion = 0;

    /**
     * 登录凭证
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String authToken = "";

    public UserSummaryInfoRequest() {
        this.realServiceCode = "95000301";
    }

    @Override
    public UserSummaryInfoRequest clone() {
        // Only an int and a string, so no deep copy is needed.
        UserSummaryInfoRequest cloneObject = (UserSummaryInfoRequest) super.clone();
        return cloneObject;
    }
}
