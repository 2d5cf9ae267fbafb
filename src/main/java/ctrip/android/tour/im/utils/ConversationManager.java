/*
 * Asks the server to delete a remote conversation, through a lazily created process-wide
 * singleton. getInstance is synchronized, and only the first call's context and owner ID are kept;
 * later arguments are ignored. The delete posts synchronously to whatever
 * ChatRestConfig.del_conversation_url holds at call time, so an earlier environment switch changes
 * the target.
 */
package ctrip.android.tour.im.utils;

import android.content.Context;

import com.squareup.okhttp.Response;

import ctrip.business.commhttpclient.CtripHTTPClient;

import java.util.HashMap;

import org.json.JSONObject;

public class ConversationManager {

    private static ConversationManager conversationManager = null;
    private Context mContext;
    private String ownerId;

    public static synchronized ConversationManager getInstance(Context mContext, String ownerId) {
        if (conversationManager == null) {
            conversationManager = new ConversationManager(mContext, ownerId);
        }
        return conversationManager;
    }

    private ConversationManager(Context mContext, String ownerId) {
        this.mContext = mContext;
        this.ownerId = ownerId;
    }

    /**
     * 服务器删除会话
     */
    public boolean reqDelRemoteConversationFromNet(String pJid) {
        // Read on each call rather than cached, so it follows changeCTChatConfig.
        String del_url = ChatRestConfig.del_conversation_url;
        HashMap<String, Object> mapTemp = new HashMap<String, Object>();
        mapTemp.put("head", CtripHTTPClient.buildRequestHead(null));
        mapTemp.put("partnerJid", pJid);

        JSONObject jsonReq = ChatCommonFunction.mapToJsonObject(mapTemp);
        CtripHTTPClient ctripHttpClient = CtripHTTPClient.getNewClient();
        // Blocks until the post completes or the timeout passes; the unit of 10 is defined by
        // CtripHTTPClient.
        Response response = ctripHttpClient.syncPostWithTimeout(del_url, jsonReq.toString(),
            10);
        // A null response, an unreadable body, non-JSON text or a missing ResponseStatus/Ack all
        // end in the catch and return false.
        try {
            byte[] bTemp = response.body().bytes();
            String result = new String(bTemp, "utf-8");
            JSONObject jsonObjItem = new JSONObject(result);
            String resultAck = jsonObjItem.getJSONObject("ResponseStatus").getString("Ack");
            // Only an Ack of "Success", in any letter case, counts as deleted.
            if ("Success".equalsIgnoreCase(resultAck)) {
                return true;

            } else {
                return false;
            }
        } catch (Exception e) {
        }

        return false;
    }
}
