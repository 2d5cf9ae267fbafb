/*
 * Hosts the login or registration flow chosen by the LoginModelBuilder in the launching intent and
 * reports the outcome to the caller through setResult. onCreate picks a dynamic-login or
 * registration fragment by login type, and the fragments report back through the
 * CtripLoginInterface callbacks. On success those callbacks update the shared login session and
 * its result listener. When there is no extra task, they also return a result intent carrying the
 * fragment tag and a callback tag, then close the page. onResume and finish also read the session,
 * so an existing member login is reported and a back press while logged out is reported as
 * cancelled.
 */
package ctrip.android.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.fragment.CopyOfDynamicLoginFragment;
import ctrip.android.view.fragment.CtripRegistBaseFragment;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.view.interfaces.CtripLoginInterface;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.business.login.CTLoginManager;
import ctrip.business.login.cache.CTLoginSessionCache;
import ctrip.business.login.config.CTLoginConfig;
import ctrip.foundation.util.LogUtil;

/**
 * <strong>类名:</strong><br/>
 * CtripLoginActivity<br/>
 * <br/>
 * <strong>功能:</strong><br/>
 * 包含两个Fragment: {@link CopyOfDynamicLoginFragment}和{@link CtripRegistBaseFragment}<br/>
 * 根据传进来的intent的extra bundle中，
 * <strong>loginModelbuilder</strong>的不同的loginType，而加载不同的fragment<br/>
 * <br/>
 */
