/*
 * Holds one certification: its level plus the card type and card number, all as Strings. Both
 * passenger item models clone these items when they are cloned, while CtripPassengerModel shares
 * them between its copies.
 */
package ctrip.android.personinfo.userinfo.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * A certification of a passenger's identity, with its level.
 */
public class MemberUserCertifiedGetItemModel extends CtripBusinessBean implements Cloneable {

    /**
     * 认证级别
     */
    @SerializeField(index = 0, type = SerializeType.Dynamic)
    public String certifiedLevel = "";

    /**
     * 证件类型
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String iDCardType = "";

    /**
     * 证件号码
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String iDCardNo = "";

    public MemberUserCertifiedGetItemModel() {
        this.realServiceCode = "";
    }

    @Override
    public MemberUserCertifiedGetItemModel clone() {
        // Only String fields are held, so nothing beyond super.clone() needs copying.
        MemberUserCertifiedGetItemModel cloneObject = (MemberUserCertifiedGetItemModel) super.clone();
        return cloneObject;
    }
}
