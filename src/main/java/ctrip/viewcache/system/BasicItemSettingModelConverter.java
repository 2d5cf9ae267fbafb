/*
 * Converts a BasicItemSettingModel to and from a JSON object holding two keys, itemType as an int
 * and itemValue as a string, through the SimpleConverter base.
 */
package ctrip.viewcache.system;

import ctrip.business.basicModel.BasicItemSettingModel;
import ctrip.sender.system.help.json.SimpleConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicItemSettingModelConverter extends SimpleConverter<BasicItemSettingModel>
{
    static private final String ITEM_TYPE = "itemType";
    static private final String ITEM_VALUE = "itemValue";

    @Override
    public void putData(JSONObject root, BasicItemSettingModel t) throws JSONException
    {
        root.put(ITEM_TYPE, t.itemType);
        root.put(ITEM_VALUE, t.itemValue);
    }

    @Override
    public BasicItemSettingModel newObject(JSONObject root) throws JSONException
    {
        BasicItemSettingModel valueobj = new BasicItemSettingModel();
        // getInt and getString throw JSONException when a key is missing, so no half-filled model
        // is returned.
        valueobj.itemType = root.getInt(ITEM_TYPE);
        valueobj.itemValue = root.getString(ITEM_VALUE);
        return valueobj;
    }
}
