/*
 * Holds the outcome of checking a texted code: the attempt quota, the uID of a member that already
 * owns the phone, and a phone token whose expiry time arrives as a string. maxSendTimes and
 * leftSendTimes share their names with the send responses, but their field comments describe
 * validation attempts. For example, max 3 and left 1 would mean two checks have been used.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Response to the code check: a token for the phone, and the uID of the member that already owns it (empty when none).
 * result: 0 ok, 301 count used up, 302 wrong code, 304 expired.
 */
public class ValidateMobilePhoneResponse extends CtripBusinessBean implements Cloneable {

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
     * 最大验证次数
     */
    @SerializeField(index = 2, type = SerializeType.Int4)
    public int maxSendTimes = 0;

    /**
     * 剩余验证次数
     */
    @SerializeField(index = 3, type = SerializeType.Int4)
    public int leftSendTimes = 0;

    /**
     * 已注册用户ID
     */
    @SerializeField(index = 4, type = SerializeType.Dynamic)
    public String uID = "";

    /**
     * 手机验证令牌
     */
    @SerializeField(index = 5, type = SerializeType.Dynamic)
    public String token = "";

    /**
     * 令牌过期时间
     */
    @SerializeField(index = 6, type = SerializeType.Dynamic)
    public String expirationTime = "";

    public ValidateMobilePhoneResponse() {
        this.realServiceCode = "95004201";
    }

    @Override
    public ValidateMobilePhoneResponse clone() {
        // Every field is an int or a string, so nothing beyond super.clone() is copied here.
        ValidateMobilePhoneResponse cloneObject = (ValidateMobilePhoneResponse) super.clone();
        return cloneObject;
    }
}
