/*
 * Lets Java and the page exchange bridge messages through one WebViewClient. Messages from Java go
 * through queueMessage, which holds them in startupMessageQueue until the first onPageFinished
 * injects the bridge script and flushes the queue. After that, they are written straight into the
 * page. Page messages arrive as custom-scheme URLs in shouldOverrideUrlLoading and pass through
 * flushMessageQueue to handleMessage. That method either settles a pending Java callback from
 * responseCallbacks or runs a named or default handler, and callback ids link each request to its
 * answer from the other side.
 */
package ctrip.android.view.h5.view;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's copy of WebViewJavascriptBridge for Android: a WebViewClient that lets the page and
 * Java call named handlers of each other, with optional response callbacks.
 *
 * On each page finish the bridge script is injected; it defines window.WebViewJavascriptBridge
 * (init, send, registerHandler, callHandler) and fires the document event
 * "WebViewJavascriptBridgeReady". The page sends by navigating a hidden iframe to
 * wvjbscheme://__WVJB_QUEUE_MESSAGE__/<URI-encoded JSON array of messages>, which
 * shouldOverrideUrlLoading takes and dispatches. Java sends by running
 * WebViewJavascriptBridge._handleMessageFromJava('<message JSON>') in the page. A message is
 * {handlerName?, data?, callbackId?} or a response {responseId, responseData?}.
 */
public class WVJBWebViewClient extends WebViewClient {

    private static final String TAG = "WVJBWebViewClient";
    private static final String kCustomProtocolScheme = "wvjbscheme";
    private static final String kQueueHasMessage = "__WVJB_QUEUE_MESSAGE__";

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    protected WebView webView;
    private final WVJBHandler messageHandler;
    /**
     * Handlers the page can call by name; a later registration under the same name replaces the
     * earlier one.
     */
    private final Map<String, WVJBHandler> messageHandlers = new HashMap<String, WVJBHandler>();
    /**
     * Java callbacks waiting for a page response, keyed by callbackId; each is removed when its
     * response arrives.
     */
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<String, WVJBResponseCallback>();
    /**
     * Non-null only until the first onPageFinished takes it; once it is null, messages go straight
     * to the page.
     */
    private ArrayList<JSONObject> startupMessageQueue = new ArrayList<JSONObject>();
    /**
     * Counter for Java callback ids; it is pre-incremented, so ids run java_cb_1, java_cb_2 and
     * on.
     */
    private long uniqueId = 0;
    private boolean logging = false;
    /**
     * Posts scripts from other threads to the main thread, where the WebView is used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The guard at its start makes repeated injection a no-op, which keeps the handlers the page
     * registered. Page callback ids look like cb_<n>_<ms time>. Incoming Java messages are handled
     * in a setTimeout, so _handleMessageFromJava returns before any handler runs.
     */
    static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var messageHandlers={};var responseCallbacks={};var uniqueId=1;"
            + "function init(messageHandler){if(WebViewJavascriptBridge._messageHandler){throw new Error('WebViewJavascriptBridge.init called twice');}"
            + "WebViewJavascriptBridge._messageHandler=messageHandler;}"
            + "function send(data,responseCallback){doSend({data:data},responseCallback);}"
            + "function registerHandler(handlerName,handler){messageHandlers[handlerName]=handler;}"
            + "function callHandler(handlerName,data,responseCallback){doSend({handlerName:handlerName,data:data},responseCallback);}"
            + "function doSend(message,responseCallback){if(responseCallback){var callbackId='cb_'+(uniqueId++)+'_'+new Date().getTime();"
            + "responseCallbacks[callbackId]=responseCallback;message.callbackId=callbackId;}"
            + "var iframe=document.createElement('iframe');iframe.style.display='none';"
            + "iframe.src='" + kCustomProtocolScheme + "://" + kQueueHasMessage + "/'+encodeURIComponent(JSON.stringify([message]));"
            + "document.documentElement.appendChild(iframe);"
            + "setTimeout(function(){document.documentElement.removeChild(iframe);},0);}"
            + "function dispatchMessageFromJava(messageJSON){setTimeout(function(){var message=JSON.parse(messageJSON);var responseCallback;"
            + "if(message.responseId){responseCallback=responseCallbacks[message.responseId];if(!responseCallback){return;}"
            + "responseCallback(message.responseData);delete responseCallbacks[message.responseId];}"
            + "else{if(message.callbackId){var callbackResponseId=message.callbackId;"
            + "responseCallback=function(responseData){doSend({responseId:callbackResponseId,responseData:responseData});};}"
            + "var handler=WebViewJavascriptBridge._messageHandler;if(message.handlerName){handler=messageHandlers[message.handlerName];}"
            + "try{if(handler){handler(message.data,responseCallback);}}catch(e){if(typeof console!='undefined'){console.log('WebViewJavascriptBridge: WARNING: javascript handler threw.',message,e);}}}});}"
            + "window.WebViewJavascriptBridge={init:init,send:send,registerHandler:registerHandler,callHandler:callHandler,_handleMessageFromJava:dispatchMessageFromJava};"
            + "var readyEvent=document.createEvent('Events');readyEvent.initEvent('WebViewJavascriptBridgeReady');"
            + "readyEvent.bridge=WebViewJavascriptBridge;document.dispatchEvent(readyEvent);"
            + "})();";

