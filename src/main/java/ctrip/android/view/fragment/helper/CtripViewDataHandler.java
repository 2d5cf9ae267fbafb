/*
 * Binds one request token to its list of server interfaces and, when the end message arrives,
 * calls success, fail or cancel on each of them. setServerInterfaceList and setmIsGoback must run
 * before the message is handled, since handleMessage reads both then.
 */
package ctrip.android.view.fragment.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.view.interfaces.BaseServerInterface;
import ctrip.business.viewmodel.ResponseModel;

/**
 * Turns the end of one request into the UI callbacks of its server interfaces, on the main
 * thread. ThreadPool.getResponseModel(token, handler, msg) sends msg here when the request ends,
 * with msg.obj = the ResponseModel and msg.arg1 = RESULT_SUCCESS, RESULT_FAIL or RESULT_CANCEL.
 * With arg1 left 0 the error code decides: 0 is success, anything else a failure.
 */
public class CtripViewDataHandler extends Handler {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;
    public static final int RESULT_CANCEL = 3;

    private final String token;
    /**
     * Never null: the setter swaps null for an empty list, so a handler with no listeners handles
     * a message without calling anything.
     */
    private List<BaseServerInterface> serverInterfaceList = new ArrayList<BaseServerInterface>();
    private boolean mIsGoback;

    public CtripViewDataHandler(String token) {
        // The main looper makes every callback run on the UI thread, whatever thread sends the
        // message.
        super(Looper.getMainLooper());
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setServerInterfaceList(List<BaseServerInterface> serverInterfaceList) {
        this.serverInterfaceList = serverInterfaceList == null
                ? new ArrayList<BaseServerInterface>() : serverInterfaceList;
    }

    public void setmIsGoback(boolean isGoback) {
        this.mIsGoback = isGoback;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message without a ResponseModel still reaches the interfaces, with a new empty model.
        ResponseModel responseModel = msg.obj instanceof ResponseModel
                ? (ResponseModel) msg.obj : new ResponseModel();
        int result = msg.arg1;
        // Example: arg1 = 3 gives cancel directly; arg1 = 0 gives success with error code 0 and a
        // failure with error code 1.
        if (result != RESULT_SUCCESS && result != RESULT_FAIL && result != RESULT_CANCEL) {
            result = responseModel.getErrorCode() == 0 ? RESULT_SUCCESS : RESULT_FAIL;
        }
        // A copy, so an interface that changes the list while being called does not break the
        // loop.
        List<BaseServerInterface> interfaces = new ArrayList<BaseServerInterface>(serverInterfaceList);
        for (BaseServerInterface serverInterface : interfaces) {
            if (serverInterface == null) {
                continue;
            }
            // Cancel gets no go-back flag; success and fail pass mIsGoback as it was last set.
            if (result == RESULT_SUCCESS) {
                serverInterface.bussinessSuccess(token, responseModel, mIsGoback);
            } else if (result == RESULT_FAIL) {
                serverInterface.bussinessFail(token, responseModel, mIsGoback);
            } else {
                serverInterface.bussinessCancel(token, responseModel);
            }
        }
    }
}
