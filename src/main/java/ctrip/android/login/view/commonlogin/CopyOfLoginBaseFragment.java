/*
 * Runs a login screen with three paths: account and password, phone number with a one-time code,
 * and guest login, plus buttons that hand off to third-party login helpers and web pages. The
 * static nLoginIndex holds the current step (0 password, 1 phone entry, 2 code entry), and both
 * the main button and the Enter key dispatch on it. Each request is built through LoginSender,
 * wrapped in a business model and sent with CtripServerManager. The returned token is stored so
 * the shared callbacks can tell which request answered. A password login finishes in the
 * GetMemberTaskEvent subscriber, which either asks for a new password first or saves the session
 * and notifies the host through CtripLoginInterface. An SMS receiver and a 60-second countdown
 * support the code path.
 */
package ctrip.android.login.view.commonlogin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.interfaces.CtripLoginInterface;
import ctrip.android.view.interfaces.CtripServerInterfaceNormal;
import ctrip.android.view.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.view.manager.CtripLoginManager;
import ctrip.android.view.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripEditDialogFragment;
import ctrip.android.fragment.dialog.CtripHandleDialogFragmentEvent;
import ctrip.android.fragment.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.imm.CtripInputMethodManager;
import ctrip.android.login.R;
import ctrip.android.login.businessBean.cachebean.DynamicPwdCacheBean;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.business.base.enumclass.LoginEntranceEnum;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginSender;
import ctrip.android.login.manager.SceneType;
import ctrip.android.login.manager.SubTaskType;
import ctrip.android.login.manager.TaskType;
import ctrip.android.login.manager.event.LoginEvents;
import ctrip.android.login.manager.serverapi.GetMemberTaskById;
import ctrip.vbooking.link.vbk.sender.BaseSender;
import ctrip.android.login.sender.GetVersionSender;
import ctrip.android.login.util.ThirdLoginUtil;
import ctrip.android.personinfo.passenger.PersonUtil;
import ctrip.android.view.utils.DebugOrRelease;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.util.CallUtil;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.android.view.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripEditText;
import ctrip.base.logical.component.widget.CtripEditableInfoBar;
import ctrip.base.logical.component.widget.CtripTabGroupButton;
import ctrip.base.logical.component.widget.CtripTextView;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.component.widget.loadinglayout.CtripLoadingLayout;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel.BussinessSendModelBuilder;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel.CtripDialogExchangeModelBuilder;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.base.logical.model.exchangeModel.H5JumpModel;
import ctrip.base.logical.model.exchangeModel.H5JumpModel.H5JumpModelBuilder;
import ctrip.base.logical.util.ChannelManageUtil;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.cache.SessionCache;
import ctrip.business.controller.BusinessController;
import ctrip.business.util.ChannelUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.util.WeChatUtil;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.EncryptUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;
import ctrip.sender.commonality.httpsender.system.CtripABTestingManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the dialog callbacks so that every dialog shown with this fragment as handler sends
 * its positive button back to onPositiveBtnClick, where the dialog tag decides what happens next.
 */
