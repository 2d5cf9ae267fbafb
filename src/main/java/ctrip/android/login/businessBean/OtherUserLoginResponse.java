/*
 * Response bean for the password login: a result code and message, the member profile and the
 * password policy, read in index order from 0 to 3. Both models start as empty instances, never
 * null. clone copies both nested models.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Response to the password login: the member's profile with its ticket, and the password policy.
 */
public class OtherUserLoginResponse extends CtripBusinessBean implements Cloneable {

    /**
     * 服务调用结果，0成功，10001用户名或密码错误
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
    public OtherUserInformationModel userModel = new OtherUserInformationModel();

    /**
     * 密码策略
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public PasswordPolicyModel passwordPolicyModel = new PasswordPolicyModel();

    public OtherUserLoginResponse() {
        // OtherUserLoginRequest sets the same service code.
        this.realServiceCode = "95000101";
    }

    @Override
    public OtherUserLoginResponse clone() {
        OtherUserLoginResponse cloneObject = (OtherUserLoginResponse) super.clone();
        // Each nested model gets its own clone so the copy's profile and policy change
        // independently; a null model stays as super.clone left it.
        if (this.userModel != null) {
            cloneObject.userModel = this.userModel.clone();
        }
        if (this.passwordPolicyModel != null) {
            cloneObject.passwordPolicyModel = this.passwordPolicyModel.clone();
        }
        return cloneObject;
    }
}
