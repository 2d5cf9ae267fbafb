/*
 * Fetches A/B experiment results from a server, keeps them in memory and in SharedPreferences, and
 * answers lookups by experiment code. sendGetABTestModels sends the request. On success, a
 * background thread normalizes the payload, stores the raw string, parses it into a list placed in
 * ApplicationCache, and then copies selected experiment versions into the "HomeABResult"
 * preferences file. The "ABTEST_REQ_FINISH" broadcast goes out after success, after a parse error,
 * and after a request failure. Lookups go through getABTestResultModelByExpCode, which returns
 * null until a usable client id exists and logs a trace event once per experiment code per
 * process.
 */
package ctrip.sender.commonality.httpsender.system;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import ctrip.android.activity.task.TaskController;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.core.util.SharePrefrencesUtil;
import ctrip.base.crash.CrashUtils;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CtripABTestingManager {
	/**
	 * Lazily created singleton instance, built under a class lock in getInstance.
	 */
	private static CtripABTestingManager __abTestingManager = null;
	/**
	 * Experiment codes already sent to LogUtil.logTrace. It is static, so it spans the process,
	 * and it is created on first use.
	 */
	private static Set ubtCached = null;
    /**
     * Set true when a request is issued and reset to false only when the singleton is first built.
     */
    private static boolean isSended = false;
    
    /** 首页配置开关key */
    public String mHomeABResult = "HomeABResult";
    /** 首页客服按钮开关key */
    public String mHomeCustomService = "homeCustomService";
    /** 发现发现页开关key */
    public String mHomeDiscoveryABTest = "homeDiscoveryABTest";
    /** 崩溃监控按钮开关key */
    public static final String CRASH_SWITCH_ABTEST = "CRASH_SWITCH_ABTEST";
    /** 我的携程开关 */
    public static final String MYCTRIP_HOME_FRAGMENT = "MYCTRIP_HOME_FRAGMENT";
    /** 酒店销售开关key */
    public String mHomeSaleHotelLayoutABTest = "homeSaleHotelLayoutABTest";
    /** 上传切换hosts开关 */
    public String mUploadHostABTest = "uploadHostABTest";
    /** LBS开关 */
    public String mHomeLBSABTest = "homeLBSABTest";
    /** 语音开关key */
    public String mHomeVoiceABTest = "homeVoiceABTest";
	/**
	 * Singleton in class
	 * @return abTestingManager instance
	 */
	public static CtripABTestingManager getInstance(){
		// The unlocked null check skips the lock once the instance exists; the second check inside
		// the lock stops two threads from each creating one.
		if (__abTestingManager == null){
			synchronized(CtripABTestingManager.class){
				if(__abTestingManager == null){
					__abTestingManager = new CtripABTestingManager();
					isSended = false;
				}
			}
		}
		return __abTestingManager;
	}
	
	/**
	 * Timeout value passed to setTimeout for every GetABTestRequest.
	 */
	private static final int mTimeOut = 30000;
	public static class CtripABTestResultModel{
		/** 试验编号 */
		public String expCode = "";
		/** 试验开始时间 */
		public String beginTime = "";
		/** 试验结束时间 */
		public String endTime = "";
		/** 当前终端所调用的试验版本  */
		public String expVersion = "";
		/** 试验默认版本 */
		public String expDefaultVersion = "";
		/** 试验状态 */
		public boolean state = false;
		
		public JSONObject attrs = null;
		/** abtest 实验结果 */
		public String expResult = "";
	}
	
	/**
	 * Raw response; result holds the JSON array text that is parsed into CtripABTestResultModel
	 * items.
	 */
	public static class GetABTestResponse extends BaseHTTPResponse {
		public String result = null;
	}
	
	public static class GetABTestRequest extends BaseHTTPRequest {
		public String expCodes = null;
		public String clientID = null;
		public GetABTestRequest(){
			setHttps(false);
			setTimeout(mTimeOut);
			expCodes = "";
			// The client id is read when the request object is built, so it reflects the id
			// available at that moment.
			clientID = BusinessController.getAttribute(CacheKeyEnum.client_id);
		}
		
		@Override
	     public String getPath(){
			return "10290/abtest.json";
	     } 
	}
	
	public void sendGetABTestModels(){
		isSended = true;
	    GetABTestRequest request = new GetABTestRequest();
    	SOAHTTPHelper.getInstance().sendRequest(request, GetABTestResponse.class, new SOAHTTPHelper.HttpCallback<GetABTestResponse>() {
               @Override
               public void onSuccess(final GetABTestResponse response) {
           		// Parsing, caching and preference writes run on a TaskController thread rather
           		// than on the HTTP callback thread.
           		TaskController.get().executeRunnableOnThread(new Runnable() {
       				@Override
       				public void run() {
       					try {
       						LogUtil.d("sendGetABTestModels + respStr = " + response.result);
       						// Turns capitalized True into true so fastjson reads boolean fields
       						// such as state; for example "state":True becomes "state":true.
       						String replacedStr = StringUtil.replaceStr(response.result, "True", "true");
       						// The string is stored before parsing, so a payload that fails to
       						// parse is still stored and is parsed again by the fallback in
       						// getCachedABTestExpArray.
       						saveExpResultForApp(replacedStr);
       						List<CtripABTestResultModel> rstLists = JSON.parseArray(replacedStr, CtripABTestResultModel.class);
       						ApplicationCache.getInstance().put(ApplicationCache.ApplicationCacheEnum.cachedABTestExpModel, rstLists);
                           // Must run after the cache put, because every lookup it makes reads the
                           // cached list.
                           saveTestResultForHomeRecommend();
       					} catch (JSONException e) {
   							e.printStackTrace();
   						}
   						
   						sendABTestFinishMsg();
       				}
       			});	
               }

               @Override
               public void onFailed(BaseHTTPRequest request, Exception error) {
            	   sendABTestFinishMsg();
               }
           });
		
	}
	
	/**
	 * SharePrefrencesUtil key holding the last raw result string.
	 */
	public String STORAGEKEY = "cachedABTestExpModel";
	private void saveExpResultForApp(String str){
		 SharePrefrencesUtil.remove(STORAGEKEY);
		 SharePrefrencesUtil.putString(STORAGEKEY, str);
	  }
	/**
	 * Returns the in-memory list if it is non-empty. Otherwise it parses the stored string, puts
	 * the result back into ApplicationCache and returns it. It yields null when both sources are
	 * empty or the stored text fails to parse.
	 */
	private ArrayList<CtripABTestResultModel> getCachedABTestExpArray(){
	  ArrayList<CtripABTestResultModel> rstLists = (ArrayList<CtripABTestResultModel>)ApplicationCache.getInstance().get(ApplicationCache.ApplicationCacheEnum.cachedABTestExpModel);
	  if (rstLists == null || rstLists.size() <= 0){
		String jsonStr = SharePrefrencesUtil.getString(STORAGEKEY, "");
		if (!StringUtil.emptyOrNull(jsonStr)){
			try {
				List<CtripABTestResultModel> list = JSON.parseArray(jsonStr, CtripABTestResultModel.class);
				if (list != null && list.size() > 0){
					rstLists = new ArrayList<CtripABTestResultModel>();
					rstLists.addAll(list);
					ApplicationCache.getInstance().put(ApplicationCache.ApplicationCacheEnum.cachedABTestExpModel, rstLists);
					return rstLists;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty in-memory list is turned into null, so callers only need one check.
		rstLists = null;
	  }
	  return rstLists;
	}
	
	/**
	 * Scans the cached list and returns the first model whose expCode matches, or null. On the
	 * first match for a code it builds a trace map: it copies the caller's entries, then adds
	 * fixed fields that overwrite any caller keys with the same names, such as ExpCode.
	 */
	public CtripABTestResultModel getABTestResultModelByExpCode(String expCode, Map<String, Object> map){
	  CtripABTestResultModel rstModel = null;
       // Without a valid client id, or with an empty code, no lookup or trace happens.
       if (!isValidRequest() || StringUtil.emptyOrNull(expCode))  return rstModel;
       
       ArrayList<CtripABTestResultModel> rstLists = getCachedABTestExpArray();
		if (rstLists != null) {
			for (CtripABTestResultModel ab : rstLists) {
				if (ab.expCode.equals(expCode)) {
					rstModel = ab;

					// collect abtest UBT info
					if (ubtCached == null) {
						ubtCached = new HashSet();
					}
					// Only the first lookup of each code logs a trace; later lookups still return
					// the model.
					if (!ubtCached.contains(rstModel.expCode)) {
						ubtCached.add(rstModel.expCode);

						Map<String, Object> Abtestmap = new HashMap();
						if (map != null && map.size() > 0) {
							Iterator ite = map.entrySet().iterator();
							while (ite.hasNext()) {
								Map.Entry<String, Object> entry = (Map.Entry<String, Object>) ite
										.next();
								String keyString = entry.getKey();
								Object value = entry.getValue();
								Abtestmap.put(keyString, value);
							}
						}
						Abtestmap.put("ExpCode", ab.expCode);
						Abtestmap.put("ClientCode", BusinessController.getAttribute(CacheKeyEnum.client_id));
						Abtestmap.put("SystemCode", BusinessCommonParameter.SYSTEMCODE);
						Abtestmap.put("ClientVersion", BusinessCommonParameter.VERSION);
						Abtestmap.put("SourceID", BusinessCommonParameter.SOURCEID);
						Abtestmap.put("ExpResult", ab.expResult);
						Abtestmap.put("UserID",BusinessController.getAttribute(CacheKeyEnum.user_id));
						LogUtil.logTrace("o_abtest_expresult", Abtestmap);
					}
					break;
				}
			}
		}
       
	  return rstModel;
	}
	
	/**
	 * False when the client id is empty, null, or equal to the fixed all-zero string tested below.
	 */
	private boolean isValidRequest(){
	  boolean ret = true;
       String clientID = BusinessController.getAttribute(CacheKeyEnum.client_id);
       if (StringUtil.emptyOrNull(clientID) || clientID.equals("00000000000000000000")){
    	   ret = false;
       }
	  return ret;
	}
    private void sendABTestFinishMsg(){
    	// Receivers listen for this action to learn that the fetch has ended, whatever the
    	// outcome.
    	Intent intent = new Intent("ABTEST_REQ_FINISH");
    	Application application = BusinessController.getApplication();
    	if (application != null){
    		application.sendBroadcast(intent);
    	}
    }
    
    /**
     * 将各实验结果保存到 SharedPreferences
     */
    private void saveTestResultForHomeRecommend() {
    	// Every experiment version below is written to this private preferences file under the key
    	// fields of this class.
    	SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences(mHomeABResult,Context.MODE_PRIVATE);
    	// One map is reused for every lookup. UBTType is overwritten before each call, and since
    	// the lookup copies the map, each trace carries the type set just before it.
    	Map<String, Object> ABparams = new HashMap<String, Object>();
    	ABparams.put("UBTType", "Home");
        // Each block stores the found expVersion, or a fixed default letter when the experiment is
        // missing from the list.
        CtripABTestResultModel resModel = getABTestResultModelByExpCode("160108_Cus_kfzx", ABparams);
        if (resModel != null) {
            pref.edit().putString(mHomeCustomService, resModel.expVersion)
                    .apply();
        } else {
            pref.edit().putString(mHomeCustomService, "C").apply();
        }
        
        ABparams.put("UBTType", "Home");
         resModel = getABTestResultModelByExpCode("160426_ind_find2", ABparams);
            if (resModel != null) {
                pref.edit().putString(mHomeDiscoveryABTest, resModel.expVersion)
                        .apply();
            } else {
                pref.edit().putString(mHomeDiscoveryABTest, "C").apply();
            }
            
          // 崩溃监控开关
            ABparams.put("UBTType", "Crash");
            resModel = getABTestResultModelByExpCode("160509_oth_crash", ABparams);
            if (resModel != null) {
                pref.edit().putString(CRASH_SWITCH_ABTEST, resModel.expVersion)
                        .apply();
            } else {
                pref.edit().putString(CRASH_SWITCH_ABTEST, "A").apply();
            }
            
          // 发送心跳
            if (resModel != null) {
                if (resModel.expVersion.equals("B")) {
                    CrashUtils.heartBeat();
                }
            }
            
            // 我的携程
    		ABparams.put("UBTType", "MyCtripHome");
    		resModel = getABTestResultModelByExpCode(
    				"160816_myh_mhome", ABparams);
    		if (resModel != null) {
    			pref.edit()
    					.putString(MYCTRIP_HOME_FRAGMENT, resModel.expVersion)
    					.apply();
    		} else {
    			// 无AB值时取A版
    			pref.edit().putString(MYCTRIP_HOME_FRAGMENT, "A")
    					.apply();
    		}
    		
            ABparams.put("UBTType", "Home");
    		// getInstance returns this same singleton, so this call matches the direct calls
    		// above.
    		resModel = CtripABTestingManager.getInstance()
    				.getABTestResultModelByExpCode("160705_ind_2nd2", ABparams);
    		if (resModel != null) {
    			pref.edit().putString(mHomeSaleHotelLayoutABTest, resModel.expVersion)
    					.apply();
    		} else {
    			// 无AB值时取A版
    			pref.edit().putString(mHomeSaleHotelLayoutABTest, "A")
    					.apply();
    		}
    		
            ABparams.put("UBTType", "Upload");
    		resModel = CtripABTestingManager.getInstance()
    				.getABTestResultModelByExpCode("161011_oth_neple", ABparams);
    		if (resModel != null) {
    			pref.edit().putString(mUploadHostABTest, resModel.expVersion)
    					.apply();
    		} else {
    			pref.edit().putString(mUploadHostABTest, "A")
    					.apply();
    		}
    		
    		ABparams.put("UBTType", "Home");
    		resModel = CtripABTestingManager.getInstance()
    				.getABTestResultModelByExpCode("161101_ind_scan2", ABparams);
    		if (resModel != null) {
    			pref.edit().putString(mHomeLBSABTest, resModel.expVersion)
    					.apply();
    		} else {
    			pref.edit().putString(mHomeLBSABTest, "A")
    					.apply();
    		}
    		
    		ABparams.put("UBTType", "Home");
    		resModel = CtripABTestingManager.getInstance()
    				.getABTestResultModelByExpCode("161028_ind_voice", ABparams);
    		if (resModel != null) {
    			pref.edit().putString(mHomeVoiceABTest, resModel.expVersion)
    					.apply();
    		} else {
    			pref.edit().putString(mHomeVoiceABTest, "A")
    					.apply();
    		}
    }
}
