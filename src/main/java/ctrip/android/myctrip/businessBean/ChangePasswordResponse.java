/*
 * Response bean paired with ChangePasswordRequest by the same service code; a new instance reads
 * as result 0 with an empty message.
 */
package ctrip.android.myctrip.businessBean;

import ctrip.business.CtripBusinessBean;

/** Response of the password change: result 0 when changed, else the reason in resultMessage. */
public class ChangePasswordResponse extends CtripBusinessBean {

    public int result = 0;
    public String resultMessage = "";

    public ChangePasswordResponse() {
        this.realServiceCode = "95000401";
    }
}
