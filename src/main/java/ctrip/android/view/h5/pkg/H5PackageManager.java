/*
 * Drives the offline H5 package update: it builds a list request describing what the app already
 * holds, sends it through Sender, stores the returned package models in the local database via
 * H5DBUtil, and hands the database's pending download list to H5DownloadManager. The public entry
 * points read pending downloads from the database rather than from the response, so the request
 * step only refreshes that table. mVersionA chooses between two request shapes: one with a single
 * data version, the other also listing per-product package IDs from the APK's version config and
 * the download history. A forced pull zeros the versions.
 */
package ctrip.android.view.h5.pkg;

import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.android.view.h5.service.H5PackageServiceRequest;
import ctrip.android.view.h5.service.H5PackageServiceRequestV2;
import ctrip.android.view.h5.service.H5PackageServiceResponse;
import ctrip.android.view.h5.service.H5RequestPackageModel;
import ctrip.android.view.h5.util.H5LogUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.controller.AppEnvTypeUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * @des 离线包总管理类
 */
public class H5PackageManager {

    /**
     * Receives either a response with a null error string or a null response with an error
     * message.
     */
    public interface CallBack {
        public void onHybridPackageServiceRequestResult(H5PackageServiceResponse packageServiceResponse, String errorString);
    }
    /**
     * Selects H5PackageServiceRequest when true and H5PackageServiceRequestV2 when false in
     * createRequest; false by default.
     */
    public static boolean mVersionA = false;
    // Asset中webapp配置文件里最大数据版本号的key
    public static final String kWebappOriginalMaxDataVersion = "maxDataVersiond";
    // Asset中webapp的全局环境编码
    private static final String kWebappOriginalEnv 		  = "envd";

