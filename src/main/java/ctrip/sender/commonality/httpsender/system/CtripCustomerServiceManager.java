/*
 * Holds one process-wide boolean in a singleton with plain get and set; nothing in this class
 * resets it.
 */
package ctrip.sender.commonality.httpsender.system;

/**
 * Customer-service entry state. The login flag is raised on every login or logout, so the next
 * customer-service request reloads its data for the current user.
 */
public class CtripCustomerServiceManager {

    private static final CtripCustomerServiceManager instance = new CtripCustomerServiceManager();

    /**
     * volatile, so a value set on one thread is seen by reads on other threads without locking.
     */
    private volatile boolean loginFlag = false;

    public static CtripCustomerServiceManager getInstance() {
        return instance;
    }

    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    public boolean isLoginFlag() {
        return loginFlag;
    }
}
