/*
 * Routes a business request from a page. getTargetNow reads the model's SenderResultModel and does
 * one of three things: it jumps straight to the next page, tells listeners of an immediate
 * success, or shows an optional progress dialog, tells listeners the request started and hands the
 * token and listener list to ThreadPool through a CtripViewDataHandler. goNext builds the target
 * fragment from a jump code and adds it to the activity. The listener list inside the exchange
 * model is changed by getTargetNow, which puts the progress dialog first.
 */
package ctrip.android.view.manager;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import ctrip.android.view.CtripBaseActivity;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.view.fragment.dialog.CtripProcessDialogFragmentV2;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.view.fragment.helper.CtripViewDataHandler;
import ctrip.android.view.fragment.helper.FragmentInfoConfig;
import ctrip.android.view.interfaces.BaseServerInterface;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.base.logical.model.exchangeModel.CtripPageExchangeModel;
import ctrip.android.view.model.FragmentInfoModel;
import ctrip.business.cache.CacheBean;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;
import ctrip.business.base.logical.ThreadPool;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 〈服务管理中心〉
 * 主要有三个功能<br>
 * 1、启动请求前统一界面处理，如progress、jump到第二个界面<br>
 * 2、请求页面的中转处理<br>
 * 3、跳转页面的中转处理
 */
public class CtripServerManager {

