/*
 * Gives Ctrip pages shared behaviour: the back key dismisses dialog fragments or pops the fragment
 * stack, pending server calls are replayed on resume, and background data threads are detached
 * when the page finishes. Dialog fragments are tracked by tag in dialogFragmentTags, and tokenList
 * holds the tokens of data threads, which finish uses to clear each thread's handler. serverMap
 * keeps the latest token per server interface so cancelOtherSession can cancel a previous request
 * before recording a new one. Subclasses supply getServerInterfaces, which onResume uses to push
 * work through CtripServerManager.
 */
package ctrip.android.view;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ctrip.android.view.fragment.dialog.CtripProcessDialogFragmentV2;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.view.interfaces.BaseServerInterface;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.view.manager.CtripServerManager;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripPageExchangeModel;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.cache.CacheBean;
import ctrip.business.base.logical.DataReadThread;
import ctrip.business.base.logical.ThreadPool;
import ctrip.business.login.util.CtripLoginActionLogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CtripBaseActivity extends FragmentActivity {

	public CtripProcessDialogFragmentV2 voipDialogFragment;
	/** the unique string of a page */
	protected String PageCode = "";
	/** the Description of a page */
	public static String PageDescription = "";
	/** an array stores the dialog fragment */
	public ArrayList<String> dialogFragmentTags = new ArrayList<String>();
	/** whether the user record is saved or not */
	private boolean bIsUserRecordSaved = false;
	/** Get the result of alipay */
	public static final int GET_ALIPAY = 7;

	/**
	 * Tokens of data-loading threads started for this page; finish walks a copy of this list.
	 */
	public ArrayList<String> tokenList = new ArrayList<String>();
	/**
	 * Maps a server interface name to the token of its latest request, kept up to date by
	 * cancelOtherSession.
	 */
	protected HashMap<String, String> serverMap = new HashMap<String, String>();

	public Bundle savedInstanceState;

	public CtripPageExchangeModel mBaseExchangeModel;
	public CtripBussinessExchangeModel mCtripBussinessExchangeModel;
	/**
	 * The view data that onSaveInstanceState wraps in a CtripPageExchangeModel.
	 */
	public CacheBean mViewData;
	protected Bundle mExtraData;

	protected boolean mNeedTabBar;
	protected boolean mNeedRemoveCacheBean = true;
	/**
	 * Closes the page through finishCurrentActivity, so a subclass that overrides that method also
	 * changes what this listener does.
	 */
	protected View.OnClickListener mRemoveTopChildAndGoBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishCurrentActivity();
		}
	};
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		try {
			// Removes the menu items with IDs 4103 and 4099 whenever the menu closes; any error is
			// printed and ignored.
			menu.removeItem(4103);
			menu.removeItem(4099);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

 
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Key code 4 is KeyEvent.KEYCODE_BACK; every other key goes to the superclass.
		if (4 == keyCode) {
			int size = dialogFragmentTags.size();
			Fragment dialogFragment = null;
			if (size > 0) {
				// Scans tags from newest to oldest and stops at the first one still attached to
				// the fragment manager, so the topmost live dialog handles back and stale tags are
				// skipped.
				for (int i = size - 1; i >= 0; i--) {
					String dialogTag = dialogFragmentTags.get(i);
					dialogFragment = getSupportFragmentManager()
							.findFragmentByTag(dialogTag);
					if (dialogFragment != null)
						break;
				}
			}
			// 1.if found the last dialog,dismiss it
			if (dialogFragment != null) {
				// Only CtripBaseDialogFragmentV2 dialogs marked bIsBackable are removed; any other
				// dialog found swallows the back press without change, since flag stays true.
				if (dialogFragment instanceof CtripBaseDialogFragmentV2) {
					CtripBaseDialogFragmentV2 baseDialog = (CtripBaseDialogFragmentV2) dialogFragment;
					if (baseDialog.bIsBackable)
						CtripFragmentExchangeController.removeFragment(
								getSupportFragmentManager(), dialogFragment);
				}

			} else {
				// With no dialog, an empty back stack logs a login-back event and closes the page;
				// otherwise the top fragment is popped and any exception from the pop is ignored.
				if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
					CtripLoginActionLogUtil.logCode("sdk_widget_login_main", "sdk_login_main_back");
					this.finishCurrentActivity();

				} else {
					try {
						getSupportFragmentManager()
								.popBackStackImmediate();
					} catch (Exception e) {
					}
				}

			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void finishCurrentActivity() {
		this.finish();
	}

	@Override
	protected void onResume() {
		// Reset on each resume so that saveUserRecord can run again.
		bIsUserRecordSaved = false;
		// A pending business exchange model is replayed once: its result token selects the server
		// interfaces, which go to CtripServerManager, and the model is then cleared so a later
		// resume does not resend it. If no interfaces come back, the model is kept.
		if (mCtripBussinessExchangeModel != null) {
			String token = "";
			if (mCtripBussinessExchangeModel.getResultModel() != null)
				token = mCtripBussinessExchangeModel.getResultModel().getToken();
			ArrayList<BaseServerInterface> serverList = getServerInterfaces(token);
			if (serverList != null && !serverList.isEmpty()) {
				mCtripBussinessExchangeModel.addServerInterfaces(serverList);
				CtripServerManager.getTargetNow(mCtripBussinessExchangeModel,
						null, this);
				mCtripBussinessExchangeModel = null;
			}
		}
		
		super.onResume();

		HashMap<String,Object> trace_data = new HashMap<String,Object>();
		trace_data.put("Description",PageDescription);

	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the view data is saved, in a fresh CtripPageExchangeModel under the key
		// "CtripBaseExchangeModel".
		if (outState != null) {
			CtripPageExchangeModel baseExchangeModel = new CtripPageExchangeModel();
			baseExchangeModel.setViewData(mViewData);
			outState.putParcelable("CtripBaseExchangeModel", baseExchangeModel);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results other than RESULT_OK are passed straight to super.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			// For the payment request code, the "trade_no" and "result" extras are read and passed
			// to threePayCallBack.
			case GET_ALIPAY: {
				String out_trade_no = intent.getStringExtra("trade_no");
				String payResult =  intent.getStringExtra("result");
				threePayCallBack(out_trade_no,payResult);
			}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	//三方支付回调处理
	private void threePayCallBack(String out_trade_no,String resultCode){
		
	}
 

	public void excuteActivity(String className) {
  
	}

	
	public void removeProcessDialog(String token) {
		// Looks up the fragment whose tag equals the token and removes it if present; an unknown
		// token does nothing.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(token);
		if (fragment != null) {
			CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), fragment);
		}
	}

	@Override
	public void finish() {
		// Iterates a copy of tokenList so that changes to the list during the loop do not affect
		// the iteration.
		ArrayList<String> currentTokenList = new ArrayList<String>();
		currentTokenList.addAll(tokenList);
		for (String token : currentTokenList) {
			DataReadThread prepareDataThread = ThreadPool.getInstance().findDataThread(token);
			if (prepareDataThread != null) {
				// Each live thread found by token gets its handler cleared and its wait flag set
				// to false before the activity finishes, so it no longer holds this page's
				// handler.
				prepareDataThread.setHandler(null);
				prepareDataThread.setWait(false);
			}
		}
		super.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void saveUserRecord() {
		if (bIsUserRecordSaved == false) {
			ArrayList<Fragment> fragments = CtripFragmentExchangeController.getAllFragments(this);
			if (fragments != null) {
				int size = fragments.size();
				for (int i = size - 1; i >= 0; i--) {
					Fragment fragment = fragments.get(i);
				}
			}
		}
	}



	/**
	 * 取消手机通知栏中的所有通知
	 */
	@SuppressWarnings("static-access")
	public void cancelNotice() {
		NotificationManager nmgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		try {
			nmgr.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取token对应的serviceInterfaces
	 */
	public ArrayList<BaseServerInterface> getServerInterfaces(String token) {
		// Returns an empty list, so onResume replays nothing unless a subclass overrides this.
		return new ArrayList<BaseServerInterface>();
	}

	/**
	 * 取消同一接口已在执行的请求，并记录新的token
	 */
	public void cancelOtherSession(String serverInterface, String token) {
		// Example: two calls for the same interface with tokens A and then B cancel A in the
		// thread pool, mark it cancelled in ThreadStateManager and leave B recorded; a null or
		// empty previous token skips the cancel.
		String preToken = serverMap.get(serverInterface);
		if (!StringUtil.emptyOrNull(preToken)) {
			ThreadPool.getInstance().cancleResponseModel(preToken);
			ThreadStateManager.setThreadState(preToken, ThreadStateEnum.cancel);
		}
		serverMap.put(serverInterface, token);
	}

	public void setConfigValue(String key, boolean flag) {
		// Writes the flag to the "ConfigSetting" preferences in private mode (0) and commits
		// synchronously.
		SharedPreferences settings = getApplication().getSharedPreferences("ConfigSetting", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, flag);
		editor.commit();
	}
}
