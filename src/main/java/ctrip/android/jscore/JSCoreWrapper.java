/*
 * Loads the native script-engine libraries once per class load and exposes native calls to create
 * a context, evaluate a script in it and release it, all keyed by a long handle. isJsSoLoaded
 * records whether every load succeeded, and JSCExcuteManager checks it before evaluating.
 * fireContextSend hands two strings to the callback stored in JSCExcuteManager and logs them.
 */
package ctrip.android.jscore;

import android.util.Log;

import ctrip.foundation.util.LogUtil;

public class JSCoreWrapper {
    private static boolean isHold = false;
    public  static boolean isJsSoLoaded = false;

    static {
        // Libraries load in this order, and isJsSoLoaded becomes true only after the last one
        // loads without throwing.
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("icu_common");
            System.loadLibrary("jsc");
            System.loadLibrary("ctripjsc");
            isJsSoLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e("JSCoreWrapper", e.getMessage());
        } catch (Exception e1) {
            if (isHold) {
                fireContextSend("", "");
            }
            Log.e("JSCoreWrapper", e1.getMessage());
        }
    }

    public native long createTrainJSC();

    /**
     * Creates a context and evaluates a script that calls __ContextSend with two strings and
     * returns a string. It then logs the result and releases the context. A zero handle skips all
     * of this.
     */
    public void testJSC() {
        long JSCContextRef = createTrainJSC();
        if (JSCContextRef != 0) {
            String function =
                    "function factorial() { __ContextSend(\"arg1\",\"arg2\");\n return \"Train Test\"; }\n" +
                            "factorial();";
            String r = evalScript(JSCContextRef, function);
            Log.e("ReactNative", "" + r);
            releaseJSC(JSCContextRef);
        }
    }

    public native String evalScript(long contextRef, String script);

    public native void releaseJSC(long contextRef);

    private static void fireContextSend(String arg1, String arg2) {
        // The callback is the one stored by the most recent excuteScriptForTrain; when none is
        // stored, the values are only logged.
        InjectFunctionCallBack<String> functionCallBack = JSCExcuteManager.getInstance().getInjectFunctionCallBack();
        if (functionCallBack != null) {
            functionCallBack.callBack(arg1, arg2);
        }
        LogUtil.e("JSCoreWrapper", "arg1:" + arg1 + ";arg2:" + arg2);
    }

}
