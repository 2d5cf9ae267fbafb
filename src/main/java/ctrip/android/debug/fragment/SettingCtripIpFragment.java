/*
 * Builds a developer settings screen by inflating one layout and wiring its rows to two shared
 * listeners. Switch bars go to a checked-change listener that dispatches on the switch bar's view
 * id. Clickable rows go to a click listener that opens sub-fragments, activities, router paths or
 * test actions. Each switch starts from its backing store and writes back to it when toggled: a
 * static field, a `CtripConfig` static flag, or the "ConfigSetting" preferences. Static fields
 * keep their values across new instances of the fragment within one process. `onCreateView` must
 * run before either listener fires, because it assigns `mSettings` and `mPerformanceDataView`,
 * which they use.
 */
package ctrip.android.debug.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.bundle.hotpatch.HotPatchManager;
import ctrip.android.crunner.performance.utils.NetFlowUtil;
import ctrip.android.debug.R;
import ctrip.android.debug.console.CtripBirthDialogWithLimite;
import ctrip.android.debug.console.HotelUrlSchameTestingActivity;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.test.CollectBackFlowPerformance;
import ctrip.android.test.CollectPerformance;
import ctrip.android.test.KeyIndicatorsTask;
import ctrip.android.test.PerformanceTask;
import ctrip.android.view.gallery.Gallery;
import ctrip.android.view.gallery.ImageItem;
import ctrip.android.view.h5.debug.ABTestingListSettingActivity;
import ctrip.android.view.h5.debug.H5TestActivity;
import ctrip.android.view.util.CommonUtil;
import ctrip.base.crash.NativeCrashHandler;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripSettingSwitchBar;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.picupload.ImagePicker;
import ctrip.base.logical.picupload.ImagePickerCallback;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.comm.KeepAliveManager;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.WeChatUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.commonality.httpsender.system.CtripMobileConfigV2Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Switch states are not saved through the fragment's own instance state; they are read back from
 * statics, `CtripConfig` or preferences each time the view is built.
 */
public class SettingCtripIpFragment extends CtripBaseFragmentV2 {

	public static final String TAG = "SettingCtripIpFragment";
	/**
	 * Filled from the two edit texts only when the title button is clicked, then passed on to
	 * `saveSystemEnvironmentSet`.
	 */
	String ipAddress;
	String ipPort;
	/**
	 * Becomes true the first time the performance-data row is clicked, and no shown path sets it
	 * back to false. Later views then show that row as already started and leave it unclickable.
	 */
	public static boolean mCollectDataOpen = false;
	/**
	 * Mirrors the last state of the consume_test switch so a rebuilt view restores it; it is
	 * written in the checked-change listener.
	 */
	private static boolean ismCollectDataOpen = false;
	/**
	 * Same role as `ismCollectDataOpen`, but for the consume_flow_test switch.
	 */
	private static boolean ismCollectFlowDataOpen = false;
	private Context myContext;
	private EditText show_testIP_content;
	private EditText show_testport_content;
	private SharedPreferences mSettings;
	private CtripTitleView titlebar;
	private CtripSettingSwitchBar mLocalRecEntranceSwitchBar;
	private CtripSettingSwitchBar mHotelDetailSwitchBt;
	private TextView mPerformanceDataView;
	private ProgressDialog pd;
	
	/**
	 * Opened once when the class loads, so the application instance must already exist by then.
	 * The matching editor is shared by every instance and committed in `saveSystemEnvironmentSet`.
	 */
	public static final SharedPreferences sysParamSettings = CtripBaseApplication.getInstance().getSharedPreferences("SystemParams", Context.MODE_PRIVATE);
	public static final SharedPreferences.Editor sysParamEditor = sysParamSettings.edit();
	
	/**
	 * Written only by the check_call_out switch and read back to restore that switch in
	 * `onCreateView`.
	 */
	public static boolean callOut = false;
	private CtripSettingSwitchBar mCallOutBar;

	/**
	 * Written by the wx_wake_up_call_out switch, which also sets or clears the related parameters
	 * at the same time.
	 */
	public static boolean isShowWxWakeUp = false;
	private CtripSettingSwitchBar mWxWakeUpSelectBar;
	
	private CtripSettingSwitchBar mCreditSwitchBar;

