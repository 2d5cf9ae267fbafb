/*
 * Looks up the channel's service number in two places and falls back to DEFAULT_TEL when both are
 * empty.
 */
package ctrip.base.logical.util;

import ctrip.business.controller.BusinessController;
import ctrip.business.database.UserSettingUtil;
import ctrip.business.util.ChannelUtil;
import ctrip.foundation.util.StringUtil;

/**
 * Service telephone of the install channel: the number saved for the channel at start, else the
 * channel file's number, else the open service number.
 */
public class ChannelManageUtil {

    public static final String DEFAULT_TEL = "4000000000";

    public static String getTelNumberStr() {
        String tel = null;
        // If the saved-setting lookup throws, the channel file is never tried and DEFAULT_TEL is
        // returned.
        try {
            tel = UserSettingUtil.getUserSetting(UserSettingUtil.OPTION_MSG_CHANNEL_PHONE);
            if (StringUtil.emptyOrNull(tel)) {
                tel = ChannelUtil.getChannelTelephone(BusinessController.getApplication());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtil.emptyOrNull(tel) ? DEFAULT_TEL : tel;
    }
}
