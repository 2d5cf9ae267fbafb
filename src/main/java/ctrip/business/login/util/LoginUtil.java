/*
 * Static input checks for the login screens. Phone and code checks defer to CommonUtil, while the
 * password rule is computed here.
 */
package ctrip.business.login.util;

import ctrip.android.view.util.CommonUtil;

/**
 * Input checks of the login SDK screens. Like CommonUtil's checks, each returns 1 when the input
 * is fine and 0 when it is not.
 */
public class LoginUtil {

    /** See CommonUtil.isMobileNumber_login. */
    public static int isMobileNumber_login(String phoneNumber) {
        return CommonUtil.isMobileNumber_login(phoneNumber);
    }

    /** See CommonUtil.isVerifyCode. */
    public static int isVerifyCode(String verifyCode, int length) {
        return CommonUtil.isVerifyCode(verifyCode, length);
    }

    /**
     * A password is 6 to 20 letters, digits and symbols (printable ASCII without blanks), and not
     * only digits or only letters. 1 when it is one, 0 otherwise (also for null).
     */
    public static int isPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 20) {
            return 0;
        }
        boolean hasDigit = false;
        boolean hasLetter = false;
        boolean hasOther = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // Any char outside '!' to '~' (blanks, control chars, non-ASCII) rejects the whole
            // password; for example, "ab cd12" gives 0.
            if (c <= ' ' || c > '~') {
                return 0;
            }
            if (c >= '0' && c <= '9') {
                hasDigit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                hasLetter = true;
            } else {
                hasOther = true;
            }
        }
        // Rejected only when there are no symbols and exactly one of digits and letters is
        // present: "123456" gives 0, while "abc123" and "!!!!!!" both give 1.
        if (!hasOther && (hasDigit != hasLetter)) {
            return 0;
        }
        return 1;
    }
}
