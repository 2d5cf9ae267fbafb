/*
 * Sends a CtripAppHttpRequest through Sender as a short-connection, non-protocol-buffer business
 * request and reports the outcome through a single callback. A success delivers the response
 * entity with error code 0, and a failure delivers the entity with its own error code. The
 * returned SenderResultModel identifies the send.
 */
package ctrip.sender.commonality.httpsender.system;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.other.CtripAppHttpRequest;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * Singleton holder; sendAppHttpRequest itself is static and needs no instance.
 */
public class CtripAppHttpSotpManager {
	public final static int APP_UNKNOW_EXCEPTION = 0x01;
	public final static int GATEWAY_PARSE_EXCEPTION = 0x259;// Sender 内部解析数据错误
	public final static int GATEWAY_REQUEST_EXCEPTION = 0x25a;
	public final static int APP_PARSE_RESPONSE_EXCEPTION = 0x25b;// App 解析数据错误
	public final static int APP_PARSE_REQUEST_EXCEPTION = 0x25c;// App 构造 请求数据错误
	private static CtripAppHttpSotpManager instance;

	public static CtripAppHttpSotpManager getInstance() {
		if (instance == null) {
			synchronized (CtripAppHttpSotpManager.class) {
				if (instance == null) {
					instance = new CtripAppHttpSotpManager();
				}
			}
		}

		return instance;
	}

	public interface CallBack {
		void onAppHttpRequestResult(BusinessResponseEntity resEntity, int errorCode);
	}

	public static SenderResultModel sendAppHttpRequest(CtripAppHttpRequest request,final CallBack callback){
		// The result model is tagged "CtripAppHttpRequest" and marked sendable before the send
		// starts.
		SenderResultModel resultModel = Sender.createSenderResult("CtripAppHttpRequest", 1);
		resultModel.setCanSender(true);
		SenderCallBack callBack = new SenderCallBack() {
			@Override
			public boolean senderSuccess(SenderTask task, int index) {
				// The response entity is picked from the task's array by the index Sender passes
				// in.
				BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
				if(callback!=null){
					callback.onAppHttpRequestResult(responseEntity, 0);
				}
				return true;
			}
			@Override
			public boolean senderFail(SenderTask task, int index) {
				BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
				if(callback!=null){
					callback.onAppHttpRequestResult(responseEntity, responseEntity.getErrorCode());
				}
				return false;
			}
		};
		// The request bean is wrapped in the entity that Sender.senderService consumes together
		// with the callback.
		BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
		requestEntity.setRequestBean(request);
		requestEntity.setShortConn(true);
		requestEntity.setProtocolBuffer(false);
		Sender.senderService(resultModel, callBack, requestEntity);
		return resultModel;
	}
}
