/*
 * Holds static settings read and written across the app, plus helpers that classify the build.
 * isTestEnv reads the debuggable flag of the application found by getContext and caches it.
 * isSpecialProduct and isProductEnv split non-test builds by IS_SPECIAL_PRODUCT, so at most one of
 * the three checks is true. In a test build both product checks are false.
 */
package ctrip.business.controller;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import ctrip.base.logical.component.CtripBaseApplication;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Build and server settings. A debuggable build is the test environment: its business server is
 * SERVER_IP_TEST:PORT_TEST (taken from the "SystemParams" settings at start and changed by the
 * debug menu). A release build is the production environment and uses the configured server list
 * with PORT (long connection) or shortPorts (short connections).
 */
public class CtripConfig {

    public static String SERVER_IP_TEST = "203.0.113.10";
    public static int PORT_TEST = 8080;
    public static String PAYMENT_IP_TEST = "203.0.113.11";
    public static int PAYMENT_PORT_TEST = 8080;

    public static int PORT = 443;
    public static int shortHotPort = 80;
    /**
     * A mutable list shared by every reader, so a change made through it is seen everywhere.
     */
    public static ArrayList<Integer> shortPorts = new ArrayList<Integer>(Arrays.asList(80, 443));

    public static boolean isLongConnectFlag = true;
    public static boolean IS_USE_NEW_PUSH = false;

    public static boolean CREDIT_CARD_JUMP = false;
    public static boolean IS_ACTIONLOG_SHOW = false;
    public static boolean IS_ACTIONLOG_SHOW_PAGE = false;

    /** A build made for the special (bastion) production servers. */
    public static boolean IS_SPECIAL_PRODUCT = false;

    /** True in a debuggable (test) build; set on first use. */
    public static boolean IS_TEST = isTestEnv();

    public static String USER_INFO_URL_PREFIX = "https://m.travel.example/restapi/soa2/11679/json/";

    /**
     * Null until a context has been seen; after that it holds the cached flag for the rest of the
     * process.
     */
    private static Boolean debuggable;

    public static boolean isTestEnv() {
        if (debuggable == null) {
            Context context = getContext();
            // With no context yet the answer is false and nothing is cached, so a later call can
            // still report true.
            if (context == null) {
                return false;
            }
            debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debuggable;
    }

    public static boolean isSpecialProduct() {
        return !isTestEnv() && IS_SPECIAL_PRODUCT;
    }

    public static boolean isProductEnv() {
        return !isTestEnv() && !IS_SPECIAL_PRODUCT;
    }

    public static ConfigSettingUtil.EnvType getEnv() {
        return ConfigSettingUtil.getEnvironment();
    }

    /**
     * Tries BusinessController's application first, then the base application instance; returns
     * null if neither is set yet.
     */
    static Context getContext() {
        Context context = BusinessController.getApplication();
        if (context == null) {
            context = CtripBaseApplication.getInstance();
        }
        return context;
    }
}
