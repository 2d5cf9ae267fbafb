/*
 * Runs a sequential download queue for hybrid packages. startDownloadHybridPackages accepts a list
 * only while no queue is active, then fetches the head package over HTTP, saves the body to
 * H5Package's path and hands it to H5InstallManager. Every outcome is reported to a monitoring
 * endpoint and passed through a listener into handleDownloadResult. That method drops the package
 * and starts the next head on success or on install-stage errors, and retries download, save and
 * signature errors after a delay that grows with failCount. When failCount reaches kMaxFailCount,
 * the queue stops unless the package's last recorded error was not a network failure. failCount
 * and downloadingList belong to the singleton and are shared by every package in one queue run.
 */
package ctrip.android.view.h5.pkg;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.utils.LogUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.android.view.h5.util.H5LogUtil;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.ConfigSettingUtil;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class H5DownloadManager {
    private static H5DownloadManager instance;

    /**
     * Lazy singleton, created on first call. The method is synchronized so concurrent first calls
     * share one instance.
     */
    public static synchronized H5DownloadManager getInstance() {
        if (instance == null) {
            instance = new H5DownloadManager();
        }
        return instance;
    }

    /**
     * The caller's list itself is assigned here, not a copy, and removals change it. Its head is
     * the package in progress, and a non-empty list means a queue is active.
     */
    private ArrayList<H5PackageModel> downloadingList;
    /**
     * Counts failures across the whole queue run, not per package. A success does not reset it;
     * only a new queue or a skipped package does.
     */
    private int failCount = 0;
    private final int kMaxFailCount = 4;
    /**
     * Bound to the main looper, so delayed retries start their downloads from the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private final H5DownloadResultListener downloadResultListener = new H5DownloadResultListener() {
        @Override
        public void onDownloadSuccess(H5PackageModel model) {
            handleDownloadResult(model, H5Error.None);
        }

        @Override
        public void onDownloadFailed(H5PackageModel model, H5Error error) {
            handleDownloadResult(model, error);
        }
    };

    /**
     * Removes the finished package by equals and starts the new head if one remains. This is the
     * only place the queue advances.
     */
    private void downloadNextPackageIfNeed(H5PackageModel model) {
        if (model != null) {
            downloadingList.remove(model);
            if (downloadingList.size() > 0) {
                downloadHybridPackages(downloadingList.get(0), downloadResultListener);
            }
        }
    }

    private void handleDownloadResult(final H5PackageModel model, H5Error error) {
        if (model == null || error == null || downloadingList == null) {
            return;
        }

        H5LogUtil.xlgLog("结束下载[" + model.productName + "],URL:" + model.pkgURL
                + ", 结果:" + error.description);
        // Install-stage errors advance the queue just like None. The package is dropped without a
        // retry, but each of these errors has already raised failCount in onResponse.
        switch (error) {
            case HotFix_Install:
            case Hybrid_Copy_Asset_File:
            case Hybrid_Merge_Patch_Dir:
            case Hybrid_Unzip_Download_File:
            case Hybrid_Unzip_Asset_File:
            case Hybrid_Rename_Bak_Dir:
            case Plugin_Install:
            case Plugin_Merge:
            case None:
                downloadNextPackageIfNeed(model);

                break;
            case Retry_Max_Times:
                H5LogUtil.xlgLog("下载失败达到最大次数:" + kMaxFailCount +
                        ", 增量下载暂停");

                // model.downloadErrorType holds the error from the package's previous retry,
                // because Retry_Max_Times itself is never stored. For example, a package that
                // fails its signature check four times has downloadRetryTimes 3 and
                // Check_Signature stored, so it is skipped and failCount reset. After four network
                // failures it stays at the head, and the queue halts.
                if (model.downloadRetryTimes == kMaxFailCount - 1 &&
                        H5Error.Download_File != model.downloadErrorType)   //非网络原因导致的下载失败
                {
                    H5LogUtil.xlgLog("非网络原因导致的下载失败，自动修复，忽略该增量包");
                    failCount = 0;
                    downloadNextPackageIfNeed(model);

                }
                break;
            case Download_File:
            case Save_Download_File:
            case Check_Signature:
                // The same model is retried after 5000 × failCount ms. failCount was already
                // raised in the HTTP callback, so successive retries wait 5, 10 and then 15
                // seconds.
                model.downloadRetryTimes++;
                model.downloadErrorType = error;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadHybridPackages(model, downloadResultListener);
                    }
                }, 5 * 1000 * failCount);
                break;
        }
    }


    /**
     * Synchronized so two callers cannot both see an idle queue and start it. A queue halted by
     * Retry_Max_Times keeps its head, so later calls return here until the list empties.
     */
    public synchronized void startDownloadHybridPackages(ArrayList<H5PackageModel> downloadList) {
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }

        /**1. 判断是否有增量包正在下载，如果有则 直接return*/
        if (downloadingList != null && downloadingList.size() > 0) {
            H5LogUtil.xlgLog("有增量包正在下载，直接return");
            return;
        }

        failCount = 0;

        /**2.  取出队列中的第一个资源进行下载*/
        downloadingList = downloadList;
        H5LogUtil.xlgLog("总共有" + downloadingList.size() + "个增量文件需下载");
        downloadHybridPackages(downloadingList.get(0), downloadResultListener);
    }

    /**
     * Saves only when the response's content length equals pkgSize exactly. A length of -1
     * (unknown) or any other mismatch returns false, as do a non-positive expected size and any
     * exception.
     */
    private boolean saveHTTPResponse(Response response, String savedPath,
                                     int expectedResponseLength) {
        if (response == null || StringUtil.emptyOrNull(savedPath) ||
                expectedResponseLength <= 0) {
            return false;
        }

        boolean ok = true;
        File outputFile = new File(savedPath);
        try {
            if (response.body().contentLength() == expectedResponseLength) {
                InputStream inputStream = response.body().byteStream();
                outputFile.createNewFile();
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile));

                int total = expectedResponseLength;
                int remaining = total;
                // The whole file is buffered in memory at its expected size, then written in one
                // call.
                byte[] buf = new byte[total];

                while (true) {
                    // Each read fills the buffer from offset total - remaining. Once remaining
                    // reaches 0, the next read asks for zero bytes, and the check below ends the
                    // loop.
                    int readLen = bis.read(buf, (total - remaining), remaining);
                    if (readLen == -1) {
                        break; // End of file reached
                    }
                    if (remaining <= 0) {
                        break; // All needed bytes read
                    }
                    remaining -= readLen;
                }



                bos.write(buf);
                bos.flush();
                bos.close();
                bis.close();
            } else {
                // 响应长度与预期不符，未保存文件
                ok = false;
            }
        } catch (Exception e) {
            e.printStackTrace(); // print the error log to logcat output
            ok = false;
        }

        return ok;
    }

    /**
     * Fire-and-forget report to the monitoring endpoint. Its callbacks only log, so a failed
     * report does not affect the download flow.
     */
    private static void reportPackageStatus(final H5PackageModel model, final H5Error errorType) {
        ReportPackageStatusRequest request = new ReportPackageStatusRequest(model, errorType);

        SOAHTTPHelper.getInstance().sendRequest(request, null, new SOAHTTPHelper.HttpCallback<BaseHTTPResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest requst, Exception e) {
                LogUtil.d("dxxx2", "eeee");
            }

            @Override
            public void onSuccess(BaseHTTPResponse baseHTTPResponse) {
                LogUtil.d("dxxx2", "ffff");
            }
        });
    }

    private void downloadHybridPackages(final H5PackageModel model,
                                        final H5DownloadResultListener listener) {
        if (model == null || listener == null) {
            return;
        }

        H5LogUtil.xlgLog("开始下载[" + model.productName + "],URL:" + model.pkgURL);

        final long startDownloadTime = System.currentTimeMillis();
        // Asynchronous GET with a 15-second timeout. All results go through the listener, which
        // routes them into handleDownloadResult.
        CtripHTTPClient.getNewClient().asyncGetWithTimeout(model.pkgURL, null,
                new CtripHTTPCallback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        H5Error errorType = H5Error.Download_File;
                        final double timeInterval = (System.currentTimeMillis() - startDownloadTime) / 1000.0;

                        H5LogUtil.logForHybridDownload("o_h5_download_failed",
                                timeInterval,
                                new H5DownloadedPackageModel(model),
                                errorType);
                        // The report carries Download_File even when this failure is about to be
                        // turned into Retry_Max_Times.
                        reportPackageStatus(model, errorType);
                        failCount++;
                        // On the fourth failure of the run the error becomes Retry_Max_Times,
                        // which makes handleDownloadResult decide whether to skip the package or
                        // halt.
                        if (failCount == kMaxFailCount) {
                            errorType = H5Error.Retry_Max_Times;
                        }
                        listener.onDownloadFailed(model, errorType);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {

                        H5Error e = H5Error.None;
                        //1. 保存文件到本地
                        String toBeSaveFilePath = H5Package.toBeSavedDownloadPathForPackage(model);
                        // The HTTP status is not checked here. A body whose length does not match
                        // pkgSize fails as Save_Download_File, and a saved file then goes through
                        // verification and installation.
                        boolean saveFileSuccess = saveHTTPResponse(response, toBeSaveFilePath, model.pkgSize);
                        if (!saveFileSuccess) {
                            e = H5Error.Save_Download_File;
                        } else {
                            //2. 校验并安装
                            e = H5InstallManager.installDownloadedPackageIfNeed(model, toBeSaveFilePath);
                        }

                        final double useTime = (System.currentTimeMillis() - startDownloadTime) / 1000.0;
                        // The same log event is used for every response outcome, with e carrying
                        // the result.
                        H5LogUtil.logForHybridDownload("o_h5_download_success",
                                useTime,
                                new H5DownloadedPackageModel(model),
                                e);

                        reportPackageStatus(model, e);

                        // Any save or install error counts toward the shared failCount, just as
                        // network failures do in onFailure.
                        if (e != H5Error.None) {
                            failCount++;
                            if (failCount == kMaxFailCount) {
                                e = H5Error.Retry_Max_Times;
                            }
                        }

                        if (e == H5Error.None) {
                            listener.onDownloadSuccess(model);
                        } else {
                            listener.onDownloadFailed(model, e);
                        }

                    }
                }, 15 * 1000);
    }

    private interface H5DownloadResultListener {
        void onDownloadSuccess(H5PackageModel model);

        void onDownloadFailed(H5PackageModel model, H5Error error);
    }

    public static class ReportPackageStatusRequest extends BaseHTTPRequest {
        private String body;

        @Override
        public String getPath() {
            return "11600/monitorDownload.json";
        }

        /**
         * Builds the body as a one-element JSON array of the parameters, passes its bytes through
         * EncodeUtil.Encode, then Base64-encodes the result without line wrapping.
         */
        public ReportPackageStatusRequest(H5PackageModel model, H5Error errorType) {
            super();
            try {

                Map<String, Object> params = new HashMap<String, Object>();
                ConfigSettingUtil.EnvType env = CtripConfig.getEnv();
                // env is set only for the PRO, FAT and UAT environments and is omitted for any
                // other.
                if (env == ConfigSettingUtil.EnvType.PRO)
                    params.put("env", "prod");
                else if (env == ConfigSettingUtil.EnvType.FAT)
                    params.put("env", "fat");
                else if (env == ConfigSettingUtil.EnvType.UAT)
                    params.put("env", "uat");

                params.put("appDislayVersion", H5UtilPlugin.getAppVersion(CtripBaseApplication.getInstance()));
                params.put("packageVersion", BusinessCommonParameter.VERSION);
                params.put("pkgId", model.getPkgId());
                params.put("packageType", model.pkgType);
                params.put("productCode", model.productName);
                params.put("platform", "android");
                // errorCode is included only for failures, so its absence marks a successful
                // outcome.
                if (errorType != H5Error.None) {
                    params.put("errorCode", errorType.code);
                }
                String jsonStr;
                ArrayList<Map> arr = new ArrayList<>();
                arr.add(params);
                jsonStr = JSON.toJSONString(arr);
                byte[] jsonBytes = jsonStr.getBytes();
                byte[] bResult = EncodeUtil.Encode(jsonBytes);
                String base64Str = Base64.encodeToString(bResult, Base64.NO_WRAP);
                this.body = base64Str;
            } catch (Exception e) {
                e.printStackTrace();
                // If building the body throws, the exception message becomes the body instead of
                // encoded data.
                body = e.getLocalizedMessage();
            }

            // Sent over plain HTTP with a 3-second timeout.
            setHttps(false);
            setTimeout(3000);
        }
    }
}
