/*
 * Static entry points for login state: status checks, the login ticket, the cached user model and
 * key/value session entries, plus a request for post-login member tasks. Reads go first to the
 * in-memory LoginSessionCache singleton and, for string entries, fall back to LoginSharePrefs,
 * caching what they find there. Session strings are written to both stores. Login status is set
 * through updateLoginStatus with an integer code and read back by the three is* checks, which all
 * rely on LoginSessionCache.getLoginStatus.
 */
package ctrip.android.login.manager;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.login.manager.event.LoginEvents;
import ctrip.android.login.manager.serverapi.GetMemberTaskById;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.business.cache.SessionCache;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.StringUtil;

public class LoginManager
{
    /**
     * 获取登录后的任务，结果通过GetMemberTaskEvent发出
     */
    public static void getLoginMemberTask(final SceneType sceneType, final UserInfoViewModel userInfoViewModel, final SessionCache.LoginWidgetTypeEnum loginWidgetTypeEnum)
    {
        // The uid comes from the business controller attributes and is sent as is, even when it is
        // null or empty because nobody is logged in.
        String uid = BusinessController.getAttribute(CacheKeyEnum.user_id);
        GetMemberTaskById.GetMemberTaskByIdRequest request = new GetMemberTaskById.GetMemberTaskByIdRequest(uid, sceneType.getCode());

        // Both callbacks funnel into postEvent, so failure and success reach listeners as the same
        // event type, told apart by its succ flag.
        SOAHTTPHelper.getInstance().sendRequest(request, GetMemberTaskById.GetMemberTaskByIdResponse.class, new SOAHTTPHelper.HttpCallback<GetMemberTaskById.GetMemberTaskByIdResponse>()
        {
            @Override
            public void onFailed(BaseHTTPRequest httpRequest, Exception e)
            {
                postEvent(false, null);
            }

            @Override
            public void onSuccess(GetMemberTaskById.GetMemberTaskByIdResponse getMemberTaskByIdResponse)
            {
                // Success needs a non-null response whose returnCode is 0; a response with any
                // other code is still passed along, with succ false, so listeners can inspect it.
                postEvent(getMemberTaskByIdResponse != null && getMemberTaskByIdResponse.returnCode == 0, getMemberTaskByIdResponse);
            }

            private void postEvent(boolean succ, GetMemberTaskById.GetMemberTaskByIdResponse response)
            {
                // The event hands back the caller's scene type, widget type and view model
                // unchanged, so a listener can match the result to the login flow that asked for
                // it; the message argument is always empty here.
                LoginEvents.GetMemberTaskEvent event = new LoginEvents.GetMemberTaskEvent(succ, "", response, sceneType);
                event.setLogWidgetType(loginWidgetTypeEnum);
                event.setUserInfoViewModel(userInfoViewModel);
                CtripEventBus.post(event);
            }
        });
    }

    /**
     * 绑定第三方账号
     */
    public static void sendBindThirdAccountService(final String bindThirdAccountUID, final String bindThirdAccountToken, final CtripBaseActivityV2 ctripBaseActivity)
    {

    }

    /**
     * Looked up on each call; the singleton is built from the application on first use and reused
     * afterwards.
     */
    private static LoginSharePrefs getSharePrefInstance()
    {
        return LoginSharePrefs.getInstance(BusinessController.getApplication());
    }

    private static LoginSessionCache getSessionCacheInstance()
    {
        return LoginSessionCache.getInstance(BusinessController.getApplication());
    }

    /**
     * While the stored status is Logging, this check, isMemberLogin and isNonMemberLogin all
     * return false.
     */
    public static boolean isLoginOut()
    {
        return getSessionCacheInstance().getLoginStatus() == LoginSessionCache.LoginStatusEnum.LogOUT;
    }

    public static boolean isMemberLogin()
    {
        return getSessionCacheInstance().getLoginStatus() == LoginSessionCache.LoginStatusEnum.MemberLogin;
    }

    public static boolean isNonMemberLogin()
    {
        return getSessionCacheInstance().getLoginStatus() == LoginSessionCache.LoginStatusEnum.NonMemberLogin;
    }

    public static UserInfoViewModel getUserModel()
    {
        // The result is also null when the cached entry is missing or is not a UserInfoViewModel,
        // because convertInstanceOfObject yields null for both.
        if (isLoginOut()) {
            return null;
        }

        Object obj =  getSessionCacheInstance().get("OPTION_USERMODEL_CACHE");
        return LoginUtil.convertInstanceOfObject(obj, UserInfoViewModel.class);
    }

    public static String getLoginTicket()
    {
        // The cast assumes the entry under this key is a String or null; the prefs fallback
        // returns an empty value rather than null when nothing is stored, and that value is then
        // cached.
        String obj = (String) getSessionCacheInstance().get("auth_ticket");
        if (StringUtil.emptyOrNull(obj)) {
            obj = getSharePrefInstance().getSessionValueForTicket();
            getSessionCacheInstance().put("auth_ticket", obj);
        }
        return obj;
    }

    /**
     * Writing to prefs as well lets getLoginTicket recover the ticket after the in-memory cache is
     * lost.
     */
    public static void updateLoginTicket(String ticket) {
        getSessionCacheInstance().put("auth_ticket", ticket);
        getSharePrefInstance().setSession("auth_ticket", ticket);

    }

    /**
     * Codes are 0 for logged out, 1 for member and 2 for non-member; any other value, for example
     * 3, leaves the status unchanged.
     */
    public static void updateLoginStatus(int status) {
        switch (status) {
            case 0 : getSessionCacheInstance().setLoginStatus(LoginSessionCache.LoginStatusEnum.LogOUT); break;
            case 1 : getSessionCacheInstance().setLoginStatus(LoginSessionCache.LoginStatusEnum.MemberLogin); break;
            case 2 : getSessionCacheInstance().setLoginStatus(LoginSessionCache.LoginStatusEnum.NonMemberLogin); break;
        }
    }

    /**
     * Stores the result of clone() rather than the caller's object; a null argument throws
     * NullPointerException.
     */
    public static void updateUserModel(UserInfoViewModel userModel) {
        UserInfoViewModel newModel = userModel.clone();
        getSessionCacheInstance().remove("OPTION_USERMODEL_CACHE");
        getSessionCacheInstance().put("OPTION_USERMODEL_CACHE", newModel);
    }

    public static void updateLoginSession(String key, String value) {
        // The user-model key, in any letter case, is written only to prefs, because its in-memory
        // slot holds the UserInfoViewModel set by updateUserModel, not a string.
        if (!"OPTION_USERMODEL_CACHE".equalsIgnoreCase(key)) {
            getSessionCacheInstance().put(key, value);
        }

        getSharePrefInstance().setSession(key, value);
    }

    public static String getLoginSessionForKey(String key) {
        Object obj = getSessionCacheInstance().get(key);
        String resultStr = LoginUtil.convertInstanceOfObject(obj, String.class);
        // A non-string or empty entry falls back to prefs, and the value read there is cached in
        // memory, except under the user-model key.
        if (StringUtil.emptyOrNull(resultStr)) {
            resultStr = getSharePrefInstance().getSessionValueForKey(key);
            if (!"OPTION_USERMODEL_CACHE".equalsIgnoreCase(key)) {
                getSessionCacheInstance().put(key, resultStr);
            }
        }

        return resultStr;
    }
}
