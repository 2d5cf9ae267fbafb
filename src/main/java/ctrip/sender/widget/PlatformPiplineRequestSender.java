/*
 * Sends one pipeline request built from a service code, a head and a body, and writes the reply
 * into the caller's H5PipeCachebean. The inputs are checked first through the inherited
 * checkValueAndGetSenderResul. A request is built and passed to senderService only when the
 * returned model allows sending. The caller gets that model back and reads the reply fields from
 * the cache bean once the success callback has run.
 */
package ctrip.sender.widget;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.other.PlatformPiplineRequest;
import ctrip.business.other.PlatformPiplineResponse;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;
import ctrip.viewcache.widget.H5PipeCachebean;

public class PlatformPiplineRequestSender extends Sender {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static PlatformPiplineRequestSender instance;

    private PlatformPiplineRequestSender() {
    }

    public static PlatformPiplineRequestSender getInstance() {
        if (instance == null) {
            instance = new PlatformPiplineRequestSender();
        }
        return instance;
    }


    public SenderResultModel sendGetPlatformPiplineResponse(final H5PipeCachebean cacheBean,
                                                            final String serviceCode, final String requestHead, final String requestBody) {
        SenderResultModel resultModel = this.checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String str, StringBuilder errorInfo) {
                if (cacheBean == null) {
                    errorInfo.append("payCacheBean can't be Null");
                    return false;
                }

                if (StringUtil.emptyOrNull(serviceCode)) {
                    errorInfo.append("serviceCode can't be emptyOrNull");
                    return false;
                }

                if (StringUtil.emptyOrNull(requestHead)) {
                    errorInfo.append("requestHead can't be emptyOrNull");
                    return false;
                }

                if (StringUtil.emptyOrNull(requestBody)) {
                    errorInfo.append("requestBody can't be emptyOrNull");
                    return false;
                }

                return true;
            }
        }, "sendGetPlatformPiplineResponse");

        // Nothing is built or sent when a check fails.
        if (resultModel.isCanSender()) {
            SenderCallBack callBack = new SenderCallBack() {
                @Override
                public boolean senderSuccess(SenderTask task, int index) {
                    // index picks this request's entry in the task's response array. The bean is
                    // cast to PlatformPiplineResponse, so any other response type throws
                    // ClassCastException.
                    BusinessResponseEntity resp = task.getResponseEntityArr()[index];
                    PlatformPiplineResponse piplineResp = (PlatformPiplineResponse) resp.getResponseBean();
                    cacheBean.result = piplineResp.result;
                    cacheBean.resultMessage = piplineResp.resultMessage;
                    cacheBean.resultHead = piplineResp.resultHead;
                    cacheBean.resultBody = piplineResp.resultBody;
                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {
                    // On failure the cache bean is left untouched and keeps whatever result fields
                    // it held before.
                    return false;
                }
            };
            BusinessRequestEntity entity = BusinessRequestEntity.getInstance();
            PlatformPiplineRequest businessRequest = new PlatformPiplineRequest();
            entity.setRequestBean(businessRequest);
            businessRequest.serviceCode = serviceCode;
            businessRequest.head = requestHead;
            businessRequest.body = requestBody;
            senderService(resultModel, callBack, entity);
        }
        return resultModel;
    }
}
