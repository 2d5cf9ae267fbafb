/*
 * Parses the JSON argument string a web page passes to a plugin method into a dictionary, and
 * extracts the callback tag stored under "callback_tagname". The one-argument constructor uses
 * org.json and always leaves a non-null argumentsDict. The two-argument constructor uses fastjson
 * and fills only argumentsDictFast, so getArgumentsDict returns null after it and
 * getArgumentsDict2 returns null after the other.
 */
package ctrip.android.view.h5.plugin;

import com.alibaba.fastjson.JSON;

import ctrip.foundation.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5URLCommand {
    private final  String kTagNameKey = "callback_tagname";
    
    private  JSONObject argumentsDict;
    private  String callbackTagName;

    private  com.alibaba.fastjson.JSONObject argumentsDictFast;

    /**
     * On null, empty or unparseable input, argumentsDict stays an empty object and callbackTagName
     * stays null.
     */
    public H5URLCommand(String paramString)
    {
        argumentsDict = new JSONObject();
        if (paramString == null || paramString.length() <= 0)
        {
            return;
        }

        try
        {
            // The parsed object is wrapped as the single entry of a "dataList" array
            JSONArray array = new JSONArray();
            // The string is parsed twice, so the copy placed inside the array is a different
            // object from the one that receives the "dataList" key, and the result never contains
            // itself.
            JSONObject ob = new JSONObject(paramString);
            array.put(ob);
            JSONObject jsonObject = new JSONObject(paramString);
            // An existing dataList is kept as sent. Otherwise {"title":"a"} becomes
            // {"title":"a","dataList":[{"title":"a"}]}.
            if (!jsonObject.has("dataList")) jsonObject.put("dataList", array);
            argumentsDict = jsonObject;
            // Here a missing tag becomes "". The fastjson constructor gives null in the same case.
            callbackTagName = argumentsDict.optString(kTagNameKey, "");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * pagetype only gates parsing: when it is empty, or when paramString is null, empty or
     * invalid, every field stays null, including argumentsDict.
     */
    public H5URLCommand (String paramString,String pagetype)
    {
        if (paramString == null || paramString.length() <= 0 || StringUtil.emptyOrNull(pagetype))
        {
            return;
        }

        try
        {
            com.alibaba.fastjson.JSONObject fastJsonObject = JSON.parseObject(paramString);
            argumentsDictFast = fastJsonObject;
            callbackTagName = argumentsDictFast.getString(kTagNameKey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getCallbackTagName()
    {
        return callbackTagName;
    }

    public JSONObject getArgumentsDict()
    {
        return argumentsDict;
    }

    public com.alibaba.fastjson.JSONObject getArgumentsDict2()
    {
        return argumentsDictFast;
    }
}
