// Stand-in for the maker's Smack addition org.jivesoftware.smackx.monitor.MonitorManager (part of
// a Smack fork served by no registry; stock Smack 4.2.4 is on the class path). One per
// connection, it watches the messages the app sends: a message that can't be sent, that the
// server answers with an error, or that gets no reply with its id (the server's send_result)
// within SEND_TIMEOUT_MS is reported to the send-failed listeners. reconnect() brings a dropped
// connection back (connect, then log in again with the credentials last used), unless the app
// closed it itself. Outcomes go to the UBTLogListener and the Logger.
package org.jivesoftware.smackx.monitor;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.debugger.android.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MonitorManager {

    /** How long a sent message may wait for the server's reply with its id. */
    public static final long SEND_TIMEOUT_MS = 15000;

    private static final Map<XMPPConnection, MonitorManager> INSTANCES =
            new WeakHashMap<XMPPConnection, MonitorManager>();

    private static final ScheduledExecutorService EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "Smack Monitor");
                    t.setDaemon(true);
                    return t;
                }
            });

    private final XMPPConnection mConnection;
    private final CopyOnWriteArrayList<MonitorListener> mSendFailedListeners =
            new CopyOnWriteArrayList<MonitorListener>();
    private volatile UBTLogListener mUBTLogListener;
    private volatile boolean mClosedByUser;
    private final AtomicBoolean mReconnecting = new AtomicBoolean(false);

    private MonitorManager(XMPPConnection connection) {
        mConnection = connection;
        connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connected(XMPPConnection c) {
                mClosedByUser = false;
            }

            @Override
            public void connectionClosed() {
                mClosedByUser = true;
            }
        });
    }

    public static synchronized MonitorManager getInstanceFor(XMPPConnection connection) {
        MonitorManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new MonitorManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    public void registerSendFailedListener(MonitorListener listener) {
        if (listener != null) {
            mSendFailedListeners.addIfAbsent(listener);
        }
    }

    public void setUBTLogListener(UBTLogListener listener) {
        mUBTLogListener = listener;
    }

    /** Sends the message and watches for the server's reply with its stanza id. */
    public void sendMessage(final Message message) {
        final long start = System.currentTimeMillis();
        final StanzaCollector collector;
        try {
            collector = mConnection.createStanzaCollectorAndSend(new StanzaIdFilter(message.getStanzaId()), message);
        } catch (Exception e) {
            Logger.getLogger().log("send failed, id " + message.getStanzaId() + ": " + e);
            reportSend("not_connected", start);
            fireSendFailed(message);
            return;
        }
        EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                Stanza reply = collector.pollResult();
                collector.cancel();
                if (reply == null) {
                    Logger.getLogger().log("no reply within " + SEND_TIMEOUT_MS + " ms, id " + message.getStanzaId());
                    reportSend("timeout", start);
                    fireSendFailed(message);
                } else if (reply instanceof Message && ((Message) reply).getType() == Message.Type.error) {
                    Logger.getLogger().log("server error reply, id " + message.getStanzaId());
                    reportSend("error", start);
                    fireSendFailed(message);
                } else {
                    reportSend("success", start);
                }
            }
        }, SEND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Brings the connection back on a worker thread: connects when it is not connected and logs in
     * again when it is not authenticated. Does nothing while a reconnect runs or after the app
     * closed the connection itself.
     */
    public void reconnect() {
        if (mClosedByUser || !(mConnection instanceof AbstractXMPPConnection)) {
            return;
        }
        if (!mReconnecting.compareAndSet(false, true)) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AbstractXMPPConnection connection = (AbstractXMPPConnection) mConnection;
                String result;
                try {
                    if (!connection.isConnected()) {
                        connection.connect();
                    }
                    if (!connection.isAuthenticated()) {
                        connection.login();
                    }
                    result = "success";
                } catch (Exception e) {
                    result = "fail: " + e.getMessage();
                } finally {
                    mReconnecting.set(false);
                }
                Logger.getLogger().log("reconnect " + result);
                UBTLogListener ubt = mUBTLogListener;
                if (ubt != null) {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("result", result);
                    ubt.LogTrace("o_im_reconnect", data);
                }
            }
        });
    }

    private void fireSendFailed(Message message) {
        for (MonitorListener listener : mSendFailedListeners) {
            listener.sendMessageFail(message);
        }
    }

    private void reportSend(String result, long start) {
        UBTLogListener ubt = mUBTLogListener;
        if (ubt != null) {
            Map<String, String> tags = new HashMap<String, String>();
            tags.put("result", result);
            ubt.LogMonitor("o_im_send_message", (System.currentTimeMillis() - start) / 1000.0, tags);
        }
    }
}
