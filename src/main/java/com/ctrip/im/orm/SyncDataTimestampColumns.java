/*
 * Describes the SQLite table that records per-item sync times: its column names, the CREATE TABLE
 * text that builds it, the projection list and the content URI under which its rows are exposed.
 * SyncDataTimestampProvider builds its projection map from getColumns and writes into the table
 * made by getBuildSchema, so the two must name the same columns.
 */
package com.ctrip.im.orm;

import android.net.Uri;
import android.provider.BaseColumns;

public class SyncDataTimestampColumns implements BaseColumns {
    public static final String DATA_ITEM_ID = "data_item_id";

    public static final String DATA_TYPE = "data_type";

    public static final String TIMESTAMP = "timestamp";

    public static final String LAST_SYNC_TIME = "last_sync_time";

    public static final String OWNER_ID = "owner_id";

    public static final String TABLE_NAME = "SYNC_DATA_TIMESTAMP_TABLE";

    public static final String AUTHORITY = "com.ctrip.im.sdk.provider.syncdatatime";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ctrip.im";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ctrip.im";

    /**
     * Every column except _id is NOT NULL, so an insert that leaves out any of the five other
     * values is rejected by SQLite. _id is declared INTEGER PRIMARY KEY, which makes it the rowid,
     * and that rowid is what an insert returns.
     */
    public static String getBuildSchema() {
        StringBuilder queryB = new StringBuilder();
        queryB.append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
                .append(DATA_ITEM_ID).append(" INTEGER NOT NULL,")
                .append(DATA_TYPE).append(" INTEGER NOT NULL,")
                .append(TIMESTAMP).append(" TEXT NOT NULL,")
                .append(LAST_SYNC_TIME).append(" TEXT NOT NULL, ")
                .append(OWNER_ID).append(" TEXT NOT NULL")
                .append(")");
        return queryB.toString();
    }

    /**
     * Lists the same six columns in the same order as the schema, so a cursor opened with this
     * projection has the same column indexes as the table.
     */
    public static String[] getColumns() {
        String[] projection = new String[]{
                _ID,
                DATA_ITEM_ID,
                DATA_TYPE,
                TIMESTAMP,
                LAST_SYNC_TIME,
                OWNER_ID,
        };

        return projection;
    }

    public static String getAuthority() {
        String _authority = AUTHORITY;
        return _authority;
    }

    /**
     * Joins the content scheme, the authority and the path segment syncdatatime. That segment must
     * equal the path the provider's URI matcher registers, or URIs built here would match nothing
     * there.
     */
    public static Uri getContentUri() {
        Uri CONTENT_URI = Uri.parse("content://" + getAuthority() + "/syncdatatime");
        return CONTENT_URI;
    }
}
