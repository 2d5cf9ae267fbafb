/*
 * Holds static settings copied from CtripConfig when this class first loads. The test-server pairs
 * are copied again on every setApplication, but the production and short-connection ports are not.
 * Client-id handling is passed on to BusinessController, and creatClientIDFromClient builds a
 * fallback id on the device.
 */
package ctrip.business.login.config;

import android.content.Context;

import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CtripConfig;

/**
 * Settings of the login SDK: the application it runs in, its channel (source id), the ports and
 * the test servers. The test servers follow the app's own server setting (CtripConfig, read from
 * the "SystemParams" preferences at start), refreshed each time the SDK is given its application.
 */
public class CTLoginConfig {

    /** Login state as the SDK reports it. */
    public enum LoginStatusEnum {
        MemberLogin, NonMemberLogin, LogOUT
    }

    /** Channel (source id) sent with every request; CTLoginManager.setChannelID changes it. */
    public static String SOURCEID = "8892";

    /** UAT test server. */
    public static String MAIN_IP_DEV = CtripConfig.SERVER_IP_TEST;
    public static int MAIN_PORT_DEV = CtripConfig.PORT_TEST;

    /** FAT test server. */
    public static String MAIN_IP_DEV_FAT = CtripConfig.SERVER_IP_TEST;
    public static int MAIN_PORT_DEV_FAT = CtripConfig.PORT_TEST;

    /** Port of the production server. */
    public static int MAIN_PRODUCT_PORT = CtripConfig.PORT;

    /**
     * Copied once at class load, so later changes to CtripConfig.PORT are not seen here.
     */
    public static int longConnectPort = CtripConfig.PORT;
    public static int shortHotPort = CtripConfig.shortHotPort;

    private static Context application;

    /**
     * Until setApplication is called, BusinessController's application is returned instead; the
     * result is null if neither exists.
     */
    public static Context getApplication() {
        if (application == null && BusinessController.getApplication() != null) {
            return BusinessController.getApplication();
        }
        return application;
    }

    /**
     * Keeps the application context and takes the test server from the app's current setting.
     */
    public static void setApplication(Context context) {
        application = context == null ? null : context.getApplicationContext();
        // Both the UAT and FAT pairs take the same server, whichever one CtripConfig holds at this
        // moment.
        MAIN_IP_DEV = CtripConfig.SERVER_IP_TEST;
        MAIN_PORT_DEV = CtripConfig.PORT_TEST;
        MAIN_IP_DEV_FAT = CtripConfig.SERVER_IP_TEST;
        MAIN_PORT_DEV_FAT = CtripConfig.PORT_TEST;
    }

    public static String getClientID() {
        String clientID = BusinessController.getAttribute(ctrip.business.controller.CacheKeyEnum.client_id);
        return clientID == null ? "" : clientID;
    }

    public static void saveClientID(String clientID) {
        BusinessController.saveClientID(clientID);
    }

    public static boolean isNewVersionClientID(String clientID) {
        return BusinessController.isNewVersionClientID(clientID);
    }

    /**
     * A client id made on the device when the server has not given one: 20 digits from the
     * current time and a random part.
     */
    public static String creatClientIDFromClient() {
        String time = String.valueOf(System.currentTimeMillis());
        StringBuilder id = new StringBuilder("32");
        // Example: "32" plus a 13-digit millisecond time makes 15 characters, and the loop adds 5
        // random digits; a longer time keeps only its last 13 digits. The leading 3 means the
        // result is never all zeros, so it passes isNewVersionClientID.
        id.append(time.length() > 13 ? time.substring(time.length() - 13) : time);
        java.util.Random random = new java.util.Random();
        while (id.length() < 20) {
            id.append(random.nextInt(10));
        }
        return id.toString();
    }
}
