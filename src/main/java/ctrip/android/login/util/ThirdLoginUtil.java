/*
 * A single instance serves every provider: the start methods check that the provider's app is
 * installed and launch its sign-in. onCode chains two server calls through whenDone, which waits
 * for each result by its ThreadPool token and resumes on the main thread. Each step clears the
 * cache bean the next request fills and takes its failure message from that bean, and onEvent
 * completes the login when the member-task answer arrives.
 */
package ctrip.android.login.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ctrip.advisor.link.wxapi.WXEntryActivity;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.businessBean.cachebean.OtherThirdAccountCacheBean;
import ctrip.android.login.manager.LoginSender;
import ctrip.android.login.manager.SceneType;
import ctrip.android.login.manager.event.LoginEvents;
import ctrip.android.view.util.CommonUtil;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.base.enumclass.LoginEntranceEnum;
import ctrip.business.base.enumclass.LoginWayEnum;
import ctrip.business.base.logical.ThreadPool;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.business.viewmodel.ThirdPary_SourceType;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;
import thirdparty.signin.ProviderSignIn;

/**
 * Third-party account login (QQ, Baidu, Unicom WO+, WeChat, Weibo, Meizu). When the provider's app
 * is on the device, its sign-in hands back an authorization code (WeChat's through
 * WXEntryActivity); LoginSender.sendCheckThirdAccountStatusV2 redeems it for the account's access
 * token, then sendAutoBindThirdPartyLogin logs in the member the account is bound to, or registers
 * one bound to it (autoRegister). Its member task ends the login as the login bus's
 * forceloginSuccess does: the login page goes on to the home page. A cancelled sign-in does
 * nothing; a refusal shows the server's message.
 * loginEntranceEnum is the login page the third-party login was started from.
 */
public class ThirdLoginUtil implements ProviderSignIn.Listener {

    /**
     * Static and read when the code comes back, not when sign-in starts, so it must name the right
     * page by then.
     */
    public static LoginEntranceEnum loginEntranceEnum = LoginEntranceEnum.Login;

    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String PACKAGE_WEIBO = "com.sina.weibo";
    private static final String PACKAGE_BAIDU = "com.baidu.searchbox";
    private static final String PACKAGE_WOPLUS = "com.sinovatech.unicom.ui";
    private static final String PACKAGE_MEIZU = "com.meizu.account";

    private static ThirdLoginUtil instance;

    private ThirdLoginUtil() {
        // Subscribed for as long as the instance lives, so it also receives GetMemberTaskEvent
        // from logins not started here; onEvent filters by scene.
        CtripEventBus.register(this);
    }

    public static synchronized ThirdLoginUtil getInstance() {
        if (instance == null) {
            instance = new ThirdLoginUtil();
        }
        return instance;
    }

    public void startQQ() {
        start(ThirdPary_SourceType.QQ, PACKAGE_QQ, "QQ");
    }

    public void startBaidu() {
        start(ThirdPary_SourceType.BAIDU, PACKAGE_BAIDU, "百度");
    }

    public void startWOplus() {
        start(ThirdPary_SourceType.WOPLUS, PACKAGE_WOPLUS, "联通沃+");
    }

    public void startWeiXin() {
        start(ThirdPary_SourceType.WECHAT, PACKAGE_WECHAT, "微信");
    }

    public void startWeibo() {
        start(ThirdPary_SourceType.WEIBO, PACKAGE_WEIBO, "微博");
    }

    public void startMeizuAuth() {
        start(ThirdPary_SourceType.MEIZU, PACKAGE_MEIZU, "魅族");
    }

    /** Whether WeChat is installed on the device. */
    public boolean isWXAppInstalled() {
        return isInstalled(PACKAGE_WECHAT);
    }

