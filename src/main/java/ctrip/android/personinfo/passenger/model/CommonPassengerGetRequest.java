/*
 * Serialized request for frequent passengers, made of two lists of name-value pair models:
 * parameters at index 0 and query conditions at index 1. The constructor sets its service code,
 * and clone makes the copy independent of the original.
 */
package ctrip.android.personinfo.passenger.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import java.util.ArrayList;

/**
 * Request for one page of the member's frequent passengers (PageIndex, PageSize, ... in queryConditionPairList).
 */
public class CommonPassengerGetRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 参数
     */
    @SerializeField(index = 0, type = SerializeType.List)
    public ArrayList<ParameterGetPairModel> parameterPairList = new ArrayList<ParameterGetPairModel>();

    /**
     * 查询条件
     */
    @SerializeField(index = 1, type = SerializeType.List)
    public ArrayList<QueryConditionGetPairModel> queryConditionPairList = new ArrayList<QueryConditionGetPairModel>();

    public CommonPassengerGetRequest() {
        // Sets the service code this request is sent to.
        this.realServiceCode = "95006101";
    }

    @Override
    public CommonPassengerGetRequest clone() {
        // Each list is rebuilt with cloned items, so the copy can be edited without changing this
        // request. Null items stay null, and a null list is not replaced.
        CommonPassengerGetRequest cloneObject = (CommonPassengerGetRequest) super.clone();
        if (this.parameterPairList != null) {
            cloneObject.parameterPairList = new ArrayList<ParameterGetPairModel>();
            for (ParameterGetPairModel item : this.parameterPairList) {
                cloneObject.parameterPairList.add(item == null ? null : item.clone());
            }
        }
        if (this.queryConditionPairList != null) {
            cloneObject.queryConditionPairList = new ArrayList<QueryConditionGetPairModel>();
            for (QueryConditionGetPairModel item : this.queryConditionPairList) {
                cloneObject.queryConditionPairList.add(item == null ? null : item.clone());
            }
        }
        return cloneObject;
    }
}
