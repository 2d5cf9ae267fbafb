/*
 * Keeps each installed bundle's bytes in memory under its package name and tells registered
 * listeners after each install. All map and listener access is synchronized on the singleton.
 * installVerifyBundle reads the stream without the lock, stores the bytes under it, and calls the
 * listeners after leaving it.
 */
package ctrip.android.bundle.framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ctrip.android.bundle.runtime.BundleInstalledListener;

/**
 * Stands in for the host's plug-in bundle framework. This app ships as one package, so no code
 * is loaded from bundles: installing a bundle reads and keeps its bytes under its package name,
 * tells the lazy-load listeners, and marks it installed. A bundle counts as opted (usable) once
 * it is installed.
 */
public class BundleCore {

    private static BundleCore sInstance;

    private final HashMap<String, byte[]> bundles = new HashMap<String, byte[]>();
    private final List<BundleInstalledListener> listeners = new ArrayList<BundleInstalledListener>();

    public static synchronized BundleCore getInstance() {
        if (sInstance == null) {
            sInstance = new BundleCore();
        }
        return sInstance;
    }

    /** the installed bundle's bytes, or null when it is not installed */
    public synchronized byte[] getBundle(String packageName) {
        // Returns the stored array itself, so callers must not write to it; a null name gives
        // null.
        return packageName == null ? null : bundles.get(packageName);
    }

    public void installVerifyBundle(String packageName, InputStream inputStream) throws BundleException {
        if (packageName == null || packageName.length() == 0) {
            throw new BundleException("bundle name is empty");
        }
        if (inputStream == null) {
            throw new BundleException("no content for bundle " + packageName);
        }
        byte[] content;
        // Read before taking the lock, so a slow stream does not block getBundle or isBundleOpted
        // on other threads.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            content = out.toByteArray();
        } catch (IOException e) {
            throw new BundleException("could not read bundle " + packageName, e);
        } finally {
            // The stream is closed also when reading fails; errors from close are ignored.
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        List<BundleInstalledListener> toTell;
        synchronized (this) {
            // Installing the same name again replaces its bytes; an empty stream stores a
            // zero-length array that still counts as installed.
            bundles.put(packageName, content);
            toTell = new ArrayList<BundleInstalledListener>(listeners);
        }
        // Listeners run on the installing thread from a snapshot, outside the lock, so one may
        // call back into BundleCore; a RuntimeException from one reaches the caller and the rest
        // are not told.
        for (BundleInstalledListener listener : toTell) {
            listener.onBundleInstalled(packageName);
        }
    }

    public synchronized boolean isBundleOpted(String packageName) {
        return packageName != null && bundles.containsKey(packageName);
    }

    /**
     * In a child process, makes sure the bundle's classes can be loaded there; they are part of
     * this package, so there is nothing to load.
     */
    public boolean childProcessVerifyAndRun(String packageName) {
        return true;
    }

    public synchronized void addBundleLazyLoadListener(BundleInstalledListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
