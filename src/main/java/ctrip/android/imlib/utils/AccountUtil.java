/*
 * Builds and splits the JIDs of chat users and group rooms, taking the service domain from
 * ChatConfig. The build helpers return any value that already contains "@" unchanged, so they
 * accept bare ids and full JIDs alike. The parse helpers never return null: empty input gives "".
 */
package ctrip.android.imlib.utils;

import android.text.TextUtils;

import ctrip.android.imlib.ChatConfig;

/**
 * JID helpers. A user is "uid@domain", a group (MUC room) "gid@conference.domain"; in group
 * stanzas the sender is the resource of the room JID ("gid@conference.domain/uid").
 */
public class AccountUtil {

    public static final String MUC_SUBDOMAIN = "conference.";

    /**
     * The local part: "Uid@domain/res" gives "Uid"; a string without "@" is returned up to any "/".
     */
    public static String parseBareName(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return "";
        }
        int at = jid.indexOf('@');
        if (at >= 0) {
            return jid.substring(0, at);
        }
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    /**
     * The sender of a group stanza: the resource after "/"; without one, the local part.
     */
    public static String parseGroupChatSender(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return "";
        }
        int slash = jid.indexOf('/');
        if (slash >= 0 && slash < jid.length() - 1) {
            return jid.substring(slash + 1);
        }
        return parseBareName(jid);
    }

    public static String buildJid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        if (uid.contains("@")) {
            return uid;
        }
        // The domain is read on every call, so a changed service domain applies to every id built
        // after the change.
        return uid + "@" + ChatConfig.getServiceDomain();
    }

    public static String getGroupId(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return "";
        }
        if (gid.contains("@")) {
            return gid;
        }
        // For example, "g1" becomes "g1@conference." followed by the service domain.
        return gid + "@" + MUC_SUBDOMAIN + ChatConfig.getServiceDomain();
    }
}