    /**
     * @param handler answers messages that name no handler (JS WebViewJavascriptBridge.send)
     */
    public WVJBWebViewClient(WebView webView, WVJBHandler handler) {
        this.webView = webView;
        this.messageHandler = handler;
    }

    public void enableLogging() {
        logging = true;
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        // A null name or a null handler is ignored.
        if (handlerName != null && handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler handlerName with data (a String, JSONObject, number...). */
    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, WVJBResponseCallback responseCallback) {
        JSONObject message = new JSONObject();
        try {
            // Null data and a null name are left out. The page then sees them as undefined, and an
            // unnamed message goes to the page's init handler.
            if (data != null) {
                message.put("data", data);
            }
            if (handlerName != null) {
                message.put("handlerName", handlerName);
            }
            if (responseCallback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (Exception e) {
            // JSONObject.put throws for values such as a NaN double; the message is still sent
            // with the fields set so far.
            e.printStackTrace();
        }
        queueMessage(message);
    }

    private void queueMessage(JSONObject message) {
        // Check and add happen under the same lock onPageFinished uses to take the queue. A
        // message therefore either joins the queue before it is taken or is dispatched directly
        // afterwards.
        synchronized (this) {
            if (startupMessageQueue != null) {
                startupMessageQueue.add(message);
                return;
            }
        }
        dispatchMessage(message);
    }

    private void dispatchMessage(JSONObject message) {
        // The JSON is placed inside a single-quoted JS literal. Backslashes are doubled first so
        // the escapes added next stay single; then quotes, CR, LF and the JS line separators
        // U+2028 and U+2029 are escaped. For example, {"data":"it's"} becomes {"data":"it\'s"}.
        String json = message.toString()
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        log("SEND", json);
        executeJavascript("WebViewJavascriptBridge._handleMessageFromJava('" + json + "');");
    }

    private void executeJavascript(final String script) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:" + script);
                }
            }
        };
        // On the main thread the script runs at once, which keeps send order; other threads post
        // it to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    /** Takes the messages carried by a queue URL and answers each. */
    private void flushMessageQueue(String url) {
        int index = url.toLowerCase().indexOf(kQueueHasMessage.toLowerCase());
        String payload = url.substring(index + kQueueHasMessage.length());
        if (payload.startsWith("/")) {
            payload = payload.substring(1);
        }
        // A URL with only the marker carries nothing to handle.
        if (payload.length() == 0) {
            return;
        }
        try {
            // URLDecoder would turn a literal + into a space; encoding it first as %2B keeps it a
            // plus.
            String decoded = URLDecoder.decode(payload.replace("+", "%2B"), "UTF-8");
            JSONArray messages = new JSONArray(decoded);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message != null) {
                    log("RCVD", message.toString());
                    handleMessage(message);
                }
            }
        } catch (Exception e) {
            // A malformed payload is dropped after logging, and no response is sent for it.
            Log.w(TAG, "bad bridge message: " + payload, e);
        }
    }

    private void handleMessage(JSONObject message) {
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            // Removing the callback means it fires at most once; an unknown or repeated responseId
            // is ignored.
            WVJBResponseCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                // A JSON null responseData reaches the callback as Java null.
                callback.callback(message.isNull("responseData") ? null : message.opt("responseData"));
            }
            return;
        }
        WVJBResponseCallback responseCallback = null;
        final String callbackId = message.optString("callbackId", null);
        if (callbackId != null) {
            // The reply goes back as {responseId: callbackId, responseData} through queueMessage,
            // which lets the page call and then delete its own callback.
            responseCallback = new WVJBResponseCallback() {
                @Override
                public void callback(Object data) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        if (data != null) {
                            response.put("responseData", data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    queueMessage(response);
                }
            };
        }
        WVJBHandler handler;
        String handlerName = message.optString("handlerName", null);
        // Named messages use registered handlers. Unnamed ones, from the page's send, use the
        // constructor's handler, which may be null.
        if (handlerName != null) {
            handler = messageHandlers.get(handlerName);
        } else {
            handler = messageHandler;
        }
        // No reply is sent here, so a page callback waiting on this message stays pending.
        if (handler == null) {
            Log.w(TAG, "no handler for message " + message);
            return;
        }
        Object data = message.isNull("data") ? null : message.opt("data");
        try {
            handler.request(data, responseCallback);
        } catch (Exception e) {
            Log.e(TAG, "handler " + handlerName + " threw", e);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view != null) {
            // The script is injected on every page finish, since each new page starts without it.
            view.loadUrl("javascript:" + BRIDGE_JS);
        }
        ArrayList<JSONObject> queued;
        // The queue is taken once, under the lock, and dispatched after the injection so the
        // bridge exists when the messages run.
        synchronized (this) {
            queued = startupMessageQueue;
            startupMessageQueue = null;
        }
        if (queued != null) {
            for (JSONObject message : queued) {
                dispatchMessage(message);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every wvjbscheme URL is consumed, so the web view never navigates to it; only URLs
        // carrying the queue marker are read.
        if (url != null && url.toLowerCase().startsWith(kCustomProtocolScheme + "://")) {
            if (url.toLowerCase().contains(kQueueHasMessage.toLowerCase())) {
                flushMessageQueue(url);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    private void log(String action, String message) {
        if (logging) {
            // Messages over 500 characters are cut to their first 500 plus " [...]".
            Log.d(TAG, action + ": " + (message.length() > 500 ? message.substring(0, 500) + " [...]" : message));
        }
    }
}
