/*
 * Declares the callback for connection state changes and the three states, each carrying an int
 * code from 0 to 2 and a short text.
 */
package ctrip.android.imlib.listener;

/**
 * Connection state of the chat (XMPP) channel.
 */
public interface OnConnectionStatusChangedListener {

    enum ConnectionStatus {
        CONNECTED(0, "connected"),
        CONNECTING(1, "connecting"),
        DISCONNECTED(2, "disconnected");

        private final int value;
        private final String message;

        ConnectionStatus(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    void onChanged(ConnectionStatus status);
}
