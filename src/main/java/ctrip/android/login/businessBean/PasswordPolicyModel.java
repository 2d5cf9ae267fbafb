/*
 * Bean for the password policy held in OtherUserLoginResponse: a strength level, a must-change
 * flag and a description, read in index order from 0 to 2. Like OtherUserInformationModel, it has
 * an empty service code.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Password policy the server sends with a password login: how strong the current password is
 * and whether the user should change it.
 */
public class PasswordPolicyModel extends CtripBusinessBean implements Cloneable {

    /**
     * 密码强度等级
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int passwordLevel = 0;

    /**
     * 是否需要修改密码
     */
    @SerializeField(index = 1, type = SerializeType.Boolean)
    public boolean needModify = false;

    /**
     * 策略说明
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String policyDescription = "";

    public PasswordPolicyModel() {
        // Empty because it is only held inside OtherUserLoginResponse here.
        this.realServiceCode = "";
    }

    @Override
    public PasswordPolicyModel clone() {
        // No field is copied beyond super.clone; the fields are an int, a boolean and a string.
        PasswordPolicyModel cloneObject = (PasswordPolicyModel) super.clone();
        return cloneObject;
    }
}
