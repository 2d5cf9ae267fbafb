/*
 * Parses the trimmed address once in the constructor into module name, source type, host and
 * product name; the getters only return those results. The static helpers map between the RN work
 * folder and package names: getUnbundleWorkPath joins the folder with the product name, and
 * getProductName goes the other way from a bundle file path.
 */
package ctrip.crn.url;

import android.net.Uri;

import ctrip.android.view.h5.pkg.H5Package;

import java.io.File;
import java.io.Serializable;

/**
 * A CRN page address. Three kinds:
 * Online: an http(s) bundle served by a dev server, e.g.
 *   http://host:port/rnmessage/index.android.js?CRNModuleName=RNMessage&CRNType=1;
 * Local: a bundle file, e.g. /sdcard/index.android.bundle;
 * Unbundle: an installed package, e.g. /rn_message/_crn_config?CRNModuleName=RNMessage&CRNType=1,
 *   whose files live in the RN work folder under the package (product) name.
 */
public class CRNURL implements Serializable {

    public enum SourceType {
        Online, Local, Unbundle, Unknown
    }

    private static final String kUnbundleConfig = "_crn_config";

    private final String urlStr;
    private String moduleName = "";
    private String productName = "";
    private SourceType sourceType = SourceType.Unknown;
    private String hostInfo = "";

    public CRNURL(String url) {
        // Null becomes "", which parse leaves as Unknown with empty module, host and product.
        urlStr = url == null ? "" : url.trim();
        parse();
    }

    private void parse() {
        if (urlStr.length() == 0) {
            return;
        }
        Uri uri = Uri.parse(urlStr);
        String name = uri.getQueryParameter("CRNModuleName");
        moduleName = name == null ? "" : name;
        String scheme = uri.getScheme();
        String path = uri.getPath() == null ? "" : uri.getPath();
        // Order matters: an http(s) address is Online even if its path contains kUnbundleConfig,
        // and the unbundle check runs for any other scheme before the file check.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            sourceType = SourceType.Online;
            // getPort() is -1 when the address has no port, so the host alone is kept.
            hostInfo = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
        } else if (path.contains(kUnbundleConfig)) {
            sourceType = SourceType.Unbundle;
            String p = path.startsWith("/") ? path.substring(1) : path;
            int slash = p.indexOf('/');
            // The product is the first path segment: "/pkg/_crn_config" gives "pkg".
            productName = slash > 0 ? p.substring(0, slash) : p;
        } else if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            // Any other scheme, such as content, leaves the type Unknown.
            sourceType = SourceType.Local;
        }
    }

    public String getUrl() {
        return urlStr;
    }

    public String getModuleName() {
        return moduleName;
    }

    public SourceType getRnSourceType() {
        return sourceType;
    }

    /** "host:port" of an online bundle, "" otherwise. */
    public String getHostInfo() {
        return hostInfo;
    }

    public boolean isUnbundleURL() {
        return sourceType == SourceType.Unbundle;
    }

    /** The installed package folder of an unbundle URL, "" otherwise. */
    public String getUnbundleWorkPath() {
        if (!isUnbundleURL() || productName.length() == 0) {
            return "";
        }
        return getRNBundleWorkPath() + File.separator + productName;
    }

    /** The folder RN packages are installed in (the hybrid work folder). */
    public static String getRNBundleWorkPath() {
        return H5Package.webappWorkDir.getAbsolutePath();
    }

    /** The package a bundle file belongs to: the first folder under the RN work folder. */
    public static String getProductName(String filePath) {
        if (filePath == null) {
            return null;
        }
        String path = filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath;
        String root = getRNBundleWorkPath() + File.separator;
        int index = path.indexOf(root);
        String rest;
        if (index >= 0) {
            rest = path.substring(index + root.length());
        } else {
            // Fallback when the absolute work path is not in the string, e.g. a path under another
            // mount prefix: the folder name itself is searched for.
            int marker = path.indexOf(H5Package.webappWorkDirName + "/");
            if (marker < 0) {
                return null;
            }
            rest = path.substring(marker + H5Package.webappWorkDirName.length() + 1);
        }
        int slash = rest.indexOf('/');
        // Example: with work folder /w, "/w/pkg/main.js" gives "pkg", while "/w/" leaves nothing
        // and returns null.
        String product = slash > 0 ? rest.substring(0, slash) : rest;
        return product.length() == 0 ? null : product;
    }

    @Override
    public String toString() {
        return urlStr;
    }
}
