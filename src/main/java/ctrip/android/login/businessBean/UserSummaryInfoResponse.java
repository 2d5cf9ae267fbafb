/*
 * Holds the result of a profile lookup by ticket together with a nested UserSummaryInfoModel,
 * which starts as an empty model rather than null. clone() clones that model, so the copy owns its
 * profile and avatar list.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Response with the member's profile; result 1001/2001/2002/3001 means the ticket is no longer valid.
 */
public class UserSummaryInfoResponse extends CtripBusinessBean implements Cloneable {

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
    public UserSummaryInfoModel userModel = new UserSummaryInfoModel();

    public UserSummaryInfoResponse() {
        this.realServiceCode = "95000301";
    }

    @Override
    public UserSummaryInfoResponse clone() {
        UserSummaryInfoResponse cloneObject = (UserSummaryInfoResponse) super.clone();
        // Skipped when userModel is null; the nested clone() also rebuilds the avatar list.
        if (this.userModel != null) {
            cloneObject.userModel = this.userModel.clone();
        }
        return cloneObject;
    }
}
