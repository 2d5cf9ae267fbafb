/*
 * Holds a frequent-flyer card from a save result: the airline and the card number fFPNO.
 * CommonPassengerInfoBackItemModel.clone() calls clone() here for each non-null card in its list.
 */
package ctrip.android.personinfo.userinfo.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * A frequent-flyer card of a passenger, as a save returns it.
 */
public class MemberUserFFPInfoBackItemModel extends CtripBusinessBean implements Cloneable {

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

    public MemberUserFFPInfoBackItemModel() {
        this.realServiceCode = "";
    }

    @Override
    public MemberUserFFPInfoBackItemModel clone() {
        // Two String fields only, so the copy from super.clone() is returned without further work.
        MemberUserFFPInfoBackItemModel cloneObject = (MemberUserFFPInfoBackItemModel) super.clone();
        return cloneObject;
    }
}
