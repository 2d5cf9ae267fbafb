/*
 * Stores hybrid package metadata in two tables of the common database and keeps a max data version
 * in shared preferences. Server package lists go into h5_packages with isDownloaded=0. They are
 * read back as a download order, with Hotfix packages first by ascending data version and Plugin
 * types dropped, and are marked downloaded by product name. Finished downloads are recorded in
 * h5_history, whose localFileName is switched from the download name to the in-use name once
 * installed. Writes run inside doInOneTx on DB_Common, and reads go through queryBySql, print any
 * exception and return an empty list or null.
 */
package ctrip.android.view.h5.pkg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.android.view.h5.util.H5LogUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.orm.DB;
import ctrip.business.orm.DbManage;
import ctrip.business.orm.SqliteException;
import ctrip.foundation.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class H5DBUtil {
    /**
     * The key includes the app version, so each app version keeps its own stored max. Under a new
     * version getInt finds no entry and returns 0, which makes getMaxHybridModelDataVersion fall
     * back to the asset config.
     */
    private static final String kH5MaxDBVersionKey = "h5_db_max_" + H5UtilPlugin.getAppVersion(CtripBaseApplication.getInstance());

    /**
     * 如果execute执行失败或者给定sql为null、""，都会返回false
     */
    private static boolean executeSqlWithBooleanResult(final String sql) {
        // Returns true only when the statement ran through doInOneTx without any exception
        // reaching this method.
        if (StringUtil.emptyOrNull(sql)) {
            return false;//sql语句为null、""，返回false
        }

        //事务处理
        boolean ret;
        // The single statement runs inside doInOneTx on DB_Common, so a SqliteException thrown by
        // excuteBySql propagates out of doInOneTx and is turned into false below.
        DB.IDoInTx dointx = new DB.IDoInTx() {
            @Override
            public void doInTx(SQLiteDatabase db) throws SqliteException {
                DbManage.getInstance(DbManage.DBType.DB_Common)
                        .excuteBySql(db, sql);
            }
        };

        try {
            DbManage.getInstance(DbManage.DBType.DB_Common).doInOneTx(dointx);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /** 将服务器返回的 PKG 列表中 需要下载的数据 入库 */
    public static boolean saveToDownloadHybridPackageModelList(final ArrayList<H5PackageModel> responseList) {
        // A null or empty response is reported as a failure, so callers can't tell it apart from a
        // database error.
        if (responseList == null || responseList.size() == 0) {
            return false;
        }

        boolean ret = true;
        // History is loaded once, before the transaction, so duplicates are checked only against
        // h5_history as it was at call time. Rows written inside this loop are not added to
        // downloadModels.
        final ArrayList<H5DownloadedPackageModel> downloadModels = getAllDownloadedHistoryModelList();

        DB.IDoInTx dointx = new DB.IDoInTx() {
            @Override
            public void doInTx(SQLiteDatabase db) throws SqliteException {
                int len = responseList.size();
                for (int i = 0; i < len; i++) {
                    String sql;
                    H5PackageModel model = responseList.get(i);
                    // Models without a signCode are skipped silently and do not turn the result
                    // into false.
                    if (StringUtil.emptyOrNull(model.signCode)) {
                        continue;
                    }

                    //避免重复插入
                    if (downloadModels != null && downloadModels.size() > 0) {
                        boolean alreadyDownloaded = false;
                        for (H5DownloadedPackageModel dModel : downloadModels) {
                            if (dModel.pkgURL.equalsIgnoreCase(model.pkgURL)) {
                                alreadyDownloaded = true;
                                break;
                            }
                        }

                        if (alreadyDownloaded) {
                            continue;
                        }
                    }
                    // "replace into" overwrites any row that conflicts on the table's keys and
                    // writes isDownloaded as 0. isForce becomes 0 only for an explicit
                    // Boolean.FALSE; a null isForce is written as 1.
                    sql = "replace into h5_packages(productId, productName, productNameCN, " +
                            "pkgURL,priorityLevel,pkgDataVersion,pkgId,pkgSize,pkgType," +
                            "signCode,isForce,pkgDescription,increFlag,isDownloaded) values('" +
                            model.productId + "','" +
                            StringUtil.escapeSql(model.productName) + "','" +
                            StringUtil.escapeSql(model.productNameCN) + "','" +
                            StringUtil.escapeSql(model.pkgURL) + "', " +
                            model.priorityLevel + "," +
                            model.pkgDataVersion + ",'" +
                            model.getPkgId() + "'," +
                            model.pkgSize + ",'" +
                            model.pkgType + "','" +
                            StringUtil.escapeSql(model.signCode) + "'," +
                            (Boolean.FALSE.equals(model.isForce) ? "0" : "1") + ",'" +
                            StringUtil.escapeSql(model.pkgDescription) + "'," +
                            model.increFlag + ",0)";

                    DbManage.getInstance(DbManage.DBType.DB_Common)
                            .excuteBySql(db, sql);
                }
            }
        };

        // All rows are written in one transaction. Any exception from it, including one from a
        // single row, makes the method return false.
        try {
            DbManage.getInstance(DbManage.DBType.DB_Common).doInOneTx(dointx);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;

    }

    /** 更新本地保存的增量版本号 为 服务器返回的增量版本号*/
    public static void saveHybridMaxDBVersion(ArrayList<H5PackageModel> hybridList) {
        // With no models there is nothing to compare, and the stored version is left as it is.
        if (hybridList == null || hybridList.size() == 0) {
            return;
        }

        /** 获取返回的最大版本号.*/
        int maxDataVersion = 0;
        // Takes the largest pkgDataVersion in the list. For example, versions 3, 7 and 5 give 7.
        for (H5PackageModel model : hybridList) {
            if (maxDataVersion < model.pkgDataVersion) {
                maxDataVersion = model.pkgDataVersion;
            }
        }

        // A list whose versions are all 0 or negative stores nothing. A positive max is saved even
        // when it is lower than the stored value, because there is no comparison with it.
        if (maxDataVersion != 0) {
            /**1.更新本地保存的增量版本号 为 服务器返回的增量版本号*/
            H5LogUtil.xlgLog("保存本地增量版本:" + maxDataVersion);
            saveMaxHybridModelDataVersion(maxDataVersion);
        }
    }

    /** 获取需要下载的 PKG数据 */
    public static ArrayList<H5PackageModel> getToDownloadHybridPackageModelList() {
        // Only rows not yet downloaded are read, ordered by ascending priorityLevel, so the
        // non-hotfix part of the result keeps that order.
        final String sql = "select productId, productName, productNameCN, pkgURL,priorityLevel,pkgDataVersion,pkgId,pkgSize,pkgType,signCode,isForce,pkgDescription ,increFlag from  h5_packages where isDownloaded=0 ORDER BY priorityLevel asc;";
        ArrayList<H5PackageModel> toDownloadList = new ArrayList<H5PackageModel>();

        // On any query or parse failure the method still returns the empty list created above,
        // never null.
        try {
            ArrayList<HashMap> list = DbManage.getInstance(DbManage.DBType.DB_Common).queryBySql(sql);
            if (list != null) {
                ArrayList<H5PackageModel> pkgModelList = new ArrayList<H5PackageModel>();
                ArrayList<H5PackageModel> hotfixModelList = new ArrayList<H5PackageModel>();

                // Each row is split three ways: Hotfix rows are collected separately, Plugin rows
                // are dropped, and every other type is kept in priority order.
                for (HashMap<String, String> item : list) {
                    H5PackageModel model = new H5PackageModel(item);
                    if ("Hotfix".equalsIgnoreCase(model.pkgType)) {
                        hotfixModelList.add(model);
                    }
                    //剔除Plugin类型的更新包
                    else if (!"Plugin".equalsIgnoreCase(model.pkgType)) {
                        pkgModelList.add(model);
                    }
                }

                // Hotfix packages are sorted by ascending pkgDataVersion, so versions 5, 2, 9
                // become 2, 5, 9. Collections.sort is stable, so hotfixes with equal versions keep
                // their priorityLevel order.
                if (hotfixModelList.size() > 1) {
                    Collections.sort(hotfixModelList, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            H5PackageModel lhsModel = (H5PackageModel) lhs;
                            H5PackageModel rhsModel = (H5PackageModel) rhs;
                            int lhsDataVersion = lhsModel.pkgDataVersion;
                            int rhsDataVersion = rhsModel.pkgDataVersion;
                            return lhsDataVersion > rhsDataVersion ? 1 : (lhsDataVersion == rhsDataVersion ? 0 : -1);
                        }
                    });
                }

                // Hotfix packages are placed ahead of all other packages in the returned download
                // order.
                hotfixModelList.addAll(pkgModelList);
                toDownloadList = hotfixModelList;
            }
        } catch (SqliteException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toDownloadList;
    }

    /**
     * Marks every h5_packages row with this productName as downloaded, not just the row for this
     * URL. Returns false for a null model or a failed statement.
     */
    public static boolean updateHybridPackageModelIsDownloadStatusByProductName(final H5PackageModel model) {
        final boolean ret;
        if (model == null) {
            ret = false;
        } else {
            String sql = "update h5_packages set isDownloaded=1 where productName = '" + StringUtil.escapeSql(model.productName) + "';";
            ret = executeSqlWithBooleanResult(sql);
        }
        return ret;
    }

    /** 根据插件的 productName 获取插件的 model */
    public static H5PackageModel getPluginHybridPackageModelByProductName(String productName) {
        H5PackageModel retModel = null;
        // A null or empty name returns null without querying.
        if (StringUtil.emptyOrNull(productName)) {
            return retModel;
        }
        // Despite the method name, the query does not filter by pkgType, and increFlag is not
        // selected. Only undownloaded rows match. Without an ORDER BY, when several rows share the
        // name, the first row SQLite returns is used.
        String sql = "select productId, " +
                "productName, " +
                "productNameCN, " +
                "pkgURL," +
                "priorityLevel," +
                "pkgDataVersion," +
                "pkgId," +
                "pkgSize," +
                "pkgType," +
                "signCode," +
                "isForce," +
                "pkgDescription from  h5_packages where productName='" + StringUtil.escapeSql(productName) + "' and isDownloaded=0;";
        try {
            ArrayList<HashMap> list = DbManage.getInstance(DbManage.DBType.DB_Common).queryBySql(sql);
            if (list != null && list.size() >= 1) {
                HashMap<String, String> item = list.get(0);
                retModel = new H5PackageModel(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retModel;
    }

    /**
     * Records a finished download in h5_history. "replace into" makes a conflicting history row be
     * overwritten rather than duplicated. Returns false for a null model or a failed statement.
     */
    public static boolean saveDownloadedHybridPackageModel(H5DownloadedPackageModel model) {
        final boolean ret;
        if (model == null) {
            ret = false;
        } else {
            String sql = "replace into h5_history(productName, pkgURL," +
                    " localFileName, pkgDataVersion, pkgId) values('" +
                    StringUtil.escapeSql(model.productName) + "','" +
                    StringUtil.escapeSql(model.pkgURL) + "','" +
                    model.localFileName + "'," +
                    model.pkgDataVersion + ",'" +
                    model.pkgId + "')";
            ret = executeSqlWithBooleanResult(sql);
        }

        return ret;
    }

    /** 更新下载好了的包的状态：即更新本地文件的状态为使用中 */
    public static boolean updateDownloadedHybridPackageStatusToInUse(String productName) {
        final boolean ret;
        if (StringUtil.emptyOrNull(productName)) {
            ret = false;
        } else {

            // The name mapping comes from H5DownloadedPackageModel. The update rewrites every
            // history row still carrying the download file name for this product to the in-use
            // name. That is the state getInUsedDownloadedHybridPackageModel later searches for.
            String inUseLocalFileName = H5DownloadedPackageModel.localFileNameForInUse(productName);
            String downloadLocalFileName = H5DownloadedPackageModel.localFileNameForDownload(productName);

            String sql = "update  h5_history set localFileName = '" +
                    StringUtil.escapeSql(inUseLocalFileName) +
                    "' where localFileName = '" +
                    StringUtil.escapeSql(downloadLocalFileName) + "'";
            ret = executeSqlWithBooleanResult(sql);
        }

        return ret;
    }

    /** 获取下载好了的所有资源包 */
    public static ArrayList<H5DownloadedPackageModel> getAllDownloadedHistoryModelList() {
        // Reads the whole history table. saveToDownloadHybridPackageModelList uses the result to
        // skip URLs that were already downloaded.
        final String sql = "select pkgURL,productName,localFileName,pkgDataVersion, pkgId from h5_history";
        ArrayList<H5DownloadedPackageModel> resultList = new ArrayList<H5DownloadedPackageModel>();

        try {
            ArrayList<HashMap> modelList = DbManage.getInstance(DbManage.DBType.DB_Common)
                    .queryBySql(sql);
            if (modelList != null) {

                for (HashMap<String, String> item : modelList) {
                    H5DownloadedPackageModel model = new H5DownloadedPackageModel(item);
                    resultList.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list is created before the query, so an error or an empty table yields an empty list
        // rather than null.
        return resultList;
    }

    /** 获取使用中的资源包 */
    public static H5DownloadedPackageModel getInUsedDownloadedHybridPackageModel(String productName) {
        H5DownloadedPackageModel model = null;

        if (StringUtil.emptyOrNull(productName)) {
            return model;
        }

        final String inUseLocalFileName = H5DownloadedPackageModel.localFileNameForInUse(productName);
        // Only rows for this product carrying the in-use file name match. Descending order puts
        // the highest pkgDataVersion first, so with versions 12 and 15 the row for 15 is returned.
        final String sql = "select pkgURL, localFileName,pkgDataVersion, pkgId from h5_history where productName='" +
                StringUtil.escapeSql(productName) + "' and " +
                "localFileName='" + StringUtil.escapeSql(inUseLocalFileName) + "' order by pkgDataVersion desc";

        try {
            ArrayList<HashMap> modelList = DbManage.getInstance(DbManage.DBType.DB_Common)
                    .queryBySql(sql);
            // Only the first row is used.
            if (modelList != null && modelList.iterator().hasNext()) {
                HashMap<String, String> item = modelList.iterator().next();
                model = new H5DownloadedPackageModel(item);
                // productName is not in the select list, so it is filled in from the argument.
                model.productName = productName;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Returns "" when the asset is missing or cannot be read.
     */
    public static String readVersionConfigFromAPK() {
        String versionConfig = "";
        AssetManager assets = CtripBaseApplication.getInstance().getAssets();

        try {
            InputStream inputStream = assets.open("webapp/version.config");
            InputStreamReader is = new InputStreamReader(inputStream);
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(is);
            // Lines are appended without separators, so a multi-line file becomes one string. For
            // example, "12" and "3" on two lines read as "123".
            String ret = br.readLine();
            while (ret != null) {
                sb.append(ret);
                ret = br.readLine();
            }

            versionConfig = new String(sb.toString());
            inputStream.close();
            is.close();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionConfig;
    }

    /** 从 本地保存的数据中或者 配置文件中  获取当前增量最大版本号 */
    public static int getMaxHybridModelDataVersion() {
        SharedPreferences userInfo = CtripBaseApplication.getInstance()
                .getSharedPreferences("h5_version_key", Context.MODE_PRIVATE);

        // 优先从 SP 中获取
        int maxVersion = userInfo.getInt(kH5MaxDBVersionKey, 0);

        // A stored 0 counts as "not saved", which makes the asset config the fallback.
        if (maxVersion == 0) {
            // 尝试从 assets中 webapp/version.config 获取
            String versionStr = readVersionConfigFromAPK();
            if (!StringUtil.emptyOrNull(versionStr)) {
                try {
                    // The config may be a plain integer such as "120". If it is not, it is parsed
                    // as a JSON object and the value under the key "maxDataVersiond" is used, so
                    // {"maxDataVersiond":130} gives 130.
                    maxVersion = Integer.parseInt(versionStr);
                } catch (Exception e) {
                    JSONObject obj = JSON.parseObject(versionStr);
                    if (obj != null) {
                        maxVersion = obj.getInteger("maxDataVersiond");
                    }
                }
            }
        }
        return maxVersion;
    }

    /** 保存当前增量最大版本号到本地 */
    public static void saveMaxHybridModelDataVersion(int maxVersion) {
        // 不存负数
        if (maxVersion >= 0) {
            // Negative values are ignored. Saving 0 is allowed, but getMaxHybridModelDataVersion
            // reads a stored 0 as absent. commit() writes synchronously before returning.
            SharedPreferences userInfo = CtripBaseApplication.getInstance()
                    .getSharedPreferences("h5_version_key", Context.MODE_PRIVATE);
            userInfo.edit().putInt(kH5MaxDBVersionKey, maxVersion).commit();
        }
    }


}
