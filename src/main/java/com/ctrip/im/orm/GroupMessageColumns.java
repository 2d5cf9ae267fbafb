/*
 * Holds the group message table's column names and builds its CREATE TABLE statement for
 * DatabaseHelper.onCreate. It also supplies the projection, authority and content URI. All members
 * are static. The schema and getColumns must stay in step, since a projection naming a column
 * missing from the table makes a query fail.
 */
package com.ctrip.im.orm;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names, schema and URI for the group message table (GroupMessageProvider): the message
 * columns of UserMessageColumns plus "_gid", the group the message belongs to.
 */
public class GroupMessageColumns implements BaseColumns {
    /**
     * Every column name starts with an underscore; _ID from BaseColumns is "_id", the integer row
     * key, while _localid and _mid are separate text columns.
     */
    public static final String LOCALID = "_localid";
    public static final String MID = "_mid";
    /**
     * _gid, _from and _to are declared COLLATE NOCASE in the schema, so comparisons on them match
     * ids that differ only in letter case.
     */
    public static final String GID = "_gid";
    public static final String TYPE = "_type";
    public static final String BTYPE = "_btype";
    public static final String BODY = "_body";
    public static final String FROM = "_from";
    public static final String TO = "_to";
    public static final String THREAD_ID = "_thread_id";
    /**
     * Stored as TEXT, so comparisons and ORDER BY on _timestamp follow string order; numeric
     * values sort as numbers only when they have the same number of digits.
     */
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
     * Rows with higher _id come first; since _id is an INTEGER PRIMARY KEY aliasing the rowid,
     * that is newest-inserted first when ids are assigned automatically.
     */
    public static final String DEFAULT_SORT_ORDER = "_id desc";

    public static final String TABLE_NAME = "GROUP_MESSAGE_TABLE";
    public static final String AUTHORITY = "com.ctrip.im.sdk.provider.groupmessage";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ctrip.im";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ctrip.im";

    public static String getBuildSchema() {
        StringBuilder queryB = new StringBuilder();
        queryB.append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
                .append(LOCALID).append(" TEXT,")
                .append(MID).append(" TEXT,")
                .append(GID).append(" TEXT COLLATE NOCASE,")
                .append(TYPE).append(" INTEGER,")
                .append(BTYPE).append(" INTEGER,")
                .append(BODY).append(" TEXT,")
                .append(FROM).append(" TEXT COLLATE NOCASE,")
                .append(BIZTYPE).append(" TEXT,")
                .append(NAME).append(" TEXT,")
                .append(TO).append(" TEXT COLLATE NOCASE,")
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

    public static String[] getColumns() {
        // This order differs from the CREATE TABLE order (_to comes before _name, and _bizType
        // after _timestamp), so code that reads a cursor by column index must follow this array,
        // not the schema.
        return new String[]{
                _ID, LOCALID, MID, GID, TYPE, BTYPE, BODY, FROM, TO, NAME, READ, VISIBLE, STATUS,
                TIMESTAMP, BIZTYPE, URL, THUMBURL, WIDTH, HEIGHT, THREAD_ID, PLAY, EXTEND
        };
    }

    public static String getAuthority() {
        return AUTHORITY;
    }

    /**
     * The path segment is "groupmessage".
     */
    public static Uri getContentUri() {
        return Uri.parse("content://" + getAuthority() + "/groupmessage");
    }
}
