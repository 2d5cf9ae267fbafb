/*
 * Carries one passenger as the save service returns it: the person and contact fields, the
 * hasOrder, wrongType and isClean flags, and four lists of ID cards, frequent-flyer cards, history
 * entries and certifications. CommonPassengerSavRetResponse holds one instance and copies it
 * through clone() here, which in turn clones every item of the four lists. The scalar fields and
 * indexes match CommonPassengerInfoGetItemModel. The ID card, frequent-flyer and history lists use
 * the Back item types, while the certification list uses MemberUserCertifiedGetItemModel in both
 * classes. Every field starts at an empty string, zero, false or an empty list, so a newly built
 * instance has no null fields.
 */
package ctrip.android.personinfo.passenger.model;

import ctrip.android.personinfo.userinfo.model.MemberUserCertifiedGetItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserFFPInfoBackItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserFFPInfoGetItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserFFPInfoSavRetItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserHistoryBackItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserHistoryGetItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserIDCardInfoBackItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserIDCardInfoGetItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserIDCardInfoSavRetItemModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import java.util.ArrayList;

/**
 * A passenger as a save returns it.
 */
public class CommonPassengerInfoBackItemModel extends CtripBusinessBean implements Cloneable {

    /**
     * 乘客ID
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int id = 0;

    /**
     * 乘客类型
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String passengerType = "";

    /**
     * 中文名
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String nameCN = "";

    /**
     * 英文名
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String eNFirstName = "";

    /**
     * 英文中间名
     */
    @SerializeField(index = 4, type = SerializeType.Dynamic)
    public String eNMiddleName = "";

    /**
     * 英文姓
     */
    @SerializeField(index = 5, type = SerializeType.Dynamic)
    public String eNLastName = "";

    /**
     * 性别
     */
    @SerializeField(index = 6, type = SerializeType.Dynamic)
    public String gender = "";

    /**
     * 生日
     */
    @SerializeField(index = 7, type = SerializeType.Dynamic)
    public String birthday = "";

    /**
     * 拼音
     */
    @SerializeField(index = 8, type = SerializeType.Dynamic)
    public String pinYin = "";

    /**
     * 首字母
     */
    @SerializeField(index = 9, type = SerializeType.Dynamic)
    public String firstLetter = "";

    /**
     * 国籍
     */
    @SerializeField(index = 10, type = SerializeType.Dynamic)
    public String nationality = "";

    /**
     * 手机
     */
    @SerializeField(index = 11, type = SerializeType.Dynamic)
    public String mobilePhone = "";

    /**
     * 联系电话
     */
    @SerializeField(index = 12, type = SerializeType.Dynamic)
    public String contactTel = "";

    /**
     * 联系邮箱
     */
    @SerializeField(index = 13, type = SerializeType.Dynamic)
    public String contactEmail = "";

    /**
     * 香港手机
     */
    @SerializeField(index = 14, type = SerializeType.Dynamic)
    public String mobilePhoneHK = "";

    /**
     * 境外手机
     */
    @SerializeField(index = 15, type = SerializeType.Dynamic)
    public String mobilePhoneForeign = "";

    /**
     * 出生地
     */
    @SerializeField(index = 16, type = SerializeType.Dynamic)
    public String birthPlace = "";

    /**
     * 第三方类型
     */
    @SerializeField(index = 17, type = SerializeType.Dynamic)
    public String thirdPartyType = "";

    /**
     * 银行名称
     */
    @SerializeField(index = 18, type = SerializeType.Dynamic)
    public String bankName = "";

    /**
     * 是否有订单
     */
    @SerializeField(index = 19, type = SerializeType.Boolean)
    public boolean hasOrder = false;

    /**
     * 错误类型
     */
    @SerializeField(index = 20, type = SerializeType.Dynamic)
    public String wrongType = "";

    /**
     * 是否已清理
     */
    @SerializeField(index = 21, type = SerializeType.Boolean)
    public boolean isClean = false;

    /**
     * 证件列表
     */
    @SerializeField(index = 22, type = SerializeType.List)
    public ArrayList<MemberUserIDCardInfoBackItemModel> memberUserIDCardInfoBackList = new ArrayList<MemberUserIDCardInfoBackItemModel>();

    /**
     * 常旅客卡列表
     */
    @SerializeField(index = 23, type = SerializeType.List)
    public ArrayList<MemberUserFFPInfoBackItemModel> memberUserFFPInfoBackList = new ArrayList<MemberUserFFPInfoBackItemModel>();

    /**
     * 历史列表
     */
    @SerializeField(index = 24, type = SerializeType.List)
    public ArrayList<MemberUserHistoryBackItemModel> memberUserHistoryBackList = new ArrayList<MemberUserHistoryBackItemModel>();

    /**
     * 认证列表
     */
    @SerializeField(index = 25, type = SerializeType.List)
    public ArrayList<MemberUserCertifiedGetItemModel> memberUserCertifiedGetList = new ArrayList<MemberUserCertifiedGetItemModel>();

    public CommonPassengerInfoBackItemModel() {
        // Sets realServiceCode to an empty string, unlike the top-level request and response
        // classes, which each set their own code.
        this.realServiceCode = "";
    }

    @Override
    public CommonPassengerInfoBackItemModel clone() {
        // Starts from super.clone() and then swaps each of the four lists for a new list. Adding
        // to or removing from a list of the clone therefore leaves the original's list unchanged.
        CommonPassengerInfoBackItemModel cloneObject = (CommonPassengerInfoBackItemModel) super.clone();
        // A null list is left as super.clone() set it. A non-null list is rebuilt item by item,
        // cloning each ID card and keeping null entries as null, so size and order match the
        // original. For example, three cards give three clones in the same order.
        if (this.memberUserIDCardInfoBackList != null) {
            cloneObject.memberUserIDCardInfoBackList = new ArrayList<MemberUserIDCardInfoBackItemModel>();
            for (MemberUserIDCardInfoBackItemModel item : this.memberUserIDCardInfoBackList) {
                cloneObject.memberUserIDCardInfoBackList.add(item == null ? null : item.clone());
            }
        }
        // Frequent-flyer cards are copied the same way, with each card's own clone() supplying the
        // new item.
        if (this.memberUserFFPInfoBackList != null) {
            cloneObject.memberUserFFPInfoBackList = new ArrayList<MemberUserFFPInfoBackItemModel>();
            for (MemberUserFFPInfoBackItemModel item : this.memberUserFFPInfoBackList) {
                cloneObject.memberUserFFPInfoBackList.add(item == null ? null : item.clone());
            }
        }
        // History entries follow the same null check and per-item clone.
        if (this.memberUserHistoryBackList != null) {
            cloneObject.memberUserHistoryBackList = new ArrayList<MemberUserHistoryBackItemModel>();
            for (MemberUserHistoryBackItemModel item : this.memberUserHistoryBackList) {
                cloneObject.memberUserHistoryBackList.add(item == null ? null : item.clone());
            }
        }
        // Certifications are cloned item by item too, so the copy's
        // MemberUserCertifiedGetItemModel objects are distinct from the original's.
        // CtripPassengerModel, by contrast, shares these items rather than cloning them.
        if (this.memberUserCertifiedGetList != null) {
            cloneObject.memberUserCertifiedGetList = new ArrayList<MemberUserCertifiedGetItemModel>();
            for (MemberUserCertifiedGetItemModel item : this.memberUserCertifiedGetList) {
                cloneObject.memberUserCertifiedGetList.add(item == null ? null : item.clone());
            }
        }
        // Each list is handled on its own, so a null or empty list does not stop the others from
        // being copied.
        return cloneObject;
    }
}
