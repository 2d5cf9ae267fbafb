/*
 * Runs the start-up sequence on whatever thread executes it: first the client id request, then the
 * login check, then the boot data load, but only for a full boot. Each step reports its outcome to
 * the handler as the message codes declared below. The login step is guarded, so any exception
 * still produces the fail and ticket-checked messages and the waiting handler can move on. Both
 * tokens are written here and read by other threads through the getters, which is why the fields
 * are volatile. Each token stays null until its step assigns it.
 */
package ctrip.base.logical.component.controler;

import android.content.Context;
import android.os.Handler;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.business.base.logical.ThreadPool;
import ctrip.business.bus.Bus;
import ctrip.business.comm.CommConfig;
import ctrip.business.controller.BusinessController;
import ctrip.foundation.util.LogUtil;
import ctrip.sender.SenderResultModel;
import ctrip.sender.commonality.httpsender.system.CtripAppUpdateManager;

import java.util.UUID;

/**
 * Start-up work, run once a few seconds after the app starts. It reports to the application's
 * handler with these codes:
 * <ul>
 * <li>client id (no message): the server confirms the app's client id, or gives one when the app
 * has none of the current form (it sends the id it made itself); the id is saved through the
 * CommConfig source, which starts what depends on it (A/B tests, crash tool, push, device
 * profile).</li>
 * <li>login: a member's ticket is checked (login/sendCheckLoginStatusByTicket), otherwise an
 * auto-login with the saved account is tried (login/sendGetUserInfoNew). The login sender then
 * posts 0x0004 (ok) or 0x1004 (failed) and 0x0100 (ticket check finished). When nothing can be
 * sent, 0x1004 and 0x0100 are posted here.</li>
 * <li>boot (full start only): the app config is loaded into the boot model; 0x0005 and then 0x0013
 * (server time known) on success, 0x1005 on failure.</li>
 * </ul>
 */
public class AppBootThread implements Runnable {

    public static final int MSG_AUTO_LOGIN_OK = 0x0004;
    public static final int MSG_AUTO_LOGIN_FAIL = 0x1004;
    public static final int MSG_BOOT_OK = 0x0005;
    public static final int MSG_BOOT_FAIL = 0x1005;
    public static final int MSG_SERVER_TIME = 0x0013;
    public static final int MSG_LOGIN_TICKET_CHECKED = 0x0100;

    /**
     * May be null; post then drops every message silently.
     */
    private final Handler handler;
    private final boolean fullBoot;
    /**
     * Set only when the login sender accepted the request; stays null when nothing could be sent
     * or the login step threw.
     */
    private volatile String userInfoToken;
    /**
     * Assigned only by boot, so it stays null when fullBoot is false.
     */
    private volatile String bootToken;

    public AppBootThread(Handler handler, boolean fullBoot) {
        this.handler = handler;
        this.fullBoot = fullBoot;
    }

    public String getUserInfoToken() {
        return userInfoToken;
    }

    public String getBootToken() {
        return bootToken;
    }

    /** The client id service of the gateway. */
    public static class GetClientIDRequest extends BaseHTTPRequest {
        public String clientID;
        public String clientIDByClient;

        @Override
        public String getPath() {
            return "10124/GetClientID.json";
        }
    }

    public static class GetClientIDResponse extends BaseHTTPResponse {
        public String ClientID;
    }

    @Override
    public void run() {
        // Runs first. Its outcome is handled only in the callback, and nothing below waits on it
        // or depends on it.
        requestClientID();
        // An exception from the login step must not stop the boot step, so it is turned into the
        // same pair of messages a refused send produces.
        try {
            checkLogin();
        } catch (Exception e) {
            LogUtil.e("AppBootThread", "login step failed: " + e);
            post(MSG_AUTO_LOGIN_FAIL);
            post(MSG_LOGIN_TICKET_CHECKED);
        }
        if (fullBoot) {
            boot();
        }
    }

    private void checkLogin() {
        Context context = BusinessController.getApplication();
        Object result;
        // Boolean.TRUE.equals treats a null or non-Boolean answer as not logged in, so the
        // auto-login branch runs.
        if (Boolean.TRUE.equals(Bus.callData(context, "login/isMemberLogin"))) {
            Object userModel = Bus.callData(context, "login/getUserModel");
            // Without a user model there is nothing to check, so result stays null and the fail
            // branch below posts both messages.
            result = userModel == null ? null
                    : Bus.callData(context, "login/sendCheckLoginStatusByTicket", userModel, handler);
        } else {
            result = Bus.callData(context, "login/sendGetUserInfoNew", handler);
        }
        // Only a SenderResultModel that reports it can send counts as started; the sender then
        // posts the outcome itself, so nothing is posted here. Null, another type or a refused
        // send posts fail and then ticket-checked, so the handler always gets both.
        if (result instanceof SenderResultModel && ((SenderResultModel) result).isCanSender()) {
            userInfoToken = ((SenderResultModel) result).getToken();
            // Registers the token in the pool's collection of running names so the request can be
            // found by its token.
            ThreadPool.getInstance().getNowExeNames().add(userInfoToken);
        } else {
            post(MSG_AUTO_LOGIN_FAIL);
            post(MSG_LOGIN_TICKET_CHECKED);
        }
    }

    private void requestClientID() {
        final CommConfig.ICommConfigSource source = CommConfig.getInstance().getCommConfigSource();
        // Without a config source the step is skipped and no message is posted for it.
        if (source == null) {
            return;
        }
        GetClientIDRequest request = new GetClientIDRequest();
        // An id not of the current form is sent as an empty string, so the server issues a new one
        // instead of confirming the old one.
        request.clientID = source.isCurrentNewClientID() ? source.getClientID() : "";
        request.clientIDByClient = source.getClientIDByClient();
        SOAHTTPHelper.getInstance().sendRequest(request, GetClientIDResponse.class, new SOAHTTPHelper.HttpCallback<GetClientIDResponse>() {
            @Override
            public void onSuccess(GetClientIDResponse response) {
                // Ids that fail isNewVersionClientID are ignored, leaving the stored id unchanged.
                if (BusinessController.isNewVersionClientID(response.ClientID)) {
                    source.saveClientID(response.ClientID);
                }
            }

            @Override
            public void onFailed(BaseHTTPRequest request, Exception error) {
                LogUtil.e("AppBootThread", "client id request failed: " + error);
            }
        });
    }

    private void boot() {
        // The random UUID suffix gives each boot a distinct token.
        bootToken = "AppBoot_" + UUID.randomUUID().toString();
        ThreadPool.getInstance().getNowExeNames().add(bootToken);
        int rest = CtripAppUpdateManager.getInstance().loadBootData(
                CtripAppUpdateManager.UpdateRequestType.HOME_START.requestType, new String[1]);
        // On success the boot-ok message is posted before the server-time message, in that order.
        if (rest == CtripAppUpdateManager.RESULT_OK) {
            post(MSG_BOOT_OK);
            post(MSG_SERVER_TIME);
        } else {
            post(MSG_BOOT_FAIL);
        }
    }

    private void post(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
