package ctrip.android.view.h5.url;

import ctrip.android.view.h5.pkg.H5Package;

import java.io.File;

/**
 * Paths of the offline webapp work folder, where installed hybrid modules live.
 */
public class H5URL {

    /** The work folder as a file path, ending in "/". */
    public static String getHybridWebappAbsolutePath() {
        return H5Package.webappWorkDir.getAbsolutePath() + File.separator;
    }

    /** The folder of one module, e.g. "<work dir>/hotel". */
    public static String getHybridModuleDirectoryPath(String moduleName) {
        return getHybridWebappAbsolutePath() + moduleName;
    }

    /** The work folder as a file URL, ending in "/". */
    public static String getHybridModleFolderPath() {
        return "file://" + getHybridWebappAbsolutePath();
    }
}
