/*
 * Carries a third-party login keyed by openID: the type as an int sourceType, a device token and a
 * loginMode, plus, when binding, a member's user id and password, which the field comments mark as
 * encrypted. Unlike ThirdPartLoginRequest it holds no lists or enums, so clone() needs no deep
 * copy.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Request to log in with a third-party account (openID), optionally binding a member account.
 */
public class ThirdPartyLoginRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 服务版本号
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int serviceVersion = 0;

    /**
     * 第三方类型
     */
    @SerializeField(index = 1, type = SerializeType.Int4)
    public int sourceType = 0;

    /**
     * 第三方openID
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String openID = "";

    /**
     * 设备标识
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String deviceToken = "";

    /**
     * 登录方式
     */
    @SerializeField(index = 4, type = SerializeType.Int4)
    public int loginMode = 0;

    /**
     * 绑定的用户名（加密）
     */
    @SerializeField(index = 5, type = SerializeType.Dynamic)
    public String userId = "";

    /**
     * 绑定的密码（加密）
     */
    @SerializeField(index = 6, type = SerializeType.Dynamic)
    public String password = "";

    public ThirdPartyLoginRequest() {
        // Shares its code value with ThirdPartyLoginResponse.
        this.realServiceCode = "95005101";
    }

    @Override
    public ThirdPartyLoginRequest clone() {
        // Every field is an int or a string, so the super.clone() result is returned directly.
        ThirdPartyLoginRequest cloneObject = (ThirdPartyLoginRequest) super.clone();
        return cloneObject;
    }
}
