/*
 * Describes the user contacts table: its column names, the CREATE TABLE text, the projection list
 * and the content URI with path segment usercontacts. The stored names differ from the constants:
 * USER is userid and CONTACTID is contacterid.
 */
package com.ctrip.im.orm;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserContactsColumns implements BaseColumns {
    public static final String USER = "userid";

    public static final String CONTACTID = "contacterid";

    public static final String TYPE = "type";

    public static final String MAXMTIME = "maxmtime";

    public static final String EXT = "ext";

    /**
     * Highest _id first, by SQLite rowid.
     */
    public static final String DEFAULT_SORT_ORDER = "_id desc";

    public static final String TABLE_NAME = "UASER_CONTACTERS_TABLE";

    public static final String AUTHORITY = "com.ctrip.im.sdk.provider.usercontacts";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ctrip.im";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ctrip.im";

    /**
     * Every column except _id is nullable. maxmtime has TEXT affinity, so numbers written to it
     * are stored as text and compare as strings. For example, "9" sorts after "10", so ordering by
     * it follows string order unless it is cast.
     */
    public static String getBuildSchema() {
        StringBuilder queryB = new StringBuilder();
        queryB.append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
                .append(USER).append(" TEXT,")
                .append(CONTACTID).append(" TEXT,")
                .append(TYPE).append(" INTEGER,")
                .append(MAXMTIME).append(" TEXT,")
                .append(EXT).append(" TEXT")
                .append(");");
        return queryB.toString();
    }

    /**
     * Same six columns in the same order as the schema.
     */
    public static String[] getColumns() {
        String[] projection = new String[]{
                _ID,
                USER,
                CONTACTID,
                TYPE,
                MAXMTIME,
                EXT
        };

        return projection;
    }

    public static String getAuthority() {
        String _authority = AUTHORITY;
        return _authority;
    }

    /**
     * Builds the content URI from the authority and the path segment usercontacts.
     */
    public static Uri getContentUri() {
        Uri CONTENT_URI = Uri.parse("content://" + getAuthority() + "/usercontacts");
        return CONTENT_URI;
    }
}
