package ctrip.android.view.interfaces;

/**
 * One callback per login outcome: member login, registration and non-member login.
 */
public interface CtripLoginInterface {
    public void onMemberLogin(boolean isCustomID);
    public void onRegist(boolean isCustomID);
    public void onNotMemberLogin(boolean isCustomID);
    /** after login, moves on to the page chosen by backTag (the advisor info result) */
    public void goNext(boolean data, int backTag);
}
