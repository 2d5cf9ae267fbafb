/*
 * Supplies the communication layer's settings through CommConfig.ICommConfigSource and passes
 * login-session calls on to CTLoginSessionCache and LoginService. init must run first. It
 * registers the singleton with CommConfig, hands the context to the login config and action log,
 * and builds the server address lists. Methods that reach CTLoginSessionCache then use the stored
 * context. The environment choice, the custom test IP and port, and the channel overrides live in
 * fields that the environment, address and identity getters read, with fixed defaults used when
 * they are unset. Address lists are copied under the instance lock before being handed out.
 */
package ctrip.business.login;

import android.content.Context;
import android.os.Build;

import ctrip.business.CtripBusinessBean;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.comm.CommConfig;
import ctrip.business.comm.KeepAliveManager;
import ctrip.business.controller.BusinessController;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.business.login.cache.CTLoginSessionCache;
import ctrip.business.login.config.CTLoginConfig;
import ctrip.business.login.sender.LoginService;
import ctrip.business.login.util.CtripLoginActionLogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 登录入口管理类,处理原有全局变更
 *
 */
public class CTLoginManager implements CommConfig.ICommConfigSource {
	/**
	 * Keys into serverIPListForBusiness; initServerIPList maps each business line named here to an
	 * address list.
	 */
	static public final String kBusinessTypeKeyFlight = "flight";
	static public final String kBusinessTypeKeyHotel = "hotel";
	static public final String kBusinessTypeKeyTrain = "train";
	static public final String kBusinessTypeKeyDestination = "destination";
	static public final String kBusinessTypeKeySchedule = "schedule";
	static public final String kBusinessTypeKeyPayment = "pay";
	static public final String kBusinessTypeKeyNewPayment = "payment_new";
	static public final String kBusinessTypeKeyCommon = "common";

	public enum Environment {
		PRD, BATTLE, DEV
	}

	/**
	 * Results handed to CTLoginResultListener; getValue gives 1 through 6 in declaration order.
	 */
	public enum CTLoginResult {
		ECTLoginResultNone(1), ECTLoginResultSuccess(2), ECTLoginResultFail(3), ECTLoginResultCancel(
				4), ECTRestoreLoginSuccess(5), ECTRestoreLoginFail(6);
		private int value;

		private CTLoginResult(int Value) {
			this.value = Value;
		}

		public int getValue() {
			return value;
		}

	}

	/**
	 * 生成用户单例对象
	 */
	private static CTLoginManager instance = null;

	/**
	 * Static, so every caller shares it; getCurrentEnvType reads it, and it stays production until
	 * setEnvironment changes it.
	 */
	private static Environment g_Environment = Environment.PRD;

	private Context mContext;

	/**
	 * Custom special-environment address set by setEnvironmentIP; an empty string and 0 mean
	 * unset, so getSpecialIP and getSpecialPort use their defaults.
	 */
	private String DIY_IP_DEV = "";
	private int DIY_PORT_DEV = 0;

	/**
	 * Channel overrides set by setChannelInfo; when they are empty, getSourceID and getSystemCode
	 * use their fallbacks.
	 */
	private String _sourceID, _systemCode;

	private final String TAG_ACTION_LOGIN = "CTLoginManager";

	/**
	 * Null until init calls initServerIPList, so getAllServerIPList and getServerIPList need init
	 * to have run.
	 */
	private ArrayList<String> totalServerIPList = null;

	private HashMap<String, Object> serverIPListForBusiness = null;

	private CTLoginManager() {
	}

	/**
	 * businessCode is not used here; the resets at the end mean a repeated init discards earlier
	 * setEnvironmentIP and setChannelInfo values.
	 */
	public void init(Context context, String businessCode) {
		mContext = context;
		// Registering first makes CommConfig read its settings from this object.
		CommConfig.getInstance().setCommConfigSource(this);
		CTLoginConfig.setApplication(mContext);
		CtripLoginActionLogUtil.initApp(mContext);
		initServerIPList();
		DIY_IP_DEV = "";
		DIY_PORT_DEV = 0;
		_sourceID = "";
		_systemCode = "";
	}

	/**
	 * Resets the same override fields as init but keeps the environment, context and address
	 * lists.
	 */
	public void clear() {
		DIY_IP_DEV = "";
		DIY_PORT_DEV = 0;
		_sourceID = "";
		_systemCode = "";
	}

	@Override
	public ArrayList<Integer> getShortPorts() {
		return null;
	}

	@Override
	public CtripBusinessBean excuteSpecialPBSerialize(byte[] bytes) {
		return null;

	}

