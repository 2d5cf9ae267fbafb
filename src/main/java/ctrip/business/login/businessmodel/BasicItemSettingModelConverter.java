/*
 * Maps BasicItemSettingModel to and from a JSONObject under the keys itemType and itemValue, for
 * SimpleConverter storage. putData writes both fields. newObject builds a fresh model and reads
 * them back, throwing JSONException if either key is missing or has the wrong type.
 */
package ctrip.business.login.businessmodel;

import ctrip.sender.system.help.json.SimpleConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储格式.BasicItemSettingModel解析器
 */
public class BasicItemSettingModelConverter
		extends SimpleConverter<BasicItemSettingModel> {
	/**
	 * putData and newObject share these keys, so a renamed key stops stored items from being read
	 * back.
	 */
	private static final String ITEM_TYPE = "itemType";
	private static final String ITEM_VALUE = "itemValue";
	@Override
	public void putData(final JSONObject jsonObject,
			final BasicItemSettingModel n) throws JSONException {
		jsonObject.put(ITEM_TYPE, n.itemType);
		jsonObject.put(ITEM_VALUE, n.itemValue);
	}

	@Override
	public BasicItemSettingModel newObject(final JSONObject jsonObject)
			throws JSONException {
		BasicItemSettingModel b = new BasicItemSettingModel();
		b.itemType = jsonObject.getInt(ITEM_TYPE);
		b.itemValue = jsonObject.getString(ITEM_VALUE);
		return b;
	}
}
