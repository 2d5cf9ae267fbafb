/*
 * Part of the IM stand-in (see ImServer): what the chat server knows, in memory. Messages (single
 * and group), groups with their members, message threads, each user's blacklist, read marks and
 * removed conversations. Conversations are not stored: they are computed from the messages and
 * group memberships of a user. User and group ids are kept in lower case, as the XMPP addresses
 * carry them.
 */
package standin.im;

import standin.Accounts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ChatStore {

    /** The msgtype of a text message. */
    public static final int TEXT = 0;
    /** System msgtypes the server sends (the chat library's SysMessageType values). */
    public static final int SYS_MUC_INVITE = 1001;
    public static final int SYS_MUC_KICK = 1002;
    public static final int SYS_MUC_QUIT = 1003;
    public static final int SYS_MUC_DISMISS = 1004;
    public static final int SYS_GROUP_INFO_CONFIG = 1005;
    public static final int SYS_MAM_READ = 1021;
    public static final int SYS_MUC_READ = 1022;

    /** One stored message. For a group message {@code to} is the group id. */
    public static final class Msg {
        public final long id;
        public final String from;
        public final String to;
        public final boolean group;
        public final int msgType;
        public final String body;
        public final String threadId;
        public final String bizType;
        public final String localId;
        public final long time;
        final Set<String> hiddenFor = new HashSet<String>();

        Msg(long id, String from, String to, boolean group, int msgType, String body, String threadId,
            String bizType, String localId, long time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.group = group;
            this.msgType = msgType;
            this.body = body == null ? "" : body;
            this.threadId = threadId == null ? "" : threadId;
            this.bizType = bizType == null || bizType.isEmpty() ? "0" : bizType;
            this.localId = localId == null ? "" : localId;
            this.time = time;
        }

        /** The conversation this message belongs to, as seen by {@code uid}. */
        public String partnerFor(String uid) {
            if (group) {
                return to;
            }
            return from.equals(id(uid)) ? to : from;
        }

        public boolean isSystem() {
            return msgType >= 1000;
        }

        @Override
        public String toString() {
            return "Msg#" + id + " " + from + (group ? " -> group " : " -> ") + to + " [" + msgType + "] " + body;
        }
    }

    public static final class Member {
        public final String uid;
        public String nick;
        /** 1 for the group's leader. */
        public int role;
        public final long joinTime;
        /** 1 when the member muted the group. */
        public int block;

        Member(String uid, String nick, int role, long joinTime) {
            this.uid = uid;
            this.nick = nick;
            this.role = role;
            this.joinTime = joinTime;
        }
    }

    public static final class Group {
        public final String gid;
        public String name;
        public String avatar = "";
        public String type = "1000";
        public String bulletin = "";
        public String bulletinTitle = "";
        public String desc = "";
        public final long createdAt;
        final Map<String, Member> members = new LinkedHashMap<String, Member>();

        Group(String gid, String name, long createdAt) {
            this.gid = gid;
            this.name = name;
            this.createdAt = createdAt;
        }
    }

    public static final class ThreadInfo {
        public final String threadId;
        public final String subject;
        public final String nativeLink;
        public final String h5Link;
        public final String hybirdLink;
        /** The thread's extra properties, JSON object text. */
        public final String ext;

        public ThreadInfo(String threadId, String subject, String nativeLink, String h5Link, String hybirdLink, String ext) {
            this.threadId = threadId;
            this.subject = subject;
            this.nativeLink = nativeLink;
            this.h5Link = h5Link;
            this.hybirdLink = hybirdLink;
            this.ext = ext;
        }
    }

    /** One conversation of a user: its partner (user or group) and latest visible message. */
    public static final class Conversation {
        public final String partner;
        public final boolean group;
        public final Msg last;
        public final long createdAt;

        Conversation(String partner, boolean group, Msg last, long createdAt) {
            this.partner = partner;
            this.group = group;
            this.last = last;
            this.createdAt = createdAt;
        }

        public long lastTime() {
            return last == null ? createdAt : last.time;
        }
    }

    private final Accounts accounts;
    private final List<Msg> messages = new ArrayList<Msg>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final Map<String, ThreadInfo> threads = new HashMap<String, ThreadInfo>();
    private final Map<String, Set<String>> blacklists = new HashMap<String, Set<String>>();
    /** user -> conversation -> the highest message id the user has read. */
    private final Map<String, Map<String, Long>> readMarks = new HashMap<String, Map<String, Long>>();
    /** user -> conversation -> the highest message id when the user removed the conversation. */
    private final Map<String, Map<String, Long>> removedUpTo = new HashMap<String, Map<String, Long>>();
    private final Map<String, String> nicks = new HashMap<String, String>();
    private final Map<String, String> avatars = new HashMap<String, String>();
    private long nextId = 10001;
    private long lastTime;
    private long nextThread = 1;

    public ChatStore(Accounts accounts) {
        this.accounts = accounts;
    }

    /** The lower-case local part of a user id, group id or JID. */
    public static String id(String jidOrId) {
        if (jidOrId == null) {
            return "";
        }
        String s = jidOrId;
        int slash = s.indexOf('/');
        if (slash >= 0) {
            s = s.substring(0, slash);
        }
        int at = s.indexOf('@');
        if (at >= 0) {
            s = s.substring(0, at);
        }
        return s.trim().toLowerCase(Locale.ROOT);
    }

    /** The sign-in member with this uid, whatever its case, or null. */
    public Accounts.User account(String uid) {
        if (uid == null || uid.isEmpty()) {
            return null;
        }
        Accounts.User user = accounts.find(uid);
        if (user == null) {
            user = accounts.find(uid.toUpperCase(Locale.ROOT));
        }
        return user;
    }

    public synchronized boolean isUser(String uid) {
        return account(uid) != null || nicks.containsKey(id(uid));
    }

    // ---- messages

    /** Stores a message with the next id and a timestamp later than every earlier one. */
    public synchronized Msg add(String from, String to, boolean group, int msgType, String body, String threadId,
                                String bizType, String localId) {
        return addAt(Math.max(System.currentTimeMillis(), lastTime + 1), from, to, group, msgType, body, threadId,
                bizType, localId);
    }

    /** As add, stamped at a chosen time (ms): lets tests date messages. */
    public synchronized Msg addAt(long time, String from, String to, boolean group, int msgType, String body,
                                  String threadId, String bizType, String localId) {
        lastTime = Math.max(lastTime, time);
        Msg m = new Msg(nextId++, id(from), id(to), group, msgType, body, threadId, bizType, localId, time);
        messages.add(m);
        return m;
    }

    public synchronized Msg message(long id) {
        for (Msg m : messages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** The message a user already sent with this local id (a resend), or null. */
    public synchronized Msg byLocalId(String from, String localId) {
        if (localId == null || localId.isEmpty() || "-1".equals(localId)) {
            return null;
        }
        from = id(from);
        for (int i = messages.size() - 1; i >= 0; i--) {
            Msg m = messages.get(i);
            if (m.from.equals(from) && m.localId.equals(localId)) {
                return m;
            }
        }
        return null;
    }

    /** Whether {@code uid} takes part in the message's conversation. */
    public synchronized boolean isParty(String uid, Msg m) {
        uid = id(uid);
        return m.group ? (isMember(m.to, uid) || uid.equals(m.from)) : uid.equals(m.from) || uid.equals(m.to);
    }

    /** The messages of one conversation that {@code uid} still sees, oldest first. */
    public synchronized List<Msg> conversationMessages(String uid, String partner, boolean group) {
        uid = id(uid);
        partner = id(partner);
        long removed = mark(removedUpTo, uid, partner);
        List<Msg> list = new ArrayList<Msg>();
        for (Msg m : messages) {
            if (m.group != group || m.id <= removed || m.hiddenFor.contains(uid)) {
                continue;
            }
            boolean belongs = group ? m.to.equals(partner)
                    : (m.from.equals(uid) && m.to.equals(partner)) || (m.from.equals(partner) && m.to.equals(uid));
            if (belongs) {
                list.add(m);
            }
        }
        return list;
    }

    /** Every message addressed to {@code uid}: single messages to it and group messages of its groups. */
    public synchronized List<Msg> receivedBy(String uid) {
        uid = id(uid);
        List<Msg> list = new ArrayList<Msg>();
        for (Msg m : messages) {
            if (m.from.equals(uid)) {
                continue;
            }
            if (m.group ? isMember(m.to, uid) : m.to.equals(uid)) {
                list.add(m);
            }
        }
        return list;
    }

    /** Hides a message from {@code uid}; false when it is unknown or not in the user's conversations. */
    public synchronized boolean hide(String uid, long msgId) {
        Msg m = message(msgId);
        if (m == null || !isParty(uid, m)) {
            return false;
        }
        m.hiddenFor.add(id(uid));
        return true;
    }

    public synchronized void markRead(String uid, String partner, long msgId) {
        uid = id(uid);
        partner = id(partner);
        if (msgId > mark(readMarks, uid, partner)) {
            put(readMarks, uid, partner, msgId);
        }
    }

    /** Read by {@code uid}: its own messages, and those up to its read mark. */
    public synchronized boolean isRead(String uid, Msg m) {
        uid = id(uid);
        return m.from.equals(uid) || m.id <= mark(readMarks, uid, m.partnerFor(uid));
    }

    // ---- conversations

    /** The conversations of {@code uid}, oldest activity first. */
    public synchronized List<Conversation> conversations(String uid) {
        uid = id(uid);
        Map<String, Conversation> byKey = new LinkedHashMap<String, Conversation>();
        for (Msg m : messages) {
            if (m.group || !(m.from.equals(uid) || m.to.equals(uid))) {
                continue;
            }
            String partner = m.partnerFor(uid);
            if (!byKey.containsKey("c:" + partner)) {
                Conversation c = conversation(uid, partner, false);
                if (c != null) {
                    byKey.put("c:" + partner, c);
                }
            }
        }
        for (Group g : groups.values()) {
            if (g.members.containsKey(uid)) {
                Conversation c = conversation(uid, g.gid, true);
                if (c != null) {
                    byKey.put("g:" + g.gid, c);
                }
            }
        }
        List<Conversation> list = new ArrayList<Conversation>(byKey.values());
        Collections.sort(list, new java.util.Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(a.lastTime(), b.lastTime());
            }
        });
        return list;
    }

    /**
     * One conversation of {@code uid}, or null when there is nothing to show: a single chat
     * without visible messages, or a group the user is not in.
     */
    public synchronized Conversation conversation(String uid, String partner, boolean group) {
        uid = id(uid);
        partner = id(partner);
        List<Msg> list = conversationMessages(uid, partner, group);
        Msg last = list.isEmpty() ? null : list.get(list.size() - 1);
        if (group) {
            Group g = groups.get(partner);
            if (g == null || !g.members.containsKey(uid)) {
                return null;
            }
            if (last == null && mark(removedUpTo, uid, partner) > 0) {
                return null;
            }
            return new Conversation(partner, true, last, g.createdAt);
        }
        if (last == null) {
            return null;
        }
        return new Conversation(partner, false, last, list.get(0).time);
    }

    /** Hides the conversation's messages so far from {@code uid}; a newer message brings it back. */
    public synchronized void removeConversation(String uid, String partner) {
        put(removedUpTo, id(uid), id(partner), nextId - 1);
    }

    // ---- users

    public synchronized void setProfile(String uid, String nick, String avatar) {
        nicks.put(id(uid), nick);
        avatars.put(id(uid), avatar == null ? "" : avatar);
    }

    public synchronized String nick(String uid) {
        String nick = nicks.get(id(uid));
        if (nick != null) {
            return nick;
        }
        Accounts.User user = account(uid);
        return user == null ? id(uid) : user.name;
    }

    public synchronized String avatar(String uid) {
        String avatar = avatars.get(id(uid));
        return avatar == null ? "" : avatar;
    }

    public synchronized void setBlacklisted(String uid, String partner, boolean blocked) {
        Set<String> set = blacklists.get(id(uid));
        if (set == null) {
            set = new HashSet<String>();
            blacklists.put(id(uid), set);
        }
        if (blocked) {
            set.add(id(partner));
        } else {
            set.remove(id(partner));
        }
    }

    public synchronized boolean isBlacklisted(String uid, String partner) {
        Set<String> set = blacklists.get(id(uid));
        return set != null && set.contains(id(partner));
    }

    // ---- groups

    public synchronized Group createGroup(String gid, String name, String owner) {
        Group g = new Group(id(gid), name, System.currentTimeMillis());
        groups.put(g.gid, g);
        addMember(g.gid, owner, 1);
        return g;
    }

    public synchronized Group group(String gid) {
        return groups.get(id(gid));
    }

    public synchronized Member addMember(String gid, String uid, int role) {
        Group g = group(gid);
        if (g == null) {
            return null;
        }
        Member m = new Member(id(uid), nick(uid), role, System.currentTimeMillis());
        g.members.put(m.uid, m);
        return m;
    }

    public synchronized Member member(String gid, String uid) {
        Group g = group(gid);
        return g == null ? null : g.members.get(id(uid));
    }

    public synchronized boolean isMember(String gid, String uid) {
        return member(gid, uid) != null;
    }

    public synchronized List<Member> members(String gid) {
        Group g = group(gid);
        return g == null ? new ArrayList<Member>() : new ArrayList<Member>(g.members.values());
    }

    public synchronized void removeMember(String gid, String uid) {
        Group g = group(gid);
        if (g != null) {
            g.members.remove(id(uid));
        }
    }

    public synchronized void removeGroup(String gid) {
        groups.remove(id(gid));
    }

    // ---- threads

    /** Stores a thread under its id, or under a new id when it has none; returns the id. */
    public synchronized String putThread(String threadId, String subject, String nativeLink, String h5Link,
                                         String hybirdLink, String ext) {
        if (threadId == null || threadId.isEmpty()) {
            threadId = "T" + System.currentTimeMillis() + "-" + nextThread++;
        }
        threads.put(threadId, new ThreadInfo(threadId, subject, nativeLink, h5Link, hybirdLink, ext));
        return threadId;
    }

    public synchronized ThreadInfo thread(String threadId) {
        return threadId == null ? null : threads.get(threadId);
    }

    // ----

    private static long mark(Map<String, Map<String, Long>> marks, String uid, String partner) {
        Map<String, Long> byPartner = marks.get(uid);
        Long value = byPartner == null ? null : byPartner.get(partner);
        return value == null ? 0 : value;
    }

    private static void put(Map<String, Map<String, Long>> marks, String uid, String partner, long value) {
        Map<String, Long> byPartner = marks.get(uid);
        if (byPartner == null) {
            byPartner = new HashMap<String, Long>();
            marks.put(uid, byPartner);
        }
        byPartner.put(partner, value);
    }
}
