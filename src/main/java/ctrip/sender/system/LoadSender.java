/*
 * Keeps two pieces of start-up state under one lock on LoadSender.class: a private copy of the
 * ticket time, and the client id whose device profile has been sent. sendDeviceExtInfoByHttpPipe
 * reads the client id from BusinessController and claims it under that lock. It then builds a
 * DeviceExtInfoRequest and hands it to SOAHTTPHelper. A failure callback releases the claim so
 * that a later call can send again.
 */
package ctrip.sender.system;

import ctrip.Runtime.CtripAppStatusManager;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.LogUtil;

import java.util.Calendar;

/**
 * Start-up sends: the device's extended profile, sent once per client id, and the local time of
 * the last login ticket.
 */
public class LoadSender {

    private static final LoadSender instance = new LoadSender();
    private static Calendar localTicketTime;
    private static String sentForClientId;

    public static LoadSender getInstance() {
        return instance;
    }

    /** When the current login ticket was obtained (null after logout). */
    public static synchronized void setLocalTicketTime(Calendar time) {
        // Stores a clone, so later changes to the caller's Calendar leave the stored time alone.
        // The getter also returns a clone. These static synchronized methods lock the same class
        // object as the blocks below.
        localTicketTime = time == null ? null : (Calendar) time.clone();
    }

    public static synchronized Calendar getLocalTicketTime() {
        return localTicketTime == null ? null : (Calendar) localTicketTime.clone();
    }

    /** The device profile for the gateway's monitoring service. */
    public static class DeviceExtInfoRequest extends BaseHTTPRequest {
        public String clientId;
        public String deviceInfo;

        @Override
        public String getPath() {
            return "11600/deviceExtInfo.json";
        }
    }

    /**
     * Sends the device profile for the current client id; a second call for the same id does
     * nothing, and a failed send may be retried by the next call.
     */
    public static void sendDeviceExtInfoByHttpPipe() {
        final String clientId = BusinessController.getAttribute(CacheKeyEnum.client_id);
        synchronized (LoadSender.class) {
            if (clientId == null || clientId.length() == 0 || clientId.equals(sentForClientId)) {
                return;
            }
            // The id is claimed before the send. A concurrent second call for the same id
            // therefore returns at the check above, and only one request goes out.
            sentForClientId = clientId;
        }
        DeviceExtInfoRequest request = new DeviceExtInfoRequest();
        request.clientId = clientId;
        try {
            request.deviceInfo = CtripAppStatusManager.getDeviceProfileInfo();
        } catch (Exception e) {
            request.deviceInfo = "";
        }
        SOAHTTPHelper.getInstance().sendRequest(request, null, new SOAHTTPHelper.HttpCallback<BaseHTTPResponse>() {
            @Override
            public void onSuccess(BaseHTTPResponse response) {
                LogUtil.d("LoadSender", "device info sent for " + clientId);
            }

            @Override
            public void onFailed(BaseHTTPRequest request, Exception error) {
                synchronized (LoadSender.class) {
                    // Clears the mark only if it still names this id. If A's send fails after B
                    // was claimed, B's mark stays and B is not sent twice.
                    if (clientId.equals(sentForClientId)) {
                        sentForClientId = null;
                    }
                }
            }
        });
    }
}
