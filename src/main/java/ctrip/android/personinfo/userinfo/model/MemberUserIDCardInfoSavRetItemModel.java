/*
 * Holds one identity document sent with a save, adding the isDelete flag to the four text fields
 * of the list and back models. Unlike those models, passportType here has index 4, after isDelete
 * at index 3, so the three shapes don't line up index for index.
 */
package ctrip.android.personinfo.userinfo.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * An identity card of a passenger as a save sends it; isDelete 1 removes it.
 */
public class MemberUserIDCardInfoSavRetItemModel extends CtripBusinessBean implements Cloneable {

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
     * 是否删除
     */
    @SerializeField(index = 3, type = SerializeType.Int4)
    public int isDelete = 0;

    /**
     * 护照类型
     */
    @SerializeField(index = 4, type = SerializeType.Dynamic)
    public String passportType = "";

    /**
     * Sets the inherited realServiceCode to an empty string.
     */
    public MemberUserIDCardInfoSavRetItemModel() {
        this.realServiceCode = "";
    }

    @Override
    public MemberUserIDCardInfoSavRetItemModel clone() {
        // Copies via CtripBusinessBean.clone(); isDelete is a primitive and the rest are Strings,
        // so nothing is shared that can change under the other copy.
        MemberUserIDCardInfoSavRetItemModel cloneObject = (MemberUserIDCardInfoSavRetItemModel) super.clone();
        return cloneObject;
    }
}
