/*
 * Holds one identity document from the passenger list with the same four string fields and indexes
 * 0 to 3 as the model a save returns. Values can therefore move between the two one field at a
 * time. Unset fields read as empty strings, not null.
 */
package ctrip.android.personinfo.userinfo.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * An identity card of a passenger, as the passenger list returns it.
 */
public class MemberUserIDCardInfoGetItemModel extends CtripBusinessBean implements Cloneable {

    /**
     * 证件类型
     */
    @SerializeField(index = 0, type = SerializeType.Dynamic)
    public String iDCardType = "";

    /**
     * 证件号码
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String iDCardNo = "";

    /**
     * 证件有效期
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String iDCardTimelimit = "";

    /**
     * 护照类型
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String passportType = "";

    /**
     * Each new document starts with an empty inherited realServiceCode.
     */
    public MemberUserIDCardInfoGetItemModel() {
        this.realServiceCode = "";
    }

    @Override
    public MemberUserIDCardInfoGetItemModel clone() {
        // The copy is CtripBusinessBean.clone() cast to this type; the String fields are shared,
        // which cannot leak changes because Strings are immutable.
        MemberUserIDCardInfoGetItemModel cloneObject = (MemberUserIDCardInfoGetItemModel) super.clone();
        return cloneObject;
    }
}
