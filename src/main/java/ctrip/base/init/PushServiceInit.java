/*
 * Starts JPush for a client id, using the application from BusinessController and remembering the
 * last started id in a static field. The method is synchronized, so concurrent calls run one at a
 * time and the same id never starts twice.
 */
package ctrip.base.init;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import ctrip.android.pushsdk.PushSDK;
import ctrip.business.controller.BusinessController;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

/**
 * Starts the push service for this client id. Empty ids and the all-zero placeholder id are
 * refused. The id is remembered, so a second start with the same id does nothing.
 */
public class PushServiceInit {

    /**
     * Placeholder id that is refused just like an empty one.
     */
    private static final String EMPTY_CLIENT_ID = "00000000000000000000";
    private static String startedClientId;

    public static synchronized void startPushService(String clientId) {
        if (StringUtil.emptyOrNull(clientId) || EMPTY_CLIENT_ID.equals(clientId)) {
            return;
        }
        if (clientId.equals(startedClientId)) {
            return;
        }
        Context context = BusinessController.getApplication();
        if (context == null) {
            // Without an application the id is not recorded, so a later call retries.
            return;
        }
        JPushInterface.init(context);
        // Recorded only after init; a different id later runs init again.
        startedClientId = clientId;
        // The registration id is logged only when the push SDK's log flag is on.
        if (PushSDK.getInstance(context).getEnableLog()) {
            LogUtil.d("PushServiceInit", "push started for " + clientId + ", registration "
                    + JPushInterface.getRegistrationID(context));
        }
    }
}
