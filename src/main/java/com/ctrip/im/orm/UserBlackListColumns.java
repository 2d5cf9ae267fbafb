/*
 * Describes the user blacklist table: its column names, the CREATE TABLE text, the projection list
 * and the content URI with path segment userblacklist. Every column name except _id starts with an
 * underscore.
 */
package com.ctrip.im.orm;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserBlackListColumns implements BaseColumns {
    public static final String FROM = "_from";

    public static final String TO = "_to";

    public static final String STATUS = "_status";

    /**
     * Highest _id first; SQLite's rowid usually grows with each insert, so this tends to list
     * recent rows first.
     */
    public static final String DEFAULT_SORT_ORDER = "_id desc";

    public static final String TABLE_NAME = "UASER_BLACKLIST_TABLE";

    public static final String AUTHORITY = "com.ctrip.im.sdk.provider.userblacklist";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ctrip.im";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ctrip.im";

    /**
     * No column except the key carries NOT NULL, so rows may hold null for _from, _to or _status.
     * _id INTEGER PRIMARY KEY is the rowid.
     */
    public static String getBuildSchema() {
        StringBuilder queryB = new StringBuilder();
        queryB.append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
                .append(FROM).append(" TEXT,")
                .append(TO).append(" TEXT,")
                .append(STATUS).append(" INTEGER")
                .append(");");
        return queryB.toString();
    }

    /**
     * Lists the four columns in schema order, so cursor indexes match table positions.
     */
    public static String[] getColumns() {
        String[] projection = new String[]{
                _ID,
                FROM,
                TO,
                STATUS
        };

        return projection;
    }

    public static String getAuthority() {
        String _authority = AUTHORITY;
        return _authority;
    }

    /**
     * Builds the content URI from the authority and the path segment userblacklist.
     */
    public static Uri getContentUri() {
        Uri CONTENT_URI = Uri.parse("content://" + getAuthority() + "/userblacklist");
        return CONTENT_URI;
    }
}
