/*
 * Keeps two process-wide values in a singleton, a last-update time and an unread count, and copies
 * the count onto the launcher badge through BadgeUtil whenever it is set.
 */
package ctrip.sender.commonality.httpsender.system;

import android.content.Context;
import android.content.Intent;

import ctrip.base.core.util.BadgeUtil;
import ctrip.business.controller.BusinessController;

/**
 * Message-centre state: time of the last update and the newest unread count, which is also shown
 * on the launcher badge. foreceUpdateMsgCenter drops the update time and broadcasts
 * ACTION_MSG_CENTER_UPDATE, so the message centre reloads for the current user.
 */
public class CtripMessageCenterManager {

    public static final String ACTION_MSG_CENTER_UPDATE = "ctrip.message.center.UPDATE";

    private static final CtripMessageCenterManager instance = new CtripMessageCenterManager();

    /**
     * Never null: the setter maps null to "", and the force method resets it to "".
     */
    private volatile String lastUpdateTime = "";
    private volatile long latestBadgeNum = 0L;

    public static CtripMessageCenterManager getInstance() {
        return instance;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime == null ? "" : lastUpdateTime;
    }

    public long getLatestBadgeNum() {
        return latestBadgeNum;
    }

    public void setLatestBadgeNum(long latestBadgeNum) {
        // Negative counts are stored as 0, and the badge value is capped at Integer.MAX_VALUE
        // before the int cast, so 5000000000 shows as 2147483647.
        this.latestBadgeNum = latestBadgeNum < 0 ? 0 : latestBadgeNum;
        Context context = BusinessController.getApplication();
        // Without an application context the count is still stored, but the badge is left as it
        // was.
        if (context != null) {
            BadgeUtil.setBadgeCount(context, (int) Math.min(Integer.MAX_VALUE, this.latestBadgeNum));
        }
    }

    public void foreceUpdateMsgCenter() {
        lastUpdateTime = "";
        Context context = BusinessController.getApplication();
        if (context != null) {
            // The intent names only an action, so it reaches every receiver registered for
            // ACTION_MSG_CENTER_UPDATE. Without an application context nothing is broadcast, but
            // the time is still cleared.
            context.sendBroadcast(new Intent(ACTION_MSG_CENTER_UPDATE));
        }
    }
}
