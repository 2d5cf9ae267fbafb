/*
 * Request bean for registering a member, written in SerializeField index order from 0 to 4:
 * version, user id, password, phone and email, all starting as 0 or "". The constructor sets the
 * service code that OtherUserRegisterResponse also uses.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Request to register a member account. userId and password are sent encrypted.
 */
public class OtherUserRegisterRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 服务版本号
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int serviceVersion = 0;

    /**
     * 用户名（加密）
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String userId = "";

    /**
     * 密码（加密）
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String password = "";

    /**
     * 手机号
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String mobilephone = "";

    /**
     * 邮箱
     */
    @SerializeField(index = 4, type = SerializeType.Dynamic)
    public String email = "";

    public OtherUserRegisterRequest() {
        // OtherUserRegisterResponse sets the same service code.
        this.realServiceCode = "95000201";
    }

    @Override
    public OtherUserRegisterRequest clone() {
        // No field is copied beyond what super.clone returns; all fields are strings or an int.
        OtherUserRegisterRequest cloneObject = (OtherUserRegisterRequest) super.clone();
        return cloneObject;
    }
}
