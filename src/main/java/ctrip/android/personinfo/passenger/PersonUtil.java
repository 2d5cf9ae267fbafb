/*
 * Static wrappers that pass straight to CommonUtil; their results are exactly what CommonUtil
 * returns.
 */
package ctrip.android.personinfo.passenger;

import ctrip.android.view.util.CommonUtil;

/**
 * Input checks of the personal-data pages; 1 when the input is fine, 0 when not.
 */
public class PersonUtil {

    /** See CommonUtil.isMobileNumber_login. */
    public static int isMobileNumber_login(String phoneNumber) {
        return CommonUtil.isMobileNumber_login(phoneNumber);
    }

    /** See CommonUtil.isVerifyCode. */
    public static int isVerifyCode(String verifyCode, int length) {
        return CommonUtil.isVerifyCode(verifyCode, length);
    }
}
