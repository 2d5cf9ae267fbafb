/*
 * Holds one airline and frequent-flyer card number pair read from the passenger list. Both fields
 * start as empty strings rather than null and carry SerializeField indexes 0 and 1 in declaration
 * order.
 */
package ctrip.android.personinfo.userinfo.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * A frequent-flyer card of a passenger, as the passenger list returns it.
 */
public class MemberUserFFPInfoGetItemModel extends CtripBusinessBean implements Cloneable {

    /**
     * 航空公司
     */
    @SerializeField(index = 0, type = SerializeType.Dynamic)
    public String airline = "";

    /**
     * 常旅客卡号
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String fFPNO = "";

    /**
     * Every instance sets the inherited realServiceCode to an empty string.
     */
    public MemberUserFFPInfoGetItemModel() {
        this.realServiceCode = "";
    }

    @Override
    public MemberUserFFPInfoGetItemModel clone() {
        // The copy comes from CtripBusinessBean.clone(), narrowed to this type; this class adds
        // only String fields, so no deeper copying is done here.
        MemberUserFFPInfoGetItemModel cloneObject = (MemberUserFFPInfoGetItemModel) super.clone();
        return cloneObject;
    }
}
