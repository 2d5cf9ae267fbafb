/*
 * Describes the profile of a member logged in through a third-party account: identity, contact and
 * address details, VIP grade, the login ticket in authentication, and a list of avatar settings.
 * It is nested in ThirdPartyLoginResponse, and its constructor sets an empty realServiceCode,
 * unlike the request and response beans. Its fields match UserSummaryInfoModel except that there
 * is no experience or nickname, so indexes from vipGrade onward are one lower: vipGrade is 10 here
 * and 11 there. clone() rebuilds the avatar list with cloned items.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.basicModel.BasicItemSettingModel;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import java.util.ArrayList;

/**
 * Profile of a member who logged in with a third-party account.
 */
public class ThirdPartyUserInformationModel extends CtripBusinessBean implements Cloneable {

    /**
     * 用户ID
     */
    @SerializeField(index = 0, type = SerializeType.Dynamic)
    public String userID = "";

    /**
     * 用户名
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String userName = "";

    /**
     * 手机号
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String mobilephone = "";

    /**
     * 绑定的手机号
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String bindedMobilePhone = "";

    /**
     * 电话
     */
    @SerializeField(index = 4, type = SerializeType.Dynamic)
    public String telephone = "";

    /**
     * 性别
     */
    @SerializeField(index = 5, type = SerializeType.Int4)
    public int gender = 0;

    /**
     * 地址
     */
    @SerializeField(index = 6, type = SerializeType.Dynamic)
    public String address = "";

    /**
     * 邮编
     */
    @SerializeField(index = 7, type = SerializeType.Dynamic)
    public String postCode = "";

    /**
     * 生日
     */
    @SerializeField(index = 8, type = SerializeType.Dynamic)
    public String birthday = "";

    /**
     * 邮箱
     */
    @SerializeField(index = 9, type = SerializeType.Dynamic)
    public String email = "";

    /**
     * 会员等级
     */
    @SerializeField(index = 10, type = SerializeType.Int4)
    public int vipGrade = 0;

    /**
     * 会员等级说明
     */
    @SerializeField(index = 11, type = SerializeType.Dynamic)
    public String vipGradeRemark = "";

    /**
     * 登录凭证（ticket）
     */
    @SerializeField(index = 12, type = SerializeType.Dynamic)
    public String authentication = "";

    /**
     * 签名更新时间
     */
    @SerializeField(index = 13, type = SerializeType.Dynamic)
    public String signUpdate = "";

    /**
     * 头像列表
     */
    @SerializeField(index = 14, type = SerializeType.List)
    public ArrayList<BasicItemSettingModel> userIconList = new ArrayList<BasicItemSettingModel>();

    public ThirdPartyUserInformationModel() {
        this.realServiceCode = "";
    }

    /**
     * The strings and ints need nothing beyond super.clone(); only the list is copied below.
     */
    @Override
    public ThirdPartyUserInformationModel clone() {
        ThirdPartyUserInformationModel cloneObject = (ThirdPartyUserInformationModel) super.clone();
        // A null list stays as super.clone() produced it.
        if (this.userIconList != null) {
            // A fresh list keeps the clone from sharing a list of avatar entries with the
            // original.
            cloneObject.userIconList = new ArrayList<BasicItemSettingModel>();
            for (BasicItemSettingModel item : this.userIconList) {
                // Each entry is cloned and nulls are kept in place, so a list of three with one
                // null copies to three entries with the null in the same slot.
                cloneObject.userIconList.add(item == null ? null : item.clone());
            }
        }
        return cloneObject;
    }
}