    /**
     * 启动请求前统一界面处理<br>
     * 执行此方法时一定要确保设置好List<BaseServerInterface> serverInterfaceList<br>
     * 根据参数判断1：可否继续执行，2：支持progress的展示，3：支持推送下一个页面<br>
     * @param bussinessSendModel 请求和返回过程的交互模型
     * @param fragment 此处为调用此方法的Fragment
     * @param baseActivityV2 此处为调用此方法的Activity
     */
    public static void getTargetNow(CtripBussinessExchangeModel bussinessSendModel,Fragment fragment,CtripBaseActivity baseActivityV2){
        // Everything below depends on this model; when it is null only an error is logged, and no
        // dialog, request or listener call happens.
        SenderResultModel resultModel = bussinessSendModel.getResultModel();
        CtripProcessDialogFragmentV2 ctripProcessDialogFragmentV2 = null;
        if(resultModel != null){

            // A false isCanSender skips both the jump and the request and ends in the error dialog
            // of the else branch.
            if(resultModel.isCanSender()){
                // Jump-first sends no request here; goNext bundles the builder of the copy, not of
                // this model.
                if(bussinessSendModel.isJumpFirst()){
                    CtripBussinessExchangeModel copyModel = bussinessSendModel.copy();
                    goNext(bussinessSendModel.getJumpCode(),bussinessSendModel.getViewData(),copyModel,fragment,baseActivityV2);
                }
                else {

                    //需要发起请求
                    if(resultModel.isUnSync()){
                        // Only bShowCover requests get a progress dialog; it is tagged with the
                        // request token and built with backable and spaceable off.
                        if(bussinessSendModel.isbShowCover()){
                            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                                    CtripDialogType.PROGRESS,
                                    resultModel.getToken()
                            );
                            builder.setBackable(false).setSpaceable(false).setDialogContext(bussinessSendModel.getProcessText());
                            // The two branches differ only in setBussinessCancleable(false), which
                            // the non-cancelable case adds before creating the dialog.
                            if(bussinessSendModel.isbIsCancleable()){
                                //弹出可以取消业务的进度条对话框
                                ctripProcessDialogFragmentV2 = (CtripProcessDialogFragmentV2)CtripDialogManager.showDialogFragment(baseActivityV2.getSupportFragmentManager(),builder.creat(),fragment,baseActivityV2);
                            }else {
                                //弹出不能取消业务的对话框
                                ctripProcessDialogFragmentV2 = (CtripProcessDialogFragmentV2)CtripDialogManager.showDialogFragment(baseActivityV2.getSupportFragmentManager(),builder.setBussinessCancleable(false).creat(),fragment,baseActivityV2);
                            }
                        }
                        // Listeners are notified from a snapshot, so a callback that changes the
                        // model's list cannot break this loop with
                        // ConcurrentModificationException; null entries are skipped.
                        List<BaseServerInterface> tempSerServerInterface = new ArrayList<>();
                        tempSerServerInterface.addAll(bussinessSendModel.getServerInterface());
                        for(BaseServerInterface baseServerInterface : tempSerServerInterface){
                            if(baseServerInterface != null){
                                baseServerInterface.bussinessStar(resultModel);
                            }
                        }

                        //需要网络请求则添加进度对话框至serverInterface顶端
                        if(ctripProcessDialogFragmentV2 != null){
                            // The dialog is inserted only after the start loop, so it gets no
                            // bussinessStar call but sits first in the list the handler receives.
                            bussinessSendModel.getServerInterface().add(0,ctripProcessDialogFragmentV2);
                        }

                        //处理业务
                        CtripViewDataHandler ctripViewDataHandler = new CtripViewDataHandler(resultModel.getToken());
                        // The handler gets the model's own list, including the dialog added above,
                        // not the snapshot.
                        ctripViewDataHandler.setServerInterfaceList(bussinessSendModel.getServerInterface());
                        ctripViewDataHandler.setmIsGoback(bussinessSendModel.isbGoBack());
                        // The token identifies the request to ThreadPool, and the handler and a
                        // fresh Message are passed with it.
                        ThreadPool.getInstance().getResponseModel(resultModel.getToken(),ctripViewDataHandler,Message.obtain());
                        // The token is recorded on the fragment only when it is a
                        // CtripServiceFragment, and on the activity when one is given.
                        if(fragment != null && fragment instanceof CtripServiceFragment){
                            ((CtripServiceFragment)fragment).tokenList.add(resultModel.getToken());
                        }
                        if(baseActivityV2 != null){
                            baseActivityV2.tokenList.add(resultModel.getToken());
                        }
                    }else {

                        //无需请求，直接推送成功结果至请求页面
                        List<BaseServerInterface> tempSerServerInterface = new ArrayList<>();
                        // No request is needed: each non-null listener in a snapshot of the list
                        // gets bussinessSuccess at once, with an empty ResponseModel and the
                        // model's go-back flag, and no progress dialog is shown.
                        tempSerServerInterface.addAll(bussinessSendModel.getServerInterface());
                       
                        for(BaseServerInterface baseServerInterface : tempSerServerInterface){
                            if(baseServerInterface != null){
                                baseServerInterface.bussinessSuccess(resultModel.getToken(),new ResponseModel(),bussinessSendModel.isbGoBack());
                            }
                        }
                    }
                }
            }else {
                // A model that cannot send shows a SINGLE dialog tagged "SENDER_ERROR" with the
                // result's error info; baseActivityV2 must be non-null here because its fragment
                // manager is read.
                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                        CtripDialogType.SINGLE,
                        "SENDER_ERROR"
                );
                CtripDialogExchangeModel ctripDialogExchangeModel = builder.setBackable(false).setSpaceable(true).setDialogContext(resultModel.getErrorInfo()).creat();
                CtripDialogManager.showDialogFragment(baseActivityV2.getSupportFragmentManager(),ctripDialogExchangeModel,fragment,baseActivityV2);
            }
        }else {
            LogUtil.e("***senderResultModel can't be NULL***");
        }
    }

    /**
     * 页面中转，跳转到jumpCode对应的Fragment
     * @param targetViewData 目标页面需要使用的视图数据，可以为空
     * @param jumpCode 目标页面的通信code
     * @param exchangeModel 进行页面间的交换数据，可以为空
     * @param currentFragment 此处为调用此方法的Fragment
     * @param baseActivityV2 此处为调用此方法的Activity
     */
    public static void goNext(String jumpCode,CacheBean targetViewData,CtripBussinessExchangeModel exchangeModel,Fragment currentFragment,CtripBaseActivity baseActivityV2){
        // The bundle may stay empty: view data goes in only when given, wrapped in a
        // CtripPageExchangeModel under "CtripBaseExchangeModel", and the exchange model's builder
        // goes under "CtripBussinessExchangeModel".
        Bundle bundle = new Bundle();
        if(targetViewData != null) {
            CtripPageExchangeModel baseExchangeModel = new CtripPageExchangeModel();
            baseExchangeModel.setViewData(targetViewData);
            bundle.putParcelable("CtripBaseExchangeModel", baseExchangeModel);
        }
        if(exchangeModel != null){
            bundle.putParcelable("CtripBussinessExchangeModel",exchangeModel.builder);
        }
        // jumpCode must be non-null, and only codes starting with "F" open a page; "X100" returns
        // without doing anything, as does an "F" code that has no configured class name.
        if(jumpCode.startsWith("F")){
            FragmentInfoModel fragmentInfoModel = FragmentInfoConfig.getInstance().getFragmentInfoModel(jumpCode);
            if(fragmentInfoModel != null && !StringUtil.emptyOrNull(fragmentInfoModel.className)){
                try {
                    CtripBaseFragmentV2 baseFragmentV2;
                    // The configured class is created with the application context and must be a
                    // CtripBaseFragmentV2; an IllegalArgumentException from this block is printed
                    // below and nothing is added.
                    baseFragmentV2 = (CtripBaseFragmentV2) Fragment.instantiate(FoundationContextHolder.context,fragmentInfoModel.className);
                    baseFragmentV2.setArguments(bundle);
                    if(currentFragment != null){
                        // The caller becomes the target fragment with request code -1.
                        baseFragmentV2.setTargetFragment(currentFragment, -1);
                    }
                    String tag = baseFragmentV2.getTagName();
                    // A fragment with an empty tag is logged and never added.
                    if(StringUtil.emptyOrNull(tag)){
                        LogUtil.e("***Fragment tag Error***");
                    }
                    else {
                        // A fragment id other than -1 places the page in that container; otherwise
                        // the addFragment overload without an id is used.
                        if(exchangeModel != null && exchangeModel.getFragmentId() != -1){
                            CtripFragmentExchangeController.addFragment(baseActivityV2.getSupportFragmentManager(),baseFragmentV2,exchangeModel.getFragmentId(),tag);
                        }
                        else {
                            CtripFragmentExchangeController.addFragment(baseActivityV2.getSupportFragmentManager(),baseFragmentV2,tag);
                        }
                    }

                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        }
    }

}