public class CtripLoginActivity extends CtripBaseActivityV2 implements
		CtripLoginInterface {

	/**
	 * 是否有额外的任务，比如预订的需求
	 **/
	private boolean hasExtraTask;
	/**
	 * 额外的任务执行所需的Uri，比如预订的uri
	 */
	private Uri uri;
	/**
	 * fragment标签，登录或者注册完成后随结果返回给对应的Activity
	 */
	private String tag = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Without an intent the page finishes at once; with an intent but no builder, no fragment
		// is added and the page stays empty.
		if (getIntent() != null) {
			Bundle extra = getIntent().getExtras();
			CopyOfDynamicLoginFragment f = null;
			CtripRegistBaseFragment testf = null;
			CtripLoginModel.LoginModelBuilder loginModelbuilder = null;
			if (extra != null) {
				loginModelbuilder = (CtripLoginModel.LoginModelBuilder) extra
						.getSerializable("LoginModelBuilder");
			}
			if (loginModelbuilder != null) {
				CtripLoginModel model = loginModelbuilder.creat();
				// The uri is kept only when there is an extra task.
				hasExtraTask = model.isBWithExtraTask();
				if (hasExtraTask) {
					this.uri = model.getUri();
				}
				tag = model.getTag();// 获取唯一标识符
				int loginType = model.getLoginType();
				// Type 1 and any unknown type use dynamic login; 2 opens registration with
				// QuickLogin false and 3 with QuickLogin true. Example: type 3 puts
				// QuickLogin=true into the same extras bundle and then builds the registration
				// fragment from it.
				switch (loginType) {
				case 1:
					f = new CopyOfDynamicLoginFragment();
					f.setArguments(extra);
					break;
				case 2:
					extra.putBoolean("QuickLogin", false);
					 testf = CtripRegistBaseFragment.newInstance(extra);
					break;
				case 3:
					extra.putBoolean("QuickLogin", true);
					testf = CtripRegistBaseFragment.newInstance(extra);
					break;
				default:
					// 默认使用动态登录
					f = new CopyOfDynamicLoginFragment();
					f.setArguments(extra);
					break;
				}
				// The switch sets exactly one of f and testf; that fragment fills
				// android.R.id.content under the model's tag.
				if (f != null) {
					CtripFragmentExchangeController.initFragment(
							this.getSupportFragmentManager(), f,
							model.getTag(), android.R.id.content);
				} else if (testf != null) {
					CtripFragmentExchangeController.initFragment(
							this.getSupportFragmentManager(), testf,
							model.getTag(), android.R.id.content);
				}
			}
		} else {
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("ctripLoginActivity onResume executed");
		CTLoginSessionCache sessionCache = CTLoginSessionCache
				.getInstance(CTLoginConfig.getApplication());
		// If the session already shows a member login, the success path runs as if the fragment
		// had reported it.
		if(sessionCache.getLoginStatus() == CTLoginConfig.LoginStatusEnum.MemberLogin){
			onMemberLogin(true);
		}
	}

	@Override
	public void finish() {
		CTLoginSessionCache sessionCache = CTLoginSessionCache
				.getInstance(CTLoginConfig.getApplication());
		// Only a page without an extra task, closed while the session is still logged out, reports
		// RESULT_CANCELED with the member result false; in every other case any result set earlier
		// is kept.
		if (!hasExtraTask
				&& sessionCache.getLoginStatus() == CTLoginConfig.LoginStatusEnum.LogOUT)  {
			Intent intent = new Intent();
			intent.putExtra("member result ", false);
			// 如果直接按下后退键，返回登录结果为取消登录
			setResult(RESULT_CANCELED, intent);
		}
		super.finish();
	}

	@Override
	public void onRegist(boolean isSuccess) {
		// Failure or an extra task leaves the page open and sets no result.
		if (isSuccess && !hasExtraTask) {// 如果注册成功，没有预订任务，发送结果给app更新UI
			Intent intent = new Intent();
			intent.putExtra("register result ", isSuccess);
			intent.putExtra("login fragment tag", tag);
            // Callback tag 1 marks registration, 2 member login and 3 non-member login for the
            // receiving activity.
            intent.putExtra("login callback tag", 1);
			setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	@Override
	public void onMemberLogin(boolean isSuccess) {
        if(isSuccess) {
            // Login status and the result listener (set by CTLoginManager.setListener; none when
            // the page was opened through the login bus) are updated even with an extra task.
            CTLoginSessionCache.getInstance(CTLoginConfig.getApplication()).setLoginStatus(CTLoginConfig.LoginStatusEnum.MemberLogin);
            CTLoginManager.CTLoginResultListener loginResultListener = CTLoginSessionCache.getInstance(CTLoginConfig.getApplication()).getLoginResultListener();
            if (loginResultListener != null) loginResultListener.onLoginResultBlock(CTLoginManager.CTLoginResult.ECTLoginResultSuccess, "", "");
        }
        if (isSuccess && !hasExtraTask) {// 如果登陆成功，没有预订任务，发送登录结果给app更新UI
            Intent intent = new Intent();
            intent.putExtra("member result ", isSuccess);
            intent.putExtra("login fragment tag", tag);
            intent.putExtra("login callback tag", 2);
            setResult(RESULT_OK, intent);
            // The status was set to MemberLogin above, so finish does not replace this RESULT_OK
            // with a cancel.
            this.finish();
        }

	}

	@Override
	public void onNotMemberLogin(boolean isSuccess) {
        if(isSuccess) {
            // Records NonMemberLogin and notifies the listener with the same success result that a
            // member login sends.
            CTLoginSessionCache.getInstance(CTLoginConfig.getApplication()).setLoginStatus(CTLoginConfig.LoginStatusEnum.NonMemberLogin);
            CTLoginManager.CTLoginResultListener loginResultListener = CTLoginSessionCache.getInstance(CTLoginConfig.getApplication()).getLoginResultListener();
            if (loginResultListener != null) loginResultListener.onLoginResultBlock(CTLoginManager.CTLoginResult.ECTLoginResultSuccess, "", "");

        }
        if (isSuccess && !hasExtraTask) {// 如果非会员登陆成功，没有预订任务，发送登录结果给app更新UI
            Intent intent = new Intent();
            intent.putExtra("no member result ", isSuccess);
            intent.putExtra("login fragment tag", tag);
            intent.putExtra("login callback tag", 3);
            setResult(RESULT_OK, intent);
            this.finish();
        }
	}

	/**
	 * Only the vbk login fragment asks for the advisor check that ends in goNext; the fragments
	 * of this page never do, so there is no next page to move on to.
	 */
	@Override
	public void goNext(boolean data, int backTag) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Always returns true so the options menu is shown, after the superclass has prepared it.
		super.onPrepareOptionsMenu(menu);
		return true;
	}
}
