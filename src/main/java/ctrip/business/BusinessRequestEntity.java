/*
 * Mutable carrier read by CtripBusiness.sendServer; getInstance always returns a fresh object, so
 * settings never carry over between requests.
 */
package ctrip.business;

/**
 * One business request: the request bean and how it is to be sent.
 */
public class BusinessRequestEntity {

    private CtripBusinessBean requestBean;
    /**
     * Defaults to a short connection, for which CtripBusiness picks a short port.
     */
    private boolean shortConn = true;
    private boolean protocolBuffer = false;
    /**
     * Empty by default and sent as the head's token field.
     */
    private String token = "";

    public static BusinessRequestEntity getInstance() {
        return new BusinessRequestEntity();
    }

    public CtripBusinessBean getRequestBean() {
        return requestBean;
    }

    public void setRequestBean(CtripBusinessBean requestBean) {
        this.requestBean = requestBean;
    }

    public boolean isShortConn() {
        return shortConn;
    }

    public void setShortConn(boolean shortConn) {
        this.shortConn = shortConn;
    }

    public boolean isProtocolBuffer() {
        return protocolBuffer;
    }

    public void setProtocolBuffer(boolean protocolBuffer) {
        this.protocolBuffer = protocolBuffer;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
