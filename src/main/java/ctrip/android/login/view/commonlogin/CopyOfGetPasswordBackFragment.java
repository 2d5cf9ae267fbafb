/*
 * One fragment walks through the steps with a step counter and three views reused for every step:
 * showStep relabels them, and onAction checks the input for the current step and sends its request
 * through send. Each callback either moves on or shows an error, reading the result from the
 * shared VerifyCodeCacheBean or AuthTokenCacheBean. The phone number from step 1 and the token
 * from step 2 are carried forward to the next request.
 */
package ctrip.android.login.view.commonlogin;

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
import ctrip.android.login.businessBean.cachebean.AuthTokenCacheBean;
import ctrip.android.login.businessBean.cachebean.VerifyCodeCacheBean;
import ctrip.android.login.manager.LoginSender;
import ctrip.android.view.CtripBaseActivity;
import ctrip.android.view.interfaces.CtripServerInterfaceNormal;
import ctrip.android.view.manager.CtripServerManager;
import ctrip.android.view.util.CommonUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.login.util.LoginUtil;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

/**
 * Forgotten password, in three steps on one page: the bound phone gets a texted code, the code
 * gives a phone token, and the token sets a new password. The page then closes and the login
 * page is back.
 */
public class CopyOfGetPasswordBackFragment extends CtripBaseFragmentV2 {

    /** Business type of the texted code for a password reset. */
    public static final int APP_ID_RESET_PASSWORD = 101;

    /**
     * 1 asks for the phone, 2 for the code, and any other value for the new password; only
     * showStep changes it.
     */
    private int step = 1;
    /**
     * Set once step 1 passes the format check; step 2 checks the code against this number and
     * shows it in the title.
     */
    private String mobileNum = "";
    private TextView titleView;
    private EditText inputView;
    private Button actionButton;

    /**
     * Process-wide beans: each is cleared right before the request that fills it, so the callbacks
     * read only that request's result.
     */
    private final VerifyCodeCacheBean verifyCodeCacheBean = VerifyCodeCacheBean.getInstance();
    private final AuthTokenCacheBean authTokenCacheBean = AuthTokenCacheBean.getInstance();

    /**
     * Builds a new fragment on every call; the bundle becomes its arguments.
     */
    public static CopyOfGetPasswordBackFragment getInstance(Bundle bundle) {
        CopyOfGetPasswordBackFragment fragment = new CopyOfGetPasswordBackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF4F4F4);
        // 16dp in pixels, for example 32 at a density of 2.0.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        // A clickable root consumes taps on empty space, so they do not reach views under this
        // fragment.
        root.setClickable(true);

        titleView = new TextView(getActivity());
        titleView.setTextSize(18);
        titleView.setTextColor(0xFF333333);
        root.addView(titleView);

        inputView = new EditText(getActivity());
        root.addView(inputView);

