/*
 * Subclasses add their own fields; SOAHTTPHelper parses the reply into them and then stores the
 * text it parsed.
 */
package ctrip.base.core.http;

/**
 * Base of gateway replies. The gateway's common status block is kept as a plain object, and the
 * raw reply text is kept for callers that need more than the parsed fields.
 */
public class BaseHTTPResponse {

    /** The gateway's "ResponseStatus" block, as parsed JSON (may be null). */
    public Object ResponseStatus;

    /**
     * Transient, so the JSON parser never fills it from the reply; only setRawResponse does.
     */
    private transient String rawResponse;

    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }
}
