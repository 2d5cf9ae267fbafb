/*
 * Describes the system configuration table: the column names, the CREATE TABLE text, the
 * projection list and the content URI. SystemConfigurationProvider derives its projection map from
 * getColumns and works on the table made by getBuildSchema, so both must name the same columns.
 */
package com.ctrip.im.orm;

import android.net.Uri;
import android.provider.BaseColumns;

public class SystemConfigurationColumns implements BaseColumns {
    public static final String TYPE = "type";

    public static final String VALUE = "value";

    public static final String DESCRIPTION = "description";

    public static final String LAST_UPDATE_TIME = "last_update_time";

    public static final String TABLE_NAME = "SYSTEM_CONFIGURATION_TABLE";

    public static final String AUTHORITY = "com.ctrip.im.sdk.provider.syscfg";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ctrip.im";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ctrip.im";

    /**
     * type is INTEGER; value, description and last_update_time are TEXT; and all four are NOT
     * NULL. An insert that supplies only type and value is therefore rejected. _id INTEGER PRIMARY
     * KEY is the rowid that an insert returns.
     */
    public static String getBuildSchema() {
        StringBuilder queryB = new StringBuilder();
        queryB.append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
                .append(TYPE).append(" INTEGER NOT NULL,")
                .append(VALUE).append(" TEXT NOT NULL,")
                .append(DESCRIPTION).append(" TEXT NOT NULL,")
                .append(LAST_UPDATE_TIME).append(" TEXT NOT NULL")
                .append(")");
        return queryB.toString();
    }

    /**
     * Follows the schema's column order, so cursor indexes from this projection match table
     * positions.
     */
    public static String[] getColumns() {
        String[] projection = new String[]{
                _ID,
                TYPE,
                VALUE,
                DESCRIPTION,
                LAST_UPDATE_TIME,
        };

        return projection;
    }

    public static String getAuthority() {
        String _authority = AUTHORITY;
        return _authority;
    }

    /**
     * The path segment syscfg must equal the one registered in the provider's matcher for requests
     * built from this URI to be recognised.
     */
    public static Uri getContentUri() {
        Uri CONTENT_URI = Uri.parse("content://" + getAuthority() + "/syscfg");
        return CONTENT_URI;
    }
}
