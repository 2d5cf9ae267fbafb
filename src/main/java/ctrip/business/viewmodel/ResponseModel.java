/*
 * A mutable value holder: SenderTask fills token, code and message through the setters, and the
 * three-argument constructor sets all of them at once.
 */
package ctrip.business.viewmodel;

/**
 * The outcome of a business request as the screens see it: errorCode 0 on success, otherwise the
 * failing request's code (90001 when the network failed) and its message.
 */
public class ResponseModel {

    private String token = "";
    private int errorCode = 0;
    private String errorInfo = "";

    /**
     * Defaults read as success: errorCode 0 with an empty token and message.
     */
    public ResponseModel() {
    }

    /**
     * Values are stored as given; a null token or message is not replaced by "".
     */
    public ResponseModel(String token, int errorCode, String errorInfo) {
        this.token = token;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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
