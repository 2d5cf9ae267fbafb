/*
 * Routes a page's business request to a job and relays the job's answer back to the page. The JS
 * call arrives on a binder thread, so the arguments are parsed there while the lookup, the job
 * call and the answer run on the main thread through mHandler. Jobs may answer from any thread,
 * and the listener posts again so the page callback is always made on the main thread.
 */
package ctrip.android.view.h5.plugin;

import android.webkit.JavascriptInterface;

import ctrip.business.bus.Bus;

import org.json.JSONObject;

/**
 * The "Business_a" plug-in: JS Business_a.do_business_job({business_code, param,
 * callback_tagname}) runs the business job that answers the code and calls the page back with
 * its result. Chat codes (800xx, 90001) go to the chat job of the "tour" bus (tour/hybridBusinessJob).
 */
public class H5BusinessPlugin extends H5Plugin {
    public static final String TAG = "Business_a";

    public H5BusinessPlugin() {
        super();
    }

    /**
     * Example: codes 80012 and 90001 go to the chat job, while 70001 and null get null. The caller
     * reports any null job to the page as unsupported.
     */
    static H5BusinessJob getBusinessJob(String businessCode) {
        if (businessCode != null && (businessCode.startsWith("800") || "90001".equals(businessCode))) {
            return (H5BusinessJob) Bus.callData(null, "tour/hybridBusinessJob");
        }
        return null;
    }

    @JavascriptInterface
    public void do_business_job(String paramString) {
        writeLog(paramString);
        final H5URLCommand cmd = new H5URLCommand(paramString);
        final JSONObject args = cmd.getArgumentsDict() == null ? new JSONObject() : cmd.getArgumentsDict();
        // Accepts either business_code or businessCode. With neither present the code is empty,
        // and the page gets the unsupported error.
        final String businessCode = args.optString("business_code", args.optString("businessCode", ""));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5BusinessJob job = getBusinessJob(businessCode);
                if (job == null) {
                    callBackToH5(cmd.getCallbackTagName(), "(-1)不支持的业务:" + businessCode, null);
                    return;
                }
                // The job gets the nested param object when there is one, and otherwise the whole
                // argument object.
                JSONObject param = args.optJSONObject("param");
                job.doBusinessJob(businessCode, h5Fragment, param != null ? param : args, new H5BusinessJob.BusinessResultListener() {
                    @Override
                    public void businessResult(final H5BusinessJob.eBusinessResultCode code, final JSONObject result, final String errorInfo) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (code == H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess) {
                                    callBackToH5(cmd.getCallbackTagName(), result);
                                } else {
                                    // Failure and cancel both send a (-1) error text. It holds the
                                    // job's errorInfo, or the enum name such as
                                    // BusinessResultCode_Cancel when errorInfo is null, and the
                                    // result object is still passed along.
                                    callBackToH5(cmd.getCallbackTagName(), "(-1)" + (errorInfo == null ? code.name() : errorInfo), result);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
