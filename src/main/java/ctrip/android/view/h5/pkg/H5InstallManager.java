/*
 * Puts hybrid module files on disk under the work folder from three sources, with all installs
 * serialized on one lock. Page loads and package-name requests go through installModuleIfNeed,
 * which does nothing when the module folder exists; otherwise it prefers a recorded downloaded
 * full package and falls back to the APK asset. Downloads go through
 * installDownloadedPackageIfNeed, which checks the MD5 first, installs as full or patch by
 * increFlag, and then records the package as in use in the database. Every path builds in a merge
 * folder, ends in swapIn, and maps each failure to an H5Error value.
 */
package ctrip.android.view.h5.pkg;

import android.content.Context;
import android.net.Uri;

import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.util.H5LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs hybrid modules into the webapp work folder (H5Package.webappWorkDir/<module>).
 * A module comes from the APK (assets webapp/<module>.zip), from a downloaded full package
 * (<module>.all, a zip) or from a downloaded patch (<module>.zip, laid over the installed files).
 * Each install is built in <module>-merge, the old folder is moved to <module>-bak, the merge
 * folder takes its place and the backup is removed, so a failed install leaves the old module.
 */
public class H5InstallManager {

    /**
     * Guards every change to the module, merge and backup folders. Without it a page load and a
     * download could build in the same merge folder at the same time.
     */
    private static final Object sLock = new Object();

    /**
     * Installs the module a page URL points into, when it is not installed yet. True when files
     * were installed, so the web view's cache must be refreshed.
     */
    public static boolean installPackagesForURLIfNeed(Context context, String url) {
        String moduleName = getModuleNameFromURL(url);
        if (StringUtil.emptyOrNull(moduleName)) {
            return false;
        }
        return installModuleIfNeed(context, moduleName);
    }

    public static void installPackagesForPackageName(Context context, String packageName) {
        if (!StringUtil.emptyOrNull(packageName)) {
            installModuleIfNeed(context, packageName);
        }
    }

    /**
     * Checks the file's MD5 against the package's signCode and installs it. Called by the
     * download manager for each downloaded file.
     */
    public static H5Error installDownloadedPackageIfNeed(H5PackageModel model, String filePath) {
        // A null model, an empty path and a missing file all report Save_Download_File, since
        // nothing usable was saved.
        if (model == null || StringUtil.emptyOrNull(filePath) || !new File(filePath).exists()) {
            return H5Error.Save_Download_File;
        }
        String md5 = md5OfFile(new File(filePath));
        // A null digest (read failure) or a missing signCode counts as a mismatch. The comparison
        // ignores case and the spaces around signCode, so an upper-case hex signCode matches the
        // lower-case digest.
        if (md5 == null || StringUtil.emptyOrNull(model.signCode) || !md5.equalsIgnoreCase(model.signCode.trim())) {
            H5LogUtil.xlgLog("签名校验失败[" + model.productName + "] md5:" + md5 + " signCode:" + model.signCode);
            // The rejected file is removed so it cannot be installed later.
            new File(filePath).delete();
            return H5Error.Check_Signature;
        }
        H5Error error;
        synchronized (sLock) {
            // increFlag 1 means a patch laid over the current files; any other value means a full
            // package that replaces them.
            if (model.increFlag == 1) {
                error = installPatch(model.productName, new File(filePath));
            } else {
                error = installFull(model.productName, new File(filePath));
            }
        }
        if (error == H5Error.None) {
            // Database updates run only after the files were swapped in, outside the lock. They
            // store the row, then mark it in use, then update the package model's download status.
            H5DBUtil.saveDownloadedHybridPackageModel(new H5DownloadedPackageModel(model));
            H5DBUtil.updateDownloadedHybridPackageStatusToInUse(model.productName);
            H5DBUtil.updateHybridPackageModelIsDownloadStatusByProductName(model);
            // Only a patch file is deleted here; a full package file stays where it was saved.
            if (model.increFlag == 1) {
                new File(filePath).delete();
            }
            H5LogUtil.xlgLog("安装成功[" + model.productName + "] pkgId:" + model.getPkgId());
        } else {
            H5LogUtil.xlgLog("安装失败[" + model.productName + "]:" + error.description);
        }
        return error;
    }

    /** "hotel" for file:///.../ctripwebapp_7.0/hotel/index.html; null for other URLs. */
    static String getModuleNameFromURL(String url) {
        if (StringUtil.emptyOrNull(url)) {
            return null;
        }
        String path = url;
        // Only file URLs are reduced to a path. Other URLs are searched as given, so an http URL
        // that contains the work folder name also yields a module.
        if (url.startsWith("file://")) {
            path = Uri.parse(url).getPath();
        }
        if (path == null) {
            return null;
        }
        // Example with work folder name W: path /data/x/W/hotel/index.html leaves rest
        // hotel/index.html, so the module is hotel. Path .../W/hotel also gives hotel. Path .../W/
        // leaves an empty rest and returns null.
        String marker = H5Package.webappWorkDirName + "/";
        int index = path.indexOf(marker);
        if (index < 0) {
            return null;
        }
        String rest = path.substring(index + marker.length());
        int slash = rest.indexOf('/');
        String module = slash >= 0 ? rest.substring(0, slash) : rest;
        return module.length() == 0 ? null : module;
    }

