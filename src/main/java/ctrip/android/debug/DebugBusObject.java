/*
 * Answers synchronous bus requests for the debug module by matching bizTag against fixed strings.
 * Depending on the tag, it returns a flag from the settings fragment, a new settings fragment,
 * that fragment's tag, or the settings activity class, or it passes a page load time to
 * CollectPerformance. The asynchronous and URL entry points do nothing.
 */
package ctrip.android.debug;

import android.content.Context;

import ctrip.android.debug.fragment.SettingCtripIpFragment;
import ctrip.android.test.CollectPerformance;
import ctrip.business.bus.BusObject;

public class DebugBusObject extends BusObject{
	public DebugBusObject(String bizKey) {
		super(bizKey);
	}

	@Override
	public Object doDataJob(Context context, String bizTag, Object... params) {

		// All tags except setPageLoadTime are compared ignoring case, so "DEBUG/isCallOut" also
		// matches.
		if ("debug/isCallOut".equalsIgnoreCase(bizTag)) {
			return SettingCtripIpFragment.callOut;
		}
		else if ("debug/getSettingFragment".equalsIgnoreCase(bizTag)) {
			return new SettingCtripIpFragment();
		}
		else if ("debug/getSettingFragmentTag".equalsIgnoreCase(bizTag)) {
			return "SettingCtripIpFragment";
		}
		else if ("debug/isShowWxWakeUp".equalsIgnoreCase(bizTag)) {
			return SettingCtripIpFragment.isShowWxWakeUp;
		}else if("debug/getSettingActivity".equalsIgnoreCase(bizTag)){
			return SettingCtripIpConfigActivity.class;
		}
		else if("debug/setPageLoadTime".equals(bizTag)){
			// Only an Integer in the first parameter is recorded; any other value is ignored, and
			// the call still returns null.
			if (params[0] instanceof Integer){
	    		CollectPerformance.getInstance().setPageLoadData(context, (Integer) params[0]);
	    	}
		}

		return null;
	}

	@Override
	public void doAsyncDataJob(Context context, String bizTag, AsyncCallResultListener listener, Object... params) {
	}

	@Override
	public Object doURLJob(Context context, String url) {
		return null;
	}

	@Override
	public void doAsyncURLJob(Context context, String url, final AsyncCallResultListener listener) {
	}

}
