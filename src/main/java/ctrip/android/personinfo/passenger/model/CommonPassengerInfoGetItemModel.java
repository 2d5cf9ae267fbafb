/*
 * Carries one passenger as the list query returns it inside CommonPassengerGetResponse. It has the
 * same scalar fields and indexes as CommonPassengerInfoBackItemModel, but uses Get item types for
 * the ID card, frequent-flyer and history lists.
 * CtripPassengerModel.createPassengerModelFromServiceModel reads it to build the app-side
 * passenger. That method copies the type, name, contact, birth and nationality fields, converts
 * the ID cards and frequent-flyer cards, and shares the certification items. It does not carry
 * over pinYin, firstLetter, thirdPartyType, bankName, hasOrder, wrongType, isClean or the history
 * list. clone() deep-copies the four lists, so a cloned response can be changed apart from the
 * original.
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
 * A passenger as the passenger list returns it.
 */
public class CommonPassengerInfoGetItemModel extends CtripBusinessBean implements Cloneable {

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
    public ArrayList<MemberUserIDCardInfoGetItemModel> memberUserIDCardInfoGetList = new ArrayList<MemberUserIDCardInfoGetItemModel>();

    /**
     * 常旅客卡列表
     */
    @SerializeField(index = 23, type = SerializeType.List)
    public ArrayList<MemberUserFFPInfoGetItemModel> memberUserFFPInfoGetList = new ArrayList<MemberUserFFPInfoGetItemModel>();

    /**
     * 历史列表
     */
    @SerializeField(index = 24, type = SerializeType.List)
    public ArrayList<MemberUserHistoryGetItemModel> memberUserHistoryGetList = new ArrayList<MemberUserHistoryGetItemModel>();

    /**
     * 认证列表
     */
    @SerializeField(index = 25, type = SerializeType.List)
    public ArrayList<MemberUserCertifiedGetItemModel> memberUserCertifiedGetList = new ArrayList<MemberUserCertifiedGetItemModel>();

    public CommonPassengerInfoGetItemModel() {
        // Sets realServiceCode to an empty string, while the list response and the save request
        // and response each set a code of their own.
        this.realServiceCode = "";
    }

    @Override
    public CommonPassengerInfoGetItemModel clone() {
        // Takes the scalar fields from super.clone(), then replaces each of the four lists with a
        // new one, so the clone's lists are not the original's.
        CommonPassengerInfoGetItemModel cloneObject = (CommonPassengerInfoGetItemModel) super.clone();
        // A null list stays as super.clone() set it. A non-null list gets one clone per ID card,
        // in the same order, and a null entry is copied as null. So [card1, null, card2] becomes
        // [card1.clone(), null, card2.clone()].
        if (this.memberUserIDCardInfoGetList != null) {
            cloneObject.memberUserIDCardInfoGetList = new ArrayList<MemberUserIDCardInfoGetItemModel>();
            for (MemberUserIDCardInfoGetItemModel item : this.memberUserIDCardInfoGetList) {
                cloneObject.memberUserIDCardInfoGetList.add(item == null ? null : item.clone());
            }
        }
        // Frequent-flyer cards follow the same rule, each card copied through its own clone().
        if (this.memberUserFFPInfoGetList != null) {
            cloneObject.memberUserFFPInfoGetList = new ArrayList<MemberUserFFPInfoGetItemModel>();
            for (MemberUserFFPInfoGetItemModel item : this.memberUserFFPInfoGetList) {
                cloneObject.memberUserFFPInfoGetList.add(item == null ? null : item.clone());
            }
        }
        // History entries follow the same rule. CtripPassengerModel does not read this list, but
        // the copy still keeps it apart from the original.
        if (this.memberUserHistoryGetList != null) {
            cloneObject.memberUserHistoryGetList = new ArrayList<MemberUserHistoryGetItemModel>();
            for (MemberUserHistoryGetItemModel item : this.memberUserHistoryGetList) {
                cloneObject.memberUserHistoryGetList.add(item == null ? null : item.clone());
            }
        }
        // Certifications are cloned one by one here, so this copy does not share them, although
        // the model built from this item holds the original certification objects.
        if (this.memberUserCertifiedGetList != null) {
            cloneObject.memberUserCertifiedGetList = new ArrayList<MemberUserCertifiedGetItemModel>();
            for (MemberUserCertifiedGetItemModel item : this.memberUserCertifiedGetList) {
                cloneObject.memberUserCertifiedGetList.add(item == null ? null : item.clone());
            }
        }
        // The four lists are copied independently, so one null list does not affect the copying of
        // the others.
        return cloneObject;
    }
}
