/*
 * Carries one downloaded-package record between the package model, the database row form and the
 * install steps. Built from a package model it is always marked with the download file name. Built
 * from a stored row it keeps whatever local file name the row holds. The two static helpers
 * produce the suffixed names that tell the two states apart.
 */
package ctrip.android.view.h5.pkg;

import ctrip.android.view.h5.service.H5PackageModel;

import java.util.HashMap;

/**
 * One row of h5_history: a package that was downloaded. localFileName tells whether it is only
 * downloaded or in use (see localFileNameForDownload / localFileNameForInUse).
 */
public class H5DownloadedPackageModel {
    public String productName;
    public String pkgURL;
    public String localFileName;
    public int pkgDataVersion;
    public String pkgId;

    public H5DownloadedPackageModel(H5PackageModel model) {
        if (model != null) {
            productName = model.productName;
            pkgURL = model.pkgURL;
            pkgDataVersion = model.pkgDataVersion;
            pkgId = model.getPkgId();
            localFileName = localFileNameForDownload(model.productName);
        }
    }

    /**
     * Reads a row keyed by column name. A missing or empty pkgId becomes "0", and pkgDataVersion
     * is parsed through H5PackageModel.toInt.
     */
    public H5DownloadedPackageModel(HashMap<String, String> item) {
        if (item != null) {
            productName = item.get("productName");
            pkgURL = item.get("pkgURL");
            localFileName = item.get("localFileName");
            pkgDataVersion = H5PackageModel.toInt(item.get("pkgDataVersion"));
            pkgId = item.get("pkgId");
            if (pkgId == null || pkgId.length() == 0) {
                pkgId = "0";
            }
        }
    }

    /**
     * For product hotel this gives hotel.inuse, while localFileNameForDownload gives
     * hotel.download.
     */
    public static String localFileNameForInUse(String productName) {
        return productName + ".inuse";
    }

    public static String localFileNameForDownload(String productName) {
        return productName + ".download";
    }

    @Override
    public String toString() {
        return "productName:" + productName + " pkgId:" + pkgId + " pkgDataVersion:" + pkgDataVersion + " localFileName:" + localFileName;
    }
}