	/**
	 * Builds two lists of six addresses each; the total list holds all twelve, main first and then
	 * payment. Every business key maps to the main list except pay, which maps to the payment
	 * list, and the map shares these list objects rather than copies.
	 */
	private void initServerIPList() {
		ArrayList<String> mainIPList = new ArrayList<String>(
				Arrays.asList("203.0.113.1", "203.0.113.2",
						"203.0.113.3", "203.0.113.4",
						"203.0.113.5", "203.0.113.6"));
		ArrayList<String> paymentIPList = new ArrayList<String>(
				Arrays.asList("203.0.113.7", "203.0.113.8",
						"203.0.113.9", "203.0.113.10",
						"203.0.113.11", "203.0.113.12"));
		totalServerIPList = new ArrayList<String>();
		totalServerIPList.addAll(mainIPList);
		totalServerIPList.addAll(paymentIPList);

		serverIPListForBusiness = new HashMap<String, Object>();
		serverIPListForBusiness.put(kBusinessTypeKeyCommon, mainIPList);
		serverIPListForBusiness.put(kBusinessTypeKeyFlight, mainIPList);
		serverIPListForBusiness.put(kBusinessTypeKeyHotel, mainIPList);
		serverIPListForBusiness.put(kBusinessTypeKeyTrain, mainIPList);
		serverIPListForBusiness.put(kBusinessTypeKeyDestination, mainIPList);
		serverIPListForBusiness.put(kBusinessTypeKeySchedule, mainIPList);
		serverIPListForBusiness.put(kBusinessTypeKeyPayment, paymentIPList);
		serverIPListForBusiness.put(kBusinessTypeKeyNewPayment, mainIPList);

	}

	/**
	 * Created lazily on the first call, with no locking.
	 */
	public static CTLoginManager getInstance() {
		if (instance == null) {
			instance = new CTLoginManager();
		}
		return instance;
	}

	/**
	 * The session cache keeps the listener; mContext must already be set by init.
	 */
	public void setListener(CTLoginResultListener listener) {
		CTLoginSessionCache.getInstance(mContext).setLoginResultListener(
				listener);
	}

	public void setEnvironment(Environment env) {
		CommConfig.getInstance().setCommConfigSource(this);
		if (null != KeepAliveManager.getInstance().getConnectionPool()) {
		}

		// Only the static field changes; getCurrentEnvType picks it up on its next call.
		g_Environment = env;
	}

	public void setEnvironmentIP(String ip, int port) {
		DIY_PORT_DEV = port;
		DIY_IP_DEV = ip;
	}

	public void setChannelInfo(String channlID, String sysCode) {
		_sourceID = channlID;
		_systemCode = sysCode;
	}

	public boolean restoreLoginStatus() {
		return LoginService.getInstance().restoreLoginStatus();
	}

	public void logOut() {
		CTLoginSessionCache.getInstance(mContext).logOut();
	}

	/**
	 * 取得登录状态
	 * 
	 * 
	 * @return 当前的登录状态
	 */
	public CTLoginConfig.LoginStatusEnum getLoginStatus() {
		return CTLoginSessionCache.getInstance(mContext).getLoginStatus();
	}

	/**
	 * 取得当前登录用户的用户信息模型对象
	 * 
	 * 
	 * @return 用户信息模型
	 */
	public UserInfoViewModel getUserInfoModel() {
		return CTLoginSessionCache.getInstance(mContext).getUserInfoModel();
	}

	/**
	 * 登录结果回调Block
	 * 
	 */
	public interface CTLoginResultListener {
		/**
		 * 当前的登录的登录回调方法
		 * 
		 * @param result
		 *            登录结果
		 * @param sessionID
		 *            登录用户sessionID
		 * @param extStr
		 *            登录扩展参数
		 */
		public void onLoginResultBlock(final CTLoginResult result,
				final String sessionID, final String extStr);
	}

	/**
	 * Writes the shared static CTLoginConfig.SOURCEID, unlike setChannelInfo, which sets only this
	 * instance's override; null or empty input falls back to a fixed id.
	 */
	public void setChannelID(String chnableID) {
		if (!StringUtil.emptyOrNull(chnableID)) {
			CTLoginConfig.SOURCEID = chnableID;
		} else {
			CTLoginConfig.SOURCEID = "8892";
		}
	}

	@Override
	public String getClientID() {
		return CTLoginConfig.getClientID();
	}

	public String getDefaultClientID() {
		return "00000000000000000000";
	}

	@Override
	public String getClientIDByClient() {
		return CTLoginConfig.creatClientIDFromClient();
	}

	@Override
	public CommConfig.EnvTypeEnum getCurrentEnvType() {
		// DEV maps to test and BATTLE to special; PRD maps to product.
		if (g_Environment == Environment.DEV) {
			return CommConfig.EnvTypeEnum.ENV_TYPE_TEST;
		} else if (g_Environment == Environment.BATTLE) {
			return CommConfig.EnvTypeEnum.ENV_TYPE_SPESCIAL;
		} else {
			return CommConfig.EnvTypeEnum.ENV_TYPE_PRODUCT;
		}
	}

	@Override
	public void saveClientID(String paramClientID) {
		CTLoginConfig.saveClientID(paramClientID);
	}

