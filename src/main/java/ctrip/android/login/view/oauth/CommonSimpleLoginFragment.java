/*
 * Builds the login form entirely in code, with no layout resource, and wires the button to
 * doLogin. doLogin checks the input, sends the login through LoginSender and waits for the reply
 * on a main-thread Handler from ThreadPool. The reply handler decides the outcome from
 * LoginManager's session state, not from the response. On success it stores the account name and
 * notifies the host activity; on failure it shows a toast with the best message it can find.
 */
package ctrip.android.login.view.oauth;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginSender;
import ctrip.android.view.interfaces.CtripLoginInterface;
import ctrip.android.view.util.CommonUtil;
import ctrip.business.base.logical.ThreadPool;
import ctrip.business.cache.SessionCache;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

/**
 * The short login form shown before a third-party app is authorized: account and password. A
 * successful login is reported to the host's CtripLoginInterface.onMemberLogin.
 */
public class CommonSimpleLoginFragment extends CtripBaseFragmentV2 {

    /**
     * Created in onCreateView and read by doLogin, so a login can only start once the view exists.
     */
    private EditText userView;
    private EditText passwordView;
    private Button loginButton;

    /**
     * Sets the bundle as the fragment's arguments; the code shown here never reads them.
     */
    public static CommonSimpleLoginFragment getNewInstance(Bundle bundle) {
        CommonSimpleLoginFragment fragment = new CommonSimpleLoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF4F4F4);
        // Converts 16 dp to pixels. For example, a density of 2.0 gives 32 px of padding on every
        // side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getActivity());
        title.setText("登录后授权");
        title.setTextSize(18);
        title.setTextColor(0xFF333333);
        root.addView(title);

        userView = new EditText(getActivity());
        userView.setHint("用户名/手机号");
        // Prefills the last account stored under USER_ACCOUNT_NAME; a successful login below
        // writes that same key.
        userView.setText(LoginManager.getLoginSessionForKey("USER_ACCOUNT_NAME"));
        root.addView(userView);

        passwordView = new EditText(getActivity());
        passwordView.setHint("密码");
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordView);

        loginButton = new Button(getActivity());
        loginButton.setText("登录");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        root.addView(loginButton);
        return root;
    }

    private void doLogin() {
        // The account is trimmed before checking and sending, but the password is sent exactly as
        // typed.
        final String user = userView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (StringUtil.emptyOrNull(user) || StringUtil.emptyOrNull(password)) {
            CommonUtil.showToast("请输入用户名和密码");
            return;
        }
        // Clears the cached login state first, so regMsgString read on failure comes from this
        // attempt and not from an earlier one.
        LoginCacheBean.getInstance().clean();
        SenderResultModel resultModel = LoginSender.getInstance().sendLogin(user, password,
                SessionCache.LoginWidgetTypeEnum.NormalType, false);
        // When the sender refuses the request, nothing is sent and the error info is shown, or
        // "登录失败" when there is none.
        if (!resultModel.isCanSender()) {
            CommonUtil.showToast(StringUtil.emptyOrNull(resultModel.getErrorInfo()) ? "登录失败" : resultModel.getErrorInfo());
            return;
        }
        // Blocks a second login while this one is in flight; the reply handler re-enables the
        // button whatever the outcome.
        loginButton.setEnabled(false);
        // A Handler on the main looper keeps the UI work in handleMessage on the UI thread; the
        // token ties the wait to this request.
        ThreadPool.getInstance().getResponseModel(resultModel.getToken(), new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                loginButton.setEnabled(true);
                // msg.obj is used only when it really is a ResponseModel, otherwise the handler
                // goes on with null.
                ResponseModel responseModel = msg.obj instanceof ResponseModel ? (ResponseModel) msg.obj : null;
                if (LoginManager.isMemberLogin()) {
                    LoginManager.updateLoginSession("USER_ACCOUNT_NAME", user);
                    if (getActivity() instanceof CtripLoginInterface) {
                        ((CtripLoginInterface) getActivity()).onMemberLogin(true);
                    }
                } else {
                    // Failure text is chosen in order: regMsgString from the cache bean, then the
                    // response's error info, then "用户名或密码错误".
                    String message = LoginCacheBean.getInstance().regMsgString;
                    if (StringUtil.emptyOrNull(message) && responseModel != null) {
                        message = responseModel.getErrorInfo();
                    }
                    CommonUtil.showToast(StringUtil.emptyOrNull(message) ? "用户名或密码错误" : message);
                }
            }
        }, new android.os.Message());
    }
}
