package ctrip.android.view.interfaces;

/**
 * One callback per login outcome: member login, registration and non-member login.
 */
public interface CtripLoginInterface {
    public void onMemberLogin(boolean isCustomID);
    public void onRegist(boolean isCustomID);
    public void onNotMemberLogin(boolean isCustomID);
}
