/*
 * Runs one app-version check. loadBootData posts a JSON request carrying the installed version,
 * reads a config value that is nested as JSON text inside the response, and copies its fields into
 * the shared boot model; it returns a status code and puts the reason in an out array.
 * sendAppUpdateRequest runs this on a new thread per call, then hands the status to whichever
 * callback is registered at that moment. The singleton holds only the callback, and each check
 * builds its own HTTP client.
 */
package ctrip.sender.commonality.httpsender.system;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import ctrip.base.core.http.SOAHTTPUtil;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.viewmodel.BootServiceDataModel;
import ctrip.foundation.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Asks the gateway's app config (the "getVerAdvisor" key of 10124/Config.json) for the newest
 * version, fills the boot model in ApplicationCache (server version, remark, download URL, update
 * and force flags, server time) and reports 0 (ok) or 1 (failed) to the callback, on a worker
 * thread.
 */
public class CtripAppUpdateManager {

    public interface AppUpdateCallBack {
        void appUpdateDelegate(int rest, String errMsg);
    }

    public enum UpdateRequestType {
        HOME_START(1),
        SETTING_CHECK(2);

        public final int requestType;

        UpdateRequestType(int requestType) {
            this.requestType = requestType;
        }
    }

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
    private static final String CONFIG_PATH = "10124/Config.json";
    private static final String CONFIG_KEY = "getVerAdvisor";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final CtripAppUpdateManager instance = new CtripAppUpdateManager();

    /**
     * Read and written only under the instance lock, so a callback set from another thread is seen
     * by the worker thread.
     */
    private AppUpdateCallBack appUpdateCallBack;

    public static CtripAppUpdateManager getInstance() {
        return instance;
    }

    public synchronized void setAppUpdateCallBack(AppUpdateCallBack callBack) {
        this.appUpdateCallBack = callBack;
    }

    public void sendAppUpdateRequest(final int requestType) {
        // Each call starts its own thread, so two calls run two requests in parallel, and both
        // write the boot model.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] error = new String[1];
                int rest = loadBootData(requestType, error);
                AppUpdateCallBack callBack;
                // The callback is read after the request has finished, not when it started, so
                // replacing or clearing it in the meantime redirects or drops the result. The call
                // itself happens outside the lock, on the worker thread rather than the main
                // thread.
                synchronized (CtripAppUpdateManager.this) {
                    callBack = appUpdateCallBack;
                }
                if (callBack != null) {
                    callBack.appUpdateDelegate(rest, error[0]);
                }
            }
        }, "AppUpdateRequest").start();
    }

    /**
     * The request itself, run on the caller's thread. Returns RESULT_OK after the boot model is
     * filled, else RESULT_FAIL with the reason in error[0].
     */
    public int loadBootData(int requestType, String[] error) {
        Context context = BusinessController.getApplication();
        String currentVersion = getAppVersion(context);
        // The body has the shape
        // {"head":{cid,cver,syscode},"ConfigKey":["getVerAdvisor"],"Version":installed,"PlatformId":1,"RequestType":type}.
        JSONObject body = new JSONObject();
        JSONObject head = new JSONObject();
        head.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));
        head.put("cver", BusinessCommonParameter.VERSION);
        head.put("syscode", BusinessCommonParameter.SYSTEMCODE);
        body.put("head", head);
        JSONArray keys = new JSONArray();
        keys.add(CONFIG_KEY);
        body.put("ConfigKey", keys);
        body.put("Version", currentVersion);
        body.put("PlatformId", 1);
        body.put("RequestType", requestType);
        try {
            OkHttpClient client = new OkHttpClient();
            // Connect and read each time out after 15 seconds, and a timeout ends in the catch as
            // RESULT_FAIL.
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setReadTimeout(15, TimeUnit.SECONDS);
            Request request = new Request.Builder().url(SOAHTTPUtil.generateUrl(CONFIG_PATH, true))
                    .post(RequestBody.create(JSON_TYPE, body.toJSONString())).build();
            Response response = client.newCall(request).execute();
            // The body is read before the status check, so it is consumed on error responses too.
            String text = response.body().string();
            if (!response.isSuccessful()) {
                setError(error, "HTTP " + response.code());
                return RESULT_FAIL;
            }
            // Value is itself JSON stored as a string, so line feeds are removed before the second
            // parse. A missing Data, AppSettingList, entry 0 or Value throws and ends as
            // RESULT_FAIL.
            String value = JSON.parseObject(text).getJSONObject("Data").getJSONArray("AppSettingList")
                    .getJSONObject(0).getString("Value").replaceAll("\\n", "");
            JSONObject config = JSON.parseObject(value);
            // Fields are written one by one into the shared model, so a failure after this point
            // leaves the fields already written in place.
            BootServiceDataModel bootModel = ApplicationCache.getInstance().getBootServiceDataModel();
            String serverVersion = config.getString("version");
            bootModel.serverVersion = serverVersion == null ? "" : serverVersion;
            bootModel.updateRemark = nonNull(config.getString("description"));
            String url = config.getString("androidurl");
            // androidurl wins when present and non-empty; otherwise the generic url is used, and
            // "" when both are absent.
            bootModel.updateURL = nonNull(url == null || url.length() == 0 ? config.getString("url") : url);
            bootModel.remarkTitle = nonNull(config.getString("title"));
            // For server "7.10" and installed "7.9", compareVersion gives 1, so an update is
            // needed. An unreadable installed version "" counts as 0, so any server version above
            // 0 needs an update.
            bootModel.isNeedUpdate = compareVersion(bootModel.serverVersion, currentVersion) > 0;
            // Force is set only when an update is needed, and Boolean.TRUE.equals treats a missing
            // force value as false.
            bootModel.isForceUpdate = bootModel.isNeedUpdate && Boolean.TRUE.equals(config.getBoolean("force"));
            Date serverDate = response.headers().getDate("Date");
            // Uses the server's Date header when present, else the device clock, written as 14
            // digits in the device's default time zone.
            bootModel.localDateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                    .format(serverDate == null ? new Date() : serverDate);
            return RESULT_OK;
        } catch (Exception e) {
            LogUtil.e("CtripAppUpdateManager", "update check failed: " + e);
            // String.valueOf keeps error[0] non-null even for an exception without a message; it
            // then holds "null".
            setError(error, String.valueOf(e.getMessage()));
            return RESULT_FAIL;
        }
    }

    private static void setError(String[] error, String message) {
        // A null or empty array means the caller did not ask for a reason, so the message is
        // dropped.
        if (error != null && error.length > 0) {
            error[0] = message;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Gives "" when there is no application context or the package lookup fails, and that empty
     * version is still sent in the request.
     */
    private static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compares dotted versions number by number ("7.10" is newer than "7.9"); missing parts count
     * as 0 and non-numbers as 0.
     */
    static int compareVersion(String a, String b) {
        String[] pa = (a == null ? "" : a.trim()).split("\\.");
        String[] pb = (b == null ? "" : b.trim()).split("\\.");
        // Running to the longer length, with 0 for missing parts, makes "8" equal to "8.0.0".
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            // Parts that are not plain integers count as 0, so "8.1b" compares equal to "8", and
            // null or "" compare as version 0.
            int va = i < pa.length ? toInt(pa[i]) : 0;
            int vb = i < pb.length ? toInt(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            // s is never null here, because split never returns null elements.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
