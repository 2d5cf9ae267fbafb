/*
 * Bridges H5 page requests to native chat functions: doBusinessJob matches the business code
 * string and hands off to one private handler. Most handlers start a new thread, call ChatUtil or
 * the Bus routing layer, wrap the answer in a JSONObject and report it to the listener with the
 * success code from that worker thread. The location handler sends a broadcast instead and never
 * calls the listener, and codes not listed fall through the chain, so the page gets no reply for
 * them.
 */
package ctrip.android.tour.im.touradd;

import android.content.Intent;

import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.base.core.util.ChatUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5ChatBusinessJob extends H5BusinessJob{

    /**
     * Each code is the exact string an H5 page passes as businessCode; doBusinessJob compares with
     * equals, so a code with extra spaces or another spelling falls through and gets no reply.
     */
    private final static String BusinessCode_Vacation_GetMessageList = "80011";//获取用户最新消息列表
    private final static String BusinessCode_MessageCenter_GetHasChat = "80012";//获取是否有聊天消息
    private final static String BusinessCode_Vacation_PullMessage = "80013";//拉取所有用户消息
    private final static String BusinessCode_Vacation_DelUserMessageList = "80014";//删除用户消息列表
    private final  static String BusinessCode_Vacation_DelGroupMessageList ="80015";//删除群组消息列表
    private final static String BusinessCode_Vacation_Audio_Start = "80017";//语音开始
    private final static String BusinessCode_Vacation_Audio_Stop = "80018";//语音停止
    private final static String BusinessCode_Vacation_Audio_Cancel = "80019";//语音取消
    private final static String BusinessCode_Vacation_Audio_Level = "80020";//语音音量

    private final static String BusinessCode_Vacation_chat_location = "90001";//分享地理位置
    private final static String BusinessCode_Vacation_chat_load_Conversations_with_messages = "80021";// 加载更多的对话消息

    private final static String BusinessCode_Vacation_chat_refresh_Conversations_with_messages = "80022";// 刷新有聊天记录的对话列表

    @Override
    public void doBusinessJob(String businessCode,
                              final ctrip.android.view.h5.view.H5Fragment h5Container, final JSONObject inJsonObj,
                              final ctrip.android.view.h5.plugin.H5BusinessJob.BusinessResultListener listener) {
        // For the location, load-more and refresh codes a null inJsonObj skips the handler
        // entirely, so the listener is never answered for those requests.
        if (BusinessCode_MessageCenter_GetHasChat.equals(businessCode)) {
            getChatHasMessage(listener);
        }else  if (BusinessCode_Vacation_GetMessageList.equals(businessCode)) { // 获取用户最新的聊天列表
            getLastMessageList(listener);
        }else if (BusinessCode_Vacation_PullMessage.equals(businessCode)) {// 拉取用户消息
            pullChatAndGroupChatMessage(listener);
        }else  if (BusinessCode_Vacation_DelUserMessageList.equals(businessCode)) { // 删除用户最新的聊天列表
            delChatUserMessageList(inJsonObj,listener);
        }else  if (BusinessCode_Vacation_DelGroupMessageList.equals(businessCode)) { // 删除群组消息列表
            delChatGroupMessageList(inJsonObj,listener);
        }else if (BusinessCode_Vacation_chat_location.equals(businessCode)){   //发送地理位置
            if(inJsonObj!=null){
                snedLocationInfo(inJsonObj);
            }
        } else if(BusinessCode_Vacation_chat_load_Conversations_with_messages.equals(businessCode)){   //加载更多的聊天列表
            if(inJsonObj!=null){
                loadMoreConversation(inJsonObj, listener);
            }
        } else if (BusinessCode_Vacation_chat_refresh_Conversations_with_messages.equals(businessCode)) {
            if (inJsonObj != null){
                refreshConversation(inJsonObj, listener);
            }
        }
    }
    /**
     * Hands the listener to ChatUtil, which has to answer it; no thread is started here.
     */
    private void pullChatAndGroupChatMessage(final ctrip.android.view.h5.plugin.H5BusinessJob.BusinessResultListener listener) {
        ChatUtil.pullChatAndGroupChatMessage(listener);
    }
    /**
     * Builds {"error":0,"data":[...]} from ChatUtil.getUserLastMessage on a worker thread; a put
     * failure is swallowed and the listener still gets whatever was filled in.
     */
    private void getLastMessageList(final ctrip.android.view.h5.plugin.H5BusinessJob.BusinessResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray jsonArrayResult = ChatUtil.getUserLastMessage();
                JSONObject outJsonObj = new JSONObject();
                try {
                    outJsonObj.put("error", 0);
                    outJsonObj.put("data", jsonArrayResult);
                } catch (Exception e) {

                }
                // The callback runs on the worker thread, not the UI thread, so a listener that
                // touches views has to switch threads itself.
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess,outJsonObj , null);
            }
        }).start();
    }

    /**
     * Passes the object from ChatUtil.returnChatHasMessage through unchanged, without the
     * error/data wrapper the other handlers add.
     */
    private void getChatHasMessage(final ctrip.android.view.h5.plugin.H5BusinessJob.BusinessResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject outJsonObj = ChatUtil.returnChatHasMessage();
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess,outJsonObj , null);
            }
        }).start();
    }

    /**
     * Replies with {"result": n}, where n is what ChatUtil.delUserMessageList returns for the "id"
     * value; a null payload gives {"result":0}. If "id" is missing, getString throws before the
     * put, so the reply is an empty object, still sent with the success code.
     */
    private void delChatUserMessageList(final JSONObject inJsonObj,
                                     final ctrip.android.view.h5.plugin.H5BusinessJob.BusinessResultListener listener) {
        final JSONObject outJsonObj = new JSONObject();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result=0;
                if(inJsonObj!=null) {
                    try {
                        String id = inJsonObj.getString("id");
                        result = ChatUtil.delUserMessageList(id);
                        outJsonObj.put("result", result);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        outJsonObj.put("result", result);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess,outJsonObj , null);
            }
        }).start();
    }
    /**
     * Same flow as delChatUserMessageList but for group lists, and exceptions are dropped without
     * a stack trace.
     */
    private void delChatGroupMessageList(final JSONObject inJsonObj,
                                     final ctrip.android.view.h5.plugin.H5BusinessJob.BusinessResultListener listener) {
        final JSONObject outJsonObj = new JSONObject();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result=0;
                if(inJsonObj!=null){
                    try {
                        String id = inJsonObj.getString("id");
                        result = ChatUtil.delGroupMessageList(id);
                        outJsonObj.put("result",result);
                    } catch (Exception ex){
                    }
                }else{
                    try {
                        outJsonObj.put("result", result);
                    } catch (Exception ex){
                    }
                }
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess,outJsonObj , null);
            }
        }).start();
    }

    /**
     * 发送地理位置信息
     */
    private void snedLocationInfo(JSONObject object){
        // The whole payload travels as one string extra under location_info, so the receiver has
        // to parse it again; setPackage limits delivery to receivers in this app's package.
        Intent intent = new Intent();
        intent.setAction("CHAT_ACTION_LOCATION_INFO");
        intent.setPackage(CtripBaseApplication.getInstance().getPackageName());
        intent.putExtra("location_info",object.toString());
        CtripBaseApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 加载更多消息回话
     */
    private void loadMoreConversation(final JSONObject inJsonObject, final ctrip.android.view.h5.plugin.H5BusinessJob.BusinessResultListener listener){

        new Thread(new Runnable() {
            @Override
            public void run() {
                // optString gives "" and optInt gives 0 when the keys are absent, so a bare
                // payload asks the Bus for limit 0 from an empty time. The Bus result is cast to
                // JSONArray, so any other return type throws ClassCastException on this thread and
                // the listener is never called.
                String activityTime = inJsonObject.optString("activityTime");
                int limit = inJsonObject.optInt("limit");
                final JSONArray jsonArrayResult = (JSONArray) Bus.callData(CtripBaseApplication.getInstance().getApplicationContext(), "chat/chat_load_more_conversations_with_messages", activityTime,limit);
                JSONObject outJsonObj = new JSONObject();
                try {
                    outJsonObj.put("error", 0);
                    outJsonObj.put("data", jsonArrayResult);
                } catch (Exception e) {

                }
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess,outJsonObj , null);
            }
        }).start();
    }

    /**
     * 刷新有聊天记录的对话列表
     */
    private void refreshConversation(final JSONObject inJsonObject, final BusinessResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same flow as loadMoreConversation with only the Bus route name changed, so a
                // change to the reply format has to be made in both.
                String activityTime = inJsonObject.optString("activityTime");
                int limit = inJsonObject.optInt("limit");
                final JSONArray jsonArrayResult = (JSONArray) Bus.callData(CtripBaseApplication.getInstance().getApplicationContext(), "chat/chat_refresh_conversations_with_messages", activityTime,limit);
                JSONObject outJsonObj = new JSONObject();
                try {
                    outJsonObj.put("error", 0);
                    outJsonObj.put("data", jsonArrayResult);
                } catch (Exception e) {

                }
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess,outJsonObj , null);
            }
        }).start();
    }
}
