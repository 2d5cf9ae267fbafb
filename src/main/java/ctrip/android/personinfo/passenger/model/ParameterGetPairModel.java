/*
 * Holds one key/value pair of Strings. It has the same field indexes as ParameterSavRetPairModel
 * and QueryConditionGetPairModel, but it is a separate type and cannot go into their typed lists.
 */
package ctrip.android.personinfo.passenger.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * A key/value parameter of the passenger requests.
 */
public class ParameterGetPairModel extends CtripBusinessBean implements Cloneable {

    /**
     * 键
     */
    @SerializeField(index = 0, type = SerializeType.Dynamic)
    public String key = "";

    /**
     * 值
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String value = "";

    public ParameterGetPairModel() {
        this.realServiceCode = "";
    }

    @Override
    public ParameterGetPairModel clone() {
        // The only fields are immutable Strings, so the copy from super.clone() needs no further
        // copying.
        ParameterGetPairModel cloneObject = (ParameterGetPairModel) super.clone();
        return cloneObject;
    }
}
