/*
 * Stand-in for the chat server's HTTP calls, answered by the HTTP stand-in (StandInServer) from
 * the IM stand-in's data (ImServer, ChatStore), which it starts:
 * - the chat service on the gateway, .../restapi/soa2/11679/json/<call>: GetConversationsBrief,
 *   getconversation, RemoveConversation, getLatestMessageInBulk, putAdviceOfReadByMsgId,
 *   GetPartnerInfo, GetGroupMembersEn, CreateThread, GetThread, removeMessage. The caller is the
 *   member whose login ticket is the request head's "auth".
 * - the chat host's REST API (http://im.travelhub.example:5280/api/...): group info, confignick,
 *   kick, blockmuc, blacklist add/rm, send2user, send2group, hasroster. These paths carry ids, so
 *   they are answered through the HTTP stand-in's catch-all route (the empty suffix); any other
 *   unrouted path still gets 404.
 */
package standin.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.Accounts;
import standin.StandInServer;

import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatRest {

    private static final String SOA = "/restapi/soa2/11679/json/";

    public final ImServer im;
    private final ChatStore store;

    public ChatRest(StandInServer server) throws IOException {
        ImServer running;
        try {
            running = ImServer.start(server.accounts);
        } catch (BindException e) {
            // another process holds the chat port: HTTP still works, the app cannot reach XMPP
            System.err.println("IM stand-in: port " + ImServer.PORT + " is taken (" + e.getMessage() + "), using a free port");
            running = ImServer.start(server.accounts, 0);
        }
        im = running;
        store = im.store;
        soa(server, "GetConversationsBrief", new Call() {
            @Override
            public JSONObject answer(String uid, JSONObject request) {
                return conversationsBrief(uid, request);
            }
        });
        soa(server, "getconversation", new Call() {
            @Override
            public JSONObject answer(String uid, JSONObject request) {
                return conversation(uid, request);
            }
        });
        soa(server, "RemoveConversation", new Call() {
            @Override
            public JSONObject answer(String uid, JSONObject request) {
                store.removeConversation(uid, request.getString("partnerJid"));
                return ack();
            }
        });
        soa(server, "getLatestMessageInBulk", new Call() {
            @Override
            public JSONObject answer(String uid, JSONObject request) {
                return latestMessages(uid, request);
            }
        });
        soa(server, "putAdviceOfReadByMsgId", new Call() {
            @Override
            public JSONObject answer(String uid, JSONObject request) {
                ChatStore.Msg m = store.message(toLong(request.getString("msgId")));
                if (m == null || !store.isParty(uid, m)) {
                    return failure("no such message");
                }
                im.readReceipt(uid, request.getString("partnerJid"), m.id);
                return ack();
            }
        });
        soa(server, "GetPartnerInfo", new Call() {
            @Override
            public JSONObject answer(String uid, JSONObject request) {
                return partnerInfo(uid, request);
            }
        });
        soa(server, "GetGroupMembersEn", new Call() {
            @Override
            public JSONObject answer(String uid, JSONObject request) {
                return groupMembers(uid, request);
            }
        });
        soa(server, "CreateThread", new Call() {
            @Override
            public JSONObject answer(String uid, JSONObject request) {
                JSONObject thread = request.getJSONObject("thread");
                if (thread == null) {
                    return failure("no thread");
                }
                Object ext = thread.get("extPropertys");
                JSONObject reply = ack();
                reply.put("threadId", store.putThread(thread.getString("threadId"), thread.getString("subject"),
                        thread.getString("nativeLink"), thread.getString("h5Link"), thread.getString("hybirdLink"),
                        ext == null ? "{}" : JSON.toJSONString(ext)));
                return reply;
            }
        });
        soa(server, "GetThread", new Call() {
            @Override
            public JSONObject answer(String uid, JSONObject request) {
                ChatStore.ThreadInfo t = store.thread(request.getString("threadId"));
                if (t == null) {
                    return failure("no such thread");
                }
                JSONObject thread = new JSONObject(true);
                thread.put("threadId", t.threadId);
                thread.put("subject", t.subject);
                thread.put("nativeLink", t.nativeLink);
                thread.put("h5Link", t.h5Link);
                thread.put("hybirdLink", t.hybirdLink);
                thread.put("extPropertys", t.ext);
                JSONObject reply = ack();
                reply.put("thread", thread);
                return reply;
            }
        });
        soa(server, "removeMessage", new Call() {
            @Override
            public JSONObject answer(String uid, JSONObject request) {
                return store.hide(uid, toLong(request.getString("msgId"))) ? ack() : failure("no such message");
            }
        });
        server.route("", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                return api(request);
            }
        });
    }

    /** One gateway call, answered for the signed-in caller. */
    private interface Call {
        JSONObject answer(String uid, JSONObject request);
    }

    private void soa(StandInServer server, String name, final Call call) {
        server.route(SOA + name, new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                JSONObject body = parse(request.body);
                String uid = caller(body);
                JSONObject reply = uid == null ? failure("not signed in") : call.answer(uid, body);
                return StandInServer.Reply.json(reply.toJSONString());
            }
        });
    }

    // ---- gateway calls

    /** Conversations with activity after beginTimestamp, oldest activity first, one page. */
    private JSONObject conversationsBrief(String uid, JSONObject request) {
        long begin = request.getLongValue("beginTimestamp");
        int pageSize = request.getIntValue("pageSize") > 0 ? request.getIntValue("pageSize") : 100;
        int bizType = request.getIntValue("bizType");
        JSONArray list = new JSONArray();
        long lastTimestamp = begin;
        for (ChatStore.Conversation c : store.conversations(uid)) {
            if (c.lastTime() <= begin || (bizType != 0 && (c.last == null || toInt(c.last.bizType, 0) != bizType))) {
                continue;
            }
            if (list.size() == pageSize) {
                break;
            }
            list.add(conversationJson(uid, c));
            lastTimestamp = c.lastTime();
        }
        JSONObject reply = ack();
        reply.put("lastTimestamp", lastTimestamp);
        reply.put("conversations", list);
        return reply;
    }

    private JSONObject conversationJson(String uid, ChatStore.Conversation c) {
        JSONObject o = partnerJson(uid, c.partner, c.group);
        o.put("createAt", c.createdAt);
        o.put("lastTimestamp", c.lastTime());
        o.put("lastMsgId", c.last == null ? 0 : c.last.id);
        o.put("lastMessage", c.last == null ? "" : c.last.body);
        o.put("msgType", c.last == null ? ChatStore.TEXT : c.last.msgType);
        o.put("bizType", c.last == null ? 0 : toInt(c.last.bizType, 0));
        return o;
    }

    /** partnerJid, type, name, avatar and the caller's block flag of a user or group. */
    private JSONObject partnerJson(String uid, String partner, boolean group) {
        JSONObject o = new JSONObject(true);
        o.put("partnerJid", ChatStore.id(partner));
        o.put("type", group ? "groupchat" : "chat");
        if (group) {
            ChatStore.Group g = store.group(partner);
            ChatStore.Member me = store.member(partner, uid);
            o.put("name", g.name);
            o.put("avatar", g.avatar);
            o.put("isBlock", me != null && me.block == 1);
        } else {
            o.put("name", store.nick(partner));
            o.put("avatar", store.avatar(partner));
            o.put("isBlock", store.isBlacklisted(uid, partner));
        }
        return o;
    }

    /** Whether the partner is a group the caller is in (true), a user (false), or unknown (null). */
    private Boolean kind(String uid, String partner) {
        if (store.isMember(partner, uid)) {
            return Boolean.TRUE;
        }
        return store.isUser(partner) ? Boolean.FALSE : null;
    }

    private JSONObject conversation(String uid, JSONObject request) {
        String partner = request.getString("partnerJid");
        Boolean group = kind(uid, partner);
        if (group == null) {
            return failure("no such conversation");
        }
        ChatStore.Conversation c = store.conversation(uid, partner, group);
        JSONObject reply = ack();
        reply.put("lastTimestamp", c == null ? 0 : c.lastTime());
        reply.put("conversation", c == null ? partnerJson(uid, partner, group) : conversationJson(uid, c));
        return reply;
    }

    private JSONObject partnerInfo(String uid, JSONObject request) {
        String partner = request.getString("partnerJid");
        boolean group = "groupchat".equalsIgnoreCase(request.getString("type"));
        if (group ? store.group(partner) == null : !store.isUser(partner)) {
            return failure("no such " + (group ? "group" : "user"));
        }
        JSONObject reply = ack();
        reply.putAll(partnerJson(uid, partner, group));
        return reply;
    }

    /**
     * For each criteria, the conversation's messages with startMsgId < id (< endMsgId unless it is
     * 0), newest first, at most pageSize.
     */
    private JSONObject latestMessages(String uid, JSONObject request) {
        JSONArray criteria = request.getJSONArray("latestMsgCriteria");
        JSONArray convMsgs = new JSONArray();
        for (int i = 0; criteria != null && i < criteria.size(); i++) {
            JSONObject c = criteria.getJSONObject(i);
            String partner = c.getString("partnerJid");
            boolean group = c.getString("chatType") == null ? store.group(partner) != null
                    : "groupchat".equalsIgnoreCase(c.getString("chatType"));
            long start = c.getLongValue("startMsgId");
            long end = c.getLongValue("endMsgId");
            int pageSize = c.getIntValue("pageSize") > 0 ? c.getIntValue("pageSize") : 100;
            List<ChatStore.Msg> all = group && !store.isMember(partner, uid) ? new ArrayList<ChatStore.Msg>()
                    : store.conversationMessages(uid, partner, group);
            JSONArray messages = new JSONArray();
            List<ChatStore.Msg> newestFirst = new ArrayList<ChatStore.Msg>(all);
            Collections.reverse(newestFirst);
            for (ChatStore.Msg m : newestFirst) {
                if (m.id > start && (end == 0 || m.id < end) && messages.size() < pageSize) {
                    messages.add(messageJson(uid, m));
                }
            }
            JSONObject conv = new JSONObject(true);
            conv.put("partnerJid", ChatStore.id(partner));
            conv.put("lastMessageTimestamp", all.isEmpty() ? 0 : all.get(all.size() - 1).time);
            conv.put("messages", messages);
            convMsgs.add(conv);
        }
        JSONObject reply = ack();
        reply.put("convMsgs", convMsgs);
        return reply;
    }

    private JSONObject messageJson(String uid, ChatStore.Msg m) {
        JSONObject o = new JSONObject(true);
        o.put("msgId", String.valueOf(m.id));
        o.put("msgtype", m.msgType);
        o.put("messageBody", m.body);
        if (m.group) {
            o.put("fromJid", m.to + "@" + ImServer.MUC_DOMAIN + "/" + m.from);
            o.put("toJid", m.isSystem() ? ChatStore.id(uid) + "@" + ImServer.DOMAIN : m.to + "@" + ImServer.MUC_DOMAIN);
        } else {
            o.put("fromJid", m.from + "@" + ImServer.DOMAIN);
            o.put("toJid", m.to + "@" + ImServer.DOMAIN);
        }
        o.put("bizType", String.valueOf(toInt(m.bizType, 0)));
        o.put("isread", store.isRead(uid, m));
        o.put("threadId", m.threadId);
        o.put("createTime", String.valueOf(m.time));
        return o;
    }

    /** One page of a group's members (all of them when pageSize is 0), the leader first. */
    private JSONObject groupMembers(String uid, JSONObject request) {
        String gid = request.getString("groupJid");
        if (!store.isMember(gid, uid)) {
            return failure("not in the group");
        }
        List<ChatStore.Member> members = store.members(gid);
        JSONObject paging = request.getJSONObject("paging");
        int pageIndex = paging == null ? 1 : Math.max(1, paging.getIntValue("pageIndex"));
        int pageSize = paging == null || paging.getIntValue("pageSize") <= 0 ? Math.max(1, members.size())
                : paging.getIntValue("pageSize");
        JSONArray page = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i < members.size() && i < pageIndex * pageSize; i++) {
            page.add(memberJson(members.get(i)));
        }
        JSONObject pageResult = new JSONObject(true);
        pageResult.put("pageIndex", pageIndex);
        pageResult.put("pageSize", pageSize);
        pageResult.put("pageCount", (members.size() + pageSize - 1) / pageSize);
        pageResult.put("totalCount", members.size());
        JSONObject reply = ack();
        reply.put("pageResult", pageResult);
        reply.put("members", page);
        return reply;
    }

    private JSONObject memberJson(ChatStore.Member m) {
        JSONObject o = new JSONObject(true);
        o.put("uid", m.uid);
        o.put("nick", m.nick);
        o.put("avatar", store.avatar(m.uid));
        o.put("role", m.role);
        o.put("weight", m.role == 1 ? 1 : 0);
        o.put("jointime", String.valueOf(m.joinTime));
        o.put("istop", 0);
        o.put("showname", 1);
        o.put("block", m.block);
        o.put("chatbg", "");
        return o;
    }

    // ---- the chat host's REST API

    private StandInServer.Reply api(StandInServer.Request request) {
        String[] p = request.path.split("/");
        // p[0] is empty: "/api/group/<call>/..."
        if (p.length < 4 || !"api".equals(p[1])) {
            return new StandInServer.Reply(404, "text/plain", ("no route for " + request.path).getBytes(StandardCharsets.UTF_8));
        }
        JSONObject body = parse(request.body);
        String call = p[2] + "/" + p[3];
        JSONObject reply = new JSONObject(true);
        if ("group/id".equals(call) && p.length >= 5) {
            reply = groupInfo(caller(body), p[4], p.length >= 6 ? toInt(p[5], 0) : Integer.MAX_VALUE);
        } else if ("group/confignick".equals(call) && p.length >= 5) {
            String uid = body.getString("uid");
            String caller = caller(body);
            ChatStore.Member m = store.member(p[4], uid);
            if (m == null || (caller != null && !caller.equals(m.uid))) {
                reply.put("error", 1);
            } else {
                synchronized (store) {
                    m.nick = body.getString("nick");
                }
                reply.put("error", 0);
                reply.put("gid", ChatStore.id(p[4]));
                reply.put("uid", m.uid);
                reply.put("nick", m.nick);
            }
        } else if ("group/kick".equals(call) && p.length >= 5) {
            if (store.group(p[4]) == null) {
                return status(404, "no such group");
            }
            List<String> members = new ArrayList<String>();
            JSONArray array = body.getJSONArray("members");
            for (int i = 0; array != null && i < array.size(); i++) {
                members.add(array.getString(i));
            }
            if (!im.kick(p[4], body.getString("kicker"), members)) {
                return status(403, "not allowed");
            }
            reply.put("error", 0);
        } else if ("group/blockmuc".equals(call)) {
            String gid = body.getString("gid");
            ChatStore.Member m = store.member(gid, caller(body));
            reply.put("gid", ChatStore.id(gid));
            if (m == null) {
                reply.put("error", 1);
            } else {
                synchronized (store) {
                    m.block = toInt(body.getString("isblocked"), 0) == 1 ? 1 : 0;
                }
                reply.put("error", 0);
                reply.put("isblocked", String.valueOf(m.block));
            }
        } else if ("group/blacklist".equals(call) && p.length >= 7 && ("add".equals(p[5]) || "rm".equals(p[5]))) {
            boolean known = store.isUser(p[6]);
            if (known) {
                store.setBlacklisted(p[4], p[6], "add".equals(p[5]));
            }
            reply.put("error", known ? 0 : 1);
        } else if (("group/send2user".equals(call) || "group/send2group".equals(call)) && p.length >= 6) {
            reply = send(caller(body), p[4], p[5], "group/send2group".equals(call), body);
        } else if ("archive/hasroster".equals(call) && p.length >= 5) {
            String uid = caller(body);
            long since = System.currentTimeMillis() - toInt(p[4], 90) * 24L * 3600 * 1000;
            boolean has = false;
            for (ChatStore.Conversation c : uid == null ? new ArrayList<ChatStore.Conversation>() : store.conversations(uid)) {
                has |= c.last != null && c.last.time >= since;
            }
            reply.put("hasroster", has ? 1 : 0);
        } else {
            return status(404, "no route for " + request.path);
        }
        return StandInServer.Reply.json(reply.toJSONString());
    }

    /** Group info; error 2 for an unknown group, 1 when the caller is not in it. */
    private JSONObject groupInfo(String uid, String gid, int maxMembers) {
        JSONObject reply = new JSONObject(true);
        ChatStore.Group g = store.group(gid);
        if (g == null) {
            reply.put("error", 2);
            return reply;
        }
        if (uid == null || !store.isMember(gid, uid)) {
            reply.put("error", 1);
            return reply;
        }
        List<ChatStore.Member> members = store.members(gid);
        JSONArray list = new JSONArray();
        for (int i = 0; i < members.size() && i < maxMembers; i++) {
            list.add(memberJson(members.get(i)));
        }
        reply.put("error", 0);
        reply.put("gid", g.gid);
        reply.put("gname", g.name);
        reply.put("avatar", g.avatar);
        reply.put("gtype", g.type);
        reply.put("bulletin", g.bulletin);
        reply.put("bulletintitle", g.bulletinTitle);
        reply.put("desc", g.desc);
        reply.put("totalmember", String.valueOf(members.size()));
        reply.put("members", list);
        return reply;
    }

    /**
     * send2user / send2group: error "0" sent, "2" (user) or "3" (group) for a resend of a message
     * already stored, "1" refused (unknown recipient, not in the group, or not the signed-in user).
     */
    private JSONObject send(String caller, String self, String to, boolean group, JSONObject body) {
        JSONObject reply = new JSONObject(true);
        String localId = body.getString("localid");
        reply.put("localid", localId);
        if (caller != null && !caller.equals(ChatStore.id(self))) {
            reply.put("error", "1");
            return reply;
        }
        ChatStore.Msg m = store.byLocalId(self, localId);
        String error = group ? "3" : "2";
        if (m == null) {
            m = im.send(self, to, group, toInt(body.getString("msgtype"), ChatStore.TEXT), body.getString("msg"),
                    body.getString("threadid"), body.getString("biztype"), localId);
            error = m == null ? "1" : "0";
        }
        reply.put("error", error);
        reply.put("tid", m == null ? "" : String.valueOf(m.id));
        reply.put("create_time", m == null ? "" : String.valueOf(m.time));
        return reply;
    }

    // ----

    /** The signed-in member whose login ticket is the request head's "auth", or null. */
    private String caller(JSONObject body) {
        JSONObject head = body.getJSONObject("head");
        Accounts.User user = head == null ? null : im.accounts.byTicket(head.getString("auth"));
        return user == null ? null : ChatStore.id(user.uid);
    }

    private static JSONObject parse(String body) {
        try {
            JSONObject o = JSON.parseObject(body);
            return o == null ? new JSONObject() : o;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static JSONObject ack() {
        JSONObject status = new JSONObject(true);
        status.put("Timestamp", String.valueOf(System.currentTimeMillis()));
        status.put("Ack", "Success");
        JSONObject reply = new JSONObject(true);
        reply.put("ResponseStatus", status);
        return reply;
    }

    private static JSONObject failure(String message) {
        JSONObject error = new JSONObject(true);
        error.put("Message", message);
        JSONArray errors = new JSONArray();
        errors.add(error);
        JSONObject status = new JSONObject(true);
        status.put("Timestamp", String.valueOf(System.currentTimeMillis()));
        status.put("Ack", "Failure");
        status.put("Errors", errors);
        JSONObject reply = new JSONObject(true);
        reply.put("ResponseStatus", status);
        return reply;
    }

    private static StandInServer.Reply status(int code, String text) {
        return new StandInServer.Reply(code, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
