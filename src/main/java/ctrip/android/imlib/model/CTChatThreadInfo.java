/*
 * Plain holder for a thread's id, subject, three link variants and extend text, with no checks.
 * Every setter stores its argument as given, null included, and nothing ties the links to one
 * another.
 */
package ctrip.android.imlib.model;

/**
 * A message thread: a subject with links (native, hybrid, H5) that messages can refer to by id.
 * extend holds JSON object text.
 */
public class CTChatThreadInfo {

    /**
     * The key that messages use to point at this thread; nothing here enforces that it is set or
     * unique.
     */
    private String threadId;
    private String subject;
    private String nativeLink;
    private String hybridLink;
    private String h5Link;
    private String extend;

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNativeLink() {
        return nativeLink;
    }

    public void setNativeLink(String nativeLink) {
        this.nativeLink = nativeLink;
    }

    public String getHybridLink() {
        return hybridLink;
    }

    public void setHybridLink(String hybridLink) {
        this.hybridLink = hybridLink;
    }

    public String getH5Link() {
        return h5Link;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
