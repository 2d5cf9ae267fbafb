/*
 * Runs a three-page phone-number registration inside one fragment. Page 1 takes a phone number and
 * asks LoginService to send an SMS code. Page 2 checks that code, or passes it to a fast-login
 * call in quick-login mode. Page 3 takes a password and registers with the token held in the
 * verify-code cache bean. The field step records the page on screen, and initViewWithRegistPage is
 * where layouts are swapped and step is set; the server callbacks then move between pages, show
 * dialogs or toasts, or finish the activity. After each successful send a 60-second TimeCount
 * locks the resend button, while an SMS receiver (registered in onCreateView, unregistered in
 * onDestroyView) fills in six-digit codes on page 2.
 */
package ctrip.android.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.login.R;
import ctrip.android.view.CtripBaseActivity;
import ctrip.android.view.fragment.dialog.CtripExcuteDialogFragmentCallBack;
import ctrip.android.fragment.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.android.view.interfaces.CtripLoginInterface;
import ctrip.android.view.interfaces.CtripServerInterfaceNormal;
import ctrip.android.view.manager.CtripDialogManager;
import ctrip.android.imm.CtripInputMethodManager;
import ctrip.android.view.manager.CtripServerManager;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel.CtripDialogExchangeModelBuilder;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.android.view.util.CommonUtil;
import ctrip.base.logical.component.widget.CtripEditableInfoBar;
import ctrip.base.logical.component.widget.CtripTextView;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.business.base.enumclass.LoginEntranceEnum;
import ctrip.business.base.enumclass.LoginTypeEnum;
import ctrip.business.base.enumclass.LoginWayEnum;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;
import ctrip.business.fastlogin.CTFastLoginManager;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.businessBean.cachebean.VerifyCodeCacheBean;
import ctrip.business.login.sender.LoginService;
import ctrip.business.login.util.CtripLoginActionLogUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.business.login.util.LoginUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册页面基类
 */
public class CtripRegistBaseFragment extends Fragment implements CtripExcuteDialogFragmentCallBack, CtripSingleDialogFragmentCallBack {
    /**
     * The string constants below are dialog tags. onPositiveBtnClick matches HAS_BEEN_REGISTERD
     * and GETPASSOWORD_CHECK_OUTLANDPHONE to pick a follow-up request. Dialogs shown with the
     * other tags lead to onSingleBtnClick, which takes no action.
     */
    public static final String TAG = "CtripRegistBaseFragment";
    public static final String HAS_BEEN_REGISTERD = "has been registerd";//该手机帐号已经注册过
    public static final String SEND_MNUM_COUNTOUT = "send mnumber count out";//该手机已经超次数
    public static final String SEND_VERIFY_COUNTOUT = "send verify code count out";//该验证码已经超次数
    /**
     * Text of the fallback dialog in sendPhoneNumberCallBack.bussinessFail, shown for any result
     * that is neither 303 nor 301.
     */
    public static final String SERVER_ERR_DEFAULT = "验证短信发送失败";//默认错误提示
    private static final String REGISTEFRAGMENT_ERROR_INFO = "register error info ";
    private static final String GETBACK_IN_COUNT = "last count is doing";
    public static final String GETBACK_FAIL_ERROR = "get back fail error";
    public static final String GETVERIFYCODE_CHECK_ISREG = "get verifycode check reg";
    private static final String GETPASSOWORD_CHECK_OUTLANDPHONE = "get password check outland phone";//手机号码不是大陆手机号码


    protected View view;// 页面View
    protected RelativeLayout mRegist1Layout, mRegist2Layout, mRegist3Layout;//注册1,2,3的主Layout
    protected CtripEditableInfoBar mRegist1InfoBar, mRegist2InfoBar, mRegist3InfoBar;//手机号码或邮箱输入栏,验证码输入栏，密码输入栏
    protected Button mRegist1Btn, mRegist2Btn, mRegist2SendBtn, mRegist3Btn;//第一Button、第二Button、第二验证码重发Button、第三Button
    protected CtripTextView mRegist1TextView;//注册1的例子4说明
    protected CtripTextView mRegist2TextView;//注册2得到手机验证码提示信息
    /**
     * Holds 1, 2 or 3. It is written only in onCreateView and initViewWithRegistPage. The back
     * handlers use it to pick the previous page, and the SMS receiver fills in a code only while
     * it equals 2.
     */
    private int step = 0;//當前填寫頁面
    protected CtripTitleView mRegistTitleView;
    /**
     * Counts rejected codes, from both the local format check and server result 302. At 5, page-2
     * submission is refused until a successful send resets it to 0.
     */
    private int verifycount = 0; //当前手机号验证次数
    /**
     * Created in onCreateView with 60000 ms total and 1000 ms ticks. It is started only by a
     * successful send in sendPhoneNumberCallBack.
     */
    private TimeCount time;

