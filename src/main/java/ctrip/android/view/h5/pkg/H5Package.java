/*
 * Builds the on-disk paths for offline H5 packages and describes one module's local state. Two
 * private app directories, whose names include the app version, are resolved once when the class
 * loads: a download directory for fetched packages and a work directory for merged and backup
 * copies. getH5ModuleByName combines the module directory path from H5URL with the full-package
 * path built here. The path helpers give each product fixed file names by suffix: .all, .zip,
 * -merge and -bak.
 */
package ctrip.android.view.h5.pkg;

import android.content.Context;

import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.android.view.h5.url.H5URL;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.foundation.util.StringUtil;

import java.io.File;

/**
 * @des h5包模型
 */
public class H5Package {

    /**
     * Suffix used by toBeRenamedBackPathForPackage, so for product "hotel" the backup path is
     * <work dir>/hotel-bak.
     */
    public final static String kBackdNewPackageSplitTag = "-bak";             // 备份的资源包

    public static final String kH5PreferenceKey 	            = "h5_version_key"; 	            // h5离线包的key
    public static final String kWebAppCacheDirName 	            = "wb_cache"; 	                    // h5离线包cache的名称

    public static final String webappDirNameInAPK 				= "webapp"; 		                // apk中关于web包资源的文件夹
    private static final String webAppDownloadDirName 			= "wbDownload_" + BusinessCommonParameter.VERSION; 		// 下载包放置的文件夹（sandbox中）
    public static final String webappWorkDirNamePrefix 		    = "ctripwebapp";
    public static final String webappWorkDirName 				= webappWorkDirNamePrefix + "_" + BusinessCommonParameter.VERSION; 		// 存储离线包的工作文件夹
    /**
     * Resolved during static initialization through the application instance, so that instance
     * must exist before this class is first touched; the VERSION part gives each app version its
     * own directory.
     */
    public static final File webappWorkDir                      = CtripBaseApplication.getInstance().getDir(H5Package.webappWorkDirName, Context.MODE_PRIVATE);
    public static final File webAppDownloadDir = CtripBaseApplication.getInstance().getDir(H5Package.webAppDownloadDirName, Context.MODE_PRIVATE);

    public String moduleName;
    public String downloadedFullPackagePath;  //产品线下载的全量包的路径，文件不存在时为null
    /**
     * Set in getH5ModuleByName from whether the module directory under the H5URL path exists.
     */
    public boolean isUnzipedFromAppPackage;

    /**
     * 获取对应的h5模块，context为空或模块名为空时返回null
     * @param context
     * @param mName 模块名
     * @return
     */
    public static H5Package getH5ModuleByName(Context context, String mName) {
        H5Package retModule = null;
        if (context == null || StringUtil.emptyOrNull(mName)) {
            return retModule;
        }

        retModule = new H5Package();
        retModule.moduleName = mName;
        String moduleWorkPath = H5URL.getHybridModuleDirectoryPath(mName);
        File moduleDir = new File(moduleWorkPath);
        // Only checks that the path exists and is a directory; a plain file at that path yields
        // false.
        retModule.isUnzipedFromAppPackage = (moduleDir.exists() && moduleDir.isDirectory());
        retModule.downloadedFullPackagePath = toBeSavedDownloadFullPackagePath(mName);

        File fullPackageFile = new File(retModule.downloadedFullPackagePath);
        if (!fullPackageFile.exists()) {
            retModule.downloadedFullPackagePath = null;
        }

        return retModule;
    }

    /**
     * 拼接产品线下载的全量包的全路径full path
     * @param productName
     * @return
     */
    private static String toBeSavedDownloadFullPackagePath(String productName) {
        return webAppDownloadDir.getAbsolutePath() +  File.separator  + productName + ".all";
    }

    /**
     * 获取将要下载的path，如果是增量下载zip，如果是全量下载all
     * @param model
     * @return
     */
    public static String toBeSavedDownloadPathForPackage(H5PackageModel model) {
        if (model == null) {
            return null;
        }
        // increFlag 1 selects an incremental .zip, and any other value falls back to the .all
        // full-package path, so for "hotel" the result is <download dir>/hotel.zip or <download
        // dir>/hotel.all.
        return model.increFlag == 1 ?
                webAppDownloadDir.getAbsolutePath() + File.separator + model.productName + ".zip" :
                toBeSavedDownloadFullPackagePath(model.productName);
    }

    /**
     * 合并后的file名称
     * @param productName
     * @return
     */
    public static String toBeSavedMergePathForPackage(String productName) {
        return webappWorkDir.getAbsolutePath() + File.separator + productName + "-merge";
    }

    public static String toBeRenamedBackPathForPackage(String productName) {
        return webappWorkDir.getAbsolutePath() + File.separator + productName + kBackdNewPackageSplitTag;
    }

    /**
     * Returns null for a null or empty path, and an empty string when the last '/' is missing or
     * at index 0; e.g. "/data/x/hotel.zip" gives "hotel.zip", while "/hotel.zip" gives "".
     */
    public static String getSavedFileNameByLocalFilePath(String filePath) {
        String savedFileName = null;
        if (!StringUtil.emptyOrNull(filePath)) {
            savedFileName = "";
            int nameIndex = filePath.lastIndexOf("/");
            if (nameIndex > 0) {
                savedFileName = filePath.substring(nameIndex + 1);
            }
        }
        return savedFileName;
    }


}
