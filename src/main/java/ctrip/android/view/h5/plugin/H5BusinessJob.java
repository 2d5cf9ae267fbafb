/*
 * Declares the contract between the business plug-in and business-line code. A job receives the
 * code, the hosting fragment, the arguments and a listener, and reports one of three outcomes
 * through that listener.
 */
package ctrip.android.view.h5.plugin;

import ctrip.android.view.h5.view.H5Fragment;

import org.json.JSONObject;

/**
 * A business action a hybrid page asks for by business code (see H5BusinessPlugin). Each
 * business line answers its own codes.
 */
public abstract class H5BusinessJob {

    /**
     * Success, failure or cancel; H5BusinessPlugin treats every value except success as an error.
     */
    public enum eBusinessResultCode {
        BusinessResultCode_Sucess,
        BusinessResultCode_Failed,
        BusinessResultCode_Cancel
    }

    public interface BusinessResultListener {
        /** errorInfo is null on success. */
        void businessResult(eBusinessResultCode code, JSONObject result, String errorInfo);
    }

    public abstract void doBusinessJob(String businessCode, H5Fragment h5Container, JSONObject inJsonObj, BusinessResultListener listener);
}
