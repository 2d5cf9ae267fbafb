/*
 * Holds the group table's column names and builds its CREATE TABLE statement for
 * DatabaseHelper.onCreate. It also gives the projection, authority and content URI that callers
 * use to reach the rows. Every method is static and keeps no state. getBuildSchema and getColumns
 * must list the same columns, because a projection naming a column the table lacks fails when
 * queried.
 */
package com.ctrip.im.orm;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names, schema and URI for the group table (GroupProvider). A group without an owner
 * gets "ImWebAdmin" and without a type 1000 (GroupProvider.insert).
 */
public class GroupColumns implements BaseColumns {
    public static final String GID = "gid";
    public static final String NAME = "gname";
    public static final String OWNER = "owner";
    public static final String GTYPE = "gtype";
    public static final String AVATAR = "avatar";
    public static final String BULLETIN = "bulletin";
    public static final String BULLETIN_TITLE = "bulletintitle";
    public static final String SUMMARY = "summary";
    public static final String MEMBER_COUNT = "membercount";
    public static final String CREATE_TIME = "createtime";
    public static final String EXTEND = "extend";
    /**
     * _id is an INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, so with
     * automatically assigned ids this order puts the most recently inserted groups first.
     */
    public static final String DEFAULT_SORT_ORDER = "_id desc";

    public static final String TABLE_NAME = "GROUP_TABLE";
    public static final String AUTHORITY = "com.ctrip.im.sdk.provider.group";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ctrip.im";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ctrip.im";

    /**
     * gid is COLLATE NOCASE like the other id columns.
     */
    public static String getBuildSchema() {
        StringBuilder queryB = new StringBuilder();
        // Yields one statement such as CREATE TABLE GROUP_TABLE (_id INTEGER PRIMARY KEY,gid TEXT
        // COLLATE NOCASE,gname TEXT,...,extend TEXT); it has no IF NOT EXISTS, so running it on a
        // database that already has the table throws.
        queryB.append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
                .append(GID).append(" TEXT COLLATE NOCASE,")
                .append(NAME).append(" TEXT,")
                .append(OWNER).append(" TEXT,")
                .append(GTYPE).append(" INTEGER,")
                .append(AVATAR).append(" TEXT,")
                .append(BULLETIN).append(" TEXT,")
                .append(BULLETIN_TITLE).append(" TEXT,")
                .append(SUMMARY).append(" TEXT,")
                .append(MEMBER_COUNT).append(" INTEGER,")
                .append(CREATE_TIME).append(" TEXT,")
                .append(EXTEND).append(" TEXT")
                .append(");");
        return queryB.toString();
    }

    public static String[] getColumns() {
        // A new array on every call, in the same order as the CREATE TABLE columns, so a caller
        // may change its copy freely.
        return new String[]{
                _ID, GID, NAME, OWNER, GTYPE, AVATAR, BULLETIN, BULLETIN_TITLE, SUMMARY,
                MEMBER_COUNT, CREATE_TIME, EXTEND
        };
    }

    public static String getAuthority() {
        return AUTHORITY;
    }

    /**
     * The path segment is "group".
     */
    public static Uri getContentUri() {
        return Uri.parse("content://" + getAuthority() + "/group");
    }
}
