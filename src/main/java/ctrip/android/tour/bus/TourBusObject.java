/*
 * Routes bus requests by name: tour/handleURL turns a chat link into an activity launch, picking
 * one-to-one chat, group chat or the latest-messages screen from the URI path, and
 * tour/hybridBusinessJob hands back a new H5ChatBusinessJob. Query strings become maps through
 * splitQuery, and each branch copies chosen keys into Intent extras and flags. Any exception in
 * doDataJob is printed and becomes an empty-string result.
 */
package ctrip.android.tour.bus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.touradd.H5ChatBusinessJob;
import ctrip.android.tour.im.ui.ChatActivity;
import ctrip.android.tour.im.ui.GroupChatActivity;
import ctrip.android.tour.im.ui.LatestActivity;
import ctrip.android.tour.im.utils.ChatRestConfig;
import ctrip.business.bus.BusObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TourBusObject extends BusObject {
    public static class ActionType {
        public final static String VACATION_HOME_ACTION = "tour/vacation_home";
    }

    public TourBusObject(String host) {
        super(host);
    }

    @Override
    public Object doDataJob(Context context, String bizName, Object... paramObjects) {
        try {
            System.out.println("bizName--------->" + bizName);
            if (TextUtils.equals(bizName, "tour/handleURL")) {
                // Runs before the path is examined, so every handleURL call switches the chat
                // config, even for unknown paths.
                ChatRestConfig.changeCTChatConfig(TourConfig.getInstance().GetEnv());
                Uri uri = (Uri) paramObjects[0];
                String path = uri.getPath();
                if (TextUtils.equals(path, "/tour_chat")) {
                    System.out.println("tour_chat---------->" + uri.getQuery());
                    // The query is split while still encoded and each value decoded afterwards, so
                    // an encoded & or = inside a value cannot break a pair. A URI with no query
                    // throws here and ends in the empty-string result.
                    Map<String, String> params = splitQuery(uri.getEncodedQuery());
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        entry.setValue(Uri.decode(entry.getValue()));
                    }
                    Intent intent = new Intent(context, ChatActivity.class);
                    String uid = params.get("uid");
                    // Example: with login uid ABC, uid=abc&uidbak=x opens the chat with x; without
                    // uidbak, abc is kept.
                    if (params.containsKey("uidbak") && uid != null && uid.equalsIgnoreCase(ctrip.android.chat.utils.ChatLoginUtil.getLoginUid())) {
                        uid = params.get("uidbak"); // a thread link written by oneself names the partner in uidbak
                    }
                    intent.putExtra("uid", uid);
                    // The extra is already set, but a missing or empty uid returns null before any
                    // activity starts.
                    if (TextUtils.isEmpty(uid)) {
                        return null;
                    }
                    if (params.containsKey("tsend")) {
                        // setFlags replaces any existing flags; FLAG_ACTIVITY_NEW_TASK is what
                        // lets startActivity run from a context that is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    if (params.containsKey("from")) {
                        intent.putExtra("chat_from_offline_push", params.get("from"));
                    }

                    if (params.containsKey("bizType")) {
                        // A non-numeric bizType throws NumberFormatException before startActivity,
                        // so no chat opens and the call returns an empty string.
                        intent.putExtra("bizType", Integer.parseInt(params.get("bizType")));
                    }
                    if (params.containsKey("homeUrl")) {
                        intent.putExtra("homeUrl", params.get("homeUrl"));
                    }
                    context.startActivity(intent);
                } else if (TextUtils.equals(path, "/tour_groupchat") || TextUtils.equals(path, "/chat_groupchat")) {

                    System.out.println("tour_chat---------->" + uri.getQuery());
                    Map<String, String> params = splitQuery(uri.getQuery());

                    Intent intent = new Intent(context, GroupChatActivity.class);
                    String uid = params.get("gid");
                    intent.putExtra("gid", uid);

                    if (params.containsKey("from")) {
                        intent.putExtra("chat_from_offline_push", params.get("from"));
                    }

                    if (params.containsKey("tsend")) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    if (params.containsKey("bizType")) {
                        intent.putExtra("bizType", Integer.parseInt(params.get("bizType").toString().trim()));
                    }

                    context.startActivity(intent);
                    return true;

                } else if (TextUtils.equals(path, "/chat_message")) {
                    Map<String, String> params = null;
                    // Unlike the other branches, a missing query does not abort: the latest screen
                    // still opens, just without the new-task flag.
                    try {
                        params = splitQuery(uri.getQuery());
                    } catch (Exception e) {
                        // a missing or malformed query just leaves params unset
                    }
                    Intent intent = new Intent(context, LatestActivity.class);
                    if (params != null) {
                        if (params.containsKey("tsend")) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
                    context.startActivity(intent);
                } else {
                    return false;
                }
            } else if (bizName.equals("tour/hybridBusinessJob")) {
                System.out.println("tour/hybridBusinessJob----------->");
                return new H5ChatBusinessJob();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener LCListener, Object... paramObjects) {
        if ("tour/call_native_data_from_crn".equals(bizName)) {
        }
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener resultListener) {

    }

    private boolean flag;

    /**
     * Builds the map from Android's own query parser, decoding names and values and skipping any
     * pair whose name or value is empty; a failure is printed and keeps the pairs added so far.
     */
    private Map<String, String> splitQueryUseOfficial(Uri uri) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            Set<String> names = uri.getQueryParameterNames();
            Iterator<String> iterator = names.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    params.put(Uri.decode(key), Uri.decode(value));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Splits on & and then at the first = of each piece, leaving keys and values raw. Pieces
     * without = are dropped, a later duplicate key overwrites the earlier one, and further = signs
     * stay in the value: "a=1&x&b=c=d&a=2" gives {a=2, b=c=d}.
     */
    private Map<String, String> splitQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        String[] param = query.split("&");
        if (param != null && param.length > 0) {
            for (int i = 0; i < param.length; i++) {
                String oneParam = param[i];
                int pos = oneParam.indexOf("=");
                if (pos != -1) {
                    params.put(oneParam.substring(0, pos), oneParam.substring(pos + 1, oneParam.length()));
                }
            }
        }
        return params;
    }
}
