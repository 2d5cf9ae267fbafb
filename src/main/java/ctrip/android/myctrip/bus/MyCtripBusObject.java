/*
 * Handles bus calls for this host by name, case-insensitively. Only the password change does any
 * work. It builds a ChangePasswordRequest from the session's user id and a ticket fetched from the
 * login module over the bus, encrypts both passwords and hands the request to Sender. The
 * SenderResultModel is returned at once. The outcome reaches the login module later, through a
 * second bus call from the sender callbacks.
 */
package ctrip.android.myctrip.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ctrip.android.myctrip.businessBean.ChangePasswordRequest;
import ctrip.android.view.util.CommonUtil;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.bus.Bus;
import ctrip.business.bus.BusObject;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.foundation.util.EncryptUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * Bus host "myctrip" (the member centre). "myctrip/changePassword" (old password, new password,
 * fragment, activity, mobile) sends the logged-in member's password change and answers the login
 * module through "login/chagnePasswordResponse" (Boolean); a refused change is shown as a toast with
 * the server's reason. Other names of this host have nothing to do here and answer null.
 */
public class MyCtripBusObject extends BusObject {

    public MyCtripBusObject(String host) {
        super(host);
    }

    @Override
    public Object doDataJob(final Context context, String bizName, Object... params) {
        // Needs at least two params, read as old then new password. Any further params are not
        // read here; a name that does not match, or too few params, returns null.
        if ("myctrip/changePassword".equalsIgnoreCase(bizName) && params != null && params.length >= 2) {
            ChangePasswordRequest request = new ChangePasswordRequest();
            request.uid = BusinessController.getAttribute(CacheKeyEnum.user_id);
            // A null ticket from the login module becomes an empty string.
            Object ticket = Bus.callData(context, "login/getLoginTicket");
            request.ticket = ticket == null ? "" : ticket.toString();
            // Any exception here, including a param that is not a String, is only logged. The
            // request still goes out with the password fields at their "" defaults.
            try {
                request.oldPassword = EncryptUtil.encrypt((String) params[0]);
                request.newPassword = EncryptUtil.encrypt((String) params[1]);
            } catch (Exception e) {
                LogUtil.d("修改密码加密出错", e);
            }
            BusinessRequestEntity entity = BusinessRequestEntity.getInstance();
            entity.setRequestBean(request);
            // A null check interface means no field checks run before sending.
            SenderResultModel resultModel = new Sender().checkValueAndGetSenderResul(null, "sendChangePassword");
            Sender.senderService(resultModel, new SenderCallBack() {
                @Override
                public boolean senderSuccess(SenderTask task, int index) {
                    Bus.callData(context, "login/chagnePasswordResponse", Boolean.TRUE);
                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {
                    // Takes the error info from the failed response at the callback's index.
                    final String message = task.getResponseEntityArr()[index].getErrorInfo();
                    // The toast is posted to the main looper so it is shown on the UI thread,
                    // whichever thread runs this callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast(message);
                        }
                    });
                    // The login module gets FALSE straight away, without waiting for the posted
                    // toast.
                    Bus.callData(context, "login/chagnePasswordResponse", Boolean.FALSE);
                    return false;
                }
            }, entity);
            // Returned before any reply arrives; the callbacks above report the result later.
            return resultModel;
        }
        return null;
    }

    /**
     * The async and URL entry points of this host do nothing or answer null.
     */
    @Override
    public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener listener, Object... params) {
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
    }
}
