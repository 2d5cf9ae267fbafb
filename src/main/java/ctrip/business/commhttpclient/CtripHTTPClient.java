/*
 * Wraps an OkHttpClient with 15-second connect, read and write timeouts, and sends JSON or
 * raw-byte bodies to full URLs. Every asynchronous method builds a request and hands it to
 * enqueue. enqueue tags the request with a fresh random UUID and queues it on either the shared
 * client or a clone that carries a per-call timeout. The tag is returned so cancelRequest can find
 * the call. The blocking POST makes the same timeout choice but returns the Response itself.
 * buildRequestHead stands apart: it assembles the JSON head from BusinessController attributes,
 * BusinessCommonParameter values and the config source.
 */
package ctrip.business.commhttpclient;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.comm.CommConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * HTTP calls to absolute URLs over OkHttp. Asynchronous calls return a tag that cancelRequest
 * accepts. Timeouts are in milliseconds (values under 1000 are taken as seconds).
 */
public class CtripHTTPClient {

    /**
     * Media type of every String body; asyncPostWithMediaContent is the only path that takes a
     * different one.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final int DEFAULT_TIMEOUT = 15000;

    private final OkHttpClient client;

    /**
     * Private, so instances come only from getNewClient, and each call there makes an independent
     * client with its own timeouts.
     */
    private CtripHTTPClient() {
        client = new OkHttpClient();
        client.setConnectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        client.setReadTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    public static CtripHTTPClient getNewClient() {
        return new CtripHTTPClient();
    }

    /** The underlying client, for timeouts or an SSL socket factory. */
    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * The "head" object of a gateway request: client id, user id, login ticket, system code,
     * version and source id, plus the given extension values.
     */
    public static JSONObject buildRequestHead(Map<String, String> extension) {
        JSONObject head = new JSONObject();
        try {
            CommConfig.ICommConfigSource source = CommConfig.getInstance().getCommConfigSource();
            // getAttribute returns an empty string rather than null for an unknown id, so cid and
            // uid are sent as empty strings before an id is known.
            head.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));
            head.put("ctok", "");
            head.put("cver", nonNull(BusinessCommonParameter.VERSION));
            head.put("lang", "01");
            head.put("sid", nonNull(BusinessCommonParameter.SOURCEID));
            head.put("syscode", nonNull(BusinessCommonParameter.SYSTEMCODE));
            head.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
            // With no config source the ticket is sent empty, and a null from getLoginTikcet is
            // also turned into an empty string.
            head.put("auth", source == null ? "" : nonNull(source.getLoginTikcet()));
            // A null map leaves out the extension key entirely, while an empty map sends an empty
            // object.
            if (extension != null) {
                JSONObject ext = new JSONObject();
                for (Map.Entry<String, String> entry : extension.entrySet()) {
                    ext.put(entry.getKey(), entry.getValue());
                }
                head.put("extension", ext);
            }
        } catch (Exception e) {
            // the head is best effort
        }
        // If an exception is thrown part way through, the head comes back holding only the keys
        // put before it.
        return head;
    }

    /** POST with the client's own timeouts. */
    public String asyncPost(String url, String body, CtripHTTPCallback callback) {
        // A null body is sent as an empty JSON-typed body, not as a request without a body.
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(JSON_TYPE, body == null ? "" : body));
        // Timeout 0 selects the shared client and its 15000 ms defaults.
        return enqueue(builder, callback, 0);
    }

    public String asyncPostWithTimeout(String url, String body, CtripHTTPCallback callback, int timeout) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(JSON_TYPE, body == null ? "" : body));
        return enqueue(builder, callback, timeout);
    }

    /** GET with the client's own timeouts. */
    public String asyncGetWithTimeout(String url, Map<String, String> params, CtripHTTPCallback callback) {
        return asyncGetWithTimeout(url, params, callback, 0);
    }

    /** GET of url with params added to its query (URL-encoded). */
    public String asyncGetWithTimeout(String url, Map<String, String> params, CtripHTTPCallback callback, int timeout) {
        String target = url;
        // Query parameters are added only when HttpUrl can parse url; otherwise url is passed on
        // as given and params are dropped. Any query already in url is kept, and the new
        // parameters are appended after it.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null && params != null && !params.isEmpty()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            target = urlBuilder.build().toString();
        }
        return enqueue(new Request.Builder().url(target).get(), callback, timeout);
    }

    /** POST of byteCount bytes of content starting at offset, with extra headers. */
    public String asyncPostWithMediaContent(String url, MediaType mediaType, byte[] content, int offset, int byteCount,
                                            Map<String, String> headers, CtripHTTPCallback callback, int timeout) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(mediaType, content == null ? new byte[0] : content, offset, byteCount));
        if (headers != null) {
            // Headers.of replaces the builder's headers with exactly the given map.
            builder.headers(Headers.of(headers));
        }
        return enqueue(builder, callback, timeout);
    }

    /** Blocking POST; null when no response arrived. */
    public Response syncPostWithTimeout(String url, String body, int timeout) {
        OkHttpClient timed = withTimeout(timeout);
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON_TYPE, body == null ? "" : body)).build();
        try {
            // execute blocks the calling thread for up to the chosen timeouts. The caller owns the
            // returned Response and must close its body.
            return timed.newCall(request).execute();
        } catch (IOException e) {
            // Only IOException turns into null; other runtime errors raised while building or
            // sending propagate to the caller.
            return null;
        }
    }

    /** Cancels the call started with tag; its callback gets onFailure. */
    public void cancelRequest(String tag) {
        if (tag != null) {
            client.cancel(tag);
        }
    }

    private String enqueue(Request.Builder builder, CtripHTTPCallback callback, int timeout) {
        // A random UUID per call keeps the tags of concurrent calls from colliding, so
        // cancelRequest can target a single call.
        String tag = UUID.randomUUID().toString();
        Call call = withTimeout(timeout).newCall(builder.tag(tag).build());
        call.enqueue(callback);
        return tag;
    }

    /** The client itself for timeout 0, else a copy of it with that timeout. */
    private OkHttpClient withTimeout(int timeout) {
        if (timeout <= 0) {
            return client;
        }
        // Values below 1000 are read as seconds: 30 becomes 30000 ms, 5000 stays 5000 ms, and 999
        // means 999 seconds.
        long ms = timeout < 1000 ? timeout * 1000L : timeout;
        // Cloned so the per-call timeouts do not change the shared client, which other calls keep
        // using at 15000 ms.
        OkHttpClient timed = client.clone();
        timed.setConnectTimeout(ms, TimeUnit.MILLISECONDS);
        timed.setReadTimeout(ms, TimeUnit.MILLISECONDS);
        timed.setWriteTimeout(ms, TimeUnit.MILLISECONDS);
        return timed;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
