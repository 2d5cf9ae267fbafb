package ctrip.android.login.manager;

/**
 * Keys of the login session store.
 */
public class LoginConfig {

    /** Key under which LoginSessionCache keeps the current LoginStatusEnum. */
    public static final String LOGIN_STATUS_FLAG = "LOGIN_STATUS_FLAG";
}