    private TextView title;

    /**
     * Set true on the first tick and false on finish. Page 1's button reads it to refuse a new
     * send while a previous countdown is still running.
     */
    private boolean isCounting = false;
    /**
     * Last code pulled from an incoming SMS. The receiver overwrites it for each matching message,
     * so with several matching PDUs the last one wins.
     */
    private String strContent = "0000";
    /**
     * Matches exactly six digits with no digit directly before or after. For "code 482913 ok" it
     * yields 482913. In "1234567" there is no match, because every six-digit window touches a
     * seventh digit.
     */
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
    /**
     * Built by initSMSReceiver, which therefore has to run before the receiver is registered with
     * it.
     */
    private IntentFilter filter2;
    /**
     * Set to true here and not changed in this class, so auto-fill depends only on step being 2.
     */
    private boolean isAutoSMS = true;

    /**
     * vccachebean, vccachebean_sv and vccachebean_rt are each taken from
     * VerifyCodeCacheBean.getInstance(). Each callback reads result, uID or token from the field
     * that its own request assigned.
     */
    private VerifyCodeCacheBean vccachebean;
    private VerifyCodeCacheBean vccachebean_sv;
    private VerifyCodeCacheBean vccachebean_rt;

    /**
     * Starts as the username from the arguments and is replaced by page 1's text in
     * checkDataValid(1). Every send request and the page-2 tip use it.
     */
    private String mobileNum = "";//电话号码

    /**
     * When true, page 2's submit calls sendFastLogin instead of the check request, and
     * sendPhoneNumberRequest and sendVerifyCodeRequest pass 200 rather than 102 as their type
     * value.
     */
    private static boolean isQuickLogin = false;

