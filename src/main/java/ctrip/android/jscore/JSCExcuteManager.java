/*
 * Process-wide singleton around one JSCoreWrapper that creates, evaluates and releases script
 * contexts by their native long handle. excuteScriptForTrain stores the caller's callback before
 * evaluating, so JSCoreWrapper.fireContextSend can fetch it through getInjectFunctionCallBack.
 */
package ctrip.android.jscore;

import android.util.Log;

public class JSCExcuteManager {
    private  static  JSCExcuteManager instance;
    private JSCoreWrapper jsCoreWrapper;
    private InjectFunctionCallBack<String> m_injectFunctionCallBack;

    /**
     * Synchronized lazy creation keeps concurrent first calls from building two wrappers.
     */
    synchronized public static JSCExcuteManager getInstance(){
        if(instance == null){
            instance = new JSCExcuteManager();
        }
        return  instance;
    }

    private JSCExcuteManager(){
        jsCoreWrapper = new JSCoreWrapper();
    }

    public long createTrainJSC(){
        return jsCoreWrapper.createTrainJSC();
    }

    public void releaseTrainJSC(long contextRef){
        jsCoreWrapper.releaseJSC(contextRef);
    }

    /**
     * Synchronized, so one evaluation and its callback assignment run at a time, and each call
     * replaces the stored callback. When the native libraries failed to load, it only logs and
     * returns without touching the callback.
     */
    synchronized public void excuteScriptForTrain(long JSCContexRef ,  String evalScriptSoure , InjectFunctionCallBack<String> injectFunctionCallBack){
        if (!JSCoreWrapper.isJsSoLoaded) {
            Log.e("JSCExcuteManager", "JSC SO Lib not loaded");
            return;
        }
        m_injectFunctionCallBack = injectFunctionCallBack;
        jsCoreWrapper.evalScript(JSCContexRef,evalScriptSoure);
    }

    public InjectFunctionCallBack getInjectFunctionCallBack() {
        return  m_injectFunctionCallBack;
    }
}
