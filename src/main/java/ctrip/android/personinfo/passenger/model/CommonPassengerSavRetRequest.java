/*
 * Builds the save request for one frequent passenger. It carries a list of
 * ParameterSavRetPairModel key/value entries, the isDelete flag, the passenger id, the person and
 * contact fields, and the passenger's ID cards and frequent-flyer cards as SavRet item types. It
 * has no pinYin, firstLetter, thirdPartyType, bankName, hasOrder, wrongType, isClean, history or
 * certification fields. Its @SerializeField indexes run 0 to 18, with birthday at 8 before gender
 * at 9. In the passenger item models gender is 6 and birthday 7, so values must be moved between
 * these classes by field name, not by index.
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
 * Request to add (id 0), change or delete (isDelete 1) a frequent passenger.
 */
public class CommonPassengerSavRetRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 参数
     */
    @SerializeField(index = 0, type = SerializeType.List)
    public ArrayList<ParameterSavRetPairModel> parameterPairList = new ArrayList<ParameterSavRetPairModel>();

    /**
     * 是否删除
     */
    @SerializeField(index = 1, type = SerializeType.Int4)
    public int isDelete = 0;

    /**
     * 乘客ID
     */
    @SerializeField(index = 2, type = SerializeType.Int4)
    public int id = 0;

    /**
     * 乘客类型
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String passengerType = "";

    /**
     * 中文名
     */
    @SerializeField(index = 4, type = SerializeType.Dynamic)
    public String nameCN = "";

    /**
     * 英文名
     */
    @SerializeField(index = 5, type = SerializeType.Dynamic)
    public String eNFirstName = "";

    /**
     * 英文中间名
     */
    @SerializeField(index = 6, type = SerializeType.Dynamic)
    public String eNMiddleName = "";

    /**
     * 英文姓
     */
    @SerializeField(index = 7, type = SerializeType.Dynamic)
    public String eNLastName = "";

    /**
     * 生日
     */
    @SerializeField(index = 8, type = SerializeType.Dynamic)
    public String birthday = "";

    /**
     * 性别
     */
    @SerializeField(index = 9, type = SerializeType.Dynamic)
    public String gender = "";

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
     * 证件列表
     */
    @SerializeField(index = 17, type = SerializeType.List)
    public ArrayList<MemberUserIDCardInfoSavRetItemModel> memberUserIDCardInfoSavRetList = new ArrayList<MemberUserIDCardInfoSavRetItemModel>();

    /**
     * 常旅客卡列表
     */
    @SerializeField(index = 18, type = SerializeType.List)
    public ArrayList<MemberUserFFPInfoSavRetItemModel> memberUserFFPInfoSavRetList = new ArrayList<MemberUserFFPInfoSavRetItemModel>();

    public CommonPassengerSavRetRequest() {
        // Shares its service code with CommonPassengerSavRetResponse, while the list query
        // response uses a different one.
        this.realServiceCode = "95006201";
    }

    @Override
    public CommonPassengerSavRetRequest clone() {
        // Copies the scalar fields through super.clone(), then rebuilds the three lists so the
        // clone can be changed and sent without altering this request.
        CommonPassengerSavRetRequest cloneObject = (CommonPassengerSavRetRequest) super.clone();
        // For parameter pairs, a null list stays as super.clone() set it and null entries stay
        // null. Every other pair is replaced by its clone(), so two pairs give two new pair
        // objects in the same order.
        if (this.parameterPairList != null) {
            cloneObject.parameterPairList = new ArrayList<ParameterSavRetPairModel>();
            for (ParameterSavRetPairModel item : this.parameterPairList) {
                cloneObject.parameterPairList.add(item == null ? null : item.clone());
            }
        }
        // ID cards follow the same rule, each copied through
        // MemberUserIDCardInfoSavRetItemModel.clone().
        if (this.memberUserIDCardInfoSavRetList != null) {
            cloneObject.memberUserIDCardInfoSavRetList = new ArrayList<MemberUserIDCardInfoSavRetItemModel>();
            for (MemberUserIDCardInfoSavRetItemModel item : this.memberUserIDCardInfoSavRetList) {
                cloneObject.memberUserIDCardInfoSavRetList.add(item == null ? null : item.clone());
            }
        }
        // Frequent-flyer cards are copied likewise. The three lists are independent, so a null or
        // empty one does not stop the others from being copied.
        if (this.memberUserFFPInfoSavRetList != null) {
            cloneObject.memberUserFFPInfoSavRetList = new ArrayList<MemberUserFFPInfoSavRetItemModel>();
            for (MemberUserFFPInfoSavRetItemModel item : this.memberUserFFPInfoSavRetList) {
                cloneObject.memberUserFFPInfoSavRetList.add(item == null ? null : item.clone());
            }
        }
        // Wherever the source list was non-null, the returned copy shares no list object with this
        // request.
        return cloneObject;
    }
}