	/**
	 * Dismisses `pd` on any message, whatever its `what` value, so `pd` must be non-null when a
	 * message arrives.
	 */
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        pd.dismiss();
	    }
	 };
	
	/**
	 * Attaches the given bundle as the fragment's arguments; a null bundle is passed through
	 * unchanged.
	 */
	public static SettingCtripIpFragment newInstance(Bundle bundle) {
		SettingCtripIpFragment settingctripipconfigfragment = new SettingCtripIpFragment();
		settingctripipconfigfragment.setArguments(bundle);
		return settingctripipconfigfragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myContext = CtripBaseApplication.getInstance().getApplicationContext();

		// Private "ConfigSetting" preferences back the RecEntrance and the hotel switches. The
		// same key names must be used here for reading and in the listener for writing.
		mSettings = BusinessController.getApplication().getSharedPreferences(
				"ConfigSetting", Context.MODE_PRIVATE);

		// Inflated with a null parent, so the root's layout params come from the layout alone and
		// not from the container.
		View view = inflater
				.inflate(R.layout.common_set_ipaddress_layout, null);
		titlebar = (CtripTitleView) view.findViewById(R.id.title_view);
		titlebar.setTitleButtonVisibility(View.GONE);
		titlebar.setOnTitleClickListener(new CtripTitleView.OnTitleClickListener() {

			@Override
			public void onTitleClick(View v) {
			}

			@Override
			public void onLogoClick(View v) {
				// Tapping the logo closes the whole hosting activity, not just this fragment.
				getActivity().finish();
			}

			@Override
			public void onButtonClick(View v) {
				// Values are trimmed before saving, and an empty result is skipped in
				// `saveSystemEnvironmentSet`, so clearing a field keeps the previous stored value.
				ipAddress = show_testIP_content.getText().toString().trim();
				ipPort = show_testport_content.getText().toString().trim();
				
				saveSystemEnvironmentSet(ipAddress, ipPort);
				
				// Closes every keep-alive connection after the address is changed.
				KeepAliveManager.getInstance().closeAll();

				StringBuilder sb = new StringBuilder(" ");
				sb.append(ipAddress).append(" ").append(ipPort);
				Toast.makeText(
						CtripBaseApplication.getInstance()
								.getApplicationContext(), sb.toString(),
						Toast.LENGTH_SHORT).show();

				dismissSelf();
			}
		});

		CtripSettingSwitchBar actionLogSwitchBar = (CtripSettingSwitchBar) view
				.findViewById(R.id.show_action_log_switch);
		actionLogSwitchBar
				.setOnCheckdChangeListener(mSettingItemChangedListener);
		// The listener is attached before the initial state is set, so the switch shows the
		// current value of the static flag.
		actionLogSwitchBar.setSwitchChecked(CtripConfig.IS_ACTIONLOG_SHOW);

		CtripSettingSwitchBar actionPageLogSwitchBar = (CtripSettingSwitchBar) view
				.findViewById(R.id.show_page_action_Toast);
		actionPageLogSwitchBar
				.setOnCheckdChangeListener(mSettingItemChangedListener);
		actionPageLogSwitchBar
				.setSwitchChecked(CtripConfig.IS_ACTIONLOG_SHOW_PAGE);

		CtripSettingSwitchBar consume_test = (CtripSettingSwitchBar) view
				.findViewById(R.id.consume_test);
		// Restores the switch from the static mirror before the listener is attached, so this
		// restore doesn't route through `collectPerformanceData`.
		if(ismCollectDataOpen){
			consume_test.setSwitchChecked(true);
		}else{
			consume_test.setSwitchChecked(false);
		}
		consume_test
				.setOnCheckdChangeListener(mSettingItemChangedListener);
		
		CtripSettingSwitchBar consume_flow_test = (CtripSettingSwitchBar) view
				.findViewById(R.id.consume_flow_test);
		// Same order as above for the flow-collection switch: the state is set first, then the
		// listener is attached.
		if(ismCollectFlowDataOpen){
			consume_flow_test.setSwitchChecked(true);
		}else{
			consume_flow_test.setSwitchChecked(false);
		}
		consume_flow_test
				.setOnCheckdChangeListener(mSettingItemChangedListener);

		view.findViewById(R.id.show_location_mock).setOnClickListener(
				clickListener);
		view.findViewById(R.id.h5_debug).setOnClickListener(clickListener);
		view.findViewById(R.id.RN_debug).setOnClickListener(clickListener);
		view.findViewById(R.id.train_config).setOnClickListener(clickListener);
		view.findViewById(R.id.flight_config).setOnClickListener(clickListener);
		view.findViewById(R.id.hotel_setting).setOnClickListener(clickListener);
		view.findViewById(R.id.enable_crash).setOnClickListener(clickListener);
		view.findViewById(R.id.enable_native_crash).setOnClickListener(
				clickListener);
		view.findViewById(R.id.clean_sensitive_coupon_record)
				.setOnClickListener(clickListener);
		mCreditSwitchBar = (CtripSettingSwitchBar) view
		        .findViewById(R.id.show_credit_type);
		mCreditSwitchBar
		        .setOnCheckdChangeListener(mSettingItemChangedListener);
		mCreditSwitchBar.setSwitchChecked(CtripConfig.CREDIT_CARD_JUMP);
		view.findViewById(R.id.show_db_update).setOnClickListener(clickListener);
		mLocalRecEntranceSwitchBar = (CtripSettingSwitchBar)view.findViewById(R.id.local_rec_entrance_switch);
		mLocalRecEntranceSwitchBar.setOnCheckdChangeListener(mSettingItemChangedListener);
		// RecEntrance defaults to false when it has never been saved.
		mLocalRecEntranceSwitchBar.setSwitchChecked(mSettings.getBoolean("RecEntrance",false));
		view.findViewById(R.id.show_client_id).setOnClickListener(clickListener);
		view.findViewById(R.id.show_serveripset_set).setOnClickListener(clickListener);
		view.findViewById(R.id.show_pay_test).setOnClickListener(clickListener);
		view.findViewById(R.id.show_authcode).setOnClickListener(clickListener);
		view.findViewById(R.id.btn_voip_config).setOnClickListener(clickListener);
		
		mCallOutBar = (CtripSettingSwitchBar)view.findViewById(R.id.check_call_out);
		mCallOutBar.setOnCheckdChangeListener(mSettingItemChangedListener);
		mCallOutBar.setSwitchChecked(callOut);	
		
		mWxWakeUpSelectBar = (CtripSettingSwitchBar)view.findViewById(R.id.wx_wake_up_call_out);
		mWxWakeUpSelectBar.setOnCheckdChangeListener(mSettingItemChangedListener);
		mWxWakeUpSelectBar.setSwitchChecked(isShowWxWakeUp);

		view.findViewById(R.id.hotel_url_jump_test_bt).setOnClickListener(clickListener);
		view.findViewById(R.id.hotel_birth_dialog_test).setOnClickListener(clickListener);
		mHotelDetailSwitchBt = (CtripSettingSwitchBar)view.findViewById(R.id.show_hotel_detail_switch_bt);
		mHotelDetailSwitchBt.setOnCheckdChangeListener(mSettingItemChangedListener);
		mHotelDetailSwitchBt.setSwitchChecked(mSettings.getBoolean("HotelDetailSwitch",false));

		CtripSettingSwitchBar mHotelMidNightSwitchBt = (CtripSettingSwitchBar)view.findViewById(R.id.show_hotel_mid_night_switch_bt);
		mHotelMidNightSwitchBt.setOnCheckdChangeListener(mSettingItemChangedListener);
		mHotelMidNightSwitchBt.setSwitchChecked(mSettings.getBoolean("HotelMidNightFlag",false));

		CtripSettingSwitchBar mHotelDetailCacheSwitchBt = (CtripSettingSwitchBar)view.findViewById(R.id.show_hotel_detail_cache_switch_bt);
		mHotelDetailCacheSwitchBt.setOnCheckdChangeListener(mSettingItemChangedListener);
		// Unlike the other hotel switches, HotelDetailCacheFlag defaults to true when the key is
		// absent.
		mHotelDetailCacheSwitchBt.setSwitchChecked(mSettings.getBoolean("HotelDetailCacheFlag",true));

		CtripSettingSwitchBar mHotelNearBYDebugSwitchBt = (CtripSettingSwitchBar)view.findViewById(R.id.show_hotel_nearby_hotels_debug_info_bt);
		mHotelNearBYDebugSwitchBt.setOnCheckdChangeListener(mSettingItemChangedListener);
		mHotelNearBYDebugSwitchBt.setSwitchChecked(mSettings.getBoolean("HotelNearByDebugInfosFlag",false));

		CtripSettingSwitchBar mHotelTagsSwitchBt = (CtripSettingSwitchBar)view.findViewById(R.id.show_hotel_tags_flag_bt);
		mHotelTagsSwitchBt.setOnCheckdChangeListener(mSettingItemChangedListener);
		mHotelTagsSwitchBt.setSwitchChecked(mSettings.getBoolean("HotelTagsSwitchFlag",false));

		CtripSettingSwitchBar hotelRNSwitchBt = (CtripSettingSwitchBar)view.findViewById(R.id.show_hotel_rn_switch);
		hotelRNSwitchBt.setOnCheckdChangeListener(mSettingItemChangedListener);
		hotelRNSwitchBt.setSwitchChecked(mSettings.getBoolean("HotelRNSwitch",false));

		view.findViewById(R.id.show_chat_latest).setOnClickListener(clickListener);
		view.findViewById(R.id.show_translator_act).setOnClickListener(clickListener);
		view.findViewById(R.id.show_Identify_dialog_act).setOnClickListener(clickListener);
		view.findViewById(R.id.show_Identify_dialog_img).setOnClickListener(clickListener);
		view.findViewById(R.id.show_hotel_db_incre_act).setOnClickListener(clickListener);
		view.findViewById(R.id.show_hotel_mcok_server).setOnClickListener(clickListener);
		view.findViewById(R.id.show_hotfix_act).setOnClickListener(clickListener);
		view.findViewById(R.id.show_key_act).setOnClickListener(clickListener);
		view.findViewById(R.id.show_hotel_rn_myhotel).setOnClickListener(clickListener);
		view.findViewById(R.id.show_hotel_ip_server).setOnClickListener(clickListener);
		view.findViewById(R.id.hotel_abtest_search).setOnClickListener(clickListener);
		mPerformanceDataView = (TextView) view.findViewById(R.id.collect_performance_data);
		// Once collection has started in this process, the row shows the started label and gets no
		// click listener, so the scheduler below can't be started twice from a rebuilt view.
		if(mCollectDataOpen){
			mPerformanceDataView.setText("性能数据收集(已开启)");
			mPerformanceDataView.setClickable(false);
		} else{
			mPerformanceDataView.setOnClickListener(clickListener);
		}

		view.findViewById(R.id.abtest_setting).setOnClickListener(clickListener);

		CtripSettingSwitchBar sotpABTestSwitch = (CtripSettingSwitchBar) view
				.findViewById(R.id.sotp_abtest_setting);
		sotpABTestSwitch.setOnCheckdChangeListener(mSettingItemChangedListener);
		// The initial state comes from `isHttpToTcpEnabled`. Toggling does not store `isChecked`;
		// it calls `changeSotpSetting`, which flips the cached config value itself.
		sotpABTestSwitch.setSwitchChecked(CtripMobileConfigV2Manager.isHttpToTcpEnabled());


		view.findViewById(R.id.history_demo).setOnClickListener(clickListener);
		view.findViewById(R.id.qunarBind).setOnClickListener(clickListener);

        return view;
	}

	// Toggles IsHttpToTcpEnable between "0" and "1" in the cached MobileHttpToTcpSW config
	private void changeSotpSetting() {
		// Reads the cached config list stored under "KCachedData" and casts it unchecked to a list
		// of config models.
		List<CtripMobileConfigV2Manager.CtripMobileConfigV2Model> rstLists = (List<CtripMobileConfigV2Manager.CtripMobileConfigV2Model>) CtripMobileConfigV2Manager.cachedMobileConfigModel.get("KCachedData");
		// Walks the list for the first entry in the MobileHttpToTcpSW category; other categories
		// are skipped.
		for (CtripMobileConfigV2Manager.CtripMobileConfigV2Model model : rstLists) {
			if(!model.configCategory.equals("MobileHttpToTcpSW")) {
				continue;
			}
			try{
				JSONObject jsonData = new JSONObject(model.configContent);
				if (jsonData != null) {
					// A missing key reads as "0", so it is turned into "1". Any other value, for
					// example "2", is left as it is, but it is still re-serialized and stored
					// again.
					String originValue = jsonData.optString("IsHttpToTcpEnable", "0");
					if("0".equals(originValue)) {
						jsonData.put("IsHttpToTcpEnable", "1");
					} else if("1".equals(originValue)) {
						jsonData.put("IsHttpToTcpEnable", "0");
					}
					model.configContent = jsonData.toString();
					// Puts the whole list, including the edited model, back into the application
					// cache under `cachedMobileConfigModel`.
					ApplicationCache.getInstance().put(ApplicationCache.ApplicationCacheEnum.cachedMobileConfigModel, rstLists);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Only the first MobileHttpToTcpSW entry is ever changed, whether or not its update
			// succeeded.
			break;
		}

	}
		
	 private CompoundButton.OnCheckedChangeListener mSettingItemChangedListener = new CompoundButton.OnCheckedChangeListener() {
		 @Override
		 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			 	// Dispatch uses the id of the button's direct parent, which must be the switch bar
			 	// itself, so the ids compared below are the switch bar ids set in the layout.
			 	int id = ((ViewGroup) buttonView.getParent()).getId();
			  	if (id == R.id.check_call_out) {
				  callOut = isChecked;
			 	} else if(id == R.id.wx_wake_up_call_out){
					isShowWxWakeUp = isChecked;
					if (isChecked){
						// Checking sets the parameters and unchecking clears them, so the static
						// flag and the stored parameters change together.
						WeChatUtil.setWeChatParam();
					} else {
						WeChatUtil.clearWeChatParam();
					}
				} else if(id == R.id.show_credit_type){
				    CtripConfig.CREDIT_CARD_JUMP = isChecked;
				} else if (id == R.id.local_rec_entrance_switch){
					// `commit()` writes synchronously, so the new value is on disk before the
					// listener returns and a rebuilt view reads it back.
					mSettings.edit().putBoolean("RecEntrance", isChecked).commit();
				} else if (id == R.id.show_action_log_switch){
					CtripConfig.IS_ACTIONLOG_SHOW = isChecked;
				} else if (id == R.id.show_page_action_Toast){
					CtripConfig.IS_ACTIONLOG_SHOW_PAGE = isChecked;
				} else if (id == R.id.sotp_abtest_setting){
					// `isChecked` is ignored here; the config value is flipped from whatever is
					// cached at that moment.
					changeSotpSetting();
				} else if (id == R.id.show_page_action_Toast){
					CtripConfig.IS_ACTIONLOG_SHOW_PAGE = isChecked;
				} else if (id == R.id.show_hotel_detail_switch_bt) {
					mSettings.edit().putBoolean("HotelDetailSwitch", isChecked).commit();
				} else if (id == R.id.show_hotel_mid_night_switch_bt) {
					mSettings.edit().putBoolean("HotelMidNightFlag", isChecked).commit();
				} else if (id == R.id.show_hotel_detail_cache_switch_bt) {
					mSettings.edit().putBoolean("HotelDetailCacheFlag", isChecked).commit();
				} else if (id == R.id.show_hotel_nearby_hotels_debug_info_bt) {
					mSettings.edit().putBoolean("HotelNearByDebugInfosFlag", isChecked).commit();
				} else if (id == R.id.show_hotel_tags_flag_bt) {
					mSettings.edit().putBoolean("HotelTagsSwitchFlag", isChecked).commit();
				} else if (id == R.id.show_hotel_rn_switch) {
					mSettings.edit().putBoolean("HotelRNSwitch", isChecked).commit();
				} else if (id == R.id.consume_test){
					// Starts or stops collection first, then records the state in the static
					// mirror so `onCreateView` can restore the switch later.
					CollectPerformance.getInstance().collectPerformanceData(isChecked);
					ismCollectDataOpen = isChecked;
				}  else if (id == R.id.consume_flow_test){
					// Same pattern as consume_test, but for the flow-performance collector and its
					// own static mirror.
					CollectBackFlowPerformance.getInstance().collectPerformanceData(isChecked);
					ismCollectFlowDataOpen = isChecked;
				}
		 }
	 };
	 
	 /**
	  * Persists a test server address to "SystemParams" and mirrors it into the `CtripConfig` test
	  * fields. Null or empty arguments leave the previous values in place.
	  */
	 private void saveSystemEnvironmentSet(String IP, String port){
		 if(!StringUtil.emptyOrNull(IP)){
			 sysParamEditor.putString("androidPhoneEnvIP", IP);
			 CtripConfig.SERVER_IP_TEST = IP;
		 }
		 if(!StringUtil.emptyOrNull(port)){
			 try{
				 // The same string is parsed twice, so both calls succeed or the first one throws.
				 // For port "80a", a `NumberFormatException` is caught silently, and neither the
				 // stored port nor `PORT_TEST` changes.
				 sysParamEditor.putInt("androidPhoneEnvPort", Integer.parseInt(port));
				 CtripConfig.PORT_TEST = Integer.valueOf(port);
			 }catch(Exception e){
				 
			 }
		 }
		 
		 // Runs even when nothing was put, so it is a synchronous write on every call.
		 sysParamEditor.commit();
	 }

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each branch matches one row id in the layout; a row whose id matches no branch does
			// nothing.
			int i = v.getId();
			if (i == R.id.show_location_mock) {
                // Sub-fragments are added into this fragment's own container id with their class
                // name as tag, and they are skipped when there is no fragment manager.
                SettingLocationMockFragment mockbaffleFragment = new SettingLocationMockFragment();
                if (getFragmentManager() != null){
                    CtripFragmentExchangeController.addFragment(getFragmentManager(),
                            mockbaffleFragment, getId(), "SettingLocationMockFragment");
                }
			} else if (i == R.id.h5_debug) {
				startActivity(new Intent(getActivity()
						.getApplicationContext(), H5TestActivity.class));
			} else if (i == R.id.RN_debug) {
                if (getFragmentManager() != null){
                    CtripFragmentExchangeController.addFragment(getFragmentManager(),
							new SettingReactNativeFragment(), getId(), "SettingReactNativeFragment");
                }
			} else if (i == R.id.show_db_update) {
                SettingDbUpdateFragment dbbaffleFragment = new SettingDbUpdateFragment();
                if (getFragmentManager() != null){
                    CtripFragmentExchangeController.addFragment(getFragmentManager(),
                            dbbaffleFragment, getId(), "SettingDbUpdateFragment");
                }
			} else if (i == R.id.show_client_id) {
				CtripActionLogUtil.logCode("ClickCode");
				// Both values come from the business attribute cache; the second one is shown
				// under the label client_token.
				String clientid = BusinessController.getAttribute(CacheKeyEnum.client_id);
				String createBy = BusinessController.getAttribute(CacheKeyEnum.client_id_createByClient);


				// Builds an execute-type dialog tagged "info" with a single button. `creat()` must
				// be called before the model is built from the builder.
				CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, "info");
				builder.setDialogTitle("info").setDialogContext("client_id:" + clientid + "\n client_token:\n"
						+ createBy).setSingleText("确定").creat();
				CtripDialogExchangeModel dialog = new CtripDialogExchangeModel(builder);
				CtripDialogManager.showDialogFragment(getFragmentManager(), dialog, SettingCtripIpFragment.this,
						(CtripBaseActivityV2) getActivity());
			} else if (i == R.id.show_serveripset_set) {
                SettingCtripIpConfigFragment ipConfigFragment = new SettingCtripIpConfigFragment();
                if (getFragmentManager() != null){
                    CtripFragmentExchangeController.addFragment(getFragmentManager(),
                            ipConfigFragment, getId(), "SettingCtripIpConfigFragment");
                }
			} else if (i == R.id.hotel_url_jump_test_bt) {
				Intent intent_go_to_urlschame_list = new Intent(getActivity().getApplicationContext(), HotelUrlSchameTestingActivity.class);
				startActivity(intent_go_to_urlschame_list);
			} else if(i == R.id.hotel_birth_dialog_test) {
				Intent intent_go_to_birth = new Intent(getActivity().getApplicationContext(), CtripBirthDialogWithLimite.class);
				startActivity(intent_go_to_birth);
			}  else if (i == R.id.show_hotel_rn_myhotel) {
				String rnUrl = "/rn_myhotel/main.js?CRNModuleName=hotelrn&CRNType=1&isHideNavBar=YES/";
				CtripH5Manager.openUrl(getActivity(), rnUrl, "");

			} else if (i == R.id.show_hotel_ip_server) {
				Bus.callData(getActivity(), "hotel_tool/hotel_ip_setting");
			} else if(i == R.id.show_pay_test){
				Bus.callData(getActivity(),"payment/startTestActivity");
			} else if(i == R.id.show_authcode) {
				// The auth code is read from the default shared preferences. When it is missing or
				// empty, a toast is shown instead of a dialog.
				SharedPreferences props = PreferenceManager.getDefaultSharedPreferences(
						CtripBaseApplication.getInstance());
				String authCode = props.getString("WxAuthCode", "");
				if(!StringUtil.emptyOrNull(authCode)) {
					CtripDialogExchangeModel.CtripDialogExchangeModelBuilder authDialogBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, "authCode");
					authDialogBuilder.setDialogTitle("authCode").setDialogContext("authCode:" + authCode).setSingleText("确定").creat();
					CtripDialogExchangeModel authDialog = new CtripDialogExchangeModel(authDialogBuilder);
					CtripDialogManager.showDialogFragment(getFragmentManager(), authDialog, SettingCtripIpFragment.this,
							(CtripBaseActivityV2) getActivity());
				} else{
					CommonUtil.showToast("请使用第三方授权登录");
				}
			} else if(i == R.id.btn_voip_config) {
				// Unlike the rows above, this branch and the flight branch add the fragment
				// without first checking the fragment manager for null.
				SettingVoipConfigFragment voipConfigFragment = new SettingVoipConfigFragment();
				CtripFragmentExchangeController.addFragment(getFragmentManager(),
						voipConfigFragment, getId(), "SettingVoipConfigFragment");
			} else if (i == R.id.train_config){
				try{
					// The router returns a class name string, which is loaded by reflection. A
					// null result, a missing class or a cast failure lands in the catch block and
					// is only printed.
					Intent intent = new Intent(FoundationContextHolder.context,
							Class.forName((String)Bus.callData(getActivity(), "train_part/setting")));
					// Android treats a negative request code like `startActivity`, so no result
					// comes back to this fragment.
					startActivityForResult(intent,-1);
				}catch (Exception e){
					e.printStackTrace();
				}
			} else if (i == R.id.flight_config){
                SettingFlightConfigFragment flightConfigFragment = new SettingFlightConfigFragment();
                CtripFragmentExchangeController.addFragment(getFragmentManager(),
                        flightConfigFragment, getId(), "SettingFlightConfigFragment");
			}else if (i == R.id.hotel_setting){
				SettingHotelFragment hotelFragment = new SettingHotelFragment();
				// Added into the activity's root content view rather than into this fragment's
				// container, so it covers the whole screen.
				CtripFragmentExchangeController.addFragment(getFragmentManager(),
						hotelFragment, android.R.id.content, "SettingHotelFragment");
			} else if (i == R.id.show_chat_latest) {
				String testSchema = "ctrip://wireless/h5?url=Y3RyaXA6Ly93aXJlbGVzcy9jaGF0X21lc3NhZ2U=&type=3";
				// Opens the app's deep-link scheme through `ACTION_VIEW`, so whichever activity
				// handles that scheme receives the intent.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(testSchema));
				startActivity(intent);

			} else if (i == R.id.show_translator_act) {
				Bus.asyncCallData(getActivity(), "translator/TranslateAssistantActivity", null);
			} else if (i == R.id.show_Identify_dialog_img) {
				final ImagePicker imagePicker = new ImagePicker(getActivity());
				// On success, logs each picked image's index and server path. Both success and
				// cancel end with `cleanUp`, so the picker releases its resources either way.
				imagePicker.openImageUpload(9, 200*1024, "im", false, false, new ImagePickerCallback() {
					@Override
					public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
						for (ImagePicker.ImageInfo info : picInfoList) {
							LogUtil.d("compress", "index = "
									+ picInfoList.indexOf(info) + ", " + info.servicePath);
						}
						imagePicker.cleanUp();
					}

					@Override
					public void onPickCancel() {
						LogUtil.d("");
						imagePicker.cleanUp();
					}
				});
			} else if (i == R.id.show_Identify_dialog_act) {
				// Fills the gallery with ten items that all share the same large and small URLs,
				// to check how the small-image gallery renders a full list.
				ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
				//fake list
				for(int imageIndex=0; imageIndex<10; imageIndex++) {
					ImageItem imageItem = new ImageItem();
					imageItem.largeUrl = "http://images.example/hotel/sample_C_550_412_Q70.jpg";
					imageItem.smallUrl = "http://images.example/hotel/sample_C_550_412_Q70.jpg";
					imageItems.add(imageItem);
				}
				Gallery.showSmallImages(getActivity(), imageItems);
			} else if(i == R.id.show_hotfix_act) {
				// Runs the hot-patch test against the application context rather than the
				// activity.
				HotPatchManager.getInstance().testHotfix(CtripBaseApplication.getInstance().getApplicationContext());
			} else if (i == R.id.show_key_act) {
				KeyIndicatorsTask ki = new KeyIndicatorsTask();
				// `optString` returns an empty string and `optBoolean` returns false for absent
				// keys, so missing indicators show as blank or false instead of throwing.
				JSONObject jsonObject =ki.collectKeyIndicators();
				StringBuilder sb = new StringBuilder();
				sb.append("clientId:" + jsonObject.optString("clientId") + "\n");
				sb.append("sourceId:" + jsonObject.optString("sourceId") + "\n");
				sb.append("telephone:" + jsonObject.optString("telephone") + "\n");
				sb.append("allianceid:" + jsonObject.optString("allianceid") + "\n");
				sb.append("ouid:" + jsonObject.optString("ouid") + "\n");
				sb.append("sid:" + jsonObject.optString("sid") + "\n");
				sb.append("hasUBTInited:" + jsonObject.optBoolean("hasUBTInited") + "\n");
				Toast.makeText(CtripBaseApplication.getInstance().getApplicationContext(), sb.toString(), Toast.LENGTH_SHORT).show();
			} else if (i == R.id.show_hotel_db_incre_act) {
				Bus.callData(getActivity(), "hotel_tool/SettingDbTowBtnActivity");
			} else if (i == R.id.show_hotel_mcok_server) {
				Bus.callData(getActivity(), "hotel_tool/HotelMockServerActivity");
			} else if (i == R.id.hotel_abtest_search) {
				Bus.callData(getActivity(), "hotel_tool/hotel_abt_setting");
			} else if (i == R.id.abtest_setting) {
				Intent intent = new Intent(FoundationContextHolder.context, ABTestingListSettingActivity.class);
				startActivity(intent);
             } else if (i == R.id.collect_performance_data) {
				// Marks collection as started and locks the row before scheduling, which matches
				// what `onCreateView` shows for a rebuilt view.
				mCollectDataOpen = true;
				mPerformanceDataView.setText("性能数据收集(已开启)");
				mPerformanceDataView.setClickable(false);
				// 初始化
				NetFlowUtil.initNetValue();
				ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);
				// The first run comes 10 seconds after the click, and each later run starts 30
				// seconds after the previous one ends (fixed delay, not fixed rate).
				executor.scheduleWithFixedDelay(new PerformanceTask(), 10, 30, TimeUnit.SECONDS);
			}  else if (i == R.id.enable_crash) {
                // Thrown on the UI thread out of `onClick`, so the exception goes uncaught and
                // ends the process, which exercises the crash handler.
                throw new RuntimeException("强制crash测试");
            } else if (i == R.id.enable_native_crash) {
                // Triggers the native crash handler's own test path instead of throwing a Java
                // exception.
                NativeCrashHandler.test();
            } else if (i == R.id.history_demo) {
				// Loads an HTML page bundled in the app assets into the H5 container with a fixed
				// title.
				String url = "file:///android_asset/history_demo.html";
				CtripH5Manager.goToH5Container(getActivity(), url, "History Params Demo");
			} else if (i == R.id.clean_sensitive_coupon_record) {
				// Handled through the router path under hotel_tool, like the other hotel tool rows
				// above.
				Bus.callData(getActivity(), "hotel_tool/HotelSensitiveCouponRecord_clean");
			} else if (i == R.id.qunarBind){
				// Same as the history demo row: opens a different bundled asset page in the H5
				// container with its own title.
				String url = "file:///android_asset/mcl_hybrid_demo.html";
				CtripH5Manager.goToH5Container(getActivity(), url, "去哪儿账号测试");
			}
		}
	};
	
	private void showProgressDialog() {
		  Toast.makeText(getActivity(), "该功能不再支持！", Toast.LENGTH_LONG);
	}

}
