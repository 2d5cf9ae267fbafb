/*
 * Turns group REST answers into stored data. decodeGroupInfo merges a group-info answer into the
 * group's existing GroupInfo row, or into a fresh one, and returns it without saving it.
 * toCTChatGroupInfo maps that row to the client model. saveGroupMemberAndUserInfo writes a members
 * array to both the group-member store and the user store. Most JSON reads go through optString,
 * which tries each spelling of a key in order and otherwise falls back to the value already held,
 * so an answer that omits a field leaves it as it was.
 */
package ctrip.android.imlib.manager;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the group REST answers into the store.
 * <p>Group info ("/api/group/id/{gid}/0"): {@code {bulletin, bulletintitle, gname, avatar, gtype,
 * desc, extend, totalmember, members}}.
 * <p>A member (group info "members" and GetGroupMembersEn "members"): {@code {uid, nick, avatar,
 * role (1 leader), weight, jointime, istop, showname, block, chatbg, extend}}.
 */
public class GroupManager {

    /**
     * The GroupInfo row for the answer; an existing row of the group is updated, keeping the
     * values the answer leaves out.
     */
    public static GroupInfo decodeGroupInfo(String json, String gid, int total) throws JSONException {
        // Malformed json throws JSONException here, before any store lookup happens.
        JSONObject object = new JSONObject(json);
        GroupInfo info = null;
        try {
            // A failing lookup is only logged, and the method then carries on as if the group were
            // new.
            info = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(gid);
        } catch (Exception e) {
            LogUtils.e("decodeGroupInfo lookup error; message = " + e.getMessage());
        }
        // A new row starts with group type "1000", which stays unless the answer carries "gtype".
        if (info == null) {
            info = new GroupInfo();
            info.setGroupType("1000");
        }
        info.setConversationID(gid);
        // Only "bulletin" uses the library's optString, with a single key spelling; a missing key
        // keeps the stored bulletin.
        info.setBulletin(object.optString("bulletin", info.getBulletin()));
        // The first key that is present and not JSON null wins; with both "bulletintitle" and
        // "bulletinTitle" present, the lowercase one is used.
        info.setBulletinTitle(optString(object, info.getBulletinTitle(), "bulletintitle", "bulletinTitle"));
        info.setGroupName(optString(object, info.getGroupName(), "gname", "name"));
        info.setGroupAvatar(optString(object, info.getGroupAvatar(), "avatar"));
        info.setGroupType(optString(object, info.getGroupType(), "gtype"));
        info.setSummary(optString(object, info.getSummary(), "desc", "summary"));
        // extend may be an object, an array or a scalar, and its toString() text is stored; for
        // example {"a":1} is stored as the string {"a":1}. A missing or JSON-null extend leaves
        // the stored value untouched.
        Object extend = object.opt("extend");
        if (extend != null && extend != JSONObject.NULL) {
            info.setExtend(extend.toString());
        }
        // The member count comes from the caller's total, not from the answer's totalmember field.
        info.setMemberCount(total);
        return info;
    }

    /**
     * Returns the first key that is present and not JSON null, read as text, so a key holding 0
     * gives "0". When no key matches, it returns fallback, which may be null.
     */
    private static String optString(JSONObject object, String fallback, String... keys) {
        for (String key : keys) {
            if (object.has(key) && !object.isNull(key)) {
                return object.optString(key);
            }
        }
        return fallback;
    }

    /**
     * Copies the row field by field and returns null for a null row; the group avatar becomes
     * portraitUri and the summary becomes desc.
     */
    public static CTChatGroupInfo toCTChatGroupInfo(GroupInfo entity) {
        if (entity == null) {
            return null;
        }
        CTChatGroupInfo groupInfo = new CTChatGroupInfo();
        groupInfo.setGroupId(entity.getConversationID());
        groupInfo.setPortraitUri(entity.getGroupAvatar());
        groupInfo.setBulletin(entity.getBulletin());
        groupInfo.setBulletinTitle(entity.getBulletinTitle());
        groupInfo.setExtend(entity.getExtend());
        groupInfo.setGroupName(entity.getGroupName());
        groupInfo.setGroupType(entity.getGroupType());
        groupInfo.setMemberCount(entity.getMemberCount());
        groupInfo.setDesc(entity.getSummary());
        return groupInfo;
    }

    /**
     * Stores every member of the array as a group member (in the group, kick state 1) and as a
     * user. Entries without a user id are skipped.
     */
    public static void saveGroupMemberAndUserInfo(Context context, JSONArray members, String gid) {
        // Nothing is written when the array is null or empty, or when gid is empty.
        if (members == null || members.length() == 0 || TextUtils.isEmpty(gid)) {
            return;
        }
        List<CTChatGroupMember> groupMembers = new ArrayList<>();
        List<CTChatUserInfo> users = new ArrayList<>();
        for (int i = 0; i < members.length(); i++) {
            // An entry that is not an object is skipped, so it does not fail the whole batch.
            JSONObject member = members.optJSONObject(i);
            if (member == null) {
                continue;
            }
            // The first of "uid", "userId" or "user" that is present wins; for example
            // {"userId":"u7"} gives the id u7.
            String uid = optString(member, null, "uid", "userId", "user");
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            String nick = optString(member, null, "nick", "nickName");
            String avatar = optString(member, null, "avatar", "portraitUrl");

            CTChatGroupMember groupMember = new CTChatGroupMember();
            groupMember.setGroupId(gid);
            groupMember.setUserId(uid);
            groupMember.setNick(nick);
            groupMember.setPortraitUrl(avatar);
            // A missing or unreadable numeric field gets its default: 0 for most fields, and 1 for
            // showname.
            groupMember.setUserRole(member.optInt("role", 0));
            groupMember.setUserWeight(member.optInt("weight", 0));
            groupMember.setUserJoinTime(optString(member, null, "jointime", "joinTime"));
            groupMember.setIsTop(member.optInt("istop", 0));
            groupMember.setShowMemberName(member.optInt("showname", 1));
            groupMember.setMsgBlock(member.optInt("block", 0));
            groupMember.setChatBackGround(optString(member, null, "chatbg"));
            Object extend = member.opt("extend");
            // Each member object is built fresh, so a missing extend stores null here. This
            // differs from decodeGroupInfo, which keeps the older value.
            groupMember.setExtend(extend == null || extend == JSONObject.NULL ? null : extend.toString());
            // Every member written here is marked as in the group, so saving a list marks each
            // listed member as present again.
            groupMember.setKickState(1);
            groupMembers.add(groupMember);

            // The stored user is reused, so any fields the member entry does not carry survive the
            // save.
            CTChatUserInfo user = CTChatUserInfoDbStore.instance().userForID(uid);
            if (user == null) {
                user = new CTChatUserInfo();
                user.setUserID(uid);
            }
            // An empty nick or avatar never overwrites a stored value; for example nick "" with
            // avatar "a.png" updates only the portrait.
            if (!TextUtils.isEmpty(nick)) {
                user.setNick(nick);
            }
            if (!TextUtils.isEmpty(avatar)) {
                user.setPortraitUrl(avatar);
            }
            // A uid that appears twice in the array gives two entries in each list, and both lists
            // are handed to the stores as they are.
            users.add(user);
        }
        // Members are written before users, each list in a single batch call.
        CTChatGroupMemberDbStore.instance().insertGroupMembers(groupMembers);
        CTChatUserInfoDbStore.instance().insertUserInfos(users);
    }
}
