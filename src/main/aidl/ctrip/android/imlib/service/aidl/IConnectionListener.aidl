// Connection events of the XMPP channel, reported by ChatService to the chat client.
package ctrip.android.imlib.service.aidl;

interface IConnectionListener {
    void connectionClosed();
    void connectionClosedOnError();
    void reconnectingIn(int seconds);
    void reconnectionFailed();
    void reconnectionSuccessful();
    void connectionFailed(String errorMsg);
    void connectionSuccessful();
}
