/*
 * Stand-in for the chat (IM) server: a small XMPP server on loopback, port 5222, for the domain
 * im.chat.example, started in-process by the start launcher and by tests (ChatRest starts it with
 * the HTTP stand-in). It speaks what the chat library's Smack client needs: the stream with
 * STARTTLS required (certificate in stubs/im-stand-in.jks), SASL PLAIN checked against the sign-in
 * stand-in's users (password or login ticket), resource binding, session, presence, ping
 * (XEP-0199) and messages. A message of type "send" carries the library's JSON body
 * {chattype, msg, msgtype, biztype, localid, threadid}; the server stores it with a numeric
 * message id, answers the sender with a "send_result" of the same stanza id
 * {chattype, error (0 = sent), tid (the message id), create_time (ms)}, and delivers it to the
 * recipients as type chat or groupchat (sys_mam / sys_muc for system notices), queuing it for
 * users who are offline. Plain chat and groupchat messages from an ordinary XMPP client are taken
 * as text messages, so a second user can be a plain Smack client.
 *
 * Delivered messages carry the chat library's extra message fields as attributes of <message>:
 * msgtype, localid, createtime (ms), threadid, biztype and tip.
 *
 * Tests and runs act as a second user through sendAs / sendToGroupAs / received / awaitReceived /
 * isOnline and the group methods, or connect a plain Smack client (any sign-in member, with its
 * password or login ticket, host DOMAIN, port PORT, TLS required).
 *
 * The app reaches it through JVM settings only (see useSettings): jdk.net.hosts.file maps the XMPP
 * host onto 127.0.0.1 and javax.net.ssl.trustStore trusts the certificate.
 * Key store password: "standin" (stubs/im-stand-in.jks, alias im-stand-in; made with the JDK's
 * keytool, valid 2000-2109, names im.chat.example, conference.im.chat.example, localhost).
 */
