/*
 * Holds the reply of a passenger save: a result code, its message, and the saved passenger as a
 * CommonPassengerInfoBackItemModel, which a new instance already holds as a fresh model rather
 * than null.
 */
package ctrip.android.personinfo.passenger.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * The saved passenger as the server now holds it.
 */
public class CommonPassengerSavRetResponse extends CtripBusinessBean implements Cloneable {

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
     * 保存后的乘客
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public CommonPassengerInfoBackItemModel commonPassengerInfoBackItemModel = new CommonPassengerInfoBackItemModel();

    public CommonPassengerSavRetResponse() {
        // Same service code as CommonPassengerSavRetRequest.
        this.realServiceCode = "95006201";
    }

    @Override
    public CommonPassengerSavRetResponse clone() {
        CommonPassengerSavRetResponse cloneObject = (CommonPassengerSavRetResponse) super.clone();
        // Clones the nested passenger, whose own clone() copies its four lists. A null model stays
        // as super.clone() set it.
        if (this.commonPassengerInfoBackItemModel != null) {
            cloneObject.commonPassengerInfoBackItemModel = this.commonPassengerInfoBackItemModel.clone();
        }
        return cloneObject;
    }
}
