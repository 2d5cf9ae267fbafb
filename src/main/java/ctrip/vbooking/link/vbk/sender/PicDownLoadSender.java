/*
 * Downloads one image into the app's external cache for sharing and updates the shared state in
 * ShareUtils. A file already cached under the URL's last path segment counts as done at once.
 * Otherwise an async GET with a 15-second timeout decodes the bitmap and writes it through
 * ShareUtils, and the request's tag and client are recorded under the caller's id. Each callback
 * carries -1 with a success flag.
 */
package ctrip.vbooking.link.vbk.sender;

import android.graphics.BitmapFactory;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.vbooking.link.vbk.util.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class PicDownLoadSender extends BaseSender {

    /**
     * Held while the callbacks remove an id from ShareUtils.mTags.
     */
    private Object lock = new Object();

    private static volatile PicDownLoadSender instance = null;

    public static PicDownLoadSender getInstance() {
        if (instance == null) {
            synchronized (GetVersionSender.class) {
                if (instance == null) {
                    instance = new PicDownLoadSender();
                }
            }
        }
        return instance;
    }

    private String buildRequest(String pId) {
        JSONObject request = new JSONObject();
        return request.toString();
    }

    public void Send(final String id, final String url, final CallBackObject callBack) {
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        // The cache file name is the URL's text after the last slash, e.g. a URL ending in
        // /a/b.jpg gives b.jpg; with no slash the whole URL is used.
        final String name = url.substring(url.lastIndexOf("/") + 1);
        File file = new File(CtripBaseApplication.getInstance().getExternalCacheDir() + "/" + name);
        if (file.exists()) {
            // A cached file is added to the share paths and counted without a network call, and in
            // this branch the callback runs synchronously, before Send returns.
            ShareUtils.mPaths.add(file.getAbsolutePath());
            ShareUtils.mPicCount.incrementAndGet();
            callBack.CallbackFunction(true, -1);
        } else {
            String tag = httpClient.asyncGetWithTimeout(url, null, new CtripHTTPCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    synchronized (lock) {
                        ShareUtils.mTags.remove(id);
                    }
                    if (callBack != null) {
                        callBack.CallbackFunction(false, -1);
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    synchronized (lock) {
                        ShareUtils.mTags.remove(id);
                    }
                    boolean isSus = false;
                    ResponseBody body = response.body();
                    if (body != null) {
                        InputStream is = body.byteStream();
                        // decodeStream yields null for data it cannot decode; the result of
                        // writeImageToDisk alone decides success.
                        isSus = ShareUtils.writeImageToDisk(BitmapFactory.decodeStream(is), name, CtripBaseApplication.getInstance());
                    }
                    if (isSus) {
                        ShareUtils.mPicCount.incrementAndGet();
                        callBack.CallbackFunction(true, -1);
                    } else {
                        callBack.CallbackFunction(false, -1);
                    }
                }
            }, 15000);
            // Stores the request tag and client under id so other code can reach the running
            // request; the callbacks remove only the tag entry, not the client.
            ShareUtils.mTags.put(id, tag);
            ShareUtils.mTagHttp.put(id, httpClient);
        }
    }
}