    /**
     * Returns true only when files were installed by this call. An existing module folder counts
     * as installed and returns false, even when that folder is only partly filled.
     */
    private static boolean installModuleIfNeed(Context context, String moduleName) {
        synchronized (sLock) {
            File moduleDir = new File(H5URL.getHybridModuleDirectoryPath(moduleName));
            if (moduleDir.isDirectory()) {
                return false;
            }
            // A recorded full download is tried first; if it fails to install, the APK asset is
            // used instead.
            H5Package module = H5Package.getH5ModuleByName(context, moduleName);
            if (module != null && module.downloadedFullPackagePath != null) {
                if (installFull(moduleName, new File(module.downloadedFullPackagePath)) == H5Error.None) {
                    H5DBUtil.updateDownloadedHybridPackageStatusToInUse(moduleName);
                    return true;
                }
            }
            return installFromAsset(context, moduleName) == H5Error.None;
        }
    }

    private static H5Error installFromAsset(Context context, String moduleName) {
        // Without a context the assets cannot be read, so this reports the copy error.
        if (context == null) {
            return H5Error.Hybrid_Copy_Asset_File;
        }
        InputStream in;
        try {
            in = context.getAssets().open(H5Package.webappDirNameInAPK + "/" + moduleName + ".zip");
        } catch (IOException e) {
            return H5Error.Hybrid_Copy_Asset_File;
        }
        // Any merge folder left by an earlier failed install is wiped before unzipping.
        File mergeDir = new File(H5Package.toBeSavedMergePathForPackage(moduleName));
        deleteRecursive(mergeDir);
        try {
            unzip(in, mergeDir);
        } catch (IOException e) {
            deleteRecursive(mergeDir);
            return H5Error.Hybrid_Unzip_Asset_File;
        } finally {
            closeQuietly(in);
        }
        return swapIn(moduleName, mergeDir);
    }

    private static H5Error installFull(String moduleName, File packageFile) {
        File mergeDir = new File(H5Package.toBeSavedMergePathForPackage(moduleName));
        deleteRecursive(mergeDir);
        try {
            // unzip closes this stream. A file that cannot be opened throws FileNotFoundException,
            // an IOException, and so reports the unzip error.
            unzip(new FileInputStream(packageFile), mergeDir);
        } catch (IOException e) {
            deleteRecursive(mergeDir);
            return H5Error.Hybrid_Unzip_Download_File;
        }
        return swapIn(moduleName, mergeDir);
    }

    /**
     * Copies the installed module into the merge folder and unzips the patch over the copy. Patch
     * entries overwrite files with the same name and all other files stay. With no installed
     * module, the patch alone becomes the module.
     */
    private static H5Error installPatch(String moduleName, File patchFile) {
        File moduleDir = new File(H5URL.getHybridModuleDirectoryPath(moduleName));
        File mergeDir = new File(H5Package.toBeSavedMergePathForPackage(moduleName));
        deleteRecursive(mergeDir);
        if (moduleDir.isDirectory()) {
            try {
                copyRecursive(moduleDir, mergeDir);
            } catch (IOException e) {
                deleteRecursive(mergeDir);
                return H5Error.Hybrid_Merge_Patch_Dir;
            }
        } else if (!mergeDir.mkdirs()) {
            return H5Error.Hybrid_Merge_Patch_Dir;
        }
        try {
            unzip(new FileInputStream(patchFile), mergeDir);
        } catch (IOException e) {
            deleteRecursive(mergeDir);
            return H5Error.Hybrid_Unzip_Download_File;
        }
        return swapIn(moduleName, mergeDir);
    }

    /**
     * Replaces the module folder by the merge folder through two renames: the old folder goes to
     * the backup, then the merge folder takes the module path. If the second rename fails the
     * backup is renamed back, and both failures report Hybrid_Rename_Bak_Dir.
     */
    private static H5Error swapIn(String moduleName, File mergeDir) {
        File moduleDir = new File(H5URL.getHybridModuleDirectoryPath(moduleName));
        File bakDir = new File(H5Package.toBeRenamedBackPathForPackage(moduleName));
        // A stale backup from an earlier run could make the rename below fail, so it is removed
        // first.
        deleteRecursive(bakDir);
        // A missing module folder is not an error, because a first install has nothing to back up.
        if (moduleDir.exists() && !moduleDir.renameTo(bakDir)) {
            deleteRecursive(mergeDir);
            return H5Error.Hybrid_Rename_Bak_Dir;
        }
        if (!mergeDir.renameTo(moduleDir)) {
            bakDir.renameTo(moduleDir);
            deleteRecursive(mergeDir);
            return H5Error.Hybrid_Rename_Bak_Dir;
        }
        deleteRecursive(bakDir);
        return H5Error.None;
    }

    /** Unzips into dir; entries that would leave dir are refused. Closes the stream. */
    static void unzip(InputStream in, File dir) throws IOException {
        ZipInputStream zis = new ZipInputStream(in);
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // The trailing separator makes the prefix test exact. With root /a/m/, an entry
            // ../m2/x resolves to /a/m2/x and is refused, whereas a bare /a/m prefix would let it
            // through.
            String root = dir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Zip files need not list parent folders before their files, so the parents are
                // created here.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // On a ZipInputStream, read stops at the end of the current entry, so each
                    // output file gets only its own bytes.
                    while ((n = zis.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Copies files byte for byte and folders recursively. A folder whose list returns null is
     * copied as an empty folder.
     */
    private static void copyRecursive(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdirs()) {
                throw new IOException("cannot create " + dst);
            }
            String[] children = src.list();
            if (children != null) {
                for (String child : children) {
                    copyRecursive(new File(src, child), new File(dst, child));
                }
            }
        } else {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        }
    }

    /**
     * Children are deleted first because File.delete removes only empty folders; delete failures
     * are ignored.
     */
    private static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Gives the lower-case hex MD5 in 32 characters; for example a digest byte 0x0A is written as
     * 0a. Any failure, such as a missing file, returns null.
     */
    static String md5OfFile(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff maps the signed byte to 0..255, so negative bytes are not
                // sign-extended in the hex text.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
