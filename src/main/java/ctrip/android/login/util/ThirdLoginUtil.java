package ctrip.android.login.util;

import android.content.Context;
import android.content.pm.PackageManager;

import ctrip.android.view.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.base.enumclass.LoginEntranceEnum;
import ctrip.business.viewmodel.ThirdPary_SourceType;

/**
 * Third-party account login (QQ, Baidu, Unicom WO+, WeChat, Weibo, Meizu). Each provider signs the
 * user in through its own SDK, which hands back an authorization code for
 * LoginSender.sendCheckThirdAccountStatusV2. This build carries none of those SDKs, so a start
 * tells the user whether the provider's app is there and that its login is not available.
 * loginEntranceEnum is the login page the third-party login was started from.
 */
public class ThirdLoginUtil {

    public static LoginEntranceEnum loginEntranceEnum = LoginEntranceEnum.Login;

    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String PACKAGE_WEIBO = "com.sina.weibo";
    private static final String PACKAGE_BAIDU = "com.baidu.searchbox";
    private static final String PACKAGE_WOPLUS = "com.sinovatech.unicom.ui";
    private static final String PACKAGE_MEIZU = "com.meizu.account";

    private static ThirdLoginUtil instance;

    private ThirdLoginUtil() {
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
        if (!isInstalled(packageName)) {
            CommonUtil.showToast("未安装" + name + "客户端");
        } else {
            CommonUtil.showToast(name + "登录暂不可用，请使用账号密码登录");
        }
    }

    private boolean isInstalled(String packageName) {
        Context context = CtripBaseApplication.getInstance();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
