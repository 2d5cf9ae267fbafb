/*
 * Plain request bean whose fields default to empty strings; its constructor sets the same service
 * code as ChangePasswordResponse, which pairs the two.
 */
package ctrip.android.myctrip.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * Request of the member's password change: the member's uid and ticket, the old and the new
 * password (both encrypted as the login request encrypts them).
 */
public class ChangePasswordRequest extends CtripBusinessBean {

    public String uid = "";
    public String ticket = "";
    public String oldPassword = "";
    public String newPassword = "";

    public ChangePasswordRequest() {
        this.realServiceCode = "95000401";
    }
}
