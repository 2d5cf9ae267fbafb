/*
 * Holds the result, the message and the login ticket from a third-party token login. Its layout is
 * the same as ThirdPartBindAndLoginResponse; only the constructor's code value differs.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Response to the third-party login: the login ticket.
 */
public class ThirdPartLoginResponse extends CtripBusinessBean implements Cloneable {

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
     * 登录凭证
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String ticket = "";

    public ThirdPartLoginResponse() {
        // Same code value as ThirdPartLoginRequest.
        this.realServiceCode = "95005301";
    }

    @Override
    public ThirdPartLoginResponse clone() {
        // Only plain fields, so super.clone() is enough.
        ThirdPartLoginResponse cloneObject = (ThirdPartLoginResponse) super.clone();
        return cloneObject;
    }
}
