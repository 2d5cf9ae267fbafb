/*
 * Business bean asking for a device's push subscription to be made or cancelled. It shares its
 * service code with OtherPushMsgSubscribeResponse.
 */
package ctrip.business.other;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Subscribes (or cancels) push messages for the device.
 */
public class OtherPushMsgSubscribeRequest extends CtripBusinessBean implements Cloneable {

    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String deviceToken = "";

    /**
     * Defaults to false, so a new bean subscribes unless it is set to cancel.
     */
    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Boolean)
    public boolean isCancelSubscribe = false;

    public OtherPushMsgSubscribeRequest() {
        this.realServiceCode = "95001101";
    }

    @Override
    public OtherPushMsgSubscribeRequest clone() {
        return (OtherPushMsgSubscribeRequest) super.clone();
    }
}
