/*
 * Holds the result of a dynamic password send together with the send quota: maxSendTimes is the
 * allowed total and leftSendTimes is what remains. For example, max 5 and left 2 means three sends
 * have been used.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Response to the dynamic password request.
 * result: 0 sent, 301 send count used up, 302 number not bound to a member, 303 wait 60 s.
 */
public class SendDynamicPasswordResponse extends CtripBusinessBean implements Cloneable {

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
     * 最大发送次数
     */
    @SerializeField(index = 2, type = SerializeType.Int4)
    public int maxSendTimes = 0;

    /**
     * 剩余发送次数
     */
    @SerializeField(index = 3, type = SerializeType.Int4)
    public int leftSendTimes = 0;

    public SendDynamicPasswordResponse() {
        // Uses the same code value as SendDynamicPasswordRequest.
        this.realServiceCode = "95009101";
    }

    @Override
    public SendDynamicPasswordResponse clone() {
        // Ints and a string only, so no field needs a deep copy.
        SendDynamicPasswordResponse cloneObject = (SendDynamicPasswordResponse) super.clone();
        return cloneObject;
    }
}
