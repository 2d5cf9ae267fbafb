/*
 * Receives the end of a request from CtripLoadingLayout after the layout has updated its own
 * views: success or failure, both with the goBack flag it was given, or cancel.
 */
package ctrip.base.logical.component.widget.loadinglayout;

import ctrip.business.viewmodel.ResponseModel;

/**
 * Told by a CtripLoadingLayout how the request it waits for ended.
 */
public interface CtripLoadingCallBackListener {
    void businessSuccess(String token, ResponseModel responseModel, boolean goBack);

    void businessFail(String token, ResponseModel responseModel, boolean goBack);

    void businessCancel(String token, ResponseModel responseModel);
}
