/*
 * Runs a fixed list of business requests one after another and keeps one reply per request. The
 * task's monitor guards success, lastResponseEntity and the reply array, because the callback or
 * another thread may call modifyLastResponseEntity or isSuccess while run is still going. run
 * marks the token active in ThreadStateManager before the first request and removes that state
 * before handing the result on, so cancellation is only observed between those two points. The
 * callback receives the task and the request index, so it can read earlier replies through
 * getResponseEntityArr.
 */
package ctrip.business.util;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusiness;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.base.logical.ThreadPool;
import ctrip.business.viewmodel.ResponseModel;

/**
 * The requests of one sender call, run in order on a ThreadPool worker. After each request the
 * callback runs before the next request is sent, so it may change later requests. The task stops
 * at the first failure or when its token is cancelled, then hands its ResponseModel to ThreadPool,
 * which tells whoever waits on the token.
 */
public class SenderTask implements Runnable {

    /** Error code of a task whose callback refused a successful reply. */
    public static final int ERROR_CODE_REFUSED = -1;

    private final String token;
    private final SenderCallBack callBack;
    private final BusinessRequestEntity[] requestEntityArr;
    private final BusinessResponseEntity[] responseEntityArr;
    /**
     * Starts true, so an empty task, or one where every request passes, reports success.
     */
    private boolean success = true;
    private BusinessResponseEntity lastResponseEntity;

    public SenderTask(String token, SenderCallBack callBack, BusinessRequestEntity... requestEntities) {
        this.token = token;
        this.callBack = callBack;
        // A null varargs array becomes an empty one, so run sends nothing, success stays true and
        // the model reports errorCode 0.
        this.requestEntityArr = requestEntities == null ? new BusinessRequestEntity[0] : requestEntities;
        // One slot per request; slots after the request the task stopped at stay null.
        this.responseEntityArr = new BusinessResponseEntity[this.requestEntityArr.length];
    }

    public String getToken() {
        return token;
    }

    public BusinessRequestEntity[] getRequestEntityArr() {
        return requestEntityArr;
    }

    public BusinessResponseEntity[] getResponseEntityArr() {
        return responseEntityArr;
    }

    /**
     * Replaces the outcome of the task's last request, for example with a follow-up download that
     * failed, and so decides whether the whole task succeeded.
     */
    public synchronized void modifyLastResponseEntity(BusinessResponseEntity responseEntity, boolean isSuccess) {
        // On a task with no requests only lastResponseEntity and success change.
        if (responseEntityArr.length > 0) {
            responseEntityArr[responseEntityArr.length - 1] = responseEntity;
        }
        lastResponseEntity = responseEntity;
        success = isSuccess;
    }

    public synchronized boolean isSuccess() {
        return success;
    }

    @Override
    public void run() {
        ThreadStateManager.setThreadState(token, ThreadStateEnum.activite);
        boolean cancelled = false;
        try {
            for (int i = 0; i < requestEntityArr.length; i++) {
                // Checked before each send, so a request already in flight is finished and its
                // reply kept; a cancel does not clear success.
                if (ThreadStateManager.isCancel(token)) {
                    cancelled = true;
                    break;
                }
                BusinessRequestEntity requestEntity = requestEntityArr[i];
                // Requests without a token of their own get the task's token.
                if (requestEntity.getToken() == null || requestEntity.getToken().length() == 0) {
                    requestEntity.setToken(token);
                }
                BusinessResponseEntity responseEntity = CtripBusiness.sendServer(requestEntity,
                        CtripBusiness.getResponseClass(requestEntity.getRequestBean()));
                synchronized (this) {
                    responseEntityArr[i] = responseEntity;
                    lastResponseEntity = responseEntity;
                }
                // A reply counts only when its state is STATE_SUCCESS and, if there is a callback,
                // senderSuccess returns true; senderFail is only notified, and the loop stops
                // either way.
                boolean ok = BusinessResponseEntity.STATE_SUCCESS.equals(responseEntity.getResponseState());
                if (ok) {
                    ok = callBack == null || callBack.senderSuccess(this, i);
                } else if (callBack != null) {
                    callBack.senderFail(this, i);
                }
                if (!ok) {
                    synchronized (this) {
                        success = false;
                    }
                    break;
                }
            }
        } catch (RuntimeException e) {
            // A runtime exception from sending or from the callback ends the loop. The network
            // error replaces lastResponseEntity only when there was no reply yet or the last reply
            // succeeded, so a real server failure keeps its own code; a null message is stored as
            // the text "null".
            synchronized (this) {
                success = false;
                if (lastResponseEntity == null || BusinessResponseEntity.STATE_SUCCESS.equals(lastResponseEntity.getResponseState())) {
                    lastResponseEntity = BusinessResponseEntity.getInstance();
                    lastResponseEntity.setErrorCode(CtripBusiness.ERROR_CODE_NETWORK);
                    lastResponseEntity.setErrorInfo(String.valueOf(e.getMessage()));
                }
            }
        }
        // Checked again because a cancel may arrive while the last request is running.
        cancelled = cancelled || ThreadStateManager.isCancel(token);
        ThreadStateManager.removeThreadState(token);
        ThreadPool.getInstance().finishTask(token, buildResponseModel(), isSuccess(), cancelled);
    }

    private synchronized ResponseModel buildResponseModel() {
        ResponseModel model = new ResponseModel();
        model.setToken(token);
        // Example: a successful reply refused by the callback carries code 0, so the model gets
        // ERROR_CODE_REFUSED; a failed reply with code 5 keeps 5 and its message.
        if (!success && lastResponseEntity != null) {
            // A request that succeeded but was refused by its callback has no code of its own.
            int code = lastResponseEntity.getErrorCode();
            model.setErrorCode(code == 0 ? ERROR_CODE_REFUSED : code);
            model.setErrorInfo(lastResponseEntity.getErrorInfo());
        } else if (!success) {
            model.setErrorCode(CtripBusiness.ERROR_CODE_NETWORK);
        }
        return model;
    }
}
