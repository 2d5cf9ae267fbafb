/*
 * Subclasses give only the path; getUrl hands it to SOAHTTPUtil, which adds the scheme, the host
 * and the soa2 prefix.
 */
package ctrip.base.core.http;

/**
 * A JSON request to the SOA gateway. Subclasses name their service by getPath()
 * ("<service code>/<name>.json") and carry their body as fields, private ones included.
 * The two transport settings below are transient, so they never reach the body.
 */
public abstract class BaseHTTPRequest {

    public static final int DEFAULT_TIMEOUT = 15000;

    /**
     * This is a preference only: SOAHTTPUtil uses plain http in the FAT environment whatever this
     * says.
     */
    private transient boolean https = true;
    private transient int timeout = DEFAULT_TIMEOUT;

    public abstract String getPath();

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * @param timeout milliseconds; 0 or less keeps the default
     */
    public void setTimeout(int timeout) {
        // For example, setTimeout(0) stores 15000, while setTimeout(30000) stores 30000.
        this.timeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
    }

    public String getUrl() {
        return SOAHTTPUtil.generateUrl(getPath(), https);
    }
}
