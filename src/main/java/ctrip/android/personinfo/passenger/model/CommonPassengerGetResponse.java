/*
 * Holds the reply to the frequent-passenger list query: a result code and its message, a total
 * passenger count, and the passengers carried in this reply as CommonPassengerInfoGetItemModel
 * items. passengerCount is read on its own, and nothing here keeps it equal to the size of
 * commonPassengerInfoGetItemList.
 */
package ctrip.android.personinfo.passenger.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import java.util.ArrayList;

/**
 * One page of the member's frequent passengers and how many there are in all.
 */
public class CommonPassengerGetResponse extends CtripBusinessBean implements Cloneable {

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
     * 乘客总数
     */
    @SerializeField(index = 2, type = SerializeType.Int4)
    public int passengerCount = 0;

    /**
     * 乘客列表
     */
    @SerializeField(index = 3, type = SerializeType.List)
    public ArrayList<CommonPassengerInfoGetItemModel> commonPassengerInfoGetItemList = new ArrayList<CommonPassengerInfoGetItemModel>();

    public CommonPassengerGetResponse() {
        // Every new instance carries this service code; the save request and save response share a
        // different one.
        this.realServiceCode = "95006101";
    }

    @Override
    public CommonPassengerGetResponse clone() {
        // The list is rebuilt after super.clone() so that the copy does not hold the same
        // ArrayList as this response.
        CommonPassengerGetResponse cloneObject = (CommonPassengerGetResponse) super.clone();
        // A null list stays as super.clone() set it. Otherwise each item is cloned and null
        // entries stay null, so a list of [a, null] becomes [a.clone(), null].
        if (this.commonPassengerInfoGetItemList != null) {
            cloneObject.commonPassengerInfoGetItemList = new ArrayList<CommonPassengerInfoGetItemModel>();
            for (CommonPassengerInfoGetItemModel item : this.commonPassengerInfoGetItemList) {
                cloneObject.commonPassengerInfoGetItemList.add(item == null ? null : item.clone());
            }
        }
        return cloneObject;
    }
}
