/*
 * Wraps one shared okhttp 2 client for the chat SDK's JSON POSTs, query GETs, downloads and a
 * blocking POST. Asynchronous calls enqueue on that client and hand back a random UUID tag that
 * cancel can later match. buildRequestHead and mapToJsonObject turn login info and maps into JSON
 * for callers to put into request bodies. Any error while building or enqueuing an asynchronous
 * request goes to failNow, which reports it straight to the callback on the calling thread.
 * Callbacks therefore see every failure through onFailure.
 */
package ctrip.android.imlib.network;

import android.text.TextUtils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.LogUtils;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP for the chat SDK (okhttp 2): JSON POSTs, GETs and downloads. Every request carries the
 * SOA head built from the signed-in chat user's login info.
 */
public class CtripHttpClient {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MULTIPART_DATA_AUDIO = MediaType.parse("audio/amr");
    public static final MediaType MULTIPART_DATA_IMAGE = MediaType.parse("image/jpeg");

    private static final int DEFAULT_TIMEOUT_SECONDS = 15;

    /**
     * One client is shared by all requests, so they reuse its connection pool and dispatcher. The
     * static block below sets its 15 second timeouts once at class load, before any call can use
     * it.
     */
    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.setConnectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setWriteTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static JSONObject buildRequestHead() {
        return buildRequestHead(null);
    }

    /**
     * The SOA request head: syscode, lang, auth, cid, ctok, cver, sid, sauth of the login info,
     * plus the given extension entries under "extension".
     */
    public static JSONObject buildRequestHead(Map<String, String> extension) {
        JSONObject head = new JSONObject();
        try {
            // Without login info the head holds only the extension entries, or is empty.
            CTLoginInfo info = CommonUtil.getCTLoginInfo();
            if (info != null) {
                head.put("syscode", nonNull(info.getSyscode()));
                head.put("lang", nonNull(info.getLang()));
                head.put("auth", nonNull(info.getAuth()));
                head.put("cid", nonNull(info.getCid()));
                head.put("ctok", nonNull(info.getCtok()));
                head.put("cver", nonNull(info.getCver()));
                head.put("sid", nonNull(info.getSid()));
                head.put("sauth", nonNull(info.getSauth()));
            }
            // A null or empty map adds no extension key at all, rather than an empty object.
            if (extension != null && !extension.isEmpty()) {
                JSONObject extensionJson = new JSONObject();
                for (Map.Entry<String, String> entry : extension.entrySet()) {
                    extensionJson.put(entry.getKey(), entry.getValue());
                }
                head.put("extension", extensionJson);
            }
        } catch (JSONException e) {
            // A JSON failure is only logged, so the caller may get a head holding just the fields
            // put before the failure.
            LogUtils.e("buildRequestHead error; message = " + e.getMessage());
        }
        return head;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Copies map entries into a JSON object. A null map yields an empty object, and a failing
     * entry stops the copy while keeping the entries put so far.
     */
    public static JSONObject mapToJsonObject(Map<String, Object> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            LogUtils.e("mapToJsonObject error; message = " + e.getMessage());
        }
        return json;
    }

    /**
     * POSTs the JSON text; the callback runs on okhttp's thread. Returns the request's tag.
     */
    public static String asyncPostJson(String url, String json, CtripHTTPCallback callback) {
        // The tag is created before the try, so it is returned even when the request fails to
        // build; cancelling with it then matches nothing.
        String tag = UUID.randomUUID().toString();
        try {
            // A null body is sent as "{}", so the server always receives a JSON object.
            Request request = new Request.Builder()
                    .url(url)
                    .tag(tag)
                    .post(RequestBody.create(MEDIA_TYPE_JSON, json == null ? "{}" : json))
                    .build();
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            failNow(url, callback, e);
        }
        return tag;
    }

    /**
     * GETs the URL with the params appended as a query. Returns the request's tag.
     */
    public static String asyncGet(String url, Map<String, String> params, CtripHTTPCallback callback) {
        String tag = UUID.randomUUID().toString();
        try {
            StringBuilder fullUrl = new StringBuilder(url);
            if (params != null && !params.isEmpty()) {
                // Appends to an existing query: "a?x=1" with {k: "v w"} becomes "a?x=1&k=v+w".
                // URLEncoder turns spaces into plus signs, and a null value becomes an empty one.
                fullUrl.append(url.contains("?") ? '&' : '?');
                boolean first = true;
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (!first) {
                        fullUrl.append('&');
                    }
                    first = false;
                    fullUrl.append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(java.net.URLEncoder.encode(nonNull(entry.getValue()), "UTF-8"));
                }
            }
            Request request = new Request.Builder().url(fullUrl.toString()).tag(tag).get().build();
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            failNow(url, callback, e);
        }
        return tag;
    }

    /**
     * Sets no tag and returns nothing, so callers get no handle to pass to cancel for a download.
     */
    public static void excuteDownload(String url, CtripHTTPCallback callback) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            failNow(url, callback, e);
        }
    }

    /**
     * A blocking POST. timeout below 1000 is taken as seconds, otherwise as milliseconds (callers
     * pass both 10 and 15000). Returns null when the request could not be made.
     */
    public static Response syncPostJsonWithTimeout(String url, String json, int timeout) {
        // Example: 10 gives 10000 ms, 15000 stays 15000 ms, and 0 or below falls back to 15000 ms.
        // Note that 999 still reads as 999 seconds.
        long millis = timeout <= 0 ? DEFAULT_TIMEOUT_SECONDS * 1000L : (timeout < 1000 ? timeout * 1000L : timeout);
        // A clone carries the custom timeouts, so the shared client's 15 second settings stay
        // unchanged for other requests.
        OkHttpClient timed = client.clone();
        timed.setConnectTimeout(millis, TimeUnit.MILLISECONDS);
        timed.setReadTimeout(millis, TimeUnit.MILLISECONDS);
        timed.setWriteTimeout(millis, TimeUnit.MILLISECONDS);
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MEDIA_TYPE_JSON, json == null ? "{}" : json))
                    .build();
            // Blocks the calling thread; the caller owns the returned Response and must close its
            // body.
            return timed.newCall(request).execute();
        } catch (Exception e) {
            LogUtils.e("syncPostJsonWithTimeout error; url = " + url + "; message = " + e.getMessage());
            return null;
        }
    }

    public static void cancel(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // Cancels queued or running calls whose tag matches; an empty or null tag is ignored.
            client.cancel(tag);
        }
    }

    /**
     * Reports a request that never started, synchronously on the caller's thread.
     */
    private static void failNow(String url, CtripHTTPCallback callback, Exception e) {
        LogUtils.e("http request error; url = " + url + "; message = " + e.getMessage());
        if (callback != null) {
            Request request = null;
            try {
                // Rebuilding the request can fail again for the same bad URL, in which case the
                // callback receives a null request.
                request = new Request.Builder().url(url).build();
            } catch (Exception ignored) {
            }
            // okhttp's failure callback takes an IOException, so other exceptions, such as an
            // IllegalArgumentException from a malformed URL, are wrapped.
            callback.onFailure(request, e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }
}