        actionButton = new Button(getActivity());
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        root.addView(actionButton);
        // Uses the current step, so a view rebuilt for the same fragment shows the step already
        // reached rather than step 1.
        showStep(step);
        return root;
    }

    private void showStep(int newStep) {
        step = newStep;
        // Clears the last step's input, so a code is not left in the password box.
        inputView.setText("");
        switch (step) {
            case 1:
                titleView.setText("找回密码：请输入绑定的手机号");
                inputView.setHint("手机号");
                inputView.setInputType(InputType.TYPE_CLASS_PHONE);
                actionButton.setText("获取验证码");
                break;
            case 2:
                titleView.setText("验证码已发送至 " + mobileNum);
                inputView.setHint("6位验证码");
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
                actionButton.setText("下一步");
                break;
            default:
                titleView.setText("请设置新密码");
                inputView.setHint("6-20位字母、数字和符号");
                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                actionButton.setText("确认");
                break;
        }
    }

    private void onAction() {
        // Spaces around the input are dropped before checking.
        String input = inputView.getText().toString().trim();
        if (step == 1) {
            // A 0 from the check means the number is refused, and nothing is sent.
            if (LoginUtil.isMobileNumber_login(input) == 0) {
                CommonUtil.showToast("手机号码不正确");
                return;
            }
            mobileNum = input;
            verifyCodeCacheBean.clean();
            send(LoginSender.getInstance().sendGetVerifyCode(mobileNum, APP_ID_RESET_PASSWORD, verifyCodeCacheBean),
                    "发送中", new CtripServerInterfaceNormal() {
                        @Override
                        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoBack) {
                            // A delivered answer is not enough: only result 0 moves on to step 2;
                            // otherwise the page stays on step 1.
                            if (verifyCodeCacheBean.result == 0) {
                                showStep(2);
                            }
                        }

                        @Override
                        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoBack) {
                            showFail(verifyCodeCacheBean.resultMessage, responseModel, "验证短信发送失败");
                        }
                    });
        } else if (step == 2) {
            // The 6 matches the six-digit code asked for in the hint; a 0 from the check means the
            // code is refused.
            if (LoginUtil.isVerifyCode(input, 6) == 0) {
                CommonUtil.showToast("验证码不正确");
                return;
            }
            // Clears step 1's send counts; after this request, token holds the phone token that
            // step 3 needs.
            verifyCodeCacheBean.clean();
            send(LoginSender.getInstance().sendCheckVerifyCode(mobileNum, input, APP_ID_RESET_PASSWORD, verifyCodeCacheBean),
                    "验证中", new CtripServerInterfaceNormal() {
                        @Override
                        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoBack) {
                            // Both conditions are needed because step 3 sends the token; for
                            // example, result 0 with an empty token keeps the user on step 2 with
                            // the wrong-code toast.
                            if (verifyCodeCacheBean.result == 0 && !StringUtil.emptyOrNull(verifyCodeCacheBean.token)) {
                                showStep(3);
                            } else {
                                CommonUtil.showToast("验证码不正确");
                            }
                        }

                        @Override
                        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoBack) {
                            // result 304 gets the expired-code text instead of the server's
                            // message.
                            if (verifyCodeCacheBean.result == 304) {
                                CommonUtil.showToast("您输入的验证码已过期，请重新获取");
                            } else {
                                showFail(verifyCodeCacheBean.resultMessage, responseModel, "验证码不正确");
                            }
                        }
                    });
        } else {
            // A 0 means the password does not meet the rule shown in the hint.
            if (LoginUtil.isPassword(input) == 0) {
                CommonUtil.showToast("密码需为6-20位字母、数字和符号");
                return;
            }
            // Only the auth-token bean is cleared here, because clearing VerifyCodeCacheBean would
            // drop the token the next line sends.
            authTokenCacheBean.clean();
            send(LoginSender.getInstance().sendResetPwdByAuthToken(verifyCodeCacheBean.token, input, authTokenCacheBean),
                    "提交中", new CtripServerInterfaceNormal() {
                        @Override
                        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoBack) {
                            // The call can arrive as a success while the server refuses the reset,
                            // so a nonzero result is treated as a failure.
                            if (authTokenCacheBean.result != 0) {
                                showFail(authTokenCacheBean.resultMessage, responseModel, "重置密码失败");
                                return;
                            }
                            CommonUtil.showToast("密码已重置，请用新密码登录");
                            // There is no manager once the fragment is detached; otherwise popping
                            // the back stack returns to the entry below.
                            if (getFragmentManager() != null) {
                                getFragmentManager().popBackStack();
                            }
                        }

                        @Override
                        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoBack) {
                            showFail(authTokenCacheBean.resultMessage, responseModel, "重置密码失败");
                        }
                    });
        }
    }

    private void showFail(String message, ResponseModel responseModel, String fallback) {
        // Order: the bean's message, then the response's error info, then the fallback; for
        // example, an empty message and error info "超时" shows "超时".
        if (!StringUtil.emptyOrNull(message)) {
            CommonUtil.showToast(message);
        } else if (responseModel != null && !StringUtil.emptyOrNull(responseModel.getErrorInfo())) {
            CommonUtil.showToast(responseModel.getErrorInfo());
        } else {
            CommonUtil.showToast(fallback);
        }
    }

    private void send(SenderResultModel resultModel, String processText, CtripServerInterfaceNormal callBack) {
        // When the fragment is detached from its activity, nothing is sent and no callback will
        // run.
        if (getActivity() == null) {
            return;
        }
        // The request runs under a cover showing processText, and the user cannot cancel it.
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder =
                new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel)
                        .setJumpFirst(false).setProcessText(processText).setbIsCancleable(false)
                        .setbIsShowErrorInfo(true).setbShowCover(true);
        CtripBussinessExchangeModel model = builder.create();
        model.addServerInterface(callBack);
        // The host activity must be a CtripBaseActivity, or the cast throws ClassCastException.
        CtripServerManager.getTargetNow(model, this, (CtripBaseActivity) getActivity());
    }
}
