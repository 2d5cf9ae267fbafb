/*
 * Describes the table holding a user's settings within a group: its column names, the CREATE TABLE
 * text, the projection list and the content URI with path segment usergroup. Each row pairs a uid
 * with a gid and carries per-group flags, role, weight and join data. NAME is stored as usergname
 * and MESSAGESHIELD as shield, so SQL must use those strings.
 */
package com.ctrip.im.orm;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserGroupColumns implements BaseColumns {
    public static final String UID = "uid";

    public static final String GID = "gid";

    public static final String NAME = "usergname";

    public static final String MESSAGESHIELD = "shield";

    public static final String SHOWMEMBERNAME = "showmembername";

    public static final String ISTOP = "istop";

    public static final String CHATBACKGROUND = "chatbackground";

    public static final String KICKSTATE = "kickstate";

    public static final String USERROLE = "userrole";

    public static final String USERWEIGHT = "userweight";

    public static final String USERORDERID = "userorderid";

    public static final String USERJOINTIME = "userjointime";

    public static final String EXT = "ext";

    /**
     * Highest _id first, by SQLite rowid.
     */
    public static final String DEFAULT_SORT_ORDER = "_id desc";

    public static final String TABLE_NAME = "USER_GROUP_TABLE";

    public static final String AUTHORITY = "com.ctrip.im.sdk.provider.usergroup";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ctrip.im";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ctrip.im";

    /**
     * uid and gid use COLLATE NOCASE, so equality and ordering on them ignore letter case. A row
     * with uid "AB" therefore matches uid = 'ab'. Neither column is UNIQUE, so duplicate uid and
     * gid pairs are allowed. The flag, role and weight columns are INTEGER; userorderid and
     * userjointime are TEXT and compare as strings.
     */
    public static String getBuildSchema() {
        StringBuilder queryB = new StringBuilder();
        queryB.append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
                .append(UID).append(" TEXT").append(" COLLATE NOCASE,")
                .append(GID).append(" TEXT").append(" COLLATE NOCASE,")
                .append(NAME).append(" TEXT,")
                .append(MESSAGESHIELD).append(" INTEGER,")
                .append(SHOWMEMBERNAME).append(" INTEGER,")
                .append(ISTOP).append(" INTEGER,")
                .append(CHATBACKGROUND).append(" TEXT,")
                .append(KICKSTATE).append(" INTEGER,")
                .append(USERROLE).append(" INTEGER,")
                .append(USERWEIGHT).append(" INTEGER,")
                .append(USERORDERID).append(" TEXT,")
                .append(USERJOINTIME).append(" TEXT,")
                .append(EXT).append(" TEXT")
                .append(");");
        return queryB.toString();
    }

    /**
     * Lists all fourteen columns in schema order, so cursor indexes match table positions.
     */
    public static String[] getColumns() {
        String[] projection = new String[]{
                _ID,
                UID,
                GID,
                NAME,
                MESSAGESHIELD,
                SHOWMEMBERNAME,
                ISTOP,
                CHATBACKGROUND,
                KICKSTATE,
                USERROLE,
                USERWEIGHT,
                USERORDERID,
                USERJOINTIME,
                EXT
        };

        return projection;
    }

    public static String getAuthority() {
        String _authority = AUTHORITY;
        return _authority;
    }

    /**
     * Builds the content URI from the authority and the path segment usergroup.
     */
    public static Uri getContentUri() {
        Uri CONTENT_URI = Uri.parse("content://" + getAuthority() + "/usergroup");
        return CONTENT_URI;
    }
}
