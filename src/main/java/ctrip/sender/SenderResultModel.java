/*
 * A plain mutable holder with no synchronization; its defaults describe a refused send with an
 * empty token and a result still pending.
 */
package ctrip.sender;

/**
 * What a sender call hands back to the screen: the token under which the request runs (and under
 * which its result is fetched from ThreadPool), whether it was sent at all and why not, and whether
 * the result comes later (unSync, the default) or is already final.
 */
public class SenderResultModel {

    /**
     * Starts as "" rather than null, so a model that never received a token can still be
     * concatenated and compared without a null check.
     */
    private String token = "";
    private boolean canSender = false;
    private String errorInfo = "";
    /**
     * Defaults to true, so a model reports a finished result only after something sets it to
     * false.
     */
    private boolean unSync = true;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isCanSender() {
        return canSender;
    }

    public void setCanSender(boolean canSender) {
        this.canSender = canSender;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * True while the result still has to come from a request; false when the sender finished the
     * work locally and the screen can treat it as a success at once.
     */
    public boolean isUnSync() {
        return unSync;
    }

    public void setUnSync(boolean unSync) {
        this.unSync = unSync;
    }
}