package standin.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.Accounts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class ImServer {

    /** The XMPP host and domain the chat library connects to (com.ctrip.im.Config). */
    public static final String DOMAIN = "im.chat.example";
    /** The domain of group (MUC) addresses: gid@conference.im.chat.example. */
    public static final String MUC_DOMAIN = "conference." + DOMAIN;
    /** The chat library's fixed port. */
    public static final int PORT = 5222;
    /** Key store with the server's key and certificate, also the trust store of a run. */
    public static final String KEY_STORE = "stubs/im-stand-in.jks";
    public static final String STORE_PASSWORD = "standin";
    /** Hosts file mapping DOMAIN onto 127.0.0.1, for jdk.net.hosts.file. */
    public static final String HOSTS_FILE = "stubs/im-stand-in.hosts";

    private static final String NS_TLS = "urn:ietf:params:xml:ns:xmpp-tls";
    private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";
    private static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    private static ImServer sInstance;

    public final Accounts accounts;
    public final ChatStore store;
    private final ServerSocket serverSocket;
    private final SSLContext tls;
    /** Bound sessions by user id. */
    private final Map<String, List<Session>> online = new ConcurrentHashMap<String, List<Session>>();
    /** Stanzas waiting for users who have no available session. */
    private final Map<String, List<String>> offline = new HashMap<String, List<String>>();

    private ImServer(Accounts accounts, int port) throws IOException {
        this.accounts = accounts;
        this.store = new ChatStore(accounts);
        try {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            InputStream in = new FileInputStream(file(KEY_STORE));
            try {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("IM stand-in TLS setup failed", e);
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(address(), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "IM stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The loopback address the settings map DOMAIN onto (jdk.net.hosts.file), so that runs with
     * different hosts files (127.0.0.1, 127.0.0.2, ...) can each have a server on the fixed port;
     * plain loopback when DOMAIN does not resolve to a loopback address.
     */
    private static InetAddress address() {
        try {
            InetAddress a = InetAddress.getByName(DOMAIN);
            return a.isLoopbackAddress() ? a : InetAddress.getLoopbackAddress();
        } catch (IOException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    /** Starts the server once per JVM on the chat library's port, or returns the running one. */
    public static ImServer start(Accounts accounts) throws IOException {
        return start(accounts, PORT);
    }

    /** As {@link #start(Accounts)}, on another port (0 for any free one). */
    public static synchronized ImServer start(Accounts accounts, int port) throws IOException {
        if (sInstance == null) {
            sInstance = new ImServer(accounts, port);
        }
        return sInstance;
    }

    /**
     * Sets the JVM settings a run needs to reach and trust the server. jdk.net.hosts.file only
     * takes effect if set before the JVM's first host name lookup, so a run should rather pass it on
     * the command line (-Djdk.net.hosts.file=stubs/im-stand-in.hosts).
     */
    public static void useSettings() {
        System.setProperty("javax.net.ssl.trustStore", file(KEY_STORE).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        System.setProperty("jdk.net.hosts.file", file(HOSTS_FILE).getAbsolutePath());
    }

    /** A file of the project, relative to its root (the working directory of builds and runs). */
    public static File file(String relative) {
        return new File(System.getProperty("user.dir"), relative);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Closes every session and the listening socket. */
    public void stop() throws IOException {
        synchronized (ImServer.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        serverSocket.close();
        for (List<Session> list : online.values()) {
            for (Session s : list) {
                s.close();
            }
        }
    }

    // ---- what tests and runs use to act as a second user

    /** Sends a text message from one user to another, as if that user's client sent it. */
    public ChatStore.Msg sendAs(String fromUid, String toUid, String text) {
        return send(fromUid, toUid, false, ChatStore.TEXT, text, "", "0", "");
    }

    /** As sendAs, stamped at a chosen time (ms) instead of now. */
    public ChatStore.Msg sendAs(String fromUid, String toUid, String text, long time) {
        if (!store.isUser(toUid)) {
            return null;
        }
        ChatStore.Msg m = store.addAt(time, fromUid, toUid, false, ChatStore.TEXT, text, "", "0", "");
        deliver(m, new ArrayList<String>());
        return m;
    }

    /** Sends a text message from a member to a group. */
    public ChatStore.Msg sendToGroupAs(String fromUid, String gid, String text) {
        return send(fromUid, gid, true, ChatStore.TEXT, text, "", "0", "");
    }

    /** Every message a user received (single messages to it, group messages of its groups). */
    public List<ChatStore.Msg> received(String uid) {
        return store.receivedBy(uid);
    }

    /** Waits for a message with this body to reach the user; null after the timeout. */
    public ChatStore.Msg awaitReceived(String uid, String body, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (ChatStore.Msg m : received(uid)) {
                if (m.body.equals(body)) {
                    return m;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Whether the user has a session that announced its presence. */
    public boolean isOnline(String uid) {
        List<Session> list = online.get(ChatStore.id(uid));
        if (list != null) {
            for (Session s : list) {
                if (s.available) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean awaitOnline(String uid, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!isOnline(uid)) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    // ---- messages and groups (also used by ChatRest)

    /**
     * Stores a message and delivers it. Null when the sender may not send there: an unknown
     * recipient, or a group the sender is not in.
     */
    public ChatStore.Msg send(String from, String to, boolean group, int msgType, String body, String threadId,
                              String bizType, String localId) {
        from = ChatStore.id(from);
        to = ChatStore.id(to);
        if (group ? !store.isMember(to, from) : !store.isUser(to)) {
            return null;
        }
        ChatStore.Msg m = store.add(from, to, group, msgType, body, threadId, bizType, localId);
        deliver(m, new ArrayList<String>());
        return m;
    }

    /** Creates a group of the owner (its leader) and members, and tells the members. */
    public ChatStore.Group createGroup(String gid, String name, String owner, String... members) {
        ChatStore.Group g = store.createGroup(gid, name, owner);
        invite(gid, owner, members);
        return g;
    }

    /** Adds members to a group and sends the invitation notice (1001) to the group. */
    public void invite(String gid, String inviter, String... uids) {
        ChatStore.Group g = store.group(gid);
        JSONArray entries = new JSONArray();
        StringBuilder names = new StringBuilder();
        for (String uid : uids) {
            store.addMember(gid, uid, 0);
            JSONObject entry = new JSONObject(true);
            entry.put("gname", g.name);
            entry.put("gtype", g.type);
            entry.put("butype", "");
            entry.put("user", ChatStore.id(uid));
            entries.add(entry);
            names.append(names.length() == 0 ? "" : ", ").append(store.nick(uid));
        }
        notice(gid, inviter, ChatStore.SYS_MUC_INVITE, entries,
                store.nick(inviter) + " invited " + names + " to the group", new ArrayList<String>());
    }

    /**
     * Takes users out of a group: a user taking itself out quits (1003); others are kicked (1002,
     * only by the group's leader). False when the kicker may not do it.
     */
    public boolean kick(String gid, String kicker, List<String> uids) {
        ChatStore.Member by = store.member(gid, kicker);
        if (by == null) {
            return false;
        }
        for (String uid : uids) {
            boolean quit = ChatStore.id(uid).equals(by.uid);
            if (!quit && by.role != 1) {
                return false;
            }
        }
        for (String uid : uids) {
            if (!store.isMember(gid, uid)) {
                continue;
            }
            boolean quit = ChatStore.id(uid).equals(by.uid);
            String nick = store.nick(uid);
            notice(gid, kicker, quit ? ChatStore.SYS_MUC_QUIT : ChatStore.SYS_MUC_KICK, ChatStore.id(uid),
                    quit ? nick + " left the group" : nick + " was removed from the group", Arrays.asList(uid));
            store.removeMember(gid, uid);
        }
        return true;
    }

    /** Ends a group: the members are told (1004) and the group is gone. */
    public void dismissGroup(String gid) {
        ChatStore.Group g = store.group(gid);
        ChatStore.Member leader = store.members(gid).isEmpty() ? null : store.members(gid).get(0);
        notice(gid, leader == null ? gid : leader.uid, ChatStore.SYS_MUC_DISMISS, g.gid,
                "The group " + g.name + " was dismissed", new ArrayList<String>());
        store.removeGroup(gid);
    }

    /** Changes a group's name and bulletin and tells the members (1005). */
    public void updateGroup(String gid, String name, String bulletin) {
        ChatStore.Group g = store.group(gid);
        synchronized (store) {
            g.name = name;
            g.bulletin = bulletin;
        }
        ChatStore.Member leader = store.members(gid).get(0);
        notice(gid, leader.uid, ChatStore.SYS_GROUP_INFO_CONFIG, g.gid, "The group information changed",
                new ArrayList<String>());
    }

    /**
     * Marks the conversation read up to a message for the reader, and tells the message's sender
     * (sys_mam 1021, or sys_muc 1022 in a group) with the message id as the stanza id.
     */
    public void readReceipt(String reader, String partner, long msgId) {
        reader = ChatStore.id(reader);
        store.markRead(reader, partner, msgId);
        ChatStore.Msg m = store.message(msgId);
        if (m == null || m.from.equals(reader) || !store.isParty(reader, m)) {
            return;
        }
        JSONObject body = new JSONObject(true);
        body.put("content", String.valueOf(msgId));
        String from = m.group ? m.to + "@" + MUC_DOMAIN + "/" + reader : reader + "@" + DOMAIN;
        int type = m.group ? ChatStore.SYS_MUC_READ : ChatStore.SYS_MAM_READ;
        push(m.from, message(m.group ? "sys_muc" : "sys_mam", String.valueOf(msgId), from, m.from + "@" + DOMAIN,
                body.toJSONString(), type, "", System.currentTimeMillis(), "", "0", ""));
    }

    /** Stores and delivers a group notice; {@code extra} are users told besides the members. */
    private void notice(String gid, String actor, int type, Object content, String tip, List<String> extra) {
        JSONObject body = new JSONObject(true);
        body.put("content", content);
        body.put("tip", tip);
        ChatStore.Msg m = store.add(actor, gid, true, type, body.toJSONString(), "", "0", "");
        deliver(m, extra);
    }

    private void deliver(ChatStore.Msg m, List<String> extra) {
        List<String> recipients = new ArrayList<String>();
        if (m.group) {
            for (ChatStore.Member member : store.members(m.to)) {
                if (!member.uid.equals(m.from) || m.isSystem()) {
                    recipients.add(member.uid);
                }
            }
        } else {
            recipients.add(m.to);
        }
        for (String uid : extra) {
            if (!recipients.contains(ChatStore.id(uid))) {
                recipients.add(ChatStore.id(uid));
            }
        }
        for (String uid : recipients) {
            push(uid, stanza(m, uid));
        }
    }

    /** The stanza that delivers a stored message to one recipient. */
    String stanza(ChatStore.Msg m, String recipient) {
        String type = m.group ? (m.isSystem() ? "sys_muc" : "groupchat") : (m.isSystem() ? "sys_mam" : "chat");
        String from = m.group ? m.to + "@" + MUC_DOMAIN + "/" + m.from : m.from + "@" + DOMAIN;
        String tip = "";
        if (m.isSystem()) {
            try {
                JSONObject body = JSON.parseObject(m.body);
                tip = body.getString("tip") == null ? "" : body.getString("tip");
            } catch (Exception e) {
                tip = "";
            }
        }
        return message(type, String.valueOf(m.id), from, recipient + "@" + DOMAIN, m.body, m.msgType, m.localId,
                m.time, m.threadId, m.bizType, tip);
    }

    private static String message(String type, String id, String from, String to, String body, int msgType,
                                  String localId, long time, String threadId, String bizType, String tip) {
        return "<message type='" + type + "' id='" + Xml.esc(id) + "' from='" + Xml.esc(from) + "' to='"
                + Xml.esc(to) + "'><body>" + Xml.esc(body) + "</body>" + field("msgtype", String.valueOf(msgType))
                + field("localid", localId) + field("createtime", String.valueOf(time)) + field("threadid", threadId)
                + field("biztype", bizType) + field("tip", tip) + "</message>";
    }

    /** One of the chat client's message fields, as a child element the client's Smack keeps. */
    private static String field(String name, String value) {
        return "<" + name + " xmlns='urn:im:message-fields'>" + Xml.esc(value) + "</" + name + ">";
    }

    /** Writes a stanza to the user's available sessions, or queues it until the user is back. */
    private void push(String uid, String stanza) {
        uid = ChatStore.id(uid);
        boolean sent = false;
        List<Session> list = online.get(uid);
        if (list != null) {
            for (Session s : list) {
                if (s.available && s.send(stanza)) {
                    sent = true;
                }
            }
        }
        if (!sent) {
            synchronized (offline) {
                List<String> queue = offline.get(uid);
                if (queue == null) {
                    queue = new ArrayList<String>();
                    offline.put(uid, queue);
                }
                queue.add(stanza);
            }
        }
    }

    private void flushOffline(Session session) {
        List<String> queue;
        synchronized (offline) {
            queue = offline.remove(session.uid);
        }
        if (queue != null) {
            for (String stanza : queue) {
                session.send(stanza);
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(new Session(socket), "IM stand-in session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed, or one failed accept: go on while the socket is open
            }
        }
    }

    /** One client connection, from the first stream header to the closing tag. */
    private final class Session implements Runnable {
        private Socket socket;
        private Writer out;
        private Xml.StreamReader in;
        private boolean secure;
        private boolean authenticated;
        private boolean closed;
        volatile boolean available;
        String uid;
        String resource;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                streams();
                Xml.Element e;
                while ((e = in.next()) != null) {
                    if ("stream:stream".equals(e.name)) {
                        header();
                    } else {
                        handle(e);
                    }
                }
                send("</stream:stream>");
            } catch (Exception e) {
                // the connection broke or the client sent something unreadable
            } finally {
                close();
            }
        }

        private void streams() throws IOException {
            in = new Xml.StreamReader(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        private String jid() {
            return uid + "@" + DOMAIN + "/" + resource;
        }

        private void header() {
            StringBuilder s = new StringBuilder("<?xml version='1.0'?><stream:stream xmlns='jabber:client' "
                    + "xmlns:stream='http://etherx.jabber.org/streams' id='" + UUID.randomUUID() + "' from='" + DOMAIN
                    + "' version='1.0' xml:lang='en'><stream:features>");
            if (!secure) {
                s.append("<starttls xmlns='" + NS_TLS + "'><required/></starttls>");
            } else if (!authenticated) {
                s.append("<mechanisms xmlns='" + NS_SASL + "'><mechanism>PLAIN</mechanism></mechanisms>");
            } else {
                s.append("<bind xmlns='" + NS_BIND + "'/><session xmlns='" + NS_SESSION + "'/>");
            }
            send(s.append("</stream:features>").toString());
        }

        private void handle(Xml.Element e) throws IOException {
            String name = e.local();
            if (!secure) {
                if ("starttls".equals(name)) {
                    send("<proceed xmlns='" + NS_TLS + "'/>");
                    SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket,
                            socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    socket = ssl;
                    secure = true;
                    streams();
                } else if ("auth".equals(name)) {
                    send("<failure xmlns='" + NS_SASL + "'><encryption-required/></failure>");
                } else {
                    streamError("policy-violation");
                }
            } else if (!authenticated) {
                if ("auth".equals(name)) {
                    authenticate(e);
                } else {
                    streamError("not-authorized");
                }
            } else if ("iq".equals(name)) {
                iq(e);
            } else if ("presence".equals(name)) {
                presence(e);
            } else if ("message".equals(name)) {
                message(e);
            }
        }

        /** SASL PLAIN: [authzid] NUL authcid NUL password; the password may be a login ticket. */
        private void authenticate(Xml.Element auth) {
            if (!"PLAIN".equals(auth.attr("mechanism"))) {
                send("<failure xmlns='" + NS_SASL + "'><invalid-mechanism/></failure>");
                return;
            }
            String[] parts;
            try {
                parts = new String(Base64.getDecoder().decode(auth.text().trim()), StandardCharsets.UTF_8).split("\u0000", -1);
            } catch (IllegalArgumentException e) {
                parts = new String[0];
            }
            Accounts.User user = parts.length == 3 ? store.account(parts[1]) : null;
            if (user != null && (user.password.equals(parts[2]) || user == accounts.byTicket(parts[2]))) {
                uid = ChatStore.id(user.uid);
                authenticated = true;
                send("<success xmlns='" + NS_SASL + "'/>");
            } else {
                send("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
            }
        }

        private void iq(Xml.Element iq) {
            String id = Xml.esc(iq.attr("id"));
            String type = iq.attr("type");
            String to = iq.attr("to");
            String from = to == null ? "" : " from='" + Xml.esc(to) + "'";
            if (to != null && to.contains("@") && !ChatStore.id(to).equals(uid)) {
                if (!forward(iq, to)) {
                    send("<iq type='error' id='" + id + "'" + from + "><error type='cancel'><service-unavailable xmlns='"
                            + NS_STANZAS + "'/></error></iq>");
                }
                return;
            }
            if (!"get".equals(type) && !"set".equals(type)) {
                return;
            }
            Xml.Element query = iq.children.isEmpty() ? null : iq.children.get(0);
            String ns = query == null ? "" : query.attr("xmlns");
            if (NS_BIND.equals(ns)) {
                String wanted = query.childText("resource");
                resource = wanted == null || wanted.isEmpty() ? UUID.randomUUID().toString() : wanted;
                bind();
                send("<iq type='result' id='" + id + "'><bind xmlns='" + NS_BIND + "'><jid>" + Xml.esc(jid())
                        + "</jid></bind></iq>");
            } else if (NS_SESSION.equals(ns) || "urn:xmpp:ping".equals(ns)) {
                send("<iq type='result' id='" + id + "'" + from + "/>");
            } else if ("jabber:iq:roster".equals(ns) && "get".equals(type)) {
                send("<iq type='result' id='" + id + "'" + from + "><query xmlns='jabber:iq:roster'/></iq>");
            } else if ("http://jabber.org/protocol/disco#info".equals(ns)) {
                send("<iq type='result' id='" + id + "'" + from + "><query xmlns='" + ns + "'>"
                        + "<identity category='server' type='im' name='IM stand-in'/>"
                        + "<feature var='urn:xmpp:ping'/><feature var='" + ns + "'/></query></iq>");
            } else {
                send("<iq type='error' id='" + id + "'" + from + "><error type='cancel'><service-unavailable xmlns='"
                        + NS_STANZAS + "'/></error></iq>");
            }
        }

        /** Hands an iq on to another user's session (the one named, or any of that user). */
        private boolean forward(Xml.Element iq, String to) {
            List<Session> list = online.get(ChatStore.id(to));
            if (list == null) {
                return false;
            }
            for (Session s : list) {
                if (!to.contains("/") || to.endsWith("/" + s.resource)) {
                    StringBuilder x = new StringBuilder("<iq");
                    for (Map.Entry<String, String> a : iq.attrs.entrySet()) {
                        if (!"from".equals(a.getKey())) {
                            x.append(' ').append(a.getKey()).append("='").append(Xml.esc(a.getValue())).append('\'');
                        }
                    }
                    x.append(" from='").append(Xml.esc(jid())).append("'>");
                    for (Xml.Element child : iq.children) {
                        write(x, child);
                    }
                    return s.send(x.append("</iq>").toString());
                }
            }
            return false;
        }

        private void write(StringBuilder x, Xml.Element e) {
            x.append('<').append(e.name);
            for (Map.Entry<String, String> a : e.attrs.entrySet()) {
                x.append(' ').append(a.getKey()).append("='").append(Xml.esc(a.getValue())).append('\'');
            }
            x.append('>').append(Xml.esc(e.text()));
            for (Xml.Element child : e.children) {
                write(x, child);
            }
            x.append("</").append(e.name).append('>');
        }

        /** Registers this session; one with the same address is closed (a newer login wins). */
        private void bind() {
            List<Session> list = online.get(uid);
            if (list == null) {
                list = new CopyOnWriteArrayList<Session>();
                List<Session> earlier = online.putIfAbsent(uid, list);
                if (earlier != null) {
                    list = earlier;
                }
            }
            for (Session s : list) {
                if (resource.equals(s.resource) && s != this) {
                    s.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                    s.close();
                }
            }
            list.add(this);
        }

        private void presence(Xml.Element presence) {
            if (presence.attr("to") != null) {
                return;
            }
            String type = presence.attr("type");
            if (type == null || "available".equals(type)) {
                available = true;
                flushOffline(this);
            } else if ("unavailable".equals(type)) {
                available = false;
            }
        }

        private void message(Xml.Element stanza) {
            String type = stanza.attr("type");
            String to = stanza.attr("to");
            String body = stanza.childText("body");
            if ("send".equals(type)) {
                sendMessage(stanza.attr("id"), to, body);
            } else if (body != null && to != null && ("groupchat".equals(type) || "chat".equals(type)
                    || "normal".equals(type) || type == null)) {
                ImServer.this.send(uid, to, "groupchat".equals(type), ChatStore.TEXT, body, "", "0", stanza.attr("id"));
            }
        }

        /**
         * The chat library's send: store, deliver, and answer with send_result. error 0 is a new
         * message, 3 a resend of a message already stored (same local id, nothing delivered
         * again), 1 a message the server refused; tid is the message id.
         */
        private void sendMessage(String stanzaId, String to, String json) {
            JSONObject request;
            try {
                request = JSON.parseObject(json);
            } catch (Exception e) {
                request = null;
            }
            JSONObject result = new JSONObject(true);
            ChatStore.Msg m = null;
            int error = 1;
            if (request != null) {
                boolean group = "groupchat".equalsIgnoreCase(request.getString("chattype"));
                String localId = request.getString("localid");
                if (localId == null) {
                    localId = stanzaId;
                }
                m = store.byLocalId(uid, localId);
                error = 3;
                if (m == null) {
                    m = ImServer.this.send(uid, to, group, ChatRest.toInt(request.getString("msgtype"), ChatStore.TEXT),
                            request.getString("msg"), request.getString("threadid"), request.getString("biztype"), localId);
                    error = m == null ? 1 : 0;
                }
                result.put("chattype", group ? "groupchat" : "chat");
                result.put("localid", localId);
            }
            result.put("error", error);
            result.put("tid", m == null ? "" : String.valueOf(m.id));
            result.put("create_time", String.valueOf(m == null ? System.currentTimeMillis() : m.time));
            send("<message type='send_result' id='" + Xml.esc(stanzaId) + "' from='" + DOMAIN + "' to='"
                    + Xml.esc(jid()) + "'><body>" + Xml.esc(result.toJSONString()) + "</body></message>");
        }

        private void streamError(String condition) {
            send("<stream:error><" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
            close();
        }

        /** Writes to the client; false when the connection is gone. */
        synchronized boolean send(String xml) {
            if (closed) {
                return false;
            }
            try {
                out.write(xml);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
            }
            available = false;
            if (uid != null) {
                List<Session> list = online.get(uid);
                if (list != null) {
                    list.remove(this);
                }
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