public class CopyOfLoginBaseFragment extends CtripBaseFragmentV2 implements
		CtripHandleDialogFragmentEvent, CtripSingleDialogFragmentCallBack {

	public CopyOfLoginBaseFragment() {
		username = "";
	}

	/**
	 * Message codes for mH. GET_VERSION_FAIL is posted by the initData callback when its result
	 * object is -1, and it makes mH run showError.
	 */
	private static final int GET_VERSION_SUCCESS = 1;
	private static final int GET_VERSION_FAIL = 2;
	/**
	 * Dialog tags. The tag given to CtripDialogExchangeModelBuilder comes back as the flag in
	 * onPositiveBtnClick, so LOST_PASSWORD, NETWORK_NOTAVAILABLE and MOBILEPASSOWORD_CHECK_ERROR
	 * each select a follow-up action there. The other tags only label dialogs whose buttons take
	 * no action here.
	 */
	public static final String MOBILEPASSOWORD_CHECK_ERROR = "get password check value error";
	public static final String MOBILEVERIFYCODE_CHECK_ERROR = "get verifycode check value error";
	public static final String GETBACK_FAIL_COUNTOUT = "get dynpsw countout";
	public static final String GETBACK_FAIL_ERROR = "get back fail error";
	public static final String GETBACK_FAIL_SUCCESS = "get back success";
	public static final String GETBACK_IN_COUNT = "last count is doing";
	public static final String LOGIN_SECURE = "login_secure";
	public static final String SERVER_ERR_DEFAULT = "网络设置错误，请检查网络设置";
	public static final String LOST_PASSWORD = "lost password";
	public static final String NETWORK_NOTAVAILABLE = "net_notavailable";

	public static final String NO_MEMBER_ERROR = "no member error";
	public static final String NAME_OR_PASSWORD_ERROR = "name or password error";

	protected CheckBox checkbox;
	private ImageView mWeiboLoginBtn;
	private ImageView mQQLoginBtn;
	private ImageView mBaiduLoginBtn;
	private ImageView mUnicomLoginBtn;
	private RelativeLayout mMeizuLoginBtn;
	protected ImageView ivArrowUp;
	protected ImageView ivArrowDown;
	protected TextView mTvMore3rdLogin;
	protected TextView mTvMore3rdLogin1;
	protected RelativeLayout mRlMore3rdLogin;
	protected LinearLayout mMiddleLayout;
	protected RelativeLayout mthirdLoginLayout1;
	protected RelativeLayout mRlnormal; // 常规登录方式与删除线
	protected RelativeLayout mRlmobile; // 手机登录方式

	private TextView mRegisterButton1;
	protected CtripEditableInfoBar mUserEdInfoBar;
	private TextView mForgetPassWordButton;
	private Button mRegisterButton; // 快速注册
	protected Button mForgetPassWordButton1; // 获取动态密码
	protected CtripEditText mPasswordButton; // 密码输入框
	protected CtripEditText mPasswordButton1; // 手机号/动态密码输入框
	protected CtripTextView mRegistView;
	private CtripLoadingLayout mLoadingLayout;

	protected View mPackageTips;
	protected View view;

	private View celldivider1;

	protected RelativeLayout mWeixinLoginLayout;
	private ImageView mWeixinLoginButton;
	protected Button mBtnLogin;

	protected RelativeLayout mNotMemberOrder;
	protected RelativeLayout mNotMemberOrderInquireLayout;
	protected Button mBtnNotMemberOrder;
	protected Button mBtnNotMemberOrderInquire;
	protected CtripTextView mSavePwd;
	protected CtripTextView mNoSavePwd;
	protected CtripTextView giftCardTipTxt;

	/**
	 * Static, so it is shared by every instance. onCreate resets it to 0, the tab listener sets 0
	 * or 1, a successful code request sets 2, and step2to1 goes back to 1.
	 */
	public static int nLoginIndex = 0; // 登录类型
	/**
	 * True from onCreateView until onDestroyView. Because it is static, it reflects whichever
	 * instance changed it last.
	 */
	public static boolean bIsVisiable = false;
	protected CtripTitleView mCtripTitleView;
	private CtripTabGroupButton tabNormalOrMobile;

	private TextView mPasswdTitle1; // 手机号
	private TextView tvDynMobileNumLable; // 动态密码将发送至该手机号

	private DynamicPwdCacheBean cachebean_sm; // 动态密码

	protected CtripTextView registTxt;
	private TextView globalMobileLoginBtn;

	private CtripEditDialogFragment loginSecurityDialog;

	/**
	 * Set by the GetMemberTaskEvent handler. completeLogin reads it, and the security dialog reads
	 * its mobile number.
	 */
	private UserInfoViewModel userInfoViewModel;

	private SessionCache.LoginWidgetTypeEnum logWidgetType;

	private LinearLayout mGiftTipLayout;

	private CtripBaseDialogFragmentV2 loginLoadingDialig;

	private int nScrollHeight = 0;

	private RelativeLayout mScrolView;

	private View bigBg;

	private int nScreenHeight;
	private int nStatusbarHeight;

	private ImageView wxWakeUpBtn;
	private IntentFilter filter2;

	private Button wxWakeUpXXbutton;
	/**
	 * Makes onGlobalLayoutListener resize the content only on the first layout pass, together with
	 * the nScrollHeight == 0 check.
	 */
	private boolean flag = true;

	private String mGiftTip; // 手机号码绑定送礼的文字描述
	private BroadcastReceiver smsReceiver;

	/**
	 * Countdown created in initView. While it ticks, isCounting stays true and the resend button
	 * stays disabled.
	 */
	private TimeCount time;

	/**
	 * Phone number the code was requested for. A first request fills it from the field, even when
	 * that number then fails validation. A resend and the code login reuse it, and reselecting the
	 * phone tab puts it back into the field.
	 */
	private String mMobileNum = ""; // 用于手机动态密码登录验证
	/**
	 * Failed code logins since the last resend click. doDynLogin refuses new attempts once this
	 * exceeds 5.
	 */
	private int verifycount = 0; // 输入动态密码的次数
	private RelativeLayout wxWakeUpLayout;
	private int wxWakeUpHeight = 0;
	/**
	 * Replaced by a new callback object on every code request in sendMobileNumRequest.
	 */
	private CtripServerInterfaceNormal ctripServerInterfaceNormalForMobileNum;

	private PointF scrollPrev = new PointF();
	private boolean isMore = false;
	private boolean isCounting = false;
	private boolean isShowGiftCardTip = false;

	/**
	 * Counts password failures whose LoginCacheBean errorCode is 10001. At 3, the reset-password
	 * prompt replaces the error dialog. It is reset on a matching success, in onCreate and in
	 * initView.
	 */
	private int inputErrorCount = 0;

	/**
	 * initView overwrites this with the saved IS_AUTO_LOGIN value. The value "T" makes
	 * completeLogin store the encrypted password, and saveLoginChoice copies it to the
	 * password-saving flag.
	 */
	private String bIsAutoLogin = "T";// 默认记住登录，开启自动登录

	String username = "";
	/**
	 * Tokens of the last password or code login and of the last guest login. The shared callbacks
	 * compare the incoming token with these to decide which request answered.
	 */
	private String loginToken = "";
	private String noMemberloginToken = "";

	/**
	 * Last code extracted from an SMS. It is updated even when auto-fill is off.
	 */
	private String strContent = "0000";
	/**
	 * Matches exactly four digits with no digit on either side. In "code 4821, valid" it finds
	 * 4821. In "123456" it finds nothing, because every four-digit run touches another digit.
	 */
	private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";

	private static final String CLICK_TAG_FOR_EXCUTE_WEI_XIN = "tag_execute_weixin";

	/**
	 * Lets the SMS receiver write into the code field. It is cleared when the user taps the field
	 * during step 2, so a typed code is not overwritten. It is set again whenever step 1 is
	 * entered.
	 */
	private boolean isAutoSMS = true;

	/**
	 * Read from the arguments in onCreate. loginType 5 changes the login widget type, bForceLogin
	 * takes part in the guest-login choice, and isLookOrderByMobile sends the order lookup to a
	 * web page.
	 */
	private CtripLoginModel.LoginModelBuilder mLoginModelBuilder = null;

	/**
	 * Stays null until gotoLoginInterface sets it to true.
	 */
	private Boolean gotoInterfaceCalled = null;

	private TextWatcher mPwdWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
	private TextWatcher mPwdWatcher_uid = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Attached to the phone and code field in onCreateView. Its callbacks do nothing.
	 */
	private TextWatcher mPwdWatcher_ml = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Shared callback for password and guest logins. bussinessStar opens a progress dialog tagged
	 * with the request token. The dialog stays until hideLoginDialog runs from the failure path,
	 * from a guest success or from the GetMemberTaskEvent handler.
	 */
	private CtripServerInterfaceNormal ctripServerInterfaceNormal = new CtripServerInterfaceNormal() {

		@Override
		public void bussinessStar(SenderResultModel resultModel) {
			super.bussinessStar(resultModel);
			showLoginDialog("登录中 ...", resultModel.getToken());
		}

		@Override
		public void bussinessSuccess(String token, ResponseModel responseModel,
				boolean isGoback) {
			// Success tokens are compared by equality. A token that matches neither stored token
			// is ignored.
			if (token.equals(loginToken)) {
				String userName = mUserEdInfoBar.getEditorText();
				String passwd = mPasswordButton.getEditorText();
				loginSuccess(userName, passwd);
				inputErrorCount = 0;
			} else if (token.equals(noMemberloginToken)) {
				hideLoginDialog();
				if (getActivity() != null && getActivity() instanceof CtripLoginInterface) {
					CtripLoginInterface ctripLoginInterface = (CtripLoginInterface) getActivity();
					if (ctripLoginInterface != null) {
						ctripLoginInterface.onNotMemberLogin(true);
					}
				}
			}
		}

		@Override
		public void bussinessFail(String token, ResponseModel responseModel,
				boolean isGoback) {

			// The network check comes before any token check. Error code 90001 on either request
			// therefore shows the call-or-dismiss dialog and returns.
			hideLoginDialog();

			// 接口通讯失败
			if (null != responseModel && responseModel.getErrorCode() == 90001) {
				CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
						CtripDialogType.EXCUTE, NETWORK_NOTAVAILABLE);
				builder.setDialogContext(getString(R.string.ctlogin_commom_error_net_unconnect))
						.setDialogTitle(getString(R.string.ctlogin_commom_error_net_unconnect_title))
						.setPostiveText("拨打电话")
						.setNegativeText(getString(R.string.ctlogin_yes_i_konw));

				CtripDialogManager.showDialogFragment(getFragmentManager(),
						builder.creat(), CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());
				return;
			}
			// Failure tokens are matched with contains, and the password token is tested before
			// the guest token.
			if (token.contains(loginToken)) {
				LoginCacheBean cacheBean = LoginCacheBean.getInstance();
				if (cacheBean.errorCode == 10001) {
					inputErrorCount++;
				}

				// Example: three failures in a row with errorCode 10001 raise the count to 3 and
				// show the reset prompt. A failure with any other code leaves the count unchanged
				// and shows the server's error text.
				if (inputErrorCount >= 3) {
					// 多次输错后提示重置密码
					CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
							CtripDialogType.EXCUTE, LOST_PASSWORD);
					builder.setBackable(true)
							.setSpaceable(false)
							.setDialogContext("是不是忘记密码了？可以试试重置密码")
							.setPostiveText("好的")
							.setNegativeText("取消");
					CtripDialogManager.showDialogFragment(getFragmentManager(), builder
							.creat(), CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());

				} else {

					CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
							CtripDialogType.SINGLE, NAME_OR_PASSWORD_ERROR);
					builder.setBackable(false).setSpaceable(false)
							.setDialogContext(responseModel.getErrorInfo());

					FragmentManager manager = getFragmentManager();
					if (manager != null)
						CtripDialogManager.showDialogFragment(manager,
								builder.creat(), CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());
				}
			} else if (token.contains(noMemberloginToken)) {
				CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
						CtripDialogType.SINGLE, NO_MEMBER_ERROR);
				builder.setBackable(false).setSpaceable(false)
						.setDialogContext(responseModel.getErrorInfo());
				CtripDialogManager.showDialogFragment(getFragmentManager(),
						builder.creat(), CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());
			}
		}
	};

	/**
	 * Created on the thread that builds the fragment, so showError runs on that thread's looper
	 * even when the version callback arrives elsewhere.
	 */
	private Handler mH = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_VERSION_SUCCESS:
				initData();
				break;
			case GET_VERSION_FAIL:
				showError();
				break;
			}
		}
	};

	/**
	 * Callback for code logins. On success, only the token stored by sendVerifyCodeLoginRequest
	 * counts. On failure, the toast is chosen from LoginCacheBean.result rather than from the
	 * response, and every failure raises verifycount whatever the code is.
	 */
	private CtripServerInterfaceNormal ctripServerInterfaceVerifyCode = new CtripServerInterfaceNormal() {

		@Override
		public void bussinessSuccess(String token, ResponseModel responseModel,
				boolean isGoback) {
			if (token.equals(loginToken)) {
				loginSuccessVerifyCode();
				inputErrorCount = 0;
			}
		}

		@Override
		public void bussinessFail(String token, ResponseModel responseModel, boolean isGoback) {
			// 根据返回码显示相应的错误信息
			LoginCacheBean cacheBean = LoginCacheBean.getInstance();
			int errorCode = cacheBean.result;
			switch (errorCode) {
			case 302:
				CommonUtil.showToast("动态密码错误");
				break;

			case 301:
				CommonUtil.showToast("您输入的验证码已过期，请重新获取");
				break;

			default:
				CommonUtil.showToast("验证码不正确");
				break;
			}
			verifycount++;
		}
	};

	/**
	 * One listener serves every button. CheckDoubleClick drops rapid repeats before the view id is
	 * examined.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (!CheckDoubleClick.isFastDoubleClick()) {
				int i = v.getId();

				// Register
				if (i == R.id.registerButton) {
					CtripActionLogUtil.logCode("c_register");
					if (getActivity() == null) {
					}

				} else if (i == R.id.registerButton1) { // 手机登录动态密码快速注册
					// Opens the web registration flow and passes the last requested phone number
					// as MobileNum.
					CtripActionLogUtil.logCode("c_register");
					if (getActivity() != null) {

						H5JumpModelBuilder jp = new H5JumpModelBuilder();
						jp.type = "myctrip";
						jp.modelType = 5;
						jp.myCtripActionType = 33;
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("MobileNum", mMobileNum);
						jp.setAdditionalData(map);
						H5JumpModel h5JumpModel = jp.creator();
						CtripH5Manager.goToH5Container(getActivity(),
								h5JumpModel);
					}

				} else if (i == R.id.button_login_update) {

					// The main button follows nLoginIndex. Step 0 runs a password login. Step 1
					// requests a code, or shows the once-per-60s dialog while the countdown runs.
					// Step 2 submits the code.
					CtripActionLogUtil.logCode("c_login");
					switch (nLoginIndex) {
					// 常规登录
					case 0:
						doLogin();
						break;
					case 1:
						if (isCounting) {
							if (getResources() == null)
								return;
							CtripDialogExchangeModel ctripDialogExchangeModel = new CtripDialogExchangeModelBuilder(
									CtripDialogType.SINGLE, GETBACK_IN_COUNT)
									.setBackable(true)
									.setSpaceable(true)
									.setDialogContext(
											"每隔60s才能获取一次动态密码")
									.creat();

							CtripDialogManager.showDialogFragment(
									getFragmentManager(),
									ctripDialogExchangeModel,
									CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());
						} else {
							doSendMobileNumber(false);
						}
						break;
					case 2:
						doDynLogin();
						break;
					default:
						break;
					}

				} else if (i == R.id.qqLoginButton) {
					CtripActionLogUtil.logCode("c_qq_login");
					if (getActivity() != null) {
						ThirdLoginUtil.getInstance().startQQ();
					}
				} else if (i == R.id.baiduLoginButton) {
					CtripActionLogUtil.logCode("c_baidu_login");
					if (getActivity() != null) {
						ThirdLoginUtil.getInstance().startBaidu();
					}
				} else if (i == R.id.unicomLoginButton) {
					CtripActionLogUtil.logCode("c_unicom_login");
					if (getActivity() != null) {
						ThirdLoginUtil.getInstance().startWOplus();
					}

				} else if (i == R.id.forgetPassWordButton1) { // 获取动态密码
					CtripActionLogUtil.logCode("c_get_dynamic_pwd");

					// The resend button starts the countdown itself and clears verifycount before
					// resending to the stored number. A new code therefore allows six more tries
					// (verifycount 0 to 5).
					if (mForgetPassWordButton1 != null) {
						time.start();
						verifycount = 0; // 在此清除验证次数
						doSendMobileNumber(true);
					}

				// 忘记密码
				} else if (i == R.id.forgetPassWordButton) {
					getPassword();
					CtripActionLogUtil.logCode("c_reset_pwd_login");

				// 更多登录
				} else if (i == R.id.rlMore3rdLogin) {
					CtripActionLogUtil.logCode("c_more_trdparty_login");

					// Toggles the extra third-party row. isMore records which of the two label and
					// arrow pairs is showing.
					if (isMore) {
						isMore = false;
						mthirdLoginLayout1.setVisibility(View.GONE);
						mTvMore3rdLogin1.setVisibility(View.GONE);
						mTvMore3rdLogin.setVisibility(View.VISIBLE);
						ivArrowUp.setVisibility(View.GONE);
						ivArrowDown.setVisibility(View.VISIBLE);
					} else {
						isMore = true;
						mthirdLoginLayout1.setVisibility(View.VISIBLE);
						mTvMore3rdLogin1.setVisibility(View.VISIBLE);
						mTvMore3rdLogin.setVisibility(View.GONE);
						ivArrowUp.setVisibility(View.VISIBLE);
						ivArrowDown.setVisibility(View.GONE);
					}

				// 微信登录
				} else if (i == R.id.weixinLoginButton
						|| i == R.id.wx_wake_up_login_btn) {
					// If the app is not installed, a confirm dialog tagged
					// CLICK_TAG_FOR_EXCUTE_WEI_XIN appears. Its positive button opens the download
					// page in onPositiveBtnClick.
					if (ThirdLoginUtil.getInstance().isWXAppInstalled()) {
						if (i == R.id.wx_wake_up_login_btn) {
							CtripActionLogUtil
									.logCode("c_login_from_weixin_wakeup");
						} else {
							CtripActionLogUtil.logCode("c_wechat_login");
						}
						if (getActivity() != null) {
							ThirdLoginUtil.getInstance().startWeiXin();
						}
					} else {

						String gotoExcute = "未安装微信\n是否去下载最新版微信？";

						showExcute("", gotoExcute,
								"去下载", "取消", true, true,
								CLICK_TAG_FOR_EXCUTE_WEI_XIN);
					}

				// 微博登录
				} else if (i == R.id.weiboLoginButton) {
					CtripActionLogUtil.logCode("c_weibo_login");
					if (getActivity() != null) {
						ThirdLoginUtil.getInstance().startWeibo();
					}

				// 魅族登录
				} else if (i == R.id.mzLoginLayout) {
					CtripActionLogUtil.logCode("c_meizu_login");
					if (getActivity() != null) {
						ThirdLoginUtil.getInstance().startMeizuAuth();
					}

				} else if (i == R.id.not_member_login) { // 游客登录
					CtripActionLogUtil.logCode("c_non_member_login");

					// The web page opens only when an experiment result exists with version B, the
					// login was opened as a forced login and an activity is attached. Every other
					// case falls back to guest login.
					CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager
							.getInstance().getABTestResultModelByExpCode(
									"160420_oth_reg", null);
					if (model == null
							|| !model.expVersion.equalsIgnoreCase("B")
							|| !mLoginModelBuilder.bForceLogin // 只针对强登页面
							|| getActivity() == null) {
						doNotMemberLogin();
					} else {
						CtripH5Manager
								.openUrl(
										getActivity(),
										"ctrip://wireless/h5?url=cmVnaXN0ZXIvaW5kZXguaHRtbCNxdWlja2xvZ2lu&type=1",
										"");
					}
				} else if (i == R.id.button_login_order_check_update) {
					// With isLookOrderByMobile set, the order lookup goes to a web page. Otherwise
					// it runs the guest login.
					if (mLoginModelBuilder != null
							&& mLoginModelBuilder.isLookOrderByMobile) {
						CtripActionLogUtil.logCode("c_login_mobile_order");
						CtripH5Manager
								.openUrl(
										getActivity(),
										"ctrip://wireless/h5?url=cmVnaXN0ZXIvaW5kZXguaHRtbCNtb2JpbGV2YWxpZGF0ZQ==&type=1",
										"");
					} else {
						CtripActionLogUtil.logCode("c_non_member_order");
						doNotMemberLogin();
					}

				} else if (i == R.id.global_mobile_login) {
					// Starts VbkRegistActivity with an empty bundle stored under the "data" extra.
					Intent intent;
					intent = new Intent();
					intent.setClass(getActivity(), VbkRegistActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("data", bundle);
					startActivity(intent);
				}
			}
		}

	};

	/**
	 * The back logo hides both keyboards first. In steps 0 and 1 it behaves like the back key; in
	 * step 2 it returns to phone entry instead of leaving.
	 */
	private CtripTitleView.OnTitleClickListener titleClickListener = new CtripTitleView.OnTitleClickListener() {

		public void onLogoClick(View v) {
			CtripInputMethodManager
			.hideSoftInput(mUserEdInfoBar.getmEditText());
			CtripInputMethodManager
			.hideSoftInput(mPasswordButton1.getmEditText());
			switch (nLoginIndex) {
			// 常规登录
			case 0:
				sendKeyBackEvent();
				break;
			case 1:
				sendKeyBackEvent();
				break;
			case 2:
				step2to1();
				break;
			default:
				break;
			}
		}

		public void onTitleClick(View v) {

		}

		public void onButtonClick(View v) {

		}

	};

	/**
	 * Runs once, on the first layout pass. If the screen height (status bar excluded) exceeds the
	 * measured content plus title, the content is stretched to fill the screen. Example: screen
	 * 1850, content 1400, title 120 gives 1850 > 1520, so the height becomes 1730.
	 */
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		public void onGlobalLayout() {
			if (flag == true && nScrollHeight == 0) { // 屏蔽多次进入代码执行
				flag = false;
				nScrollHeight = mScrolView.getMeasuredHeight();// 原始数值
				int nTitleHeight = mCtripTitleView.getMeasuredHeight();
				if ((nScreenHeight > (nScrollHeight + nTitleHeight))) {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, nScreenHeight
							- nTitleHeight);
					mScrolView.setLayoutParams(lp);
				}
			}
		}
	};

	private String vbkflag = "";

	/**
	 * Enter pressed on either input (action 0 is ACTION_DOWN) hides the keyboard, then does what
	 * the main button does for the current step. Returning true consumes the key so it is not
	 * handled again.
	 */
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == 0) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				if (nLoginIndex == 0) {
					doLogin();
				}
				if (1 == nLoginIndex) {
					if (isCounting) {
						if (getResources() != null) {
							CtripDialogExchangeModel ctripDialogExchangeModel = new CtripDialogExchangeModelBuilder(
									CtripDialogType.SINGLE, GETBACK_IN_COUNT)
									.setBackable(true)
									.setSpaceable(true)
									.setDialogContext("每隔60s才能获取一次动态密码")
									.creat();

							CtripDialogManager.showDialogFragment(
									getFragmentManager(), ctripDialogExchangeModel,
									CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());
						}
					} else {
						doSendMobileNumber(false);
					}
				}
				if (2 == nLoginIndex) {

					doDynLogin();
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Focusing an input hides the wake-up banner at once, without the slide animation. The clear
	 * button shows only while the field is focused and not empty.
	 */
	private View.OnFocusChangeListener mUserOnFocusChangeListener = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && wxWakeUpLayout.getVisibility() == View.VISIBLE) {
				wxWakeUpLayout.setVisibility(View.GONE);
			}
			v.setSelected(hasFocus);
			mUserEdInfoBar.showClearButton(hasFocus
					&& !StringUtil.emptyOrNull(mUserEdInfoBar.getmEditText()
							.getText().toString()));
		}
	};

	private View.OnFocusChangeListener mPassWordOnFocusChangeListener = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && wxWakeUpLayout.getVisibility() == View.VISIBLE) {
				wxWakeUpLayout.setVisibility(View.GONE);
			}
			v.setSelected(hasFocus);
			mPasswordButton.showClearButton(hasFocus
					&& !StringUtil.emptyOrNull(mPasswordButton.getmEditText()
							.getText().toString()));
		}
	};

	private Handler handler = new Handler();
	/**
	 * Application context. initView reads the display height from it rather than from the
	 * activity.
	 */
	private Context mContext = CtripBaseApplication.getInstance().getApplicationContext();

	/**
	 * The bundle is expected to carry LoginModelBuilder, which onCreate reads.
	 */
	public static CopyOfLoginBaseFragment getNewInstance(Bundle bundle) {
		CopyOfLoginBaseFragment baseFragment = new CopyOfLoginBaseFragment();
		baseFragment.setArguments(bundle);
		return baseFragment;
	}

	/**
	 * Resets the static step and the error count, then reads the username and vbk flag from the
	 * LoginModelBuilder argument. Without that argument, both keep their empty defaults.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nLoginIndex = 0;
		inputErrorCount = 0;
		if (getArguments() != null) {
			mLoginModelBuilder = (CtripLoginModel.LoginModelBuilder) getArguments()
					.getSerializable("LoginModelBuilder");
			if (mLoginModelBuilder != null) {
				CtripLoginModel loginModel = mLoginModelBuilder.creat();
				username = loginModel.getUsername();
				vbkflag = loginModel.getVbkFlag();
			}
		}
	}

	/**
	 * The EventBus subscription starts in onStart and ends in onDestroy, so events still arrive
	 * while the fragment is stopped.
	 */
	@Override
	public void onStart() {
		super.onStart();
		CtripEventBus.register(this);
	}

	@Override
	public void onDestroy() {
		CtripEventBus.unregister(this);
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated with a null parent, so layout parameters from the container are not
		// applied.
		view = inflater.inflate(R.layout.common_base_login_layout, null);
		mLoadingLayout = (CtripLoadingLayout) view
				.findViewById(R.id.promotion_loading_content);

		ImageView img = (ImageView) view.findViewById(R.id.bg_img);

		//获取图片原始的宽高
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_bg);
		// Scales the background image to the screen width and keeps its aspect ratio. A 750 by 400
		// bitmap on a 1080-pixel-wide screen gives 400 / 750 * 1080 = 576 pixels high. The
		// division is done in float and then truncated.
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		int sh = (int)((float)bh/bw * getActivity().getResources().getDisplayMetrics().widthPixels);

		img.getLayoutParams().height = sh;


		mCtripTitleView = (CtripTitleView) view.findViewById(R.id.login_title_view);

		ScrollView login_scroll_layout = (ScrollView) view.findViewById(R.id.login_scroll_layout);

		// On devices whose model name contains "950", with API level above 10, the scroll view is
		// drawn in a software layer.
		if (Build.VERSION.SDK_INT > 10) {
			if (Build.MODEL.contains("950")) {
				login_scroll_layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		// DOWN records the start point, and every MOVE hides the keyboard. An upward drag of more
		// than 8 pixels while the banner is visible slides the banner away and consumes the event.
		// Example: down at y=500, move to y=490 gives 10 > 8.
		login_scroll_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scrollPrev.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					CtripInputMethodManager.hideSoftInput(mUserEdInfoBar.getmEditText());

					Float moveY = scrollPrev.y - event.getY();
					if (moveY > 8
							&& wxWakeUpLayout.getVisibility() == View.VISIBLE) {
						showWXWakeUpAnim(false);
						return true;
					}
					break;
				}
				return false;
			}
		});
		mCtripTitleView.setOnTitleClickListener(titleClickListener);

		mUserEdInfoBar = (CtripEditableInfoBar) view
				.findViewById(R.id.user_edInfoBar);

		mUserEdInfoBar.setLayoutParams(1, 3); // 设置输入框的大小（编辑框所占比例）

		mForgetPassWordButton = (TextView) view
				.findViewById(R.id.forgetPassWordButton);
		mForgetPassWordButton.setOnClickListener(mClickListener);

		celldivider1 = view.findViewById(R.id.celldivider1);

		mForgetPassWordButton1 = (Button) view
				.findViewById(R.id.forgetPassWordButton1);
		mForgetPassWordButton1.setOnClickListener(mClickListener);

		mPasswdTitle1 = (TextView) view.findViewById(R.id.passwdTitle1);
		mWeixinLoginButton = (ImageView) view
				.findViewById(R.id.weixinLoginButton);
		mWeixinLoginButton.setOnClickListener(mClickListener);

		mRlnormal = (RelativeLayout) view.findViewById(R.id.rl_normallogin);
		mRlmobile = (RelativeLayout) view.findViewById(R.id.rl_mobilelogin);

		// 更多登录添加
		mRlMore3rdLogin = (RelativeLayout) view
				.findViewById(R.id.rlMore3rdLogin);
		mRlMore3rdLogin.setOnClickListener(mClickListener);
		mRlMore3rdLogin.setVisibility(View.GONE);
		mthirdLoginLayout1 = (RelativeLayout) view
				.findViewById(R.id.thirdLoginLayout1);
		mTvMore3rdLogin = (TextView) view.findViewById(R.id.tvMore3rdLogin);
		mTvMore3rdLogin1 = (TextView) view.findViewById(R.id.tvMore3rdLogin1);
		ivArrowUp = (ImageView) view.findViewById(R.id.ivArrowUp);
		ivArrowDown = (ImageView) view.findViewById(R.id.ivArrowDown);

		// 还是要添加下事件
		mWeiboLoginBtn = (ImageView) view.findViewById(R.id.weiboLoginButton);
		mWeiboLoginBtn.setOnClickListener(mClickListener);

		mQQLoginBtn = (ImageView) view.findViewById(R.id.qqLoginButton);
		mQQLoginBtn.setOnClickListener(mClickListener);

		mBaiduLoginBtn = (ImageView) view.findViewById(R.id.baiduLoginButton);
		mBaiduLoginBtn.setOnClickListener(mClickListener);

		mUnicomLoginBtn = (ImageView) view.findViewById(R.id.unicomLoginButton);
		mUnicomLoginBtn.setOnClickListener(mClickListener);

		mMeizuLoginBtn = (RelativeLayout) view.findViewById(R.id.mzLoginLayout);
		mMeizuLoginBtn.setOnClickListener(mClickListener);
		mMeizuLoginBtn.setVisibility(View.GONE);

		String sourceID = ChannelUtil.getSourceId(CtripBaseApplication
				.getInstance());
		if (sourceID != null && sourceID.equals("9638")) {
		}

		mScrolView = (RelativeLayout) view.findViewById(R.id.scroll_layout);
		mScrolView.getViewTreeObserver().addOnGlobalLayoutListener(
				onGlobalLayoutListener);

		mPackageTips = view.findViewById(R.id.login_flight_package_tips);
		mRegisterButton = (Button) view.findViewById(R.id.registerButton);
		mRegisterButton.setOnClickListener(mClickListener);

		mRegisterButton1 = (TextView) view.findViewById(R.id.registerButton1);
		mRegisterButton1.setOnClickListener(mClickListener);

		mBtnLogin = (Button) view.findViewById(R.id.button_login_update);
		mBtnLogin.setOnClickListener(mClickListener);

		mPasswordButton = (CtripEditText) view
				.findViewById(R.id.passwordButton);
		mPasswordButton.getmEditText().setOnKeyListener(onKeyListener);

		mPasswordButton1 = (CtripEditText) view
				.findViewById(R.id.passwordButton1);
		mPasswordButton1.setEditorWatchListener(mPwdWatcher_ml);
		// In step 2, tapping the code field turns off SMS auto-fill.
		mPasswordButton1.getmEditText().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (2 == nLoginIndex) {
							isAutoSMS = false;
						}
					}
				});
		mPasswordButton1.getmEditText().setOnKeyListener(onKeyListener);

		globalMobileLoginBtn = (TextView) view.findViewById(R.id.global_mobile_login);

		if(!TextUtils.isEmpty(vbkflag)&&vbkflag.equals("isShowVbk")){
		}
		if(!TextUtils.isEmpty(vbkflag)&&vbkflag.equals("isShowVbkAndCanBack")){

		}

		globalMobileLoginBtn.setOnClickListener(mClickListener);


		checkbox = (CheckBox) view.findViewById(R.id.change_checkbox);

		// Visible-password type shows the text. Switching back uses the text class combined with
		// the password variation so the characters are masked again.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// 显示密码
					mPasswordButton.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 隐藏密码
					mPasswordButton
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		tabNormalOrMobile = (CtripTabGroupButton) view
				.findViewById(R.id.login_group_normallogin_mobilelogin_switch);
		tvDynMobileNumLable = (TextView) view
				.findViewById(R.id.tvDynMobileNumLable);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		int width = DeviceInfoUtil.getScreenSize(dm)[0];

		// The password field's left margin is a quarter of the screen width minus 40dp, less 30dp.
		// At density 3 on a 1080-pixel screen: (1080 - 120) / 4 - 90 = 150 pixels.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPasswordButton
				.getLayoutParams();
		layoutParams.leftMargin = (width - DeviceInfoUtil.getPixelFromDip(40)) / 4
				- DeviceInfoUtil.getPixelFromDip(30);
		mPasswordButton.setLayoutParams(layoutParams);
		mMiddleLayout = (LinearLayout) view.findViewById(R.id.middleLayout);
		mWeixinLoginLayout = (RelativeLayout) view
				.findViewById(R.id.weixinLoginLayout);

		mNotMemberOrderInquireLayout = (RelativeLayout) view.findViewById(R.id.no_mermber_order_inquire_layout);
		mBtnNotMemberOrderInquire = (Button)  view.findViewById(R.id.button_login_order_check_update);
		mBtnNotMemberOrderInquire.setOnClickListener(mClickListener);

		mNotMemberOrder = (RelativeLayout) view.findViewById(R.id.not_member_order_layout);
		mBtnNotMemberOrder = (Button)  view.findViewById(R.id.not_member_login);
		mBtnNotMemberOrder.setOnClickListener(mClickListener);

		// 优惠累计信息
		registTxt = (CtripTextView) view.findViewById(R.id.regist_tip_text);
		mGiftTipLayout = (LinearLayout) view.findViewById(R.id.gift_card_tip_view);
		giftCardTipTxt = (CtripTextView) view.findViewById(R.id.gift_card_tip_text);
		formatString();

		// initView must run after every view above is found, because it fills the fields and wires
		// the tab switch.
		initView();

		if (getActivity() != null) {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		mUserEdInfoBar.getEditText().setmActionCode("MY16C01");

		bIsVisiable = true;

		// The SMS receiver is registered here and unregistered in onDestroyView, so the two calls
		// must stay paired.
		initSMSReceiver();
		getActivity().registerReceiver(smsReceiver, filter2);

		wxWakeUpLayout = (RelativeLayout) view.findViewById(R.id.wx_wake_up_layout);
		wxWakeUpBtn = (ImageView) view.findViewById(R.id.wx_wake_up_login_btn);
		wxWakeUpBtn.setOnClickListener(mClickListener);
		mUserEdInfoBar.getmEditText().setOnFocusChangeListener(mUserOnFocusChangeListener);
		mPasswordButton.getmEditText().setOnFocusChangeListener(mPassWordOnFocusChangeListener);

		wxWakeUpXXbutton = (Button) view.findViewById(R.id.wx_wake_up_xx_btn);
		wxWakeUpXXbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWXWakeUpAnim(false);
			}
		});

		// The banner is measured with unspecified specs so its natural height is known before
		// layout. That height is the distance the wake-up animation slides.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		wxWakeUpLayout.measure(w, h);
		wxWakeUpHeight = wxWakeUpLayout.getMeasuredHeight();

		//微信唤醒的按钮
		if (WeChatUtil.hasWeChatMark(WeChatUtil.WeChatBussinessType.Login)) {
			wxWakeUpLayout.setVisibility(View.VISIBLE);
			mWeixinLoginLayout.setVisibility(View.GONE);
			showWXWakeUpAnim(true);
		}

		return view;
	}

	/**
	 * Builds the registration text from five pieces and styles them grey and orange in turn, using
	 * running offsets. Lengths 8, 4, 3, 3 and 6 give spans [0,8), [8,12), [12,15), [15,18) and
	 * [18,24). With no activity attached the spans are skipped and the text stays plain. The gift
	 * tip row shows only when isShowGiftCardTip is set.
	 */
	public void formatString() {

		// 卡券优惠描述
		String Content1 = "";
		String numFormat1 = "";
		String strContent1 = "现在注册即可获得";
		String strContent2 = "1000";
		String strContent3 = "积分和";
		String strContent4 = "800";
		String strContent5 = "元示例消费券";

		{
			if (isShowGiftCardTip) {
				mGiftTipLayout.setVisibility(View.VISIBLE);
				giftCardTipTxt.setText(mGiftTip);
			} else {
				mGiftTipLayout.setVisibility(View.GONE);
			}

			Content1 = strContent1 + strContent2 + strContent3 + strContent4
					+ strContent5;

			// 注册有礼
			SpannableStringBuilder style1 = new SpannableStringBuilder(Content1);

			// 银灰色部分
			int position1 = 0;
			int position2 = 0;
			numFormat1 = strContent1;
			if (numFormat1 != null) {
				position1 = 0;
				position2 = numFormat1.length();

				if (getActivity() != null) {
					style1.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.text_13_515c68), position1,
							position2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// 橙色部分
			position1 = position2;
			numFormat1 = strContent2;
			if (numFormat1 != null) {
				position2 += numFormat1.length();
				if (getActivity() != null) {
					style1.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.text_13_ff6500), position1,
							position2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// 银灰色部分
			position1 = position2;
			numFormat1 = strContent3;
			if (numFormat1 != null) {
				position2 += numFormat1.length();
				if (getActivity() != null) {
					style1.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.text_13_515c68),
							position1, position2,
							SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// 橙色部分
			position1 = position2;
			numFormat1 = strContent4;
			if (numFormat1 != null) {
				position2 += numFormat1.length();
				if (getActivity() != null) {
					style1.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.text_13_ff6500), position1,
							position2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// 银灰色部分
			position1 = position2;
			numFormat1 = strContent5;
			if (numFormat1 != null) {
				position2 += numFormat1.length();
				if (getActivity() != null) {
					style1.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.text_13_515c68), position1,
							position2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			registTxt.setText(style1);
		}
	}

	// 游客登录
	public void doNotMemberLogin() {

		CtripInputMethodManager.hideSoftInput(mUserEdInfoBar.getmEditText());

		// The guest token is stored before sending, so the shared callback can recognise the
		// answer. The request shows a cancelable cover with progress text.
		SenderResultModel resultModel = LoginSender
				.getInstance().sendNotMemberLogin();
		noMemberloginToken = resultModel.getToken();

		BussinessSendModelBuilder builder = new BussinessSendModelBuilder(resultModel);
		builder.setJumpFirst(false)
		.setProcessText("查询中 ...")
		.setbIsCancleable(true)
		.setbIsShowErrorInfo(true).setbShowCover(true);

		CtripBussinessExchangeModel mBussinessModel = builder.create();
		mBussinessModel.addServerInterface(ctripServerInterfaceNormal);
		CtripServerManager.getTargetNow(mBussinessModel,
				CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());
	}

	// 初始化屏幕高度、记住的账号与登录方式切换
	private void initView() {
		// The status bar height is read by reflection from the platform's internal dimen class. If
		// that fails, it stays 0 and nScreenHeight becomes the full display height. Example: 2340
		// pixels with an 80-pixel bar gives 2260.
		nStatusbarHeight = 0;
		try {
			// 通过反射读取状态栏高度
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			int x = StringUtil.toInt(c.getField("status_bar_height")
					.get(obj).toString());
			if (getResources() != null) {
				nStatusbarHeight = getResources().getDimensionPixelSize(x);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (getResources() != null) {
			nScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels
					- nStatusbarHeight;
		}

		bIsAutoLogin = CtripLoginManager
				.getLoginSessionForKey("IS_AUTO_LOGIN");// 自动登录

		// 记住的用户名
		String name = null;
		// The saved account name wins unless it is empty or the literal "<null>". In that case
		// USER_ID is tried. If both fail the check, the name becomes the empty string.
		String nameTemp = CtripLoginManager
				.getLoginSessionForKey("USER_ACCOUNT_NAME");
		if (!StringUtil.emptyOrNull(nameTemp)
				&& !"<null>".equals(nameTemp)) {
			name = nameTemp;
		} else {
			name = CtripLoginManager
					.getLoginSessionForKey("USER_ID");
		}

		if (StringUtil.emptyOrNull(name) || "<null>".equals(name)) {
			name = "";
		}

		// A username from the arguments takes precedence, and then no saved password is filled.
		// Otherwise the saved name is shown, and when IS_SAVE_USER_PWD is "T" the decrypted saved
		// password is filled too. A decrypt failure is caught and leaves the password field
		// unchanged.
		if (!StringUtil.emptyOrNull(username)) {
			mUserEdInfoBar.setEditorText(username);
		} else {
			mUserEdInfoBar.setEditorText(name);
			// 设置密码
			if (LoginManager
					.getLoginSessionForKey("IS_SAVE_USER_PWD")
					.equals("T")) {
				try {
					String pwd = LoginManager
							.getLoginSessionForKey("USER_PWD");
					if (StringUtil.emptyOrNull(pwd)) {
					}
					if (!TextUtils.isEmpty(pwd)) {
						mPasswordButton.setEditorText(EncryptUtil
								.decrypt(pwd));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mBtnLogin.setClickable(true);
		inputErrorCount = 0;

		String[] tripArray = CtripBaseApplication.getInstance().getResources()
				.getStringArray(R.array.login_normallogin_mobilelogin);

		tabNormalOrMobile.setTabItemArrayText(Arrays.asList(tripArray));
		// Tab 0 shows the account form and restores the password buttons. Tab 1 hides the form,
		// turns the shared field into numeric phone entry, shows the keyboard and restores the
		// last requested number.
		tabNormalOrMobile
				.setOnTabItemSelectedListener(new CtripTabGroupButton.OnTabItemSelectedListener() {
					@Override
					public void onTabItemClicked(int whichButton) {
						if (whichButton == 0) {
							nLoginIndex = 0;
							mUserEdInfoBar.setVisibility(View.VISIBLE);
							mRlnormal.setVisibility(View.VISIBLE);
							mRlmobile.setVisibility(View.GONE);
							celldivider1.setVisibility(View.VISIBLE);
							tvDynMobileNumLable.setVisibility(View.GONE);

							if(!TextUtils.isEmpty(vbkflag)&&vbkflag.equals("isShowVbk")){
								globalMobileLoginBtn.setVisibility(View.GONE);
							}else{
								globalMobileLoginBtn.setVisibility(View.VISIBLE);
							}
							mForgetPassWordButton.setVisibility(View.VISIBLE);
							mForgetPassWordButton1.setVisibility(View.VISIBLE);

							mBtnLogin.setText("登录");
							mBtnLogin.setEnabled(true);

							CtripInputMethodManager
									.hideSoftInput(mPasswordButton1.getmEditText());
						} else if (whichButton == 1) {
							nLoginIndex = 1;
							isAutoSMS = true;

							CtripInputMethodManager
									.hideSoftInput(mUserEdInfoBar.getmEditText());

							globalMobileLoginBtn.setVisibility(View.GONE);
							mUserEdInfoBar.setVisibility(View.GONE);
							mRlnormal.setVisibility(View.GONE);
							mRlmobile.setVisibility(View.VISIBLE);
							celldivider1.setVisibility(View.GONE);
							tvDynMobileNumLable.setVisibility(View.GONE);

							mPasswdTitle1.setText("手机号");
							mPasswordButton1.setEditorHint("请输入已绑定的手机号");
							mBtnLogin.setText("获取动态密码");
							mForgetPassWordButton.setVisibility(View.GONE);
							mForgetPassWordButton1.setVisibility(View.GONE);
							checkbox.setVisibility(View.GONE);
							mBtnLogin.setEnabled(true);

							mPasswordButton1.getmEditText().setInputType(
									InputType.TYPE_CLASS_NUMBER);

							CtripInputMethodManager
									.showSoftInput(mPasswordButton1.getmEditText());

							if (!mMobileNum.equals(""))
								mPasswordButton1.setEditorText(mMobileNum);
						}
					}
				});

		// A 60-second countdown that ticks every second. It is created once per view, and every
		// start call restarts it from 60 seconds.
		time = new TimeCount(60000, 1000); // 60s，间隔1s
	}

	// 保存登录选择
	protected void saveLoginChoice() {

		LoginManager.updateLoginSession(
				"IS_AUTO_LOGIN", bIsAutoLogin);
		LoginManager.updateLoginSession(
				"IS_SAVE_USER_PWD", bIsAutoLogin);

		// 始终记住用户名
		LoginManager.updateLoginSession(
				"IS_SAVE_USER_ID", "T");
	}

	// 常规登录流程
	protected void doLogin() {
		// Checks the name and then the password, each with a toast and an early return. loginType
		// 5 in the arguments marks the request as the third-party widget type.
		String uid = mUserEdInfoBar.getEditorText();
		if (StringUtil.emptyOrNull(uid)) {
			CommonUtil.showToast("请输入登录名");
			return;
		}
		String passwd = mPasswordButton.getEditorText();

		if (StringUtil.emptyOrNull(passwd)) {
			CommonUtil.showToast("请输入密码");
			return;
		}

		CtripInputMethodManager.hideSoftInput(mUserEdInfoBar.getmEditText());

		SessionCache.LoginWidgetTypeEnum loginWidgetTypeEnum = SessionCache.LoginWidgetTypeEnum.NormalType;
		if (mLoginModelBuilder != null && mLoginModelBuilder.loginType == 5) {
			loginWidgetTypeEnum = SessionCache.LoginWidgetTypeEnum.ThirdPartType;
		}
		SenderResultModel resultModel = LoginSender.getInstance().sendLogin(uid, passwd,
				loginWidgetTypeEnum, true);
		// The request is created before this check, so a detached fragment returns without
		// attaching any callback to it.
		if (getActivity() == null) {
			return;
		}

		BussinessSendModelBuilder builder = new BussinessSendModelBuilder(
				resultModel);
		builder.setJumpFirst(false).setbIsShowErrorInfo(true)
				.setbShowCover(false);

		// Stored before getTargetNow so the callbacks can match the answer to this request.
		loginToken = resultModel.getToken();

		CtripBussinessExchangeModel mBussinessModel = builder.create();
		mBussinessModel.addServerInterface(ctripServerInterfaceNormal);
		CtripServerManager.getTargetNow(mBussinessModel,
				CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());
	}



	/**
	 * Shows a progress dialog that cannot be cancelled, tagged with the request token. It needs an
	 * attached activity for the fragment manager. The reference is kept for hideLoginDialog, and a
	 * later call overwrites it.
	 */
	private void showLoginDialog(String text, String token) {

		CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
				CtripDialogType.PROGRESS, token);
		builder.setBackable(false).setSpaceable(false).setDialogContext(text);
		loginLoadingDialig = CtripDialogManager
				.showDialogFragment(getActivity()
						.getSupportFragmentManager(), builder
						.setBussinessCancleable(false).creat(),
						CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());

	}

	private void hideLoginDialog() {

		if (loginLoadingDialig != null) {
			loginLoadingDialig.dismiss();
		}
	}

	// 获取动态密码
	protected void doSendMobileNumber(boolean isReSend) {

		String mobile;
		if (isReSend) {
			mobile = mMobileNum;
		} else {
			mobile = mPasswordButton1.getEditorText();
			mMobileNum = mobile;
		}

		// 检查手机号是否正确
		if (StringUtil.emptyOrNull(mobile)) {
			CommonUtil.showToast("请输入正确的手机号");
			return;
		}

		if (PersonUtil.isMobileNumber_login(mobile) == 0) {
			CommonUtil.showToast("请输入正确的手机号");
			return;
		}

		if (!mobile.startsWith("1")) {
			CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
					CtripDialogType.EXCUTE, MOBILEPASSOWORD_CHECK_ERROR);
			CtripDialogExchangeModel ctripDialogExchangeModel = builder
					.setBackable(true)
					.setSpaceable(true)
					.setPostiveText("继续")
					.setNegativeText("取消")
					.setDialogContext("该手机号码不是大陆手机，请确认你输入的手机号码正确")
					.creat();
			CtripDialogManager
					.showDialogFragment(getFragmentManager(),
							ctripDialogExchangeModel,
							CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());

		} else {
			// 获取动态密码
			sendMobileNumRequest();
		}
	}

	private void sendMobileNumRequest() {
		if (getActivity() != null) {
			// The shared DynamicPwdCacheBean is cleaned first so that result reflects only this
			// answer. The callbacks below read it.
			cachebean_sm = DynamicPwdCacheBean.getInstance();
			cachebean_sm.clean();

			SenderResultModel resultModel = LoginSender.getInstance()
					.sendGetDynamicPassword(mMobileNum, cachebean_sm);

			BussinessSendModelBuilder builder = new BussinessSendModelBuilder(
					resultModel);
			builder.setJumpFirst(false).setProcessText("获取中 ...")
					.setbIsCancleable(false).setbIsShowErrorInfo(true)
					.setbShowCover(true);

			ctripServerInterfaceNormalForMobileNum = new CtripServerInterfaceNormal() {

				@Override
				public void bussinessSuccess(String token,
						ResponseModel responseModel, boolean isGoback) {

					// On result 0 the form moves to step 2: the field is cleared for the code, the
					// label shows the target number and the countdown starts.
					if (cachebean_sm.result == 0) {
						nLoginIndex = 2;

						mPasswordButton1.setEditorText("");
						mPasswordButton1.setEditorHint("");
						mPasswdTitle1.setText("动态密码");
						mBtnLogin.setText("登录");
						mForgetPassWordButton1.setVisibility(View.VISIBLE);
						tvDynMobileNumLable.setVisibility(View.VISIBLE);
						tvDynMobileNumLable.setText("动态密码将发送至"
								+ mMobileNum);
						time.start();
					}
				}

				@Override
				public void bussinessFail(String token, ResponseModel responseModel,
						boolean isGoback) {

					// Failure results: 303 shows the once-per-60s dialog, 301 shows the count-out
					// message from resources, 302 shows a toast that the number is not bound, and
					// anything else shows a network-error dialog.
					if (303 == cachebean_sm.result) {
						if (getActivity() == null
								|| getResources() == null) {
							return;
						}
						CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
								CtripDialogType.SINGLE, GETBACK_IN_COUNT);

						CtripDialogExchangeModel ctripDialogExchangeModel = builder
								.setBackable(true).setSpaceable(true)
								.setDialogContext("每隔60s才能获取一次动态密码")
								.creat();

						CtripDialogManager.showDialogFragment(
								getFragmentManager(),
								ctripDialogExchangeModel,
								CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());
					} else if (301 == cachebean_sm.result) {

						if (getActivity() == null
								|| getResources() == null) {
							return;
						}
						CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
								CtripDialogType.SINGLE,
								GETBACK_FAIL_COUNTOUT);

						CtripDialogExchangeModel ctripDialogExchangeModel = builder
								.setBackable(true)
								.setSpaceable(true)
								.setDialogContext(
										getResources()
												.getString(
														R.string.login_get_dynpassword_countout))
								.creat();

						CtripDialogManager.showDialogFragment(
								getFragmentManager(),
								ctripDialogExchangeModel,
								CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());

					} else if (302 == cachebean_sm.result) {
						CommonUtil.showToast("该手机号未绑定，不可用于手机动态密码登录");
					} else {

						CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
								CtripDialogType.SINGLE, GETBACK_FAIL_ERROR);

						CtripDialogExchangeModel ctripDialogExchangeModel = builder
								.setBackable(true)
								.setSpaceable(true)
								.setDialogContext("网络设置错误，请检查网络设置")
								.creat();

						CtripDialogManager
								.showDialogFragment(getFragmentManager(),
										ctripDialogExchangeModel,
										CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());
					}
				}
			};

			CtripBussinessExchangeModel mBussinessModel = builder.create();
			mBussinessModel
					.addServerInterface(ctripServerInterfaceNormalForMobileNum);
			CtripServerManager.getTargetNow(mBussinessModel,
					CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());

		}
	}

	// 动态密码方式获取用户ID
	protected void doDynLogin() {
		// After six recorded failures (verifycount 6) every attempt is refused until the resend
		// button resets the count. The code must be non-empty and pass PersonUtil.isVerifyCode
		// with length 4. If the stored number is empty, nothing is sent.
		if (verifycount > 5) {
			CommonUtil.showToast("该手机验证次数已达上限，请稍候再试");
		} else {
			String verifycode = mPasswordButton1.getEditorText();
			if (StringUtil.emptyOrNull(verifycode)) {
				if (getResources() == null)
					return;
				CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
						CtripDialogType.SINGLE, MOBILEVERIFYCODE_CHECK_ERROR);

				CtripDialogExchangeModel ctripDialogExchangeModel = builder
						.setBackable(true)
						.setSpaceable(true)
						.setDialogContext(
								getResources().getString(
										R.string.error_no_verifycode))
						.creat();

				CtripDialogManager.showDialogFragment(getFragmentManager(),
						ctripDialogExchangeModel,
						CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());

			} else if (PersonUtil.isVerifyCode(verifycode, 4) == 0) {
				if (getResources() == null)
					return;
				CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
						CtripDialogType.SINGLE, MOBILEVERIFYCODE_CHECK_ERROR);

				CtripDialogExchangeModel ctripDialogExchangeModel = builder
						.setBackable(true)
						.setSpaceable(true)
						.setDialogContext(
								getResources().getString(
										R.string.wrong_verifycode_attention))
						.creat();

				CtripDialogManager.showDialogFragment(getFragmentManager(),
						ctripDialogExchangeModel,
						CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());

			} else {
				// 手机动态密码登录
				if (!mMobileNum.equals("")) {
					sendVerifyCodeLoginRequest();
				}
			}
		}
	}

	/**
	 * Sends the stored number with the code in the field, and records the token so
	 * ctripServerInterfaceVerifyCode accepts the answer.
	 */
	private void sendVerifyCodeLoginRequest() {
		if (getActivity() != null) {
			SenderResultModel resultModel = LoginSender.getInstance()
					.sendDynamicPwdLogin(mMobileNum,
							mPasswordButton1.getEditorText(),LoginEntranceEnum.Login);
			BussinessSendModelBuilder builder = new BussinessSendModelBuilder(
					resultModel);
			builder.setJumpFirst(false).setProcessText("登录中 ...")
					.setbIsCancleable(false).setbIsShowErrorInfo(true)
					.setbShowCover(true);

			loginToken = resultModel.getToken();

			CtripBussinessExchangeModel mBussinessModel = builder.create();
			mBussinessModel
					.addServerInterface(ctripServerInterfaceVerifyCode);
			CtripServerManager.getTargetNow(mBussinessModel,
					CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());
		}
	}

	// 登录成功
	private void loginSuccess(String userName, String passwd) {}

	// 动态密码登录成功
	private void loginSuccessVerifyCode() {

		// Saves only the auto-login flag, then reports a member login to a CtripLoginInterface
		// host. Unlike completeLogin, it stores no name or password.
		CtripLoginManager.updateLoginSession("IS_AUTO_LOGIN",
				bIsAutoLogin);

		if (getActivity() != null && getActivity() instanceof CtripLoginInterface) {
			CtripLoginInterface ctripLoginInterface = (CtripLoginInterface) getActivity();
			if (ctripLoginInterface != null) {
				ctripLoginInterface.onMemberLogin(true);
			}
		}
	}

	/**
	 * Fills the username from the arguments only when the field is empty, so typed text is kept.
	 */
	public void refreshView() {
		if (StringUtil.emptyOrNull(mUserEdInfoBar.getEditorText())
				&& !StringUtil.emptyOrNull(username)) {
			mUserEdInfoBar.setEditorText(username);
		}
	}

	@Override
	public void onDestroyView() {
		bIsVisiable = false;

		CtripInputMethodManager.hideSoftInput(mUserEdInfoBar.getmEditText());


		// This assumes onCreateView registered the receiver. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(smsReceiver);

		super.onDestroyView();
	}

	private boolean isOnAttach;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Mirrors attachment state for callers of isOnAttach: true between onAttach and onDetach.
		isOnAttach = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isOnAttach = false;
	}

	public boolean isOnAttach() {
		return isOnAttach;
	}

	@Override
	public void onPositiveBtnClick(String flag) {
		if (flag.equals(LOST_PASSWORD)) {
			Bundle bundle = new Bundle();
			CopyOfGetPasswordBackFragment mGetPasswordBackFragment =
					CopyOfGetPasswordBackFragment.getInstance(bundle);
			CtripFragmentExchangeController.addFragment(getFragmentManager(),
					mGetPasswordBackFragment, android.R.id.content,
					"GetPasswordBackFragment");
		} else if (NETWORK_NOTAVAILABLE.equals(flag)) {
			if (getActivity() != null &&
					getActivity() instanceof CtripBaseActivityV2) {
				CallUtil.makeCall((CtripBaseActivityV2)getActivity(),
						ChannelManageUtil.getTelNumberStr(), null, null);
			}
		} else if (MOBILEPASSOWORD_CHECK_ERROR.equals(flag)) {
			sendMobileNumRequest();
		} else if (CLICK_TAG_FOR_EXCUTE_WEI_XIN.equalsIgnoreCase(flag)) {
			try {
				// 打开微信下载页
				Uri uri = Uri.parse("http://weixin.qq.com/m");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				getActivity().startActivity(it);

			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onNegtiveBtnClick(String flag) {

	}

	@Override
	public void onSingleBtnClick(String tag) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds a two-button dialog with this fragment as handler so the tag reaches
	 * onPositiveBtnClick. No activity is passed.
	 */
	private void showExcute(String title, String content,
							String positiveTxt, String negativeTxt,
							boolean isSpaceRemoveable, boolean isBackRemoveable, String tag) {
		CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
				CtripDialogType.EXCUTE, tag);
		builder.setTag(tag);
		builder.setDialogContext(content);
		builder.setBackable(isBackRemoveable);
		builder.setDialogTitle(title);

		builder.setPostiveText(positiveTxt);
		builder.setNegativeText(negativeTxt);

		builder.setSpaceable(isSpaceRemoveable);

		CtripDialogExchangeModel model = builder.creat();

		CtripDialogManager.showDialogFragment(getFragmentManager(),
				model, CopyOfLoginBaseFragment.this, null);

	}

	/**
	 * Goes back from code entry to phone entry like tab 1 does. It clears the field instead of
	 * restoring the number, and leaves the input type and keyboard unchanged.
	 */
	private void step2to1() {
		nLoginIndex = 1;
		isAutoSMS = true;

		mUserEdInfoBar.setVisibility(View.GONE);
		mRlnormal.setVisibility(View.GONE);
		mRlmobile.setVisibility(View.VISIBLE);
		celldivider1.setVisibility(View.GONE);
		tvDynMobileNumLable.setVisibility(View.GONE);

		mPasswdTitle1.setText("手机号");
		mPasswordButton1.setEditorHint("请输入已绑定的手机号");
		mBtnLogin.setText("获取动态密码");
		mForgetPassWordButton.setVisibility(View.GONE);
		mForgetPassWordButton1.setVisibility(View.GONE);
		checkbox.setVisibility(View.GONE);
		mPasswordButton1.setEditorText("");

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LoginEvents.ChangePasswordEvent object) {
		// A successful password change closes the security dialog and finishes the login that was
		// held for it.
		if (object.success) {
			if (loginSecurityDialog != null) {
				loginSecurityDialog.dismiss();
			}
			completeLogin();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LoginEvents.GetMemberTaskEvent event) {
		// Only NORMAL_LOGIN scene events are handled. The view model and widget type are kept for
		// completeLogin. A change-password task logs a trace and asks for a new password, forced
		// when subTaskType is FORCE. Any other task, or a failed lookup, completes the login at
		// once. A successful event with no response only hides the dialog.
		if (SceneType.NORMAL_LOGIN == event.getSceneType()) {
			hideLoginDialog();
			userInfoViewModel = event.getUserInfoViewModel();
			logWidgetType = event.getLogWidgetType();
			if (event.success) {
				GetMemberTaskById.GetMemberTaskByIdResponse response = event.response;
				if (response != null) {
					if (StringUtil.equals(response.taskType,
							TaskType.CHANGE_PASSWORD.getCode())) {
						Map<String, Object> actionPrams = new HashMap<>();
						actionPrams.put("taskType", response.taskType);
						actionPrams.put("subTaskType", response.subTaskType);
						CtripActionLogUtil.logTrace("o_login_tasktip_show", actionPrams);
						showLoginSecurityDialog(response.taskDesc,
								StringUtil.equals(response.subTaskType, SubTaskType.FORCE.getCode()));
					} else {
						completeLogin();
					}
				}
			} else {
				completeLogin();
			}
		}
	}

	/**
	 * 登录安全提醒，强制改密时不提供稍后修改。
	 * @param message
	 * @param forceModify
	 */
	private void showLoginSecurityDialog(String message, final boolean forceModify) {
		CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModelBuilder(
				CtripDialogType.EDIT, LOGIN_SECURE);
		builder.setBackable(true).setSpaceable(false)
				.setEditHint("8-20 位字母、数字或符号")
				.setDialogContext(message == null ? "" : message);
		if(forceModify){
			builder.setDialogTitle("设定密码")
					.setPostiveText("确认修改");
		} else {
			builder.setDialogTitle("登录安全提醒")
					.setPostiveText("确认修改")
					.setNegativeText("稍后修改");
		}

		// The result is cast to CtripEditDialogFragment, which matches the EDIT dialog type
		// requested above.
		loginSecurityDialog = (CtripEditDialogFragment) CtripDialogManager.showDialogFragment(getFragmentManager(), builder
				.creat(), CopyOfLoginBaseFragment.this, (CtripBaseActivityV2)getActivity());

		// Sends the password field as the old password and the dialog text as the new one to the
		// changePassword bus entry. This listener does not dismiss the dialog; the
		// ChangePasswordEvent subscriber does that on success.
		loginSecurityDialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CtripActionLogUtil.logTrace("o_login_tasktip_modify", null);
				Bus.callData(CtripBaseApplication
						.getInstance(), "myctrip/changePassword", mPasswordButton.getEditorText(), loginSecurityDialog.getEditContent(),
						CopyOfLoginBaseFragment.this, CopyOfLoginBaseFragment.this.getActivity(), userInfoViewModel.mobilephone);
			}
		});

		// A forced change offers no "later" option, so only the unforced case completes the login.
		// Both cases dismiss the dialog.
		loginSecurityDialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!forceModify) {
					CtripActionLogUtil.logTrace("o_login_tasktip_later", null);
					completeLogin();
				}
				loginSecurityDialog.dismiss();
			}
		});

		loginSecurityDialog.setOnTouchOutsideListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginSecurityDialog != null) {
					loginSecurityDialog.hideInputSoft();
				}
			}
		});
	}


	/**
	 * Saves the typed name under both USER_ACCOUNT_NAME and USER_ID, and saves the encrypted
	 * password when auto-login is "T". An encryption failure is only logged. It then stores the
	 * login choices and hands the response model to LoginSender if the member-task event supplied
	 * one. Finally it notifies the host.
	 */
	private void completeLogin(){
		String userName = mUserEdInfoBar.getEditorText();
		String passwd = mPasswordButton.getEditorText();

		CtripLoginManager.updateLoginSession("USER_ACCOUNT_NAME",
				userName);
		CtripLoginManager.updateLoginSession("USER_ID",
				userName);

		if ("T".equals(bIsAutoLogin)) {
			try {
				LoginManager.updateLoginSession("USER_PWD", EncryptUtil.encrypt(passwd));
			} catch (Exception e) {
				LogUtil.d("登录加密UID和密码出错", e);
			}
		}

		saveLoginChoice();
		if (userInfoViewModel != null && logWidgetType != null) {
			LoginSender.getInstance().handleLoginSuccessResponse(
					userInfoViewModel, true, logWidgetType, true);
		}

		gotoLoginInterface();
	}


	// 连接失败后显示错误页，点击后重新请求
	public void showError() {
		// Shows the loading layout's error view with code 90002. Refresh shows a toast while there
		// is no network; otherwise it hides the layout, opens an empty progress dialog and retries
		// initData.
		mLoadingLayout.setVisibility(View.VISIBLE);
		bigBg.setVisibility(View.VISIBLE);
		if (mLoadingLayout != null) {
			ResponseModel responseModel = new ResponseModel();
			responseModel.setErrorCode(90002);
			mLoadingLayout.setRefreashClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!DebugOrRelease
							.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(),
								"无网络，请设置网络后重试!", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (mLoadingLayout != null) {
							mLoadingLayout.setVisibility(View.GONE);
						}
						showLoginDialog("",null);
						initData();
					}
				}
			});
			mLoadingLayout.showErrorInfo(responseModel);
		}
	}

	//开启网络请求，查询是那个版本，取得返回值后再进行下一步操作
	private void initData() {
		// Debug builds choose the endpoint from the envType preference, which defaults to UAT;
		// release builds use the production endpoint. The callback hides the progress dialog on
		// the UI thread. It passes any result other than -1 to the host's goNext, and otherwise
		// posts GET_VERSION_FAIL. A host that is not a CtripLoginInterface is not told anything.
		String envType = "";
		String url = "";
		if (DebugOrRelease.getDebugOrRelease(getActivity())) {
			envType = BusinessController.getApplication()
					.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE)
					.getString("envType", "UAT");
			if (envType.equals("UAT")) {
				url = "https://gateway-uat.example/restapi/soa2/11419/getAdvisorInfo";
			} else {
				url = "http://gateway-fws.example/restapi/soa2/11419/getAdvisorInfo?subEnv=fat1";
			}
		} else {
			url = "https://api.example/restapi/soa2/11419/getAdvisorInfo";
		}

		GetVersionSender.getInstance().Send(envType, url,
				new BaseSender.CallBackObject() {
					@Override
					public void CallbackFunction(boolean result, Object object) {
						if (getActivity() != null && getActivity() instanceof CtripLoginInterface) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideLoginDialog();
								}
							});
							CtripLoginInterface ctripLoginInterface = (CtripLoginInterface) getActivity();
							if (ctripLoginInterface != null && (Integer)object != -1) {
								ctripLoginInterface.goNext(result, (Integer)object);
							} else {
								mH.sendEmptyMessage(GET_VERSION_FAIL);
							}
						}
					}
				});
	}

	/**
	 * Sets gotoInterfaceCalled and reports a successful member login to a CtripLoginInterface
	 * host.
	 */
	private void gotoLoginInterface() {
		gotoInterfaceCalled = true;
		if (getActivity() != null && getActivity() instanceof CtripLoginInterface) {
			CtripLoginInterface ctripLoginInterface = (CtripLoginInterface) getActivity();
			if (ctripLoginInterface != null) {
				ctripLoginInterface.onMemberLogin(true);
			}
		}
	}

	/**
	 * Guards against double clicks on its own, hides the keyboard and adds the password-recovery
	 * fragment over android.R.id.content.
	 */
	private void getPassword() {
		if (!CheckDoubleClick.isFastDoubleClick()) {
			CtripInputMethodManager.hideSoftInput(mUserEdInfoBar.getmEditText());
			if (getActivity() != null) {
				Bundle bundle = new Bundle();
				CopyOfGetPasswordBackFragment mGetPasswordBackFragment = CopyOfGetPasswordBackFragment.getInstance(bundle);
				CtripFragmentExchangeController.addFragment(getFragmentManager(),
						mGetPasswordBackFragment, android.R.id.content,
						"GetPasswordBackFragment");
			}
		}
	}

	/**
	 * Builds a back key-down event and passes it to the activity's onKeyDown, so the logo follows
	 * the same path as the hardware back key.
	 */
	private void sendKeyBackEvent(){
		Context context = getActivity();
		if (context instanceof CtripBaseActivityV2) {
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			((CtripBaseActivityV2) context).onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
		}
	}


	/**
	 * true slides the content from -wxWakeUpHeight to 0 over 800 ms. false slides it from 0 up to
	 * -wxWakeUpHeight: at the start the regular WeChat button reappears, and at the end the banner
	 * is hidden. Neither direction keeps the final offset.
	 */
	private void showWXWakeUpAnim(boolean action) {
		if (action) {
			TranslateAnimation wxWakeUpAnim = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, -wxWakeUpHeight, Animation.ABSOLUTE, 0);
			wxWakeUpAnim.setDuration(800);
			wxWakeUpAnim.setFillAfter(false);
			mScrolView.startAnimation(wxWakeUpAnim);
		} else {
			TranslateAnimation wxWakeUpAnim = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -wxWakeUpHeight);
			wxWakeUpAnim.setDuration(800);
			wxWakeUpAnim.setFillEnabled(true);
			mScrolView.startAnimation(wxWakeUpAnim);
			wxWakeUpAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mWeixinLoginLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					wxWakeUpLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * 短信中含有验证码时，自动填充到动态密码输入框
	 */
	private void initSMSReceiver() {
		// Listens for incoming SMS at the highest priority value. Each PDU is parsed separately,
		// and messages with no sender are skipped. A found code always updates strContent, but
		// reaches the field only when auto-fill is on and the step is 2.
		filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter2.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = null;
				if (intent != null && intent.getExtras() != null) {
					bundle = intent.getExtras();
					Object[] objs = (Object[]) bundle.get("pdus");
					if (objs != null) {
						for (Object obj : objs) {
							byte[] pdu = (byte[]) obj;
							SmsMessage sms = SmsMessage.createFromPdu(pdu);

							String message = sms.getMessageBody();
							String from = sms.getOriginatingAddress();
							LogUtil.d("logo","from     "+from);
							if(TextUtils.isEmpty(from)){
								continue;
							}

							String content = patternCode(message);

							if(!TextUtils.isEmpty(content)){
								strContent = content;
								// 在接收端同步 显示结果;
								if(isAutoSMS&&2 == nLoginIndex){
									mPasswordButton1.setEditorText(strContent);
								}
							}
						}
					}
				}

			}
		};
	}

	/**
	 * Returns null for empty text or for text without the fixed keyword. Otherwise it returns the
	 * first isolated four-digit run, or null when there is none.
	 */
	private String patternCode(String patternContent) {
		String tmp = null;

		if (TextUtils.isEmpty(patternContent)) {
			return tmp;
		}

		if(patternContent.contains("携程")){
			Pattern p = Pattern.compile(patternCoder);

			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				tmp = matcher.group();
			}
		}

		return tmp;
	}

	/**
	 * onTick shows whole seconds left by integer division, so 42,700 ms shows as 42s. It also
	 * greys and disables the resend button and keeps isCounting true. onFinish clears isCounting
	 * and re-enables the button, which ends the step-1 refusal dialog.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			isCounting = false;
			mForgetPassWordButton1.setEnabled(true);
			mForgetPassWordButton1.setText("  重新获取密码  ");

			mForgetPassWordButton1.setTextColor(Color.parseColor("#1491c5"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			isCounting = true;
			mForgetPassWordButton1.setText("  " + millisUntilFinished / 1000
					+ "s后可重新获取  ");
			mForgetPassWordButton1.setTextColor(Color.parseColor("#cccccc"));

			mForgetPassWordButton1.setEnabled(false);
		}
	}

}