    private void start(ThirdPary_SourceType type, String packageName, String name) {
        // With no app installed there is only a toast such as "未安装QQ客户端" and no sign-in.
        if (!isInstalled(packageName)) {
            CommonUtil.showToast("未安装" + name + "客户端");
        } else if (type == ThirdPary_SourceType.WECHAT) {
            // WeChat gets the application context and its entry activity instead of a listener, so
            // its code does not arrive in onCode here.
            ProviderSignIn.signIn(CtripBaseApplication.getInstance(), type.toString(), WXEntryActivity.class);
        } else {
            // Other providers report back to this object through onCode or onCancel.
            ProviderSignIn.signIn(type.toString(), this);
        }
    }

    @Override
    public void onCode(String provider, final String code) {
        // A provider name that matches no type maps to NULL, and that is still sent.
        final ThirdPary_SourceType type = sourceType(provider);
        // Cleared first, so a failure message comes from this request and not from an earlier one.
        OtherThirdAccountCacheBean.getInstance().clean();
        whenDone(LoginSender.getInstance().sendCheckThirdAccountStatusV2(type, code), new Done() {
            @Override
            void done(boolean success, ResponseModel response) {
                if (!success) {
                    showError(OtherThirdAccountCacheBean.getInstance().resultMessage, response);
                    return;
                }
                // Runs only after the status check succeeds; the same code and type are sent
                // again, with the entrance page and App as the login way, and the result fills
                // LoginCacheBean.
                LoginCacheBean.getInstance().clean();
                whenDone(LoginSender.getInstance().sendAutoBindThirdPartyLogin(code, type, loginEntranceEnum,
                        LoginWayEnum.App), new Done() {
                    @Override
                    void done(boolean success, ResponseModel response) {
                        if (!success) {
                            showError(LoginCacheBean.getInstance().regMsgString, response);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCancel(String provider) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvents.GetMemberTaskEvent event) {
        // Acts only on third-party scene events that carry user info, leaving other logins' events
        // to their own subscribers; runs on the main thread.
        if (SceneType.THIRD_PART == event.getSceneType() && event.getUserInfoViewModel() != null) {
            LoginSender.getInstance().handleLoginSuccessResponse(event.getUserInfoViewModel(), true,
                    event.getLogWidgetType(), true);
            Bus.callData(CtripBaseApplication.getInstance(), "login/forceloginSuccess");
        }
    }

    private static ThirdPary_SourceType sourceType(String provider) {
        // A provider string equal to QQ.toString() maps to QQ, the same name start hands to
        // ProviderSignIn.signIn; a string matching no constant maps to NULL.
        for (ThirdPary_SourceType type : ThirdPary_SourceType.values()) {
            if (type.toString().equals(provider)) {
                return type;
            }
        }
        return ThirdPary_SourceType.NULL;
    }

    /**
     * Lets onCode nest its second request inside the first one's result.
     */
    private abstract static class Done {
        abstract void done(boolean success, ResponseModel response);
    }

    private static void whenDone(SenderResultModel resultModel, final Done done) {
        // The request is already running; this asks ThreadPool for its result by token, through a
        // Handler on the main looper, so done runs on the UI thread and can show toasts.
        ThreadPool.getInstance().getResponseModel(resultModel.getToken(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Success means only msg.what equal to RESULT_SUCCESS; msg.obj is cast to
                // ResponseModel, and showError copes with null.
                done.done(msg.what == ThreadPool.RESULT_SUCCESS, (ResponseModel) msg.obj);
            }
        }, Message.obtain());
    }

    private static void showError(String message, ResponseModel response) {
        // Order: the bean's message, then the response's error info, then a default; for example,
        // an empty message and no response show "登录失败，请稍后再试".
        if (StringUtil.emptyOrNull(message) && response != null) {
            message = response.getErrorInfo();
        }
        CommonUtil.showToast(StringUtil.emptyOrNull(message) ? "登录失败，请稍后再试" : message);
    }

    private boolean isInstalled(String packageName) {
        Context context = CtripBaseApplication.getInstance();
        // Without an application context every provider counts as not installed.
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not on the device.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
