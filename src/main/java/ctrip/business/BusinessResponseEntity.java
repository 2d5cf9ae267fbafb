/*
 * Mutable result record filled by CtripBusiness; each getInstance call creates a new one.
 */
package ctrip.business;

/**
 * The outcome of one business request. responseState "0" means success; otherwise errorCode and
 * errorInfo say why. The response bean is kept whenever a reply was read, errors included.
 */
public class BusinessResponseEntity {

    public static final String STATE_SUCCESS = "0";
    public static final String STATE_FAIL = "1";

    private CtripBusinessBean responseBean;
    /**
     * Starts as failed, so an entity that is never filled in reads as a failure rather than a
     * success.
     */
    private String responseState = STATE_FAIL;
    /**
     * Stays 0 on success; CtripBusiness sets 90001 for local failures or the server's own result
     * code.
     */
    private int errorCode = 0;
    private String errorInfo = "";

    public static BusinessResponseEntity getInstance() {
        return new BusinessResponseEntity();
    }

    public CtripBusinessBean getResponseBean() {
        return responseBean;
    }

    public void setResponseBean(CtripBusinessBean responseBean) {
        this.responseBean = responseBean;
    }

    public String getResponseState() {
        return responseState;
    }

    public void setResponseState(String responseState) {
        this.responseState = responseState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
