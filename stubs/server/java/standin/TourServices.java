/*
 * Stand-in for the tour services the chat screens call (ctrip.android.tour.sender.*, URLs from
 * TourConfig on the gateway, restapi/soa2/11419/... and 11372/...). The caller is the member of
 * the login ticket in the request head ("auth"); advisors are the Vendor stand-in's advisor table,
 * groups and conversations the IM stand-in's ChatStore. Without a valid ticket every call answers
 * Ack Failure. Page links are H5 pages of the environment whose gateway host was called.
 *   VtmImHomeGetGroupDetailInfo  GroupIds ("gid,gid...") -> GroupDetailInfoList [{GroupId,
 *                                GroupName, MemberCount, DestinationCityId}] of the groups the
 *                                caller is in; the destination is the city of stubs/cities.json
 *                                named in the group's name or description (0 when none)
 *   getIMSessionUrls             oppositeUid -> myAvatarClickUrl (the caller's advisor page),
 *                                oppositeAvatarClickUrl (as HasCrmViewPermission: the customer
 *                                page, or the partner's advisor page), commentUrl (the partner's
 *                                advisor comment page), inviteCommentUrl (an advisor inviting its
 *                                customer to comment); "" where it does not apply
 *   HasCrmViewPermission         customerUid -> hasPermission (the caller is an advisor who has a
 *                                conversation with the customer), advisorId (the caller's),
 *                                customerAdvisorId (the customer's own advisor id, 0 for none),
 *                                privilege (1 with permission), serviceNoteId (the id of the
 *                                first message between them, 0 for none)
 *   getLoginUserAdvisorInfo      -> advisorId of the caller (0 for a member who is no advisor)
 *   getAdvisorInfo.json          -> advisorId ("" for none), advisorRoleList [{advisorRoleId}]
 *   encryptUserToken             uid -> token: a random token per member, the same on every call
 * Test-facing: userTokens (token -> uid).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.im.ChatStore;

public class TourServices {

    /** What one call answers for the caller (a member) and the request body. */
    private interface Call {
        JSONObject answer(Accounts.User caller, String h5, JSONObject body);
    }

    private final StandInServer server;
    private final ChatStore store;
    public final Map<String, String> userTokens = new ConcurrentHashMap<String, String>();

    TourServices(StandInServer server) {
        this.server = server;
        this.store = server.chatRest.im.store;
        route("/11372/VtmImHomeGetGroupDetailInfo.json", new Call() {
            @Override
            public JSONObject answer(Accounts.User caller, String h5, JSONObject body) {
                return groupDetails(caller, body.getString("GroupIds"));
            }
        });
        route("/11419/getIMSessionUrls.json", new Call() {
            @Override
            public JSONObject answer(Accounts.User caller, String h5, JSONObject body) {
                return sessionUrls(caller, h5, body.getString("oppositeUid"));
            }
        });
        route("/11419/HasCrmViewPermission.json", new Call() {
            @Override
            public JSONObject answer(Accounts.User caller, String h5, JSONObject body) {
                return crmPermission(caller, body.getString("customerUid"));
            }
        });
        route("/11419/getLoginUserAdvisorInfo.json", new Call() {
            @Override
            public JSONObject answer(Accounts.User caller, String h5, JSONObject body) {
                JSONObject reply = Vendor.success();
                reply.put("advisorId", advisorId(caller.uid));
                return reply;
            }
        });
        route("/11419/getAdvisorInfo.json", new Call() {
            @Override
            public JSONObject answer(Accounts.User caller, String h5, JSONObject body) {
                Vendor.Advisor advisor = server.vendor.advisors.get(caller.uid);
                JSONObject reply = Vendor.success();
                JSONArray roles = new JSONArray();
                if (advisor != null) {
                    for (int role : advisor.roles) {
                        JSONObject item = new JSONObject(true);
                        item.put("advisorRoleId", role);
                        roles.add(item);
                    }
                }
                reply.put("advisorId", advisor == null ? "" : String.valueOf(advisor.advisorId));
                reply.put("advisorRoleList", roles);
                return reply;
            }
        });
        route("/11419/encryptUserToken.json", new Call() {
            @Override
            public JSONObject answer(Accounts.User caller, String h5, JSONObject body) {
                return token(body.getString("uid"));
            }
        });
    }

    private void route(String suffix, final Call call) {
        server.route(suffix, new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                JSONObject body = JSON.parseObject(request.body);
                JSONObject head = body == null ? null : body.getJSONObject("head");
                Accounts.User caller = server.accounts.byTicket(head == null ? null : head.getString("auth"));
                JSONObject reply = caller == null ? Vendor.failure("未登录") : call.answer(caller, h5Base(request.host), body);
                return StandInServer.Reply.json(reply.toJSONString());
            }
        });
    }

    private JSONObject groupDetails(Accounts.User caller, String groupIds) {
        JSONArray list = new JSONArray();
        for (String gid : (groupIds == null ? "" : groupIds).split(",")) {
            ChatStore.Group group = store.group(gid.trim());
            if (group == null || !store.isMember(group.gid, caller.uid)) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            item.put("GroupId", group.gid);
            item.put("GroupName", group.name);
            item.put("MemberCount", store.members(group.gid).size());
            item.put("DestinationCityId", destination(group.name + " " + group.desc));
            list.add(item);
        }
        JSONObject reply = Vendor.success();
        reply.put("GroupDetailInfoList", list);
        return reply;
    }

    /** The id of the city of the city table that the text names, or 0. */
    private static int destination(String text) {
        for (Cities.City city : Cities.table()) {
            if (text.contains(city.name)) {
                return Integer.parseInt(city.id);
            }
        }
        return 0;
    }

    private JSONObject sessionUrls(Accounts.User caller, String h5, String opposite) {
        int mine = advisorId(caller.uid);
        int theirs = advisorId(opposite);
        JSONObject reply = Vendor.success();
        reply.put("myAvatarClickUrl", mine > 0 ? h5 + "tours/csplatform/detail?advisorId=" + mine : "");
        JSONObject crm = crmPermission(caller, opposite);
        String oppositeUrl = "";
        if (crm.getBooleanValue("hasPermission")) {
            oppositeUrl = h5 + "tours/csplatform/customerdetail?advisorId=" + mine + "&serviceNoteId="
                    + crm.getLongValue("serviceNoteId") + "&privilege=" + crm.getIntValue("privilege");
        } else if (theirs > 0) {
            oppositeUrl = h5 + "tours/csplatform/detail?advisorId=" + theirs;
        }
        reply.put("oppositeAvatarClickUrl", oppositeUrl);
        reply.put("commentUrl", theirs > 0 ? h5 + "tours/csplatform/comment?advisorId=" + theirs : "");
        reply.put("inviteCommentUrl", crm.getBooleanValue("hasPermission")
                ? h5 + "tours/csplatform/invitecomment?advisorId=" + mine + "&serviceNoteId=" + crm.getLongValue("serviceNoteId") : "");
        return reply;
    }

    private JSONObject crmPermission(Accounts.User caller, String customer) {
        int mine = advisorId(caller.uid);
        List<ChatStore.Msg> talk = store.conversationMessages(caller.uid, customer == null ? "" : customer, false);
        boolean permitted = mine > 0 && !talk.isEmpty();
        JSONObject reply = Vendor.success();
        reply.put("hasPermission", permitted);
        reply.put("advisorId", mine);
        reply.put("customerAdvisorId", advisorId(customer));
        reply.put("privilege", permitted ? 1 : 0);
        reply.put("serviceNoteId", talk.isEmpty() ? 0 : talk.get(0).id);
        return reply;
    }

    private JSONObject token(String uid) {
        Accounts.User user = store.account(uid);
        if (user == null) {
            return Vendor.failure("no such user");
        }
        String token = null;
        for (Map.Entry<String, String> e : userTokens.entrySet()) {
            if (e.getValue().equals(user.uid)) {
                token = e.getKey();
            }
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            userTokens.put(token, user.uid);
        }
        JSONObject reply = Vendor.success();
        reply.put("token", token);
        return reply;
    }

    /** The advisor id of a member (any case of the uid), 0 for one who is no advisor. */
    private int advisorId(String uid) {
        Accounts.User user = store.account(uid);
        Vendor.Advisor advisor = user == null ? null : server.vendor.advisors.get(user.uid);
        return advisor == null ? 0 : advisor.advisorId;
    }

    /** The H5 base of the environment a gateway host belongs to (TourConfig's table). */
    private static String h5Base(String host) {
        if (host != null && host.contains(".fws.")) {
            return "https://tourh5.fat.qa.example/webapp/";
        } else if (host != null && host.contains(".uat.")) {
            return "https://m.uat.qa.example/webapp/";
        }
        return "https://m.travel.example/webapp/";
    }
}
