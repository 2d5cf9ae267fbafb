/*
 * Response bean for member registration: a result code and message plus the new user's id, read in
 * index order from 0 to 2 under the same service code as OtherUserRegisterRequest.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Response to the member registration: the new user id.
 */
public class OtherUserRegisterResponse extends CtripBusinessBean implements Cloneable {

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
     * 新用户ID
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String userID = "";

    public OtherUserRegisterResponse() {
        this.realServiceCode = "95000201";
    }

    @Override
    public OtherUserRegisterResponse clone() {
        // No field is copied beyond super.clone; the fields are strings and an int.
        OtherUserRegisterResponse cloneObject = (OtherUserRegisterResponse) super.clone();
        return cloneObject;
    }
}
