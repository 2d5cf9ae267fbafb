/*
 * Runs a script in a web view and delivers its value to a Java listener on the main thread,
 * choosing the mechanism by API level. On API 19 and later, evaluateJavascript returns a
 * JSON-encoded value that unquote turns into plain text. Earlier, the script is wrapped so the
 * page calls onAsyncExcuteJSResult with an id. pendingResults maps each id to its listener until
 * that call arrives, and sequence keeps ids unique per plug-in.
 */
package ctrip.android.view.h5.plugin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "Util_a" plug-in: runs page scripts and hands their result to Java. From API 19 this is
 * evaluateJavascript; before it, the script's value comes back through this interface's
 * onAsyncExcuteJSResult. Results are plain strings (a JS string arrives without quotes), null for
 * null or undefined.
 */
public class H5UtilPlugin extends H5Plugin {
    public static final String TAG = "Util_a";

    public interface JavaScriptExecuteResultListener {
        void onResult(String result);
    }

    /**
     * Written on the main thread when a script is registered and read on the JS binder thread when
     * the answer comes, hence the synchronized blocks.
     */
    private final HashMap<String, JavaScriptExecuteResultListener> pendingResults = new HashMap<String, JavaScriptExecuteResultListener>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public H5UtilPlugin() {
        super();
    }

    /** versionName of the app, "" when unknown. */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** Runs the script in the web view this plug-in is attached to. */
    public void asyncExcuteJS(String expression, JavaScriptExecuteResultListener listener) {
        asyncExcuteJS2(mWebView, expression, listener);
    }

    /**
     * Runs the script in webView on the UI thread; listener (may be null) gets its value. The
     * pre-19 path needs this plug-in added to webView under TAG.
     */
    public void asyncExcuteJS2(final WebView webView, final String expression, final JavaScriptExecuteResultListener listener) {
        // For a null web view or an empty script nothing runs, and the listener is never called.
        if (webView == null || expression == null || expression.length() == 0) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(expression, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (listener != null) {
                                listener.onResult(unquote(value));
                            }
                        }
                    });
                } else {
                    String id = null;
                    if (listener != null) {
                        // An id is registered only when someone listens; without a listener the
                        // script runs with no call back.
                        id = "js_" + sequence.incrementAndGet();
                        synchronized (pendingResults) {
                            pendingResults.put(id, listener);
                        }
                    }
                    // Example: expression 1+1 with id js_3 makes the page evaluate eval("1+1"),
                    // get 2, and call Util_a.onAsyncExcuteJSResult("js_3","2"). JSONObject.quote
                    // escapes the script so quotes inside it cannot break the wrapper, and a
                    // thrown error gives null.
                    String js = "javascript:(function(){var r=null;try{r=eval(" + JSONObject.quote(expression) + ");}catch(e){r=null;}"
                            + (id == null ? "" : "window." + TAG + ".onAsyncExcuteJSResult(" + JSONObject.quote(id)
                            + ",(r===null||r===undefined)?null:String(r));")
                            + "})()";
                    webView.loadUrl(js);
                }
            }
        };
        // On the main thread the script runs at once; otherwise it is posted there, since web view
        // calls must come from the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            uiHandler.post(run);
        }
    }

    /** Called by the script that asyncExcuteJS2 runs before API 19. */
    @JavascriptInterface
    public void onAsyncExcuteJSResult(String id, final String result) {
        final JavaScriptExecuteResultListener listener;
        synchronized (pendingResults) {
            // Removing the entry means each id is answered at most once; an unknown or already
            // cleared id is ignored.
            listener = pendingResults.remove(id);
        }
        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result);
                }
            });
        }
    }

    /** evaluateJavascript returns JSON: strings are quoted, null/undefined read "null". */
    static String unquote(String value) {
        if (value == null || "null".equals(value) || "undefined".equals(value)) {
            return null;
        }
        // The quoted text is wrapped in brackets so the JSON parser unescapes it. For example
        // "a\nb" in quotes becomes a, newline, b, while 42 and true come back unchanged.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            try {
                return new JSONArray("[" + value + "]").getString(0);
            } catch (Exception e) {
                // If the text is not valid JSON, only the outer quotes are stripped.
                return value.substring(1, value.length() - 1);
            }
        }
        return value;
    }

    @Override
    public void clear() {
        super.clear();
        // Listeners still waiting on a script are dropped, so a late answer from the page finds no
        // id and does nothing.
        synchronized (pendingResults) {
            pendingResults.clear();
        }
    }
}
