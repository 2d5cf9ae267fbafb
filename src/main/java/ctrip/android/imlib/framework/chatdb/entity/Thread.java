/*
 * Holds one thread's row as plain fields: a nullable Long row id, the thread id, a subject, three
 * link strings (native, hybird, h5) and a free-form extend string. Getters and setters store and
 * return values unchanged. Any field may therefore be null, and no link is checked or built from
 * another.
 */
package ctrip.android.imlib.framework.chatdb.entity;

/**
 * A message thread (subject and links).
 * <p>Entity of greenDAO's form; its table is described by the matching *Dao.
 */
public class Thread {

    /**
     * Boxed row key, null until the row is stored; it is separate from threadID, which Message
     * also carries.
     */
    private Long id;
    private String threadID;
    private String subject;
    private String nativeLink;
    private String hybirdLink;
    private String h5Link;
    private String extend;

    public Thread() {
    }

    /**
     * Sets all seven fields in declaration order with no checks.
     */
    public Thread(Long id, String threadID, String subject, String nativeLink, String hybirdLink, String h5Link, String extend) {
        this.id = id;
        this.threadID = threadID;
        this.subject = subject;
        this.nativeLink = nativeLink;
        this.hybirdLink = hybirdLink;
        this.h5Link = h5Link;
        this.extend = extend;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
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

    public String getHybirdLink() {
        return hybirdLink;
    }

    public void setHybirdLink(String hybirdLink) {
        this.hybirdLink = hybirdLink;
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
