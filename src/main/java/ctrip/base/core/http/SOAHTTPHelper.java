/*
 * sendRequest runs the whole path: the URL from the request, the body from buildBody, a per-call
 * client copy with the request's timeout, then an asynchronous OkHttp call. The reply arrives on
 * an OkHttp thread and is read, checked and parsed there; only the finished result or the error is
 * posted to mainHandler. Every failure (building the body, the network, the status or the parse)
 * goes through deliverFailure, which logs it before posting. The singleton's shared OkHttpClient
 * is never changed per call.
 */
package ctrip.base.core.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Sends a BaseHTTPRequest as a JSON POST to the SOA gateway and parses the JSON reply into the
 * given response class (BaseHTTPResponse when it is null). The request's fields, private ones
 * included, form the body; a "head" with the client's identity is added when the request has none.
 * Callbacks run on the main thread. A non-2xx status or unparsable reply is a failure.
 */
public class SOAHTTPHelper {

    /**
     * Exactly one of the two methods runs for each sent request that has a callback, always on the
     * main thread.
     */
    public interface HttpCallback<T> {
        void onSuccess(T response);

        void onFailed(BaseHTTPRequest request, Exception error);
    }

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Field-based serialization writes fields directly, private ones too, instead of going through
     * getters; transient fields are still left out.
     */
    private static final SerializeConfig FIELD_CONFIG = new SerializeConfig(true);

    private static volatile SOAHTTPHelper instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SOAHTTPHelper() {
    }

    public static SOAHTTPHelper getInstance() {
        if (instance == null) {
            synchronized (SOAHTTPHelper.class) {
                if (instance == null) {
                    instance = new SOAHTTPHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The request is serialized to text and parsed back into a JSONObject so that a head can be
     * added. A request whose only field is a = 1 becomes {"a":1,"head":{...}}; a request that has
     * its own head field keeps it unchanged.
     */
    static String buildBody(BaseHTTPRequest request) {
        String fields = JSON.toJSONString(request, FIELD_CONFIG);
        JSONObject body = JSON.parseObject(fields);
        // A body that parses to null starts as an empty object, so the head is still sent.
        if (body == null) {
            body = new JSONObject();
        }
        if (!body.containsKey("head")) {
            JSONObject head = new JSONObject();
            head.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));
            head.put("cver", BusinessCommonParameter.VERSION);
            head.put("sid", BusinessCommonParameter.SOURCEID);
            head.put("syscode", BusinessCommonParameter.SYSTEMCODE);
            head.put("lang", "01");
            body.put("head", head);
        }
        return body.toJSONString();
    }

    public <T> void sendRequest(final BaseHTTPRequest request, final Class<T> responseClass, final HttpCallback<T> callback) {
        // A null request is dropped without calling the callback.
        if (request == null) {
            return;
        }
        final String url = request.getUrl();
        String bodyStr;
        try {
            bodyStr = buildBody(request);
        } catch (Exception e) {
            // A serialization error is reported like a network failure, also on the main thread.
            deliverFailure(request, callback, e);
            return;
        }
        LogUtil.d("SOAHTTPHelper", "POST " + url);
        // clone() gives a copy that shares connections with client, so setting this call's
        // timeouts never changes the shared client or other calls.
        OkHttpClient callClient = client.clone();
        // Connecting, reading and writing each get the full timeout, so a call can take longer
        // than one timeout in total.
        callClient.setConnectTimeout(request.getTimeout(), TimeUnit.MILLISECONDS);
        callClient.setReadTimeout(request.getTimeout(), TimeUnit.MILLISECONDS);
        callClient.setWriteTimeout(request.getTimeout(), TimeUnit.MILLISECONDS);
        Request httpRequest = new Request.Builder().url(url)
                .post(RequestBody.create(JSON_TYPE, bodyStr)).build();
        callClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                deliverFailure(request, callback, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status check. For an error status its text is
                // dropped, and only the code and URL go into the exception, such as "HTTP 500 "
                // followed by the URL.
                String text = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    deliverFailure(request, callback, new IOException("HTTP " + response.code() + " " + url));
                    return;
                }
                final T result;
                try {
                    // Parsing stays on the OkHttp thread, so the main thread only receives the
                    // finished object.
                    result = parse(text, responseClass);
                } catch (Exception e) {
                    deliverFailure(request, callback, e);
                    return;
                }
                // Without a callback, a successful reply is parsed and then discarded.
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(String text, Class<T> responseClass) {
        // A null responseClass parses into BaseHTTPResponse. The cast to T is unchecked, so T must
        // match the class actually passed.
        Class<?> type = responseClass == null ? BaseHTTPResponse.class : responseClass;
        Object parsed = JSON.parseObject(text, type);
        if (parsed == null) {
            // Empty reply text parses to null and becomes a failure here.
            throw new IllegalStateException("empty response");
        }
        // Only BaseHTTPResponse subclasses get the raw text; other classes are returned as parsed.
        if (parsed instanceof BaseHTTPResponse) {
            ((BaseHTTPResponse) parsed).setRawResponse(text);
        }
        return (T) parsed;
    }

    private <T> void deliverFailure(final BaseHTTPRequest request, final HttpCallback<T> callback, final Exception e) {
        // Failures are logged even when no callback is given.
        LogUtil.e("SOAHTTPHelper", "request failed: " + request.getPath() + " " + e);
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(request, e);
            }
        });
    }
}