	@Override
	public String getDeviceID() {
		// On API level 23 and up the serial number is appended to the MAC address in place of the
		// IMEI.
		if (DeviceInfoUtil.getSDKVersionInt() >= 23)
			return DeviceInfoUtil.getMacAddress() + Build.SERIAL;
		else
			return DeviceInfoUtil.getMacAddress()
					+ DeviceInfoUtil.getTelePhoneIMEI();
	}

	@Override
	public String getLanguage() {
		return "01";
	}

	@Override
	public String getLoginTikcet() {
		UserInfoViewModel userInfoModel = CTLoginSessionCache.getInstance(
				mContext).getUserInfoModel();
		// Returns an empty string rather than null when the cache holds no user model.
		return null == userInfoModel ? "" : userInfoModel.authentication;
	}

	@Override
	public int getLongPort() {
		return CTLoginConfig.longConnectPort;
	}

	
	public int getHotShortPort(String serviceCode){
		// With isPaymentService returning false as shown, this yields CTLoginConfig.shortHotPort.
		if (isPaymentService(serviceCode)) {
			return 0;
		} else {
			return CTLoginConfig.shortHotPort;
		}
	}

	@Override
	public int getHotShortPort() {
		return 0;
	}

	@Override
	public String getSourceID() {
		// For example, after setChannelInfo("", code) the value that setChannelID stored in
		// CTLoginConfig.SOURCEID is used.
		return StringUtil.emptyOrNull(_sourceID) ? CTLoginConfig.SOURCEID
				: _sourceID;
	}

	@Override
	public String getSystemCode() {
		return StringUtil.emptyOrNull(_systemCode) ? "32" : _systemCode;
	}

	@Override
	public String getUserID() {
		// Uses the application context held by CTLoginConfig rather than mContext; the cast fails
		// if the cached "USER_ID" entry is not a String.
		return (String) CTLoginSessionCache.getInstance(
				CTLoginConfig.getApplication()).get("USER_ID");
	}

	@Override
	public String getValidExtSourceStr() {
		return "";
	}

	@Override
	public String getVersion() {
		return "618.000";
	}

	@Override
	public boolean isCurrentNewClientID() {
		return CTLoginConfig.isNewVersionClientID(CTLoginConfig.getClientID());
	}

	@Override
	public ArrayList<String> getAllServerIPList() {
		// A fresh copy lets callers change the result without touching the shared list.
		synchronized (this) {
			return new ArrayList<String>(totalServerIPList);
		}
	}

	@Override
	public ArrayList<String> getServerIPList(String serviceCode) {
		synchronized (this) {
			// The key stays empty unless the service is a payment one. An empty key returns a copy
			// of the whole list, while the payment key returns the shared payment list itself, not
			// a copy.
			String key = "";
			if (isPaymentService(serviceCode)) {
				key = kBusinessTypeKeyPayment;
			}
			if (key.length() == 0) {
				return new ArrayList<String>(totalServerIPList);
			} else {

				return (ArrayList<String>) serverIPListForBusiness.get(key);
			}
		}
	}

	@Override
	public boolean isPaymentService(String serviceCode) {

		return false;
	}

	@Override
	public String getTestIP(String serviceCode) {
		if (isPaymentService(serviceCode)) {
			return "";
		}
		// Reads envType from the ConfigSetting preferences and defaults to UAT; only FAT selects
		// the FAT address, and any other value gets the UAT address.
		String envValue = BusinessController.getApplication()
				.getSharedPreferences("ConfigSetting",
						Context.MODE_PRIVATE).getString("envType", "UAT");
		if (envValue.equals("UAT")) {
			return CTLoginConfig.MAIN_IP_DEV;
		} else if (envValue.equals("FAT")) {
			return CTLoginConfig.MAIN_IP_DEV_FAT;
		} else {
			return CTLoginConfig.MAIN_IP_DEV;
		}
	}

	@Override
	public int getTestPort(String serviceCode) {
		if (isPaymentService(serviceCode)) {
			return 0;
		} else {
			return CTLoginConfig.MAIN_PORT_DEV;
		}
	}

	@Override
	public String getSpecialIP(String serviceCode) {
		if (isPaymentService(serviceCode)) {
			return "";
		}
		// Uses the address from setEnvironmentIP when it is non-empty, otherwise a fixed default.
		return StringUtil.emptyOrNull(DIY_IP_DEV) ? "203.0.113.13"
				: DIY_IP_DEV;
	}

	@Override
	public int getSpecialPort(String serviceCode) {
		if (isPaymentService(serviceCode)) {
			return 0;
		} else {
			// Port 0 means unset, so 443 is used; for example, setEnvironmentIP(ip, 8080) yields
			// 8080.
			return DIY_PORT_DEV != 0 ? DIY_PORT_DEV : 443;
		}
	}

	@Override
	public void antiBot() {

	}

	@Override
	public boolean isOverseaSpeedUpEnabled() {
		return false;
	}

	@Override
	public String getCountryType() {
		return "";
	}
}
