/*
 * Requests the avatar and comment links of a 1:1 chat. getInstance stores the partner uid on a
 * shared instance. Send posts it as oppositeUid to the index_GetIMSessionUrls URL and maps the
 * reply into an IMSessionUrlsDto.
 */
package ctrip.android.tour.sender.im;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.model.IMSessionUrlsDto;
import ctrip.android.tour.sender.BaseSend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks which H5 links belong to the avatars of a 1:1 chat with uid. The callback gets
 * (true, IMSessionUrlsDto) or (false, null).
 */
public class GetIMSessionUrlsSend extends BaseSend {
    private static GetIMSessionUrlsSend instance = null;
    private String uid;// 会话对方的ID

    private GetIMSessionUrlsSend() {
    }

    /**
     * One shared instance; every call replaces uid.
     */
    public static synchronized GetIMSessionUrlsSend getInstance(String uid) {
        if (instance == null) {
            instance = new GetIMSessionUrlsSend();
        }
        // The uid lives on the shared instance, so calling getInstance again before Send makes
        // Send use the newer uid. Send reads uid when it is called, not when the reply arrives.
        instance.uid = uid;
        return instance;
    }

    public void Send(final CallBackObject callBack) {
        JSONObject request = newRequest();
        try {
            request.put("oppositeUid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson(TourConfig.getInstance().GetEnvURL("index_GetIMSessionUrls"), request, new JsonResponseHandler() {
            @Override
            public void onResult(JSONObject response) {
                // Without a callback, the reply is dropped.
                if (callBack == null) {
                    return;
                }
                if (response == null) {
                    callBack.CallbackFunction(false, null);
                    return;
                }
                IMSessionUrlsDto dto = new IMSessionUrlsDto();
                // Missing fields become empty strings, so a successful reply always yields
                // non-null URLs even when the server sent none.
                dto.setMyAvatarClickUrl(response.optString("myAvatarClickUrl", ""));
                dto.setOppositeAvatarClickUrl(response.optString("oppositeAvatarClickUrl", ""));
                dto.setCommentUrl(response.optString("commentUrl", ""));
                dto.setInviteCommentUrl(response.optString("inviteCommentUrl", ""));
                callBack.CallbackFunction(true, dto);
            }
        });
    }
}
