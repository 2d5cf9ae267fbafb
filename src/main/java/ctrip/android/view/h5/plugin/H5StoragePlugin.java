/*
 * Exposes a domain-and-key value store to the web page through CTStorage, taking domain, key and
 * value from the request's argument dictionary. save and delete act immediately and send nothing
 * back. get reads the value and posts a callBackToH5 with {"value": ...} to mHandler under the
 * request's callback tag.
 */
package ctrip.android.view.h5.plugin;

import android.webkit.JavascriptInterface;

import ctrip.business.database.CTStorage;
import ctrip.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class H5StoragePlugin extends H5Plugin{
	
	public static String TAG = "Storage_a";

	public H5StoragePlugin() {
		super();
	}
	@JavascriptInterface
	public void save(String paramString){
		H5URLCommand cmd = new H5URLCommand(paramString);
		// optString gives "" for an absent name, so a missing key or domain addresses the entry
		// stored under the empty string rather than failing.
		String key = cmd.getArgumentsDict().optString("key");
		String value = cmd.getArgumentsDict().optString("value");
		String domain = cmd.getArgumentsDict().optString("domain");
		CTStorage.getInstance().set(domain, key, value, -1L);
	}
	@JavascriptInterface
	public void get(String paramString){
		H5URLCommand cmd = new H5URLCommand(paramString);
		String key = cmd.getArgumentsDict().optString("key");
		String domain = cmd.getArgumentsDict().optString("domain");
		String value =  CTStorage.getInstance().get(domain, key, "xxx");
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("value", value);
			// The callback is posted to mHandler instead of being run on the thread that called
			// get.
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					callBackToH5(cmd.getCallbackTagName(),  jsonObject );
				}
			});
		} catch (JSONException e) {
			// If building the JSON fails, the error is only logged and the page receives no
			// callback.
			LogUtil.e("error when get KeyValue", e);
		}
	}
	@JavascriptInterface
	public void delete(String paramString){
		H5URLCommand cmd = new H5URLCommand(paramString);
		String key = cmd.getArgumentsDict().optString("key");
		String domain = cmd.getArgumentsDict().optString("domain");
		CTStorage.getInstance().remove(domain, key);
	}
}