    /**
     * 获取apk中的webapp的dataversion
     *
     * @return
     */
    private static int getOriginalWebappDataVersion() {
        // Concatenates every line of webapp/version.config without separators and parses the
        // result as an int; a missing asset or non-numeric content is caught and leaves 0.
        int ver = 0;
        AssetManager mgr = CtripBaseApplication.getInstance().getAssets();
        try {
            InputStream inputStream = mgr.open("webapp/version.config");
            InputStreamReader inputStreamReader = null;
            inputStreamReader = new InputStreamReader(inputStream);

            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(inputStreamReader);
            for (String ret = br.readLine(); ret != null; ret = br.readLine()) {
                sb.append(ret);
            }

            String verStr = new String(sb.toString());
            inputStream.close();
            inputStreamReader.close();
            br.close();
            ver = Integer.valueOf(verStr);
        } catch (Exception e) { // IOException or NumberFormatException
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * A forced pull sends versions 0 and no build ID; otherwise the current max version from the
     * database, the package build ID and the APK's original version are sent.
     */
    private static CtripBusinessBean createRequest(Boolean isForcePull){
        if(mVersionA){
            H5PackageServiceRequest request = new H5PackageServiceRequest();
            if (isForcePull) {//全量下载
                request.dataVersion = 0;
                request.originalDataVersion = 0;
            }else{//增量下载
                int	dataVersion = H5DBUtil.getMaxHybridModelDataVersion();// 获取当前版本号
                request.dataVersion = dataVersion;
                request.buildId		= AppEnvTypeUtil.getPackageBuildID();// 安装包id
                request.originalDataVersion = getOriginalWebappDataVersion(); // apk中webapp的原始数据版本号
            }

            // The request never starts below the version shipped in the APK: with a database max
            // of 3 and an APK version of 5 it goes out with 5; in a forced pull both are 0, so
            // nothing changes.
            if (request.dataVersion < request.originalDataVersion) {
                request.dataVersion = request.originalDataVersion;
            }
            String log = getRequestEnv() + ", 开始增量列表服务，DataVersion:" + request.dataVersion + ", BuildID:" + request.buildId;
            H5LogUtil.xlgLog(log);
            return request;
        }else{
            H5PackageServiceRequestV2 requestV2 = new H5PackageServiceRequestV2();
            if (isForcePull) {//全量下载
                requestV2.dataVersion = 0;
                requestV2.originalDataVersion = 0;
            }else{//增量下载
                int	dataVersion = H5DBUtil.getMaxHybridModelDataVersion();// 获取当前版本号
                requestV2.dataVersion = dataVersion;
                requestV2.buildId		= AppEnvTypeUtil.getPackageBuildID();// 安装包id
                // The APK config is a JSON object holding the environment code, the original max
                // version, and one entry per product whose value is parsed as its packageInfoID;
                // the two non-product keys are removed before the loop so only products remain.
                String versionConfig = H5DBUtil.readVersionConfigFromAPK();
                JSONObject obj = JSON.parseObject(versionConfig);
                if(obj != null){
                    requestV2.envCode = obj.getString(kWebappOriginalEnv);
                    requestV2.originalDataVersion = obj.getInteger(kWebappOriginalMaxDataVersion);
                    obj.remove(kWebappOriginalMaxDataVersion);
                    obj.remove(kWebappOriginalEnv);
                    ArrayList<H5RequestPackageModel> requestList = new ArrayList<H5RequestPackageModel>();
                    Set<String> keys = obj.keySet();
                    if(keys != null){
                        ArrayList<H5DownloadedPackageModel> tmpDownloadedPackageModels = H5DBUtil.getAllDownloadedHistoryModelList();
                        // 每个产品线只保留pkgId最大的下载记录
                        HashMap<String,H5DownloadedPackageModel> downloadMap = new HashMap<String,H5DownloadedPackageModel>();
                        // Keeps one history record per product, the one with the largest numeric
                        // pkgId; e.g. records 3 and 7 for one product leave 7. The map is keyed by
                        // exact product name, while the matching below ignores case.
                        for (int j = 0; j < tmpDownloadedPackageModels.size(); j++) {
                            H5DownloadedPackageModel model =  tmpDownloadedPackageModels.get(j);
                            H5DownloadedPackageModel dModel = downloadMap.get(model.productName);
                            if(dModel != null){
                                if(Integer.parseInt(model.pkgId) > Integer.parseInt(dModel.pkgId)){
                                    downloadMap.put(model.productName, model);
                                }
                            }else{
                                downloadMap.put(model.productName, model);
                            }
                        }

                        Collection<H5DownloadedPackageModel> tDownloadedPackageModels = downloadMap.values();
                        ArrayList<H5DownloadedPackageModel> downloadedPackageModels = new ArrayList<H5DownloadedPackageModel>(tDownloadedPackageModels);
                        Iterator<String> i = keys.iterator();
                        while( i.hasNext() ){
                            String aKey = i.next();
                            String value = obj.getString(aKey);
                            H5RequestPackageModel rModel = new H5RequestPackageModel();
                            rModel.packageInfoID = Integer.parseInt(value);
                            rModel.productName	= aKey;
                            // Takes the first remaining history record whose product name matches
                            // ignoring case and removes it, so each record feeds only one product
                            // and the leftovers are products absent from the APK config.
                            for (int j = 0; j < downloadedPackageModels.size(); j++) {
                                H5DownloadedPackageModel model =  downloadedPackageModels.get(j);
                                if (aKey.equalsIgnoreCase(model.productName)) {
                                    rModel.newestPackageInfoID = Integer.parseInt(model.pkgId);
                                    downloadedPackageModels.remove(j);
                                    j = j - 1;
                                    break;
                                }
                            }
                            // newestPackageInfoID is never below the APK's own ID: APK 5 with
                            // history 7 sends 7, APK 5 with history 3 or none sends 5.
                            if(rModel.newestPackageInfoID < rModel.packageInfoID){
                                rModel.newestPackageInfoID = rModel.packageInfoID;
                            }
                            requestList.add(rModel);
                        }

                        // apk中没有、但已下载过的产品线
                        if(downloadedPackageModels != null){
                            for (int j = 0; j < downloadedPackageModels.size(); j++) {
                                H5DownloadedPackageModel model =  downloadedPackageModels.get(j);
                                H5RequestPackageModel rModel = new H5RequestPackageModel();
                                // 0 marks that the APK config has no entry for this product; only
                                // the downloaded pkgId is reported.
                                rModel.packageInfoID = 0;
                                rModel.newestPackageInfoID = Integer.parseInt(model.pkgId);
                                rModel.productName	= model.productName;
                                requestList.add(rModel);
                            }
                        }

                    }
                    requestV2.requestList = requestList;

                }

            }
            return requestV2;

        }
    }

    /**
     * 发送离线包列表请求
     *
     * @param isForcePull
     * @param callback
     */
    private static SenderResultModel sendHybridPackageListRequest(boolean isForcePull, final CallBack callback) {
        // The result model is returned so callers can track the request; the request bean is built
        // by createRequest just before sending.
        SenderResultModel resultModel = Sender.createSenderResult("HybridPackageServiceRequestV2", 1);
        resultModel.setCanSender(true);

        SenderCallBack callBack = new SenderCallBack() {

            @Override
            public boolean senderSuccess(SenderTask taskEntity, int senderTaskIndex) {
                // The response bean at this task index is cast to H5PackageServiceResponse and
                // passed on with a null error.
                BusinessResponseEntity responseEntity = taskEntity.getResponseEntityArr()[senderTaskIndex];
                H5PackageServiceResponse response = (H5PackageServiceResponse) responseEntity.getResponseBean();

                if (callback != null) {
                    callback.onHybridPackageServiceRequestResult(response, null);
                }
                return true;
            }

            @Override
            public boolean senderFail(SenderTask taskEntity, int senderTaskIndex) {
                if (callback != null) {
                    callback.onHybridPackageServiceRequestResult(null, "Error");
                }
                return false;
            }
        };

        BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        CtripBusinessBean request = createRequest(isForcePull);

        requestEntity.setRequestBean(request);
        requestEntity.setShortConn(true);
        requestEntity.setProtocolBuffer(true);

        Sender.senderService(resultModel, callBack, requestEntity);
        return resultModel;
    }

    /**
     * 获取当前配置的环境
     *
     * @return String
     */
    private static String getRequestEnv() {
        String retStr = "";
        // Text used only in the request log: production, special product, or a test label followed
        // by the envType preference, which defaults to UAT when unset.
        if (CtripConfig.isProductEnv()) {
            retStr = "生产包-正式环境";
        } else if (CtripConfig.isSpecialProduct()) {
            retStr = "堡垒包-生产环境";
        } else {
            retStr += "测试包-";
            // UAT、FAT、REL等
            String env = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).getString("envType", "UAT");
            retStr += env;
        }
        return retStr;
    }

    /**
     * 请求Hybrid离线包列表
     *
     * @param isForcePull
     * @param callback
     */
    private static void requestH5PackageList(boolean isForcePull, final CallBack callback) {
        sendHybridPackageListRequest(isForcePull, new CallBack() {
            @Override
            public void onHybridPackageServiceRequestResult(H5PackageServiceResponse response, String errorString) {
                // Success needs no error, a response and a non-null model list; an empty list
                // still counts as success.
                if (errorString == null && response != null && response.hybridPackageModels != null) {
                    boolean addSuccess = H5DBUtil.saveToDownloadHybridPackageModelList(response.hybridPackageModels);
                    if (addSuccess) {
                        // The max DB version is saved only after the models were written, so a
                        // failed write does not record a new version.
                        H5DBUtil.saveHybridMaxDBVersion(response.hybridPackageModels);
                    }
                    String log = "增量列表服务成功，服务端返回:" + response.hybridPackageModels.size() + "条，写ctrip.db结果:" + addSuccess;
                    H5LogUtil.xlgLog(log);
                    // The response itself is not forwarded; callers read the pending list from the
                    // database instead.
                    callback.onHybridPackageServiceRequestResult(null, null);
                } else {
                    String log = "增量列表服务失败！！！";
                    H5LogUtil.xlgLog(log);
                    callback.onHybridPackageServiceRequestResult(null, "增量服务失败!");
                }
            }
        });
    }

    /**
     * APP启动时请求列表并下载，非WIFI下只下载Hotfix包
     */
    public static void requestAndDownloadH5PackageListForAppStart() {
        requestH5PackageList(false, new CallBack() {
            @Override
            public void onHybridPackageServiceRequestResult(H5PackageServiceResponse packageServiceResponse, String errorString) {
                // Runs whether or not the request failed, so packages already pending in the
                // database are still downloaded after a failed refresh.
                ArrayList<H5PackageModel> downloadList = H5DBUtil.getToDownloadHybridPackageModelList();
                if (downloadList != null && downloadList.size() > 0) {
                    String log = "开始下载增量,总共" + downloadList.size() + "条";
                    H5LogUtil.xlgLog(log);
                    // Off WIFI, only models whose pkgType is Hotfix, in any letter case, are
                    // passed to the downloader.
                    if (!"WIFI".equalsIgnoreCase(NetworkStateUtil.getNetworkTypeInfo())) {
                        ArrayList<H5PackageModel> hotfixList = new ArrayList<H5PackageModel>();
                        for (H5PackageModel model : downloadList) {
                            if ("Hotfix".equalsIgnoreCase(model.pkgType)) {
                                hotfixList.add(model);
                            }
                        }
                        downloadList = hotfixList;
                    }
                    H5DownloadManager.getInstance().startDownloadHybridPackages(downloadList);
                }
            }
        });
    }

    /**
     * 测试用：强制拉取全量列表并下载
     *
     * @param callback
     */
    public static void requestAndDownloadAllH5PackageListForTest(final CallBack callback) {
        // Sets the stored max version to 1 before the forced pull.
        H5DBUtil.saveMaxHybridModelDataVersion(1);
        requestH5PackageList(true, new CallBack() {
            @Override
            public void onHybridPackageServiceRequestResult(H5PackageServiceResponse packageServiceResponse, String errorString) {
                ArrayList<H5PackageModel> downloadList = H5DBUtil.getToDownloadHybridPackageModelList();
                // Downloads start and the caller is notified whether or not the list request
                // succeeded.
                H5DownloadManager.getInstance().startDownloadHybridPackages(downloadList);
                if (callback != null) {
                    callback.onHybridPackageServiceRequestResult(null, null);
                }
            }
        });
    }

    /**
     * 下载待下载列表中的所有包
     */
    public static void startDownloadAllPackagesListIfNeed() {
        // Uses whatever is pending in the database without contacting the service first.
        ArrayList<H5PackageModel> downloadList = H5DBUtil.getToDownloadHybridPackageModelList();
        H5DownloadManager.getInstance().startDownloadHybridPackages(downloadList);
    }
}
