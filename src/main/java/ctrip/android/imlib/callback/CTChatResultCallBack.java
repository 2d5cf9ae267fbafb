/*
 * One callback shape shared by the asynchronous chat calls, with T chosen per call and ErrorCode
 * telling success apart from the kinds of failure.
 */
package ctrip.android.imlib.callback;

/**
 * Result of an asynchronous chat call: an error code, the value (type depends on the call) and
 * the exception that explains a failure.
 */
public interface CTChatResultCallBack<T> {

    enum ErrorCode {
        SUCCESS,
        FAILED,
        LOGIN_FAILED,
        FINISHED,
        EXCEPTION
    }

    void onResult(ErrorCode errorCode, T returnValue, Exception exception);
}
