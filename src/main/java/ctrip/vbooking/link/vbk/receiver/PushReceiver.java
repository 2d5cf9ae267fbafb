/*
 * Receives push SDK broadcasts and branches on the intent action. A new registration id is stored
 * in shared preferences and sent to the server through RegisterDeviceTokenSender. A received
 * notification is reported through AppMessageSender with status 0. An opened notification, when a
 * member is logged in, is reported with status 1 and then routed either to a chat screen through
 * the Bus URL handler or to MainActivity with a decoded page URL. Without a login, the login
 * screen opens instead. Other actions are ignored.
 */
package ctrip.vbooking.link.vbk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.activity.MainActivity;
import ctrip.vbooking.link.vbk.sender.AppMessageSender;
import ctrip.vbooking.link.vbk.sender.RegisterDeviceTokenSender;
import ctrip.vbooking.link.vbk.util.AndroidUtil;
import ctrip.vbooking.link.vbk.util.StringUtil;

public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";
    private static int requestCode = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            if (!TextUtils.isEmpty(regId)) {
                AndroidUtil.putClientIdToSharedPreference(context, regId);
                // Registers the token as active, with the network type, the notification
                // permission check as allowNotice and the app version name; the callback is null,
                // so the server reply is not seen here.
                RegisterDeviceTokenSender.getInstance().Send(regId, true, AndroidUtil.GetNetworkType(context)
                        , AndroidUtil.checkOp(context), AndroidUtil.getVersionName(context), null
                );
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            //极光推送收到的，jpush sdk已经展示，无需处理

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            try {
                String notifactionId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                // The extras string is JSON; if parsing fails or yields no object, the exception
                // is swallowed and nothing is reported.
                JSONObject object = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                String mid = object.getString("mid");
                // Prefers the server message id mid from the extras and falls back to the SDK's
                // own message id, e.g. extras {"mid":"42"} reports 42 with status 0.
                if (!TextUtils.isEmpty(mid)) {
                    AppMessageSender.getInstance().Send(mid, 0, null);
                } else {
                    AppMessageSender.getInstance().Send(notifactionId, 0, null);
                }
            } catch (Exception ex) {

            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            String notifactionId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            try {
                // Without a member login, the login screen opens and the open is neither reported
                // nor routed.
                if (!CtripLoginManager.isMemberLogin()) {
                    CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(3);
                    builder.setShowMemberOrNot(false);
                    CtripLoginModel model = builder.creat();
                    CtripLoginManager.goLoginVbk(model, context, "", "");

                } else {
                    JSONObject object = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    String mid = object.getString("mid");
                    if (!TextUtils.isEmpty(mid)) {
                        // Same id choice as on receipt, but with status 1 for an opened
                        // notification.
                        AppMessageSender.getInstance().Send(mid, 1, null);
                    } else {
                        AppMessageSender.getInstance().Send(notifactionId, 1, null);
                    }

                    // nativeJson is a JSON string nested inside the extras; its type field picks
                    // an in-app chat route, and an empty or missing type falls through to the url
                    // branch.
                    String nativeJson = object.getString("nativeJson");
                    String type = "";
                    JSONObject nativeJsonObject = null;
                    if (!TextUtils.isEmpty(nativeJson)) {
                        nativeJsonObject = JSON.parseObject(nativeJson);
                        type = nativeJsonObject.getString("type");
                    }

                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("tour_chat")) {
                            String uid = nativeJsonObject.getString("uid");
                            int bizType = nativeJsonObject.getIntValue("bizType");
                            // Without a uid the chat list opens instead.
                            if (TextUtils.isEmpty(uid)) {
                                String url = "ctrip://wireless/chat_message?";
                                url += "tsend=1";
                                Uri data = Uri.parse(url);
                                Bus.callData(context, "tour/handleURL", data);
                                // Returning here skips the url branch, so a chat notification does
                                // not also open MainActivity.
                                return;
                            }
                            String url = "ctrip://wireless/tour_chat?";
                            url += "uid=" + uid;
                            if (bizType != 0) {
                                url += "&bizType=" + bizType;
                            }
                            url += "&tsend=1";
                            Uri data = Uri.parse(url);
                            Bus.callData(context, "tour/handleURL", data);
                            return;
                        } else if (type.equals("tour_groupchat")) {
                            String gid = nativeJsonObject.getString("gid");
                            int bizType = nativeJsonObject.getIntValue("bizType");
                            if (TextUtils.isEmpty(gid)) {
                                String url = "ctrip://wireless/chat_message?";
                                url += "tsend=1";
                                Uri data = Uri.parse(url);
                                Bus.callData(context, "tour/handleURL", data);
                                return;
                            }
                            String url = "ctrip://wireless/chat_groupchat?";
                            url += "gid=" + gid;
                            if (bizType != 0) {
                                url += "&bizType=" + bizType;
                            }
                            url += "&tsend=1";
                            Uri data = Uri.parse(url);
                            Bus.callData(context, "tour/handleURL", data);
                            return;
                        } else if (type.equals("chatmessage")) {
                            String url = "ctrip://wireless/chat_message?";
                            url += "tsend=1";
                            Uri data = Uri.parse(url);
                            Bus.callData(context, "tour/handleURL", data);
                            return;
                        }
                    }

                    String url = object.getString("url");
                    // The url comes encoded as a deep link's is; MainActivity loads the decoded one.
                    String realUrl = StringUtil.decodeString(url);
                    // An empty or missing url launches nothing.
                    if (!TextUtils.isEmpty(realUrl)) {
                        // NEW_TASK is required because a receiver's context has no activity task;
                        // CLEAR_TOP clears activities above an existing MainActivity in that task.
                        final Intent i = new Intent(context, MainActivity.class);
                        i.putExtra("decodeString", realUrl);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                    }
                }

            } catch (Exception ex) {

            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            //极光富媒体---暂时没有处理
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            //长连接状态---暂时没有处理
        }

    }
}
