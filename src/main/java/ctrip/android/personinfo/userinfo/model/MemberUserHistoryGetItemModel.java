/*
 * Carries the same five text fields, with the same indexes 0 to 4, as the record a save returns,
 * but filled from the passenger list. This lets a maintainer map one onto the other field by
 * field. Every field starts as an empty string, so readers see "" for missing data instead of
 * null.
 */
package ctrip.android.personinfo.userinfo.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * One earlier use or edit of a passenger, as the passenger list returns it.
 */
public class MemberUserHistoryGetItemModel extends CtripBusinessBean implements Cloneable {

    /**
     * 业务类型
     */
    @SerializeField(index = 0, type = SerializeType.Dynamic)
    public String bizType = "";

    /**
     * 预订类型
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String bookingType = "";

    /**
     * 录入方式
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String inputType = "";

    /**
     * 编辑类型
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String editType = "";

    /**
     * 最后修改时间
     */
    @SerializeField(index = 4, type = SerializeType.Dynamic)
    public String dataChangeLastTime = "";

    /**
     * Sets the inherited realServiceCode to an empty string.
     */
    public MemberUserHistoryGetItemModel() {
        this.realServiceCode = "";
    }

    @Override
    public MemberUserHistoryGetItemModel clone() {
        // Copies through CtripBusinessBean.clone() and casts back; every field is an immutable
        // String, so the copy and the original can't change each other's values.
        MemberUserHistoryGetItemModel cloneObject = (MemberUserHistoryGetItemModel) super.clone();
        return cloneObject;
    }
}