    /**
     * 创建注册页面
     *
     * @param bundle
     * @return
     */
    public static CtripRegistBaseFragment newInstance(Bundle bundle) {
        if (bundle != null) {
            // isQuickLogin is static, so every instance shares it. It is read from a non-null
            // bundle; a null bundle resets it to false.
            isQuickLogin = bundle.getBoolean("QuickLogin");
        } else {
            isQuickLogin = false;
        }
        // The bundle travels as the fragment arguments; onCreateView reads its "LoginModelBuilder"
        // entry.
        CtripRegistBaseFragment registFragmentForCommon = new CtripRegistBaseFragment();
        registFragmentForCommon.setArguments(bundle);
        return registFragmentForCommon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When arguments exist they are expected to hold a serializable LoginModelBuilder under
        // that key, and its username pre-fills page 1. Without arguments, mobileNum stays "".
        if (getArguments() != null) {
            CtripLoginModel.LoginModelBuilder loginModelbuilder = (CtripLoginModel.LoginModelBuilder) getArguments().getSerializable("LoginModelBuilder");
            mobileNum = loginModelbuilder.username;
        }
        // Inflated with no parent; the fragment framework attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.base_regist_layout, null);

        mRegist1Layout = (RelativeLayout) view.findViewById(R.id.login1_input_layout);
        mRegist2Layout = (RelativeLayout) view.findViewById(R.id.login2_input_layout);
        mRegist3Layout = (RelativeLayout) view.findViewById(R.id.login3_input_layout);

        title = (TextView) view.findViewById(R.id.title);

        // The delete view acts as a back button. On page 1 it forwards a back key to the activity;
        // on pages 2 and 3 it steps back one page and hides the keyboard.
        view.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (step) {
                    case 1:
                        LogUtil.d("onLogoClick", "1进来了");
                        sendKeyBackEvent();
                        break;
                    case 2:
                        LogUtil.d("onLogoClick", "2进来了");
                        CtripInputMethodManager.hideSoftInput(mRegist2InfoBar.getmEditText());
                        initViewWithRegistPage(1);
                        break;
                    case 3:
                        LogUtil.d("onLogoClick", "3进来了");

                        CtripInputMethodManager.hideSoftInput(mRegist2InfoBar.getmEditText());
                        initViewWithRegistPage(2);
                        break;
                }

            }
        });

        mRegist1TextView = (CtripTextView) view.findViewById(R.id.regist1_tip_text);
        mRegist2TextView = (CtripTextView) view.findViewById(R.id.regist2_tip_text);

        mRegist1InfoBar = (CtripEditableInfoBar) view.findViewById(R.id.regist1_edInfoBar);
        // Phone number and code fields accept digits only; the password field below is a masked
        // text field.
        mRegist1InfoBar.getmEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        CtripInputMethodManager.showSoftInput(mRegist1InfoBar.getmEditText());

        mRegist2InfoBar = (CtripEditableInfoBar) view.findViewById(R.id.regist2_edInfoBar);
        mRegist2InfoBar.getmEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        CtripInputMethodManager.showSoftInput(mRegist2InfoBar.getmEditText());

        mRegist3InfoBar = (CtripEditableInfoBar) view.findViewById(R.id.regist3_edInfoBar);
        mRegist3InfoBar.getmEditText().setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        CtripInputMethodManager.showSoftInput(mRegist3InfoBar.getmEditText());

        mRegist1Btn = (Button) view.findViewById(R.id.button1_reg_update);
        mRegist1Btn.setOnClickListener(mBtnClickListener);

        mRegist2Btn = (Button) view.findViewById(R.id.button2_reg_update);
        mRegist2Btn.setOnClickListener(mBtnClickListener);

        mRegist2SendBtn = (Button) view.findViewById(R.id.button_send_verifycode);
        mRegist2SendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resendPhoneNumberRequest();
            }
        });

        mRegist3Btn = (Button) view.findViewById(R.id.button3_reg_update);
        mRegist3Btn.setOnClickListener(mBtnClickListener);

        step = 1;
        // Always opens on page 1, filled with mobileNum when that is non-empty.
        initViewWithRegistPage(1);

        // The countdown is only constructed here. Resending stays available until the first
        // successful send starts it.
        time = new TimeCount(60000L, 1000L);

        // Must come before registration because it creates both filter2 and smsReceiver, which the
        // next call passes in.
        initSMSReceiver();
        // 注册短信接收广播
        getActivity().registerReceiver(smsReceiver, filter2, Manifest.permission.BROADCAST_SMS, null);

        // The SMS receiver is now registered with the activity; onDestroyView undoes this.
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView. The checks skip unregistering when the
        // fragment is detached or the receiver was never built.
        if (getActivity() != null && smsReceiver != null) {
            getActivity().unregisterReceiver(smsReceiver);
        }
    }

    /**
     * 留给子类实现的输入检查与提交
     */
    public void checkInputAndSendRequest() {

    }

    /**
     * Null until initSMSReceiver assigns it.
     */
    private BroadcastReceiver smsReceiver;

    private void initSMSReceiver() {
        filter2 = new IntentFilter();
        // Listens for incoming SMS broadcasts and asks for the highest int priority among ordered
        // receivers.
        filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter2.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Each element of the "pdus" extra is one raw PDU byte array. Missing extras or a
                // missing array make onReceive return without any change.
                Bundle extras = intent.getExtras();
                if (extras == null)
                    return;
                Object[] objs = (Object[]) extras.get("pdus");
                if (objs == null)
                    return;
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    // 短信的内容
                    String message = sms.getMessageBody();
                    // 短信的手机号码
                    String from = sms.getOriginatingAddress();
                    LogUtil.d("logo", "from     " + from);
                    // Messages without a sender address are ignored. Otherwise patternCode decides
                    // whether the body holds a usable code.
                    if (!TextUtils.isEmpty(from)) {
                        String code = patternCode(message);
                        if (!TextUtils.isEmpty(code)) {
                            strContent = code;
                            // A code arriving on page 1 or 3 is stored but not shown. Entering
                            // page 2 later clears the field through initViewWithRegistPage(2).
                            if (isAutoSMS && 2 == step)
                                mRegist2InfoBar.setEditorText(strContent);
                        }
                    }
                }
            }

        };
    }

    /**
     * Returns null for an empty body or a body lacking the fixed Chinese keyword; otherwise it
     * returns the first isolated six-digit run. For a body with the keyword and "482913, valid 10
     * min" it returns "482913", since "10" is too short to match.
     */
    private String patternCode(String patternContent) {
        String tmp = null;
        if (TextUtils.isEmpty(patternContent))
            return tmp;
        if (!patternContent.contains("携程"))
            return tmp;
        if (!TextUtils.isEmpty(patternContent)) {
            Pattern p = Pattern.compile(patternCoder);
            Matcher matcher = p.matcher(patternContent);
            if (matcher.find())
                tmp = matcher.group();
        }
        return tmp;
    }

    // 按返回键退出
    private void sendKeyBackEvent() {
        // Does nothing unless the host is a CtripBaseActivity. It passes a back key-down straight
        // to onKeyDown, so the activity's own back handling decides what happens, and no key-up is
        // sent.
        Activity activity = getActivity();
        if (activity instanceof CtripBaseActivity) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            ((CtripBaseActivity) activity).onKeyDown(KeyEvent.KEYCODE_BACK, event);
        }
    }

    /**
     * Only on API 23 and above: it gathers the listed permissions not yet granted and asks for
     * them all at once with request code 100. When all are granted, no request is made.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<String>();
            addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE);
            addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
            addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            addPermission(permissionsList, Manifest.permission.CALL_PHONE);
            addPermission(permissionsList,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
            if (permissionsList.size() > 0) {
                requestPermissions(
                        permissionsList.toArray(new String[permissionsList
                                .size()]), 100);
            }
        }
    }

    /**
     * Adds the permission to the list only when it is not granted. Returns true for granted and
     * false for added.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) { // 权限没通过
            // 添加进list
            permissionsList.add(permission);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 监听按钮点击事件
     */
    private OnClickListener mBtnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button1_reg_update) {
                // requestPermissions returns without waiting for the user, so the validation and
                // send below run straight away.
                requestPermission();
                // 第一个输入页面的提交按钮
                if (checkDataValid(1)) {
                    // A countdown from an earlier send is still running, so the 60-second dialog
                    // is shown instead of sending again.
                    if (isCounting) {
                        if (getResources() != null) {
                            CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
                                    CtripDialogType.SINGLE, GETBACK_IN_COUNT);
                            CtripDialogExchangeModel ctripDialogExchangeModel = builder
                                    .setBackable(true).setSpaceable(true)
                                    .setDialogContext("每隔60s才能获取一次动态密码")
                                    .creat();
                            CtripDialogManager.showDialogFragment(getFragmentManager(),
                                    ctripDialogExchangeModel, CtripRegistBaseFragment.this,
                                    (CtripBaseActivity) getActivity());
                        }
                    } else {
                        sendPhoneNumberRequest();
                    }
                }
            } else if (v.getId() == R.id.button2_reg_update) {
                CtripLoginActionLogUtil.logCode("sdk_widget_login_register_2", "sdk_login_register_2_next");
                // 第二个输入页面的提交按钮
                if (checkDataValid(2)) {
                    // Quick-login mode gives the code to the fast-login manager; otherwise the
                    // server checks it.
                    if (!isQuickLogin) {
                        sendVerifyCodeRequest();
                    } else {
                        sendFastLogin();
                    }
                }
            } else if (v.getId() == R.id.button3_reg_update) {
                CtripLoginActionLogUtil.logCode("sdk_widget_login_register_3", "sdk_login_register_3_next");
                // 第三个输入页面的提交按钮
                if (checkDataValid(3)) {
                    sendRegistRequest();
                }
            }
        }
    };

    /**
     * Applies the same per-step back navigation as the delete button; the title and button clicks
     * do nothing.
     */
    private CtripTitleView.OnTitleClickListener titleClickListener = new CtripTitleView.OnTitleClickListener() {
        @Override
        public void onTitleClick(View v) {
        }

        @Override
        public void onLogoClick(View v) {
            switch (step) {
                case 1:
                    LogUtil.d("onLogoClick", "1进来了");
                    sendKeyBackEvent();
                    break;
                case 2:
                    LogUtil.d("onLogoClick", "2进来了");
                    CtripInputMethodManager.hideSoftInput(mRegist2InfoBar.getmEditText());
                    initViewWithRegistPage(1);
                    break;
                case 3:
                    LogUtil.d("onLogoClick", "3进来了");
                    CtripInputMethodManager.hideSoftInput(mRegist2InfoBar.getmEditText());
                    initViewWithRegistPage(2);
                    break;
            }
        }

        @Override
        public void onButtonClick(View v) {
        }
    };

    /**
     * 检查输入信息是否满足要求，不满足的话给与提示
     *
     * @param fwIndicate
     * @return
     */
    protected boolean checkDataValid(int fwIndicate) {
        // Returns true only when the given page's input passes. Every failure shows a toast or
        // dialog first. On page 1, numbers that LoginUtil accepts and that start with "1" pass.
        // Any other accepted number returns false, but opens a confirm dialog whose positive
        // button sends the code request through onPositiveBtnClick.
        boolean bStepChecked = true;
        switch (fwIndicate) {
            case 1:
                mobileNum = mRegist1InfoBar.getEditorText();
                if (StringUtil.emptyOrNull(mobileNum)) {
                    CommonUtil.showToast("请输入手机号码");
                    bStepChecked = false;
                } else if (LoginUtil.isMobileNumber_login(mobileNum) == 0) {
                    CommonUtil.showToast("手机号码不正确");
                    bStepChecked = false;
                } else if (mobileNum.startsWith("1")) {

                } else {
                    CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
                            CtripDialogType.EXCUTE, GETPASSOWORD_CHECK_OUTLANDPHONE);
                    CtripDialogExchangeModel ctripDialogExchangeModel = builder
                            .setBackable(true).setSpaceable(true)
                            .setPostiveText("继续").setNegativeText("取消")
                            .setDialogContext("该手机号码不是大陆手机，请确认你输入的手机号码正确")
                            .creat();
                    CtripDialogManager.showDialogFragment(getFragmentManager(),
                            ctripDialogExchangeModel, this, (CtripBaseActivity) getActivity());
                    bStepChecked = false;
                }
                break;
            case 2:
                String verifycode = mRegist2InfoBar.getEditorText();
                // A rejected format also counts toward the limit. For example, after four server
                // 302 results, one malformed entry raises verifycount to 5, and the next press
                // shows the expired toast until a new send resets it.
                if (StringUtil.emptyOrNull(verifycode)) {
                    CommonUtil.showToast("请输入验证码");
                    bStepChecked = false;
                } else if (verifycount >= 5) {
                    CommonUtil.showToast("您输入的验证码已过期，请重新获取");
                    bStepChecked = false;
                } else if (LoginUtil.isVerifyCode(verifycode, 6) == 0) {
                    CommonUtil.showToast("验证码不正确");
                    verifycount++;
                    bStepChecked = false;
                }
                break;
            case 3:
                // 第三个输入页面的检查
                String pwd = mRegist3InfoBar.getEditorText();
                if (StringUtil.emptyOrNull(pwd)) {
                    CommonUtil.showToast("请输入新密码");
                    bStepChecked = false;
                } else if (pwd.length() < 6 || pwd.getBytes().length > 40 || LoginUtil.isPassword(pwd) == 0) {
                    CommonUtil.showToast("密码需为6-20位字母、数字和符号");
                    bStepChecked = false;
                }
                break;
        }
        return bStepChecked;
    }

    /**
     * 切换到指定的注册步骤页面
     *
     * @param step
     */
    private void initViewWithRegistPage(int step) {
        // The parameter shadows the field: the log prints the page being left, and this.step is
        // updated only inside the matching case. Values other than 1 to 3 change nothing.
        LogUtil.d("onLogoClick", "step = " + this.step);
        switch (step) {
            case 1:
                this.step = 1;
                mRegist1Layout.setVisibility(View.VISIBLE);
                mRegist2Layout.setVisibility(View.GONE);
                mRegist3Layout.setVisibility(View.GONE);
                title.setText(R.string.title_regist1);
                mRegist1TextView.setText(R.string.myctrip_tip_for_register4);
                // The example tip text is set but kept hidden.
                mRegist1TextView.setVisibility(View.GONE);
                mRegist1InfoBar.setEditorHint(R.string.mobile_number_hint1);
                if (!StringUtil.emptyOrNull(mobileNum)) {
                    mRegist1InfoBar.setEditorText(mobileNum);
                }
                break;
            case 2:
                this.step = 2;
                mRegist1Layout.setVisibility(View.GONE);
                mRegist2Layout.setVisibility(View.VISIBLE);
                mRegist3Layout.setVisibility(View.GONE);
                title.setText(R.string.title_regist2);
                mRegist2TextView.setText("验证短信将发送至" + mobileNum);
                // Entering page 2 always clears the code field and shows the destination number,
                // including on a resend.
                mRegist2InfoBar.setEditorText("");
                break;
            case 3:
                this.step = 3;
                mRegist1Layout.setVisibility(View.GONE);
                mRegist2Layout.setVisibility(View.GONE);
                mRegist3Layout.setVisibility(View.VISIBLE);
                title.setText(R.string.title_regist3);
                mRegist3InfoBar.setEditorHint(R.string.login_pwd_hint);
                // The password is cleared each time page 3 opens, also when coming forward again
                // from page 2.
                mRegist3InfoBar.setEditorText("");
                break;
        }
    }

    /**
     * Uses the same callback as the first send, so a successful resend returns to page 2 and
     * restarts the countdown. The type value here is fixed at 102 whatever isQuickLogin is.
     */
    private void resendPhoneNumberRequest() {
        CtripLoginActionLogUtil.logCode("sdk_widget_login_findPWD_1", "sdk_login_register_2_iDynamicCode");
        if (getActivity() == null)
            return;

        vccachebean = VerifyCodeCacheBean.getInstance();
        // Clearing before the call means the result read in sendPhoneNumberCallBack comes from
        // this request.
        vccachebean.clean();
        SenderResultModel resultModel = LoginService.getInstance().sendGetVerifyCode(mobileNum, 102, vccachebean);
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel)
                .setJumpFirst(false).setProcessText("发送中").setbIsCancleable(false).setbIsShowErrorInfo(true).setbShowCover(true);
        CtripBussinessExchangeModel mBussinessModel = builder.create();
        mBussinessModel.addServerInterface(sendPhoneNumberCallBack);
        // Runs the request with a non-cancelable progress cover. The callback's methods run when
        // the request finishes.
        CtripServerManager.getTargetNow(mBussinessModel, this, (CtripBaseActivity) getActivity());
    }

    /**
     * 提交手机号码获取验证码
     */
    private void sendPhoneNumberRequest() {
        if (getActivity() == null)
            return;

        vccachebean = VerifyCodeCacheBean.getInstance();
        vccachebean.clean();
        // Also reached from the out-of-mainland confirm dialog, which skips the isCounting check
        // made by the page-1 button.
        SenderResultModel resultModel = LoginService.getInstance().sendGetVerifyCode(mobileNum, isQuickLogin ?
                200 : 102, vccachebean);
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel)
                .setJumpFirst(false).setProcessText("发送中").setbIsCancleable(false).setbIsShowErrorInfo(true).setbShowCover(true);
        CtripBussinessExchangeModel mBussinessModel = builder.create();
        mBussinessModel.addServerInterface(sendPhoneNumberCallBack);
        CtripServerManager.getTargetNow(mBussinessModel, this, (CtripBaseActivity) getActivity());
    }


    /**
     * 注册逻辑提交验证码
     */
    private void sendVerifyCodeRequest() {
        if (verifycount >= 5) {
            CommonUtil.showToast("您输入的验证码已过期，请重新获取");
            return;
        }

        if (getActivity() == null)
            return;

        // Sends the field text as it passed checkDataValid(2).
        String verifycode = mRegist2InfoBar.getEditorText();

        vccachebean_sv = VerifyCodeCacheBean.getInstance();
        // Cleared first so that result and uID read in sendVerifyCodeCallBack belong to this
        // check.
        vccachebean_sv.clean();
        SenderResultModel resultModel = LoginService.getInstance().sendCheckVerifyCode(mobileNum, verifycode,
                isQuickLogin ? 200 : 102,
                vccachebean_sv);
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel)
                .setJumpFirst(false).setProcessText("验证中").setbIsCancleable(false).setbIsShowErrorInfo(true).setbShowCover(true);
        CtripBussinessExchangeModel mBussinessModel = builder.create();
        mBussinessModel.addServerInterface(sendVerifyCodeCallBack);
        CtripServerManager.getTargetNow(mBussinessModel, this, (CtripBaseActivity) getActivity());
    }

    /**
     * 注册逻辑提交注册请求
     */
    private void sendRegistRequest() {
        if (getActivity() == null)
            return;

        vccachebean_rt = VerifyCodeCacheBean.getInstance();
        // Unlike the send and check requests, it does not call clean() first, so the token sent is
        // whatever the bean holds at this point, along with the raw password text.
        SenderResultModel resultModel = LoginService.getInstance().sendRegisterByMobileAuthToken(vccachebean_rt.token, mRegist3InfoBar.getEditorText());
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel)
                .setJumpFirst(false).setProcessText("注册中...").setbIsCancleable(false).setbIsShowErrorInfo(true).setbShowCover(true);
        CtripBussinessExchangeModel mBussinessModel = builder.create();
        mBussinessModel.addServerInterface(sendRegistCallBack);
        CtripServerManager.getTargetNow(mBussinessModel, this, (CtripBaseActivity) getActivity());
    }

    /**
     * 使用验证码令牌登录
     */
    private void sendLoginByTokenRequest() {
        if (getActivity() == null)
            return;

        vccachebean_rt = VerifyCodeCacheBean.getInstance();
        // Logs in with the cached token, passing Other for the type, entrance and way enums.
        SenderResultModel resultModel = LoginService.getInstance().sendLoginByMobileAuthToken(vccachebean_rt.token,
                LoginTypeEnum.Other, LoginEntranceEnum.Other, LoginWayEnum.Other);
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel)
                .setJumpFirst(false).setProcessText("登录中...").setbIsCancleable(false).setbIsShowErrorInfo(true).setbShowCover(true);
        CtripBussinessExchangeModel mBussinessModel = builder.create();
        mBussinessModel.addServerInterface(sendLoginByTokenCallBack);
        CtripServerManager.getTargetNow(mBussinessModel, this, (CtripBaseActivity) getActivity());
    }

    /**
     * 注册逻辑提交手机号码的回调
     */
    private CtripServerInterfaceNormal sendPhoneNumberCallBack = new CtripServerInterfaceNormal() {
        // 开始执行操作之前
        @Override
        public void bussinessStar(SenderResultModel resultModel) {
            super.bussinessStar(resultModel);
        }

        // 成功执行接口之后
        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoback) {
            // A fresh code has been issued, so earlier rejections no longer count.
            verifycount = 0;
            initViewWithRegistPage(2);
            time.start();// 验证码60秒时间启动
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoback) {

            if (303 == vccachebean.result) {// 服务器要求60s后再发动态密码
                if (getResources() != null) {
                    CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
                            CtripDialogType.SINGLE, GETBACK_IN_COUNT);
                    CtripDialogExchangeModel ctripDialogExchangeModel = builder
                            .setBackable(true).setSpaceable(true)
                            .setDialogContext("每隔60s才能获取一次动态密码")
                            .creat();
                    CtripDialogManager.showDialogFragment(getFragmentManager(),
                            ctripDialogExchangeModel, CtripRegistBaseFragment.this,
                            (CtripBaseActivity) getActivity());
                }

            } else if (301 == vccachebean.result) {// 该手机号码验证次数已达上限
                if (getResources() != null) {
                    CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
                            CtripDialogType.SINGLE, SEND_MNUM_COUNTOUT);
                    // After five rejected codes it shows the "try later" text; otherwise it shows
                    // the 24-hour text.
                    String countout = (verifycount >= 5) ? "该手机验证次数已达上限，请稍候再试" : "该手机验证次数已达上限，请24小时后重试";
                    CtripDialogExchangeModel ctripDialogExchangeModel = builder.setBackable(true)
                            .setSpaceable(true)
                            .setDialogContext(countout)
                            .creat();
                    CtripDialogManager.showDialogFragment(getFragmentManager(),
                            ctripDialogExchangeModel, CtripRegistBaseFragment.this,
                            (CtripBaseActivity) getActivity());
                }
            } else {// 未知错误
                // Any other result code shows SERVER_ERR_DEFAULT in a single-button dialog.
                CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
                        CtripDialogType.SINGLE, GETBACK_FAIL_ERROR);
                CtripDialogExchangeModel ctripDialogExchangeModel = builder
                        .setBackable(true).setSpaceable(true)
                        .setDialogContext(SERVER_ERR_DEFAULT).creat();
                CtripDialogManager.showDialogFragment(getFragmentManager(),
                        ctripDialogExchangeModel, CtripRegistBaseFragment.this,
                        (CtripBaseActivity) getActivity());
            }
        }

        @Override
        public void bussinessCancel(String token, ResponseModel responseModel) {
            super.bussinessCancel(token, responseModel);
        }

    };

    /**
     * 注册逻辑提交验证码回调类
     */
    private CtripServerInterfaceNormal sendVerifyCodeCallBack = new CtripServerInterfaceNormal() {
        @Override
        public void bussinessStar(SenderResultModel resultModel) {
            super.bussinessStar(resultModel);
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoback) {
            // Only result 0 leads anywhere. In quick-login mode page 2 is shown again, which
            // clears the code field. Otherwise an empty uID moves on to page 3, and a non-empty
            // one opens the already-registered dialog.
            if (vccachebean_sv.result == 0) {
                if (isQuickLogin) {
                    initViewWithRegistPage(2);
                } else {
                    if (StringUtil.emptyOrNull(vccachebean_sv.uID))
                        initViewWithRegistPage(3);
                    else {
                        // The dialog needs an attached activity and fragment manager, so a
                        // detached fragment stops here.
                        if (getActivity() == null || getResources() == null)
                            return;

                        CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
                                CtripDialogType.EXCUTE, HAS_BEEN_REGISTERD);
                        CtripDialogExchangeModel ctripDialogExchangeModel = builder
                                .setBackable(true).setSpaceable(true)
                                .setPostiveText("前往登录页")
                                .setNegativeText("修改号码")
                                .setDialogContext("该手机号已注册")
                                .creat();
                        CtripDialogManager.showDialogFragment(getFragmentManager(),
                                ctripDialogExchangeModel, CtripRegistBaseFragment.this,
                                (CtripBaseActivity) getActivity());
                    }
                }
            }
        }


        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoback) {
            // Result 301 shows a count-out dialog from resources, 302 adds to verifycount, 304
            // shows the expired toast, and anything else gets a generic toast.
            if (301 == vccachebean_sv.result) {
                if (getActivity() == null || getResources() == null)
                    return;

                CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
                        CtripDialogType.SINGLE, SEND_VERIFY_COUNTOUT);
                CtripDialogExchangeModel ctripDialogExchangeModel = builder
                        .setBackable(true).setSpaceable(true)
                        .setDialogContext(getResources().getString(R.string.login_verify_verifycode_countout))
                        .creat();
                CtripDialogManager.showDialogFragment(getFragmentManager(),
                        ctripDialogExchangeModel, CtripRegistBaseFragment.this,
                        (CtripBaseActivity) getActivity());
            } else if (302 == vccachebean_sv.result) {// 验证码不正确
                CommonUtil.showToast("验证码不正确");
                verifycount++;
            } else if (304 == vccachebean_sv.result) {
                CommonUtil.showToast("您输入的验证码已过期，请重新获取");
            } else
                CommonUtil.showToast("验证短信发送失败");
        }

        @Override
        public void bussinessCancel(String token, ResponseModel responseModel) {
            super.bussinessCancel(token, responseModel);
        }


    };

    /**
     * Any message finishes the host activity if it is still attached; the message content is not
     * read.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() != null) getActivity().finish();
        }
    };

    /**
     * 注册请求回调类
     */
    private CtripServerInterfaceNormal sendRegistCallBack = new CtripServerInterfaceNormal() {
        @Override
        public void bussinessStar(SenderResultModel resultModel) {
            super.bussinessStar(resultModel);
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoback) {
            CommonUtil.showToast("注册成功");
            // The one-second delay leaves the success toast visible before the activity closes.
            mHandler.sendEmptyMessageDelayed(1, 1000L);
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoback) {
            // Shows the server's registration message when LoginCacheBean holds one, otherwise a
            // generic failure toast.
            LoginCacheBean cacheBean = LoginCacheBean.getInstance();
            if (!StringUtil.emptyOrNull(cacheBean.regMsgString)) {
                CommonUtil.showToast(cacheBean.regMsgString);
            } else {
                CommonUtil.showToast("注册失败");
            }
        }

        @Override
        public void bussinessCancel(String token, ResponseModel responseModel) {
            super.bussinessCancel(token, responseModel);
        }
    };

    private CtripServerInterfaceNormal sendLoginByTokenCallBack = new CtripServerInterfaceNormal() {
        @Override
        public void bussinessStar(SenderResultModel resultModel) {
            super.bussinessStar(resultModel);
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoback) {
            // Reports the login to the host only if it implements CtripLoginInterface, then
            // finishes the activity whenever it is still attached.
            if (getActivity() != null && getActivity() instanceof CtripLoginInterface) {
                CtripLoginInterface ctripLoginInterface = (CtripLoginInterface) (getActivity());
                if (ctripLoginInterface != null) {
                    ctripLoginInterface.onMemberLogin(true);
                }
            }
            if (getActivity() != null) getActivity().finish();
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoback) {
            // Failure handling is left to the base callback.
            super.bussinessFail(token, responseModel, isGoback);
        }

        @Override
        public void bussinessCancel(String token, ResponseModel responseModel) {
            super.bussinessCancel(token, responseModel);
        }
    };

    @Override
    public void onSingleBtnClick(String tag) {

    }

    @Override
    public void onPositiveBtnClick(String tag) {
        // The already-registered dialog queues a login with the verify-code token; the host
        // activity is finished once that login succeeds.
        if (tag.equals(HAS_BEEN_REGISTERD)) {
            sendLoginByTokenRequest();
        } else if (tag.equals(GETPASSOWORD_CHECK_OUTLANDPHONE)) {
            // mobileNum was already taken from page 1 by checkDataValid(1) before this dialog
            // opened.
            sendPhoneNumberRequest();
        }
    }

    @Override
    public void onNegtiveBtnClick(String tag) {
        // Every negative button returns to page 1. This covers "修改号码" in the already-registered
        // dialog and "取消" in the out-of-mainland dialog.
        initViewWithRegistPage(1);
    }

    private void sendFastLogin() {
        // Sends the number and the typed code to CTFastLoginManager instead of the server check
        // request.
        CTFastLoginManager.sendFastLogin(mobileNum, mRegist2InfoBar.getEditorText(), new CTFastLoginManager.FastLoginCallBack() {
            @Override
            public void loginFinish(boolean success, CTFastLoginManager.CTLoginValidateResponse response) {

            }
        });
    }

    /**
     * An inner class, so it updates the fragment's isCounting and resend button directly. With
     * 60000 ms and 1000 ms it ticks about once a second, then finishes after 60 seconds.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            // 参数millisInFuture表示以毫秒为单位倒计时的总数
            // 例如millisInFuture=1000表示1秒
            // 参数countDownInterval表示间隔多少毫秒调用一次onTick()
            // 例如countDownInterval=1000表示每1秒调用一次onTick()
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 计时完毕时触发
            isCounting = false;
            // Restores the resend button's enabled state, text and color once the lock ends.
            mRegist2SendBtn.setEnabled(true);
            mRegist2SendBtn.setText("  重发验证码  ");
            mRegist2SendBtn.setTextColor(Color.parseColor("#1491c5"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 计时过程中触发
            isCounting = true;
            // Integer division drops the fraction: 12,700 ms remaining shows "12s".
            mRegist2SendBtn.setText("  " + millisUntilFinished / 1000 + "s后可重发  ");
            mRegist2SendBtn.setTextColor(Color.parseColor("#cccccc"));
            mRegist2SendBtn.setEnabled(false);
        }
    }
}
