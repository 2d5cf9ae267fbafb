/*
 * Holds the member's profile as public fields and is serializable with a fixed version id. clone
 * gives a copy whose icon list can be changed without touching the original.
 */
package ctrip.business.viewmodel;

import ctrip.business.basicModel.BasicItemSettingModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The logged-in member as the app keeps it: profile fields copied from the login responses, and
 * authentication, the login ticket that goes with every later request. It is persisted (encoded)
 * so a restart restores the login.
 */
public class UserInfoViewModel implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /** 用户ID */
    public String userID = "";
    /** 用户名 */
    public String userName = "";
    /** 昵称 */
    public String nickName = "";
    /** 手机号 */
    public String mobilephone = "";
    /** 绑定的手机号 */
    public String bindedMobilePhone = "";
    /** 电话 */
    public String telephone = "";
    /** 性别 */
    public int gender = 0;
    /** 地址 */
    public String address = "";
    /** 邮编 */
    public String postCode = "";
    /** 生日 */
    public String birthday = "";
    /** 邮箱 */
    public String email = "";
    /** 经验值 */
    public int experience = 0;
    /** 会员等级 */
    public int vipGrade = 0;
    /** 会员等级说明 */
    public String vipGradeRemark = "";
    /** 登录凭证（ticket） */
    public String authentication = "";
    /** 签名更新时间 */
    public String signUpdate = "";
    /** 头像列表 */
    public ArrayList<BasicItemSettingModel> userIconList = new ArrayList<BasicItemSettingModel>();

    public UserInfoViewModel() {
    }

    @Override
    public UserInfoViewModel clone() {
        try {
            // super.clone copies every field; the strings are immutable and the ints are values,
            // so only the list needs its own copy.
            UserInfoViewModel cloneObject = (UserInfoViewModel) super.clone();
            // A null list is left null in the clone as well.
            if (userIconList != null) {
                cloneObject.userIconList = new ArrayList<BasicItemSettingModel>();
                for (BasicItemSettingModel item : userIconList) {
                    // Each item is cloned too, so editing an icon in the copy leaves the
                    // original's icon unchanged; null entries stay null.
                    cloneObject.userIconList.add(item == null ? null : item.clone());
                }
            }
            return cloneObject;
        } catch (CloneNotSupportedException e) {
            // Cannot happen since the class implements Cloneable; rethrown unchecked so the
            // override declares no exception.
            throw new IllegalStateException(e);
        }
    }
}
