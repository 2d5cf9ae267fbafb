/*
 * Describes the user message table: its column names, the CREATE TABLE text, the projection list
 * and the content URI with path segment usermessage. Every column name except _id begins with an
 * underscore. Unlike the other column classes, AUTHORITY here is private, so other code reaches it
 * through getAuthority or getContentUri.
 */
package com.ctrip.im.orm;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserMessageColumns implements BaseColumns {
    public static final String LOCALID = "_localid";

    public static final String MID = "_mid";

    public static final String TYPE = "_type";

    public static final String BTYPE = "_btype";

    public static final String BODY = "_body";

    public static final String FROM = "_from";

    public static final String TO = "_to";

    public static final String THREAD_ID = "_thread_id";

    public static final String TIMESTAMP = "_timestamp";

    public static final String HEIGHT = "_height";

    public static final String READ = "_read";

    public static final String VISIBLE = "_visible";

    public static final String STATUS = "_status";

    public static final String BIZTYPE = "_bizType";

    public static final String URL = "_url";

    public static final String THUMBURL = "_thumburl";

    public static final String WIDTH = "_width";

    public static final String PLAY = "_play";

    public static final String EXTEND = "_extend";

    public static final String NAME = "_name";

    /**
     * Highest _id first, by SQLite rowid.
     */
    public static final String DEFAULT_SORT_ORDER = "_id desc";

    public static final String TABLE_NAME = "USER_MESSAGE_TABLE";

    private static final String AUTHORITY = "com.ctrip.im.sdk.provider.usermessage";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ctrip.im";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ctrip.im";

    public final static int PAGE = 20;

    /**
     * _from and _to use COLLATE NOCASE, so sender and recipient comparisons ignore letter case. No
     * column is NOT NULL or UNIQUE, so duplicate _mid or _localid values are accepted. _timestamp
     * and _bizType are TEXT, so ordering by them is string ordering.
     */
    public static String getBuildSchema() {
        StringBuilder queryB = new StringBuilder();
        queryB.append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
                .append(LOCALID).append(" TEXT,")
                .append(MID).append(" TEXT,")
                .append(TYPE).append(" INTEGER,")
                .append(BTYPE).append(" INTEGER,")
                .append(BODY).append(" TEXT,")
                .append(FROM).append(" TEXT").append(" COLLATE NOCASE,")
                .append(BIZTYPE).append(" TEXT,")
                .append(NAME).append(" TEXT,")
                .append(TO).append(" TEXT").append(" COLLATE NOCASE,")
                .append(READ).append(" INTEGER,")
                .append(VISIBLE).append(" INTEGER,")
                .append(STATUS).append(" INTEGER,")
                .append(TIMESTAMP).append(" TEXT,")
                .append(URL).append(" TEXT,")
                .append(THUMBURL).append(" TEXT,")
                .append(WIDTH).append(" INTEGER,")
                .append(HEIGHT).append(" INTEGER,")
                .append(THREAD_ID).append(" TEXT,")
                .append(PLAY).append(" INTEGER,")
                .append(EXTEND).append(" TEXT")
                .append(");");
        return queryB.toString();
    }

    /**
     * Holds the same 21 columns as the schema but in a different order: _to and _name swap places,
     * and _bizType moves after _timestamp. _bizType is at 0-based index 7 in the table but at
     * index 13 in a cursor opened with this projection, so cursor lookups should go by name.
     */
    public static String[] getColumns() {
        String[] projection = new String[]{
                _ID,
                LOCALID,
                MID,
                TYPE,
                BTYPE,
                BODY,
                FROM,
                TO,
                NAME,
                READ,
                VISIBLE,
                STATUS,
                TIMESTAMP,
                BIZTYPE,
                URL,
                THUMBURL,
                WIDTH,
                HEIGHT,
                THREAD_ID,
                PLAY,
                EXTEND
        };

        return projection;
    }

    public static String getAuthority() {
        String _authority = AUTHORITY;
        return _authority;
    }

    /**
     * Builds the content URI from the private authority and the path segment usermessage.
     */
    public static Uri getContentUri() {
        Uri CONTENT_URI = Uri.parse("content://" + getAuthority() + "/usermessage");
        return CONTENT_URI;
    }
}
