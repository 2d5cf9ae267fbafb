/*
 * Carries one hybrid package entry, either filled field by field as a bean or rebuilt from a
 * string map such as a stored row. The map constructor turns null text into "" and reads numbers
 * through toInt, so bad or missing values become 0 rather than failing. The two transient fields
 * track download retries and the last error on the client only.
 */
package ctrip.android.view.h5.service;

import ctrip.android.view.h5.pkg.H5Error;
import ctrip.business.CtripBusinessBean;

import java.util.HashMap;

/**
 * One package of the hybrid package list: where to fetch it, its version and signature (the MD5
 * of the file, in hex), and whether it is a patch (increFlag 1, a zip laid over the installed
 * module) or a full package.
 */
public class H5PackageModel extends CtripBusinessBean {
    public String productId = "";
    public String productName = "";
    public String productNameCN = "";
    public String pkgURL = "";
    public int priorityLevel;
    public int pkgDataVersion;
    public String pkgId = "0";
    public int pkgSize;
    public String pkgType = "";
    public String signCode = "";
    public Boolean isForce = Boolean.FALSE;
    public String pkgDescription = "";
    public int increFlag;

    /** Download bookkeeping, not sent by the server. */
    public transient int downloadRetryTimes;
    public transient H5Error downloadErrorType = H5Error.None;

    public H5PackageModel() {
    }

    /** From a row of h5_packages. */
    public H5PackageModel(HashMap<String, String> item) {
        // A null map leaves every default in place: empty strings, pkgId "0", zero numbers and
        // isForce false.
        if (item == null) {
            return;
        }
        productId = nonNull(item.get("productId"));
        productName = nonNull(item.get("productName"));
        productNameCN = nonNull(item.get("productNameCN"));
        pkgURL = nonNull(item.get("pkgURL"));
        priorityLevel = toInt(item.get("priorityLevel"));
        pkgDataVersion = toInt(item.get("pkgDataVersion"));
        pkgId = nonNull(item.get("pkgId"));
        // A missing or empty pkgId falls back to "0", matching the field default, so getPkgId
        // never returns an empty string from this path.
        if (pkgId.length() == 0) {
            pkgId = "0";
        }
        pkgSize = toInt(item.get("pkgSize"));
        pkgType = nonNull(item.get("pkgType"));
        signCode = nonNull(item.get("signCode"));
        // Any non-zero number counts as forced: "1" or "2.0" gives true, while "0", a missing
        // value or unparsable text gives false.
        isForce = toInt(item.get("isForce")) != 0;
        pkgDescription = nonNull(item.get("pkgDescription"));
        increFlag = toInt(item.get("increFlag"));
    }

    public String getPkgId() {
        return pkgId;
    }

    /**
     * Parses through double, so decimal text works and is truncated toward zero: " 12 " gives 12,
     * "2.9" gives 2 and "-2.9" gives -2. Null or non-numeric text gives 0, and values beyond int
     * range clamp to Integer.MIN_VALUE or MAX_VALUE by Java's narrowing rule.
     */
    public static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String nonNull(Object s) {
        return s == null ? "" : String.valueOf(s);
    }

    @Override
    public String toString() {
        return "productName:" + productName + " pkgId:" + pkgId + " type:" + pkgType + " dataVersion:" + pkgDataVersion + " url:" + pkgURL;
    }
}
