/*
 * Holds mutable static chat endpoint settings and small helpers built on them. changeCTChatConfig
 * overwrites the public URL fields for an environment, so callers that read those fields see
 * whichever environment was applied last. restSchmea builds a base address from rest_ip and
 * rest_port for the group-info and blacklist URLs. getGroupInfoForGID then fetches such a URL
 * synchronously. The class also reads a group's director from cached group info and stores per-key
 * boolean notice flags in the "NoticeTAG" shared preferences.
 */
package ctrip.android.tour.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.business.commhttpclient.CtripHTTPClient;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ChatRestConfig {
    /**
     * Put in front of every base address that restSchmea builds.
     */
    private static String rest_protocol = "http://";

    //正式服务器
    public static String rest_ip = "im.travel.example";
    /**
     * Appended after a colon, except for the two hosts that restSchmea lists without a port.
     */
    private static String rest_port = "5280";

    private static final String DAYS = "90";
    /**
     * 聊天上传文件的url
     */
    public static String imageWSURL = "https://m.travel.example/restapi/soa2/11258/ImUploadImage.json";
    //工具箱
    public static String toolBoxURL =
        "https://m.travel.example/webapp/tours/vtm/toolkit?gid=";
    /**
     * 会话列表的Rest接口
     */
    public static String CONVERSATION_LIST_URL =
        "https://m.travel.example/restapi/soa2/11679/json/getconversations";
    /**
     * 会话信息的Rest接口
     */
    public static String CONVERSATION_INFO_URL =
        "https://m.travel.example/restapi/soa2/11679/json/getconversation";
    /**
     * 获取MAM消息的Rest接口
     */
    public static String MESSAGES_MAMCST_URL =
        "https://m.travel.example/restapi/soa2/11679/json/getMamConversationMessages";
    /**
     * 获取群消息的Rest接口
     */
    public static String MESSAGES_GROUPCST_URL =
        "https://m.travel.example/restapi/soa2/11679/json/getGroupConversationMessages";
    //删除远程会话
    public static String del_conversation_url =
        "https://m.travel.example/restapi/soa2/11679/json/RemoveConversation";

    //消息已读通知
    public static String ADVICE_OF_READ_URL =
        "https://m.travel.example/restapi/soa2/11679/json/putAdviceOfReadByMsgId";
    //好友/访客信息
    public static String MESSAGES_ME_DATA_URL = "https://m.travel.example/webapp/tours/vtm/myinfo";
    /**
     * Ends with "uid=", so callers append the target user ID directly.
     */
    public static String MESSAGES_OTHER_DATA_URL = "https://m.travel.example/webapp/tours/vtm/info?uid=";

    /**
     * 消息中心的小圆点
     */
    public static String MESSAGES_TAB_URL =
        "https://m.travel.example/restapi/soa2/10612/json/GetNewMsgCount";

    public static String USER_INFO_URL_PREFIX_SOA =
        "https://m.travel.example/restapi/soa2/11679/json/GetPartnerInfo";

    /**
     * changeCTChatConfig never assigns this field or CHAT_SHOW_LOCATION, so both keep these values
     * in every environment.
     */
    public static String CHAT_SEND_LOCATION =
        "https://m.travel.example/webapp/cchat/location?businessType=9&businessCode=90001";
    public static String CHAT_SHOW_LOCATION =
        "https://m.travel.example/webapp/cchat/location/showlocation";

    /**
     * Only the two named non-default hosts drop the port. The default host and any unrecognised
     * host get protocol, host, ":" and rest_port. With the defaults, that is the http scheme, the
     * host, then ":5280". rest_ip is public and changeCTChatConfig does not touch it, so the base
     * address changes only when rest_ip is set directly.
     */
    public static String restSchmea() {
        String result;
        if (rest_ip.equals("im.travel.example")) {
            result = rest_protocol + rest_ip + ":" + rest_port;
        } else if (rest_ip.equals("im.uat.corp.example")) {
            result = rest_protocol + rest_ip;
        } else if (rest_ip.equals("im.fat19.corp.example")) {
            result = rest_protocol + rest_ip;
        } else {
            result = rest_protocol + rest_ip + ":" + rest_port;
        }
        return result;
    }

    //获取群信息
    public static String getGroupInfoURL(String gid, int v) {
        // Example: gid "g1" and v 3 give the base address followed by "/api/group/id/g1/3". gid is
        // appended as given, without encoding.
        final String api = "/api/group/id/";
        StringBuffer sb = new StringBuffer(restSchmea() + api).append(gid).append("/").append(v);

        return sb.toString();
    }

    /**
     * Returns the field's current value, so it reflects the last environment switch.
     */
    public static String getTabInfoURL() {
        return MESSAGES_TAB_URL;
    }

    //黑名单列表
    public static String getUserblackList(String aim) {
        // The aim value is lowercased before it is appended, so callers may pass any case; a null
        // aim throws.
        final String tabUrl = "/api/group/getblacklist/black/";
        final StringBuffer sb = new StringBuffer(restSchmea() + tabUrl);

        sb.append(aim.toLowerCase());
        return sb.toString();
    }

    //从RestAPI中获取信息
    public static String getGroupInfoForGID(String httpGetURL) {
        // Blocks the calling thread until the response arrives or fails. It returns the body
        // decoded as UTF-8 on a 2xx status, and null on any other status or any exception.
        try {
            CtripHTTPClient ctripHttpClient = CtripHTTPClient.getNewClient();
            OkHttpClient client = ctripHttpClient.getOkHttpClient();
            Request request =
                new Request.Builder().url(httpGetURL).get().tag("getGroupInfoForGID").build();
            // The connect timeout is set on the client before newCall, so this request is created
            // under the 6-second limit.
            client.setConnectTimeout(6, TimeUnit.SECONDS);
            Call call = client.newCall(request);
            Response resp = call.execute();
            if (resp.isSuccessful()) {
                byte[] bTemp = resp.body().bytes();
                return new String(bTemp, "utf-8");
            }
        } catch (Exception e) {

        }
        return null;
    }

    //获取 Group Director
    public static String parseGroupDirector(Context ctx, String gid) {
        // Returns "" when the chat client has no group info for gid, when its extend string is not
        // a JSON object, or when it has no "_director" key. The ctx argument takes no part in the
        // result.
        String director = "";
        CTChatGroupInfo gInfo = CTChatClientProxy.getInstance(Constants.CHAT_BIZ_CODE).getGroupInfo(gid);
        if (gInfo != null) {
            try {
                String extend = gInfo.getExtend();
                JSONObject ext = new JSONObject(extend);
                director = ext.optString("_director", "");
            } catch (Exception e) {

            }
        }

        return director;
    }

    //设置 是否屏蔽群提示
    public static void setNoticeTagSP(Context ctx, String sp, boolean isOpen) {
        // Writes to the same preferences file that parseNoticeTag reads, keyed by the caller's
        // string. Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously before
        // returning.
        SharedPreferences groupInfoSP = ctx.getSharedPreferences("NoticeTAG", 0);
        SharedPreferences.Editor groupInfoEditor = groupInfoSP.edit();
        groupInfoEditor.putBoolean(sp, isOpen);
        groupInfoEditor.commit();
    }

    /**
     * Returns the stored flag for the key, or true when nothing was ever stored for it. An unseen
     * group therefore reads the same as one explicitly set to true.
     */
    public static boolean parseNoticeTag(Context mContext, String to) {
        boolean close = true;
        SharedPreferences groupInfoSP = mContext.getSharedPreferences("NoticeTAG", 0);
        close = groupInfoSP.getBoolean(to, true);
        return close;
    }

    /**
     * 根据环境动态的改变url
     */
    public static void changeCTChatConfig(String envCode) {
        // Matches "PROD", "UAT" and "FAT" exactly and case-sensitively; any other code changes
        // nothing. The FAT branch does not assign MESSAGES_MAMCST_URL or MESSAGES_TAB_URL, so
        // those keep whatever value they held before. A null envCode throws.
        if (envCode.equals("PROD")) {
            imageWSURL = "https://m.travel.example/restapi/soa2/11258/ImUploadImage.json";
            toolBoxURL = "https://m.travel.example/webapp/tours/vtm/toolkit?gid=";
            CONVERSATION_LIST_URL =
                "https://m.travel.example/restapi/soa2/11679/json/getconversations";
            CONVERSATION_INFO_URL =
                "https://m.travel.example/restapi/soa2/11679/json/getconversation";
            MESSAGES_MAMCST_URL =
                "https://m.travel.example/restapi/soa2/11679/json/getMamConversationMessages";
            MESSAGES_GROUPCST_URL =
                "https://m.travel.example/restapi/soa2/11679/json/getGroupConversationMessages";
            del_conversation_url =
                "https://m.travel.example/restapi/soa2/11679/json/RemoveConversation";
            MESSAGES_ME_DATA_URL =
                "https://m.travel.example/webapp/tours/vtm/myinfo";
            MESSAGES_OTHER_DATA_URL =
                "https://m.travel.example/webapp/tours/vtm/info?uid=";
            MESSAGES_TAB_URL =
                "https://m.travel.example/restapi/soa2/10612/json/GetNewMsgCount";
            ADVICE_OF_READ_URL =
                "https://m.travel.example/restapi/soa2/11679/json/putAdviceOfReadByMsgId";
            USER_INFO_URL_PREFIX_SOA =
                "https://m.travel.example/restapi/soa2/11679/json/GetPartnerInfo";
        } else if (envCode.equals("UAT")) {
            imageWSURL = "http://m.uat.qa.example/restapi/soa2/11258/ImUploadImage.json";
            toolBoxURL = "http://m.uat.corp.example/webapp/tours/vtm/toolkit?gid=";
            CONVERSATION_LIST_URL =
                "http://m.uat.qa.example/restapi/soa2/11679/json/getconversations";
            CONVERSATION_INFO_URL =
                "http://m.uat.qa.example/restapi/soa2/11679/json/getconversation";
            MESSAGES_MAMCST_URL =
                "http://m.uat.qa.example/restapi/soa2/11679/json/getMamConversationMessages";
            MESSAGES_GROUPCST_URL =
                "http://m.uat.qa.example/restapi/soa2/11679/json/getGroupConversationMessages";
            del_conversation_url =
                "http://m.uat.qa.example/restapi/soa2/11679/json/RemoveConversation";
            MESSAGES_ME_DATA_URL =
                "https://m.uat.corp.example/webapp/tours/vtm/myinfo";
            MESSAGES_OTHER_DATA_URL =
                "https://m.uat.corp.example/webapp/tours/vtm/info?uid=";
            MESSAGES_TAB_URL =
                "http://gateway.m.uat.corp.example/restapi/soa2/10612/json/GetNewMsgCount";
            ADVICE_OF_READ_URL =
                "http://m.uat.qa.example/restapi/soa2/11679/json/putAdviceOfReadByMsgId";
            USER_INFO_URL_PREFIX_SOA =
                "http://gateway.m.uat.corp.example/restapi/soa2/11679/json/GetPartnerInfo";
        } else if (envCode.equals("FAT")) {
            imageWSURL = "http://m.fat.qa.example/restapi/soa2/11258/ImUploadImage.json";
            toolBoxURL = "http://m.fat67.corp.example/webapp/tours/vtm/toolkit?gid=";
            CONVERSATION_LIST_URL =
                "http://m.fat.qa.example/restapi/soa2/11679/json/getconversations";
            CONVERSATION_INFO_URL =
                "http://m.fat.qa.example/restapi/soa2/11679/json/getconversation";
            MESSAGES_GROUPCST_URL =
                "http://m.fat.qa.example/restapi/soa2/11679/json/getGroupConversationMessages";
            del_conversation_url =
                "http://m.fat.qa.example/restapi/soa2/11679/json/RemoveConversation";
            MESSAGES_ME_DATA_URL =
                "http://m.fat67.corp.example/webapp/tours/vtm/myinfo";
            MESSAGES_OTHER_DATA_URL =
                "http://m.fat67.corp.example/webapp/tours/vtm/info?uid=";
            ADVICE_OF_READ_URL =
                "http://m.fat.qa.example/restapi/soa2/11679/json/putAdviceOfReadByMsgId";
            USER_INFO_URL_PREFIX_SOA =
                "http://gateway.m.fws.corp.example/restapi/soa2/11679/json/GetPartnerInfo";
        }
    }

}
