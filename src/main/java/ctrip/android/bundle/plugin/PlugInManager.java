/*
 * Runs each install on a TaskController thread. It skips the download when BundleCore already has
 * the bundle. Otherwise it fetches the URL with HttpURLConnection, buffers the body and passes it
 * to BundleCore.installVerifyBundle. Any exception becomes the failure, and UiHandler then posts
 * the outcome to the callback.
 */
package ctrip.android.bundle.plugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ctrip.android.activity.task.TaskController;
import ctrip.android.activity.task.UiHandler;
import ctrip.android.bundle.framework.BundleCore;

/**
 * Stands in for the host's plug-in bundle framework: installs a plug-in by downloading it from
 * its URL and handing it to BundleCore, off the main thread. The result comes back on the main
 * thread.
 */
public class PlugInManager {

    private static PlugInManager sInstance;

    public static synchronized PlugInManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlugInManager();
        }
        return sInstance;
    }

    public void installPlugIn(final String name, final String url, final PlugInCompletedCallBack callBack) {
        TaskController.get().executeRunnableOnThread(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    // A bundle that is already installed is not fetched again, and the callback
                    // then reports success.
                    if (!BundleCore.getInstance().isBundleOpted(name)) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // Waits up to 15 s to connect and up to 30 s for each read.
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(30000);
                        try {
                            // Any status other than 200, such as 204 or 404, fails the install.
                            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                throw new Exception("plug-in download failed: HTTP " + connection.getResponseCode());
                            }
                            InputStream in = connection.getInputStream();
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                            in.close();
                            // The whole body is held in memory and handed over as a byte stream; a
                            // BundleException from the install lands in the same catch.
                            BundleCore.getInstance().installVerifyBundle(name, new ByteArrayInputStream(out.toByteArray()));
                        } finally {
                            // The connection is released also when the status check or the install
                            // throws.
                            connection.disconnect();
                        }
                    }
                } catch (Exception e) {
                    failure = e;
                }
                final Exception result = failure;
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback drops the outcome; the install has still happened.
                        if (callBack == null) {
                            return;
                        }
                        if (result == null) {
                            callBack.successed();
                        } else {
                            callBack.failed(result);
                        }
                    }
                });
            }
        });
    }
}
