/*
 * Abstract base that holds only defaultExtend. Every body type extends it and inherits its
 * Serializable contract, so the fields they add must be serializable too.
 */
package ctrip.android.imlib.model;

import java.io.Serializable;

/**
 * Base of every message body kind. defaultExtend carries the server's tip text for system
 * messages. Contents are Serializable so that a CTChatMessage can be parcelled whole.
 */
public abstract class CTChatMessageContent implements Serializable {

    /**
     * Each subclass declares its own serialVersionUID alongside this one.
     */
    private static final long serialVersionUID = 1L;

    private String defaultExtend;

    public String getDefaultExtend() {
        return defaultExtend;
    }

    public void setDefaultExtend(String defaultExtend) {
        this.defaultExtend = defaultExtend;
    }
}
