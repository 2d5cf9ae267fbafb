/*
 * Bridges share requests from a hybrid web page to CTShare. Each JavaScript-facing method parses
 * its argument string with H5URLCommand and posts the real work to mHandler. That work starts a
 * CTShare session only when h5Activity is non-null. The static helpers turn a callback tag into
 * result and click listeners that report back through callBackToH5; with no tag or no plugin they
 * give do-nothing listeners instead. For custom shares, one dataList array drives both the bit
 * mask of offered channels and the model chosen once the user picks a channel.
 */
package ctrip.android.view.h5.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.JavascriptInterface;

import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class H5SharePlugin extends H5Plugin
{
    public static final 	String				TAG 		= "Share_a";

    public H5SharePlugin(H5WebView h5WebView) {
        super(h5WebView);
    }
    public H5SharePlugin(H5Fragment h5fragment){
        super(h5fragment);
    }

    public H5SharePlugin()
    {
        super();
    }

    /**
     * Builds the listener that reports how a share ended. Success calls the two-argument
     * callBackToH5 with {"shareType": name}; any other result uses the three-argument overload
     * with an error string. With an empty tag or a null plugin it returns a do-nothing listener
     * rather than null, so callers can always pass the result straight to CTShare.
     */
    public static CTShare.CTShareResultListener getShareResultListener(final H5Plugin plugin, final String callbackTagName)
    {
        if (!StringUtil.emptyOrNull(callbackTagName) && plugin != null)
        {
            return new CTShare.CTShareResultListener() {
                @Override
                public void onShareResultBlock(CTShare.CTShareResult shareResult, CTShare.CTShareType shareType, String error) {
                    JSONObject jsonObj = new JSONObject();
                    try
                    {
                        // The channel name is put in the JSON for failures as well as successes,
                        // so the page always learns which channel the result refers to.
                        jsonObj.put("shareType", shareType.getName());
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    if (shareResult== CTShare.CTShareResult.CTShareResultSuccess)
                    {
                        plugin.callBackToH5(callbackTagName, jsonObj);
                    }
                    else
                    {
                        // Starts as the error text CTShare supplied. Cancel, fail and
                        // parameter-error results each replace it with a fixed message string, and
                        // any other result keeps the supplied text.
                        String errorCode = error;
                        if (shareResult== CTShare.CTShareResult.CTShareResultCancel) {
                            errorCode = "(-202)\u5206\u4eab\u88ab\u53d6\u6d88";
                        }
                        else if (shareResult== CTShare.CTShareResult.CTShareResultFail) {
                            errorCode = "(-201)\u5206\u4eab\u5931\u8d25";
                        }
                        else if (shareResult== CTShare.CTShareResult.CTShareResultParamError) {
                            errorCode = "(-203)\u5206\u4eab\u53c2\u6570\u6709\u9519\u8bef";
                        }
                        plugin.callBackToH5(callbackTagName, errorCode, jsonObj);
                    }
                }
            };
        }
        return new CTShare.CTShareResultListener() {
            @Override
            public void onShareResultBlock(CTShare.CTShareResult iEShareResult, CTShare.CTShareType iEShareType, String error) {

            }
        };
    }

    /**
     * Reports a tap on a channel before the share itself finishes. It uses a separate callback
     * name made by adding "_clicked" to the tag, so tag "share1" is answered on "share1_clicked"
     * with {"shareType": name}. Like the result listener, it falls back to a do-nothing listener
     * when the tag is empty or the plugin is null.
     */
    private static CTShare.CTShareClickListener getShareClickListener(final H5Plugin plugin, final String callbackTagName) {
        if (!StringUtil.emptyOrNull(callbackTagName) && plugin != null) {
            return new CTShare.CTShareClickListener() {
                @Override
                public void doClick(CTShare.CTShareType eShareType) {
                    JSONObject jsonObj = new JSONObject();
                    try
                    {
                        jsonObj.put("shareType", eShareType.getName());
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    String clickCallBack = callbackTagName + "_clicked";
                    plugin.callBackToH5(clickCallBack, jsonObj);
                }
            };
        }
        return new CTShare.CTShareClickListener() {
            @Override
            public void doClick(CTShare.CTShareType eShareType) {

            }
        };
    }


    /**
     * Returns null when dataList is null. For each requested channel it scans the entries in
     * order, and the first entry whose shareType maps to that channel wins and ends the scan.
     * Failing that, an entry named "default" is used, except for CTShareTypeOSMore, which only
     * gets an exact match and otherwise null.
     */
    public static CTShare.CTShareDataSourceListener getShareDataSourceListener(final JSONArray dataList, final boolean isDisableShareResultToast)
    {
        return dataList == null ? null : new CTShare.CTShareDataSourceListener() {
            @Override
            public CTShareModel getShareModel(CTShare.CTShareType eShareType) {
                CTShareModel shareModel = null;
                CTShareModel defaultShareModel = null;

                for (int i = 0; i < dataList.length(); i++)
                {
                    try
                    {
                        JSONObject aObj = dataList.getJSONObject(i);

                        String title = aObj.optString("title", "");
                        String text = aObj.optString("text", "");
                        String linkUrl = aObj.optString("linkUrl", "");
                        String imageUrl = aObj.optString("imageUrl", "");
                        // An entry with no shareType key counts as a "default" entry.
                        String shareType = aObj.optString("shareType", "default");
                        CTShare.CTShareType eType = CTShare.CTShareType.getShareTypeByName(shareType);
                        CTShareModel tmpShareModel = new CTShareModel(title, text, linkUrl, imageUrl);
                        // Built before the match test, so every candidate model carries the same
                        // toast setting.
                        tmpShareModel.setShowResultToast(!isDisableShareResultToast);
                        if (eType == eShareType)
                        {
                            shareModel = tmpShareModel;
                            break;
                        }
                        else if ("default".equalsIgnoreCase(shareType) &&
                                (eShareType != CTShare.CTShareType.CTShareTypeOSMore))
                        {
                            // The scan continues past a default entry, so if several are present
                            // the last one read is used.
                            defaultShareModel = tmpShareModel;
                        }
                    } catch (JSONException e)
                    {
                        // An element that is not a JSON object is skipped, and the rest of the
                        // list is still searched.
                        e.printStackTrace();
                    }
                }

                if (shareModel == null)
                {
                    shareModel = defaultShareModel;
                }

                return shareModel;
            }
        };
    }
    
    @JavascriptInterface
    public void callOneShare(String paramString) {
        writeLog(paramString);
        final H5URLCommand cmd = new H5URLCommand(paramString);
        final JSONObject object = cmd.getArgumentsDict();

        // Set synchronously, before the posted runnable runs, unlike the share itself.
        h5Fragment.isUseH5Back = true;
        final H5Plugin plugin = this;
        mHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        String shareType  = object.optString("shareType", "");
                        String imageUrl = object.optString("imageUrl", "");
                        String title = object.optString("title", "");
                        String text = object.optString("text", "");
                        String linkUrl = object.optString("linkUrl", "");
                        String businessCode = object.optString("businessCode", "");

                        // Reads the same dictionary object as `object`. A missing "meta" leaves
                        // the result toast enabled.
                        JSONObject meta = cmd.getArgumentsDict().optJSONObject("meta");
                        boolean isDisableShareResultToast = false;
                        if (meta != null)
                        {
                            // optBoolean yields false when the key is absent, so only an explicit
                            // true turns the toast off.
                            isDisableShareResultToast = meta.optBoolean("isDisableShareResultToast");
                        }

                        CTShareModel shareModel = new CTShareModel(title, text, linkUrl, imageUrl);
                        shareModel.setShowResultToast(!isDisableShareResultToast);
                        CTShare.CTShareType eType = CTShare.CTShareType.getShareTypeByName(shareType);

                        // When there is no activity the request is dropped and the page gets no
                        // callback at all.
                        if (h5Activity != null)
                        {
                            CTShare share = new CTShare(h5Activity, businessCode);
                            share.doOneShare(shareModel, eType, getShareResultListener(plugin, cmd.getCallbackTagName()));
                        }
                    }
        });
    }
    
    /**
     * Combines the share types listed in dataList into a bit mask; a "Default" entry yields none.
     */
    public static int getShareTypeFromShareDataList(JSONArray dataList) {
        // Starts from the None value and ORs in the bit of each recognised channel name, compared
        // case-insensitively. Unknown names add nothing, so entries for the WeixinFriend and QQ
        // types give the OR of those two values. A null list throws inside the try, so the caught
        // path returns the None value.
        int shareType = CTShare.CTShareType.CTShareTypeNone.getValue();
        
        try
        {
            for (int i = 0; i < dataList.length(); i++)
            {
                JSONObject data = dataList.getJSONObject(i);

                // getString throws when an entry lacks "shareType". The loop then stops, the
                // message is logged, and the bits gathered so far are returned.
                String shareTypeStr = data.getString("shareType");

                if (CTShare.CTShareType.CTShareTypeWeixinFriend.getName().equalsIgnoreCase(shareTypeStr))
                    shareType |= CTShare.CTShareType.CTShareTypeWeixinFriend.getValue();
                else if (CTShare.CTShareType.CTShareTypeWeixinCircle.getName().equalsIgnoreCase(shareTypeStr))
                    shareType |= CTShare.CTShareType.CTShareTypeWeixinCircle.getValue();
                else if (CTShare.CTShareType.CTShareTypeSinaWeibo.getName().equalsIgnoreCase(shareTypeStr))
                    shareType |= CTShare.CTShareType.CTShareTypeSinaWeibo.getValue();
                else if (CTShare.CTShareType.CTShareTypeQQ.getName().equalsIgnoreCase(shareTypeStr))
                    shareType |= CTShare.CTShareType.CTShareTypeQQ.getValue();
                else if (CTShare.CTShareType.CTShareTypeQQZone.getName().equalsIgnoreCase(shareTypeStr))
                    shareType |= CTShare.CTShareType.CTShareTypeQQZone.getValue();
                else if (CTShare.CTShareType.CTShareTypeSMS.getName().equalsIgnoreCase(shareTypeStr))
                    shareType |= CTShare.CTShareType.CTShareTypeSMS.getValue();
                else if (CTShare.CTShareType.CTShareTypeEmail.getName().equalsIgnoreCase(shareTypeStr))
                    shareType |= CTShare.CTShareType.CTShareTypeEmail.getValue();
                else if (CTShare.CTShareType.CTShareTypeCopy.getName().equalsIgnoreCase(shareTypeStr))
                    shareType |= CTShare.CTShareType.CTShareTypeCopy.getValue();
                else if ("Default".equalsIgnoreCase(shareTypeStr))
                {
                    // Returns at once and discards any bits already set by earlier entries.
                    return CTShare.CTShareType.CTShareTypeNone.getValue();
                }
            }
        }
        catch (Exception e)
        {
            LogUtil.e(e.getMessage());
        }
        
        return shareType;
    }

    @JavascriptInterface
    public void callCustomShare(String paramString) {
        writeLog(paramString);
        final H5URLCommand cmd = new H5URLCommand(paramString);
        final JSONObject object = cmd.getArgumentsDict();

        h5Fragment.isUseH5Back = true;
        final H5Plugin plugin = this;
        mHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        JSONArray dataList = object.optJSONArray("dataList");
                        String businessCode = object.optString("businessCode", "");

                        JSONObject meta = cmd.getArgumentsDict().optJSONObject("meta");
                        boolean isDisableShareResultToast = false;
                        if (meta != null)
                        {
                            isDisableShareResultToast = meta.optBoolean("isDisableShareResultToast");
                        }

                        if (h5Activity != null)
                        {
                            // Passes the callback tag through. A request without
                            // "callback_tagname" gets do-nothing click and result listeners.
                            callShareAction(h5Activity, plugin, dataList, businessCode, isDisableShareResultToast, cmd.getCallbackTagName());
                        }
                    }
            }
        );
    }


    /**
     * Public and static, so any caller with a Context can run a custom share; a null context or
     * dataList makes it return without doing anything. The click listener is set before
     * doCustomShare starts the share.
     */
    public static void callShareAction(Context context, H5Plugin plugin, JSONArray dataList, String businessCode, boolean isDisableShareResultToast, String callbackTagName) {
        if (context == null || dataList == null) {
            return;
        }
        
        // Both this mask and the data source below read the same dataList, so the offered channels
        // and the models returned for them come from the same entries.
        int shareType = getShareTypeFromShareDataList(dataList);
        CTShare share = new CTShare(context, businessCode);        
        share.setShareClickListener(getShareClickListener(plugin, callbackTagName));
        share.doCustomShare(getShareDataSourceListener(dataList, isDisableShareResultToast), getShareResultListener(plugin, callbackTagName), shareType);
    }

    @JavascriptInterface
    public void callSystemShare(String paramString) {
        writeLog(paramString);
        final H5URLCommand cmd = new H5URLCommand(paramString);
        final H5Plugin plugin = this;

        mHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {   
                        JSONObject jsonObject = cmd.getArgumentsDict();
                        String picPath = jsonObject.optString("imageRelativePath", "");
                        // Replaces everything up to and including the first "/" with the hybrid
                        // module folder path, so "pkg/img/a.png" becomes that folder path plus
                        // "img/a.png". A path with no slash is left unchanged.
                        int firstPosition = picPath.indexOf("/");
                        if(firstPosition>=0)
                            picPath = H5URL.getHybridModleFolderPath() + picPath.substring(firstPosition+1);
                        String shareContent = jsonObject.optString("text", "");
                        String title = jsonObject.optString("title", "");
                        String linkUrl = jsonObject.optString("linkUrl", "");
                        
                        int index = picPath.indexOf("file://");
                        if(index >= 0)
                            picPath = picPath.substring(index + "file://".length());
                        
                        if (h5Activity != null)
                        {
                            // No business code is passed for system shares.
                            CTShare share = new CTShare(h5Activity, null);
                            // decodeFile returns null when the file is missing or cannot be
                            // decoded, so the model is then built with a null bitmap.
                            Bitmap bitmap = BitmapFactory.decodeFile(picPath);
                            CTShareModel shareModel = new CTShareModel(title, shareContent, linkUrl, bitmap);
                            share.setShareClickListener(getShareClickListener(plugin, cmd.getCallbackTagName()));
                            share.doCommonShare(shareModel, getShareResultListener(plugin, cmd.getCallbackTagName()));
                        }
                    }
        });
    }
}
