/*
 * Callbacks for one request's life: bussinessStar when it begins, then success or failure with the
 * token, response model and go-back flag, or cancel with the token and response.
 */
package ctrip.android.view.interfaces;

import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * 请求网络需要处理的接口，在此接口中完成请求结果的ui事务处理操作
 */
public interface BaseServerInterface {
	public void bussinessStar(SenderResultModel businessModel);
	public void bussinessSuccess(String token, ResponseModel params, boolean isGoBack);
	public void bussinessFail(String token, ResponseModel params, boolean isGoBack);
	public void bussinessCancel(String token, ResponseModel params);
}
