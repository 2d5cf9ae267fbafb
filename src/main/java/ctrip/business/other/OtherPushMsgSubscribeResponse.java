/*
 * Business bean with the server's text answer to a push subscription request, using the same
 * service code as the request.
 */
package ctrip.business.other;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Answer to OtherPushMsgSubscribeRequest.
 */
public class OtherPushMsgSubscribeResponse extends CtripBusinessBean implements Cloneable {

    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String resultMessage = "";

    public OtherPushMsgSubscribeResponse() {
        this.realServiceCode = "95001101";
    }

    @Override
    public OtherPushMsgSubscribeResponse clone() {
        return (OtherPushMsgSubscribeResponse) super.clone();
    }
}
