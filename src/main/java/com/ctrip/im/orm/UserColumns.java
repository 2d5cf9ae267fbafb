/*
 * Describes the user table: its column names, the CREATE TABLE text, the projection list and the
 * content URI with path segment user. Column names do not always equal their constant names: BIZID
 * is stored as biz, LOC as location and EXT as extend, so SQL must use the string values.
 */
package com.ctrip.im.orm;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserColumns implements BaseColumns {
    public static final String NAME = "name";

    public static final String NICK = "nick";

    public static final String AGE = "age";

    public static final String TYPE = "type";

    public static final String GENDER = "gender";

    public static final String AVATAR = "avatar";

    public static final String BIZID = "biz";

    public static final String BIZTYPE = "biztype";

    public static final String HOME = "home";

    public static final String LOC = "location";

    public static final String EXT = "extend";

    /**
     * Highest _id first, where _id is the SQLite rowid.
     */
    public static final String DEFAULT_SORT_ORDER = "_id desc";

    public static final String TABLE_NAME = "USER";

    public static final String AUTHORITY = "com.ctrip.im.sdk.provider.user";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ctrip.im";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ctrip.im";

    /**
     * name is UNIQUE with COLLATE NOCASE, so names that differ only in letter case count as the
     * same. An insert of "alice" fails when "Alice" already exists, and comparisons on name ignore
     * case. Every other column is nullable.
     */
    public static String getBuildSchema() {
        StringBuilder queryB = new StringBuilder();
        queryB.append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
                .append(NAME).append(" TEXT").append(" UNIQUE COLLATE NOCASE,")
                .append(NICK).append(" TEXT,")
                .append(TYPE).append(" INTEGER,")
                .append(AGE).append(" INTEGER,")
                .append(GENDER).append(" INTEGER,")
                .append(BIZID).append(" INTEGER,")
                .append(BIZTYPE).append(" INTEGER,")
                .append(HOME).append(" TEXT,")
                .append(LOC).append(" TEXT,")
                .append(EXT).append(" TEXT,")
                .append(AVATAR).append(" TEXT")
                .append(")");
        return queryB.toString();
    }

    /**
     * Keeps the schema's order, type before age, so a cursor opened with this projection indexes
     * columns as the table does.
     */
    public static String[] getColumns() {
        String[] projection = new String[]{
                _ID,
                NAME,
                NICK,
                TYPE,
                AGE,
                GENDER,
                BIZID,
                BIZTYPE,
                HOME,
                LOC,
                EXT,
                AVATAR
        };

        return projection;
    }

    public static String getAuthority() {
        String _authority = AUTHORITY;
        return _authority;
    }

    /**
     * Builds the content URI from the authority and the path segment user.
     */
    public static Uri getContentUri() {
        Uri CONTENT_URI = Uri.parse("content://" + getAuthority() + "/user");
        return CONTENT_URI;
    }
}
