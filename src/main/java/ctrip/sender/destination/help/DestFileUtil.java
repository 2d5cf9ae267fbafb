/*
 * Turns a stored picture address into a URI the image loader can open. It trims the address and
 * picks a scheme from its first characters.
 */
package ctrip.sender.destination.help;

/**
 * Picture addresses for the image loader.
 */
public class DestFileUtil {

    /**
     * A loadable URI for a stored picture address: web and content URIs stay as they are,
     * scheme-relative ones ("//host/...") get http, and plain file paths get "file://".
     * Null or empty gives "".
     */
    public static String getImgUrl(String url) {
        if (url == null) {
            return "";
        }
        String u = url.trim();
        if (u.length() == 0) {
            return "";
        }
        if (u.startsWith("//")) {
            return "http:" + u;
        }
        if (u.contains("://")) {
            return u;
        }
        if (u.startsWith("/")) {
            return "file://" + u;
        }
        // A relative path with no leading slash comes back trimmed but otherwise unchanged.
        return u;
    }
}
