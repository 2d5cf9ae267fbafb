package ctrip.android.view.interfaces;

import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * 〈服务请求的公共类〉
 * BaseServerInterface的空实现
 */
public class CtripServerInterfaceNormal implements BaseServerInterface{

    //开始请求数据
    @Override
    public void bussinessStar(SenderResultModel businessModel) {

    }

    //请求成功时调用
    @Override
    public void bussinessSuccess(String token, ResponseModel params, boolean isGoBack) {

    }

    //请求失败时调用
    @Override
    public void bussinessFail(String token, ResponseModel params, boolean isGoBack) {

    }

    //取消请求数据
    @Override
    public void bussinessCancel(String token, ResponseModel params) {

    }
}
