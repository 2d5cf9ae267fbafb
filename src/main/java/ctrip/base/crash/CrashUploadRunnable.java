/*
 * Posts one cached crash file to a collection endpoint and deletes it once the server answers
 * successfully, so a failed upload leaves the file for the next check.
 */
package ctrip.base.crash;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CrashUploadRunnable implements Runnable {
    private File mFile;
    private String mUrl;
    private static final int DEFAULT_TIMEOUT = 10000;

    public CrashUploadRunnable(File file, String url) {
        mFile = file;
        mUrl = url;
    }

    @Override
    public void run() {
        CtripHTTPClient serviceClient = CtripHTTPClient.getNewClient();
        String logMessage = "";
        try {
            // If the file cannot be opened, the body stays empty and the post still goes out.
            logMessage = CrashUtils.streamToString(new FileInputStream(mFile));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("crash file not found");
        }
        serviceClient.asyncPostWithTimeout(mUrl, logMessage, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Non-success responses and network failures keep the file on disk for a later
                // retry.
                if (response.isSuccessful()) {
                    mFile.delete();
                }
            }
        }, DEFAULT_TIMEOUT);
    }
}
