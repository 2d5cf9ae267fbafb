/*
 * Turns one row of a message query into a map of string values and carries that map between
 * components as a Parcelable. The cursor constructor copies a fixed set of columns and renames
 * some of them. A group flag adds the group ID, and a pair of flags swaps the extension column for
 * unread-count data. Parcelling writes only the map, and the parcel constructor reads it back into
 * a fresh map, so both sides see the same keys through getColumns.
 */
package com.ctrip.im.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ChatMessageBean implements Parcelable {

    /**
     * These names match map keys that the cursor constructor stores only when isLastElement and
     * isFlightHotel are both true; "_avatar" is stored only for non-group rows.
     */
    public static final String COLUMN_AVATAR = "_avatar";
    public static final String COLUMN_UNREAD_COUNT = "_unreadCount";

    public static final Parcelable.Creator<ChatMessageBean> CREATOR = new Parcelable.Creator<ChatMessageBean>() {

        @Override
        public ChatMessageBean createFromParcel(Parcel source) {
            return new ChatMessageBean(source);
        }

        @Override
        public ChatMessageBean[] newArray(int size) {
            return new ChatMessageBean[size];
        }
    };

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the map is written. Any field added to this class must also be written here and read in
     * the parcel constructor, or it is lost in transit.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(columns);
    }

    private HashMap<String, String> columns ;

    /**
     * Reads the map written by writeToParcel. HashMap's class loader is enough because the values
     * are plain strings.
     */
    public ChatMessageBean(Parcel source) {
        columns = new HashMap<String, String>() ;
        source.readMap(columns, HashMap.class.getClassLoader());
    }

    /**
     * Reads from the cursor's current row, so the caller must move the cursor first. Each
     * getColumnIndexOrThrow throws IllegalArgumentException if the query lacks that column, and a
     * SQL NULL becomes a null value in the map. Several keys differ from their column names:
     * "_localid" is stored as "_localId", "_mid" as "_messageId" and "_thread_id" as "_threadId".
     */
    public ChatMessageBean(Cursor cursor, boolean isGroup, boolean isLastElement, boolean isFlightHotel) {
        columns = new HashMap<String, String>() ;
        // The group branch reads the same columns as the other branch, plus "_gid".
        if (isGroup) {
            columns.put("_id", cursor.getString(cursor.getColumnIndexOrThrow("_id"))) ;
            columns.put("_localId", cursor.getString(cursor.getColumnIndexOrThrow("_localid"))) ;
            columns.put("_messageId", cursor.getString(cursor.getColumnIndexOrThrow("_mid"))) ;
            columns.put("_gid", cursor.getString(cursor.getColumnIndexOrThrow("_gid"))) ;
            columns.put("_from", cursor.getString(cursor.getColumnIndexOrThrow("_from"))) ;
            columns.put("_to", cursor.getString(cursor.getColumnIndexOrThrow("_to"))) ;
            columns.put("_bizType", cursor.getString(cursor.getColumnIndexOrThrow("_bizType"))) ;
            columns.put("_name", cursor.getString(cursor.getColumnIndexOrThrow("_name"))) ;
            columns.put("_body", cursor.getString(cursor.getColumnIndexOrThrow("_body"))) ;
            columns.put("_type", cursor.getString(cursor.getColumnIndexOrThrow("_type"))) ;
            columns.put("_btype", cursor.getString(cursor.getColumnIndexOrThrow("_btype"))) ;
            columns.put("_status", cursor.getString(cursor.getColumnIndexOrThrow("_status"))) ;
            columns.put("_read", cursor.getString(cursor.getColumnIndexOrThrow("_read"))) ;
            columns.put("_visible", cursor.getString(cursor.getColumnIndexOrThrow("_visible"))) ;
            columns.put("_timestamp", cursor.getString(cursor.getColumnIndexOrThrow("_timestamp"))) ;
            columns.put("_threadId", cursor.getString(cursor.getColumnIndexOrThrow("_thread_id"))) ;
            columns.put("_play", cursor.getString(cursor.getColumnIndexOrThrow("_play"))) ;
            columns.put("_url", cursor.getString(cursor.getColumnIndexOrThrow("_url"))) ;
            columns.put("_thumburl", cursor.getString(cursor.getColumnIndexOrThrow("_thumburl"))) ;


            // For a flight-hotel last element, the unread count replaces "_extend", so the query
            // must return "_unreadCount" and the map then has no "_extend" key. For example,
            // isLastElement true with isFlightHotel false still reads "_extend".
            if (isLastElement && isFlightHotel) {
                columns.put("_unreadCount", cursor.getString(cursor.getColumnIndexOrThrow("_unreadCount"))) ;
            }else {
                columns.put("_extend", cursor.getString(cursor.getColumnIndexOrThrow("_extend"))) ;
            }
        }else {
            columns.put("_id", cursor.getString(cursor.getColumnIndexOrThrow("_id"))) ;
            columns.put("_localId", cursor.getString(cursor.getColumnIndexOrThrow("_localid"))) ;
            columns.put("_messageId", cursor.getString(cursor.getColumnIndexOrThrow("_mid"))) ;
            columns.put("_from", cursor.getString(cursor.getColumnIndexOrThrow("_from"))) ;
            columns.put("_to", cursor.getString(cursor.getColumnIndexOrThrow("_to"))) ;
            columns.put("_bizType", cursor.getString(cursor.getColumnIndexOrThrow("_bizType"))) ;
            columns.put("_name", cursor.getString(cursor.getColumnIndexOrThrow("_name"))) ;
            columns.put("_body", cursor.getString(cursor.getColumnIndexOrThrow("_body"))) ;
            columns.put("_type", cursor.getString(cursor.getColumnIndexOrThrow("_type"))) ;
            columns.put("_btype", cursor.getString(cursor.getColumnIndexOrThrow("_btype"))) ;
            columns.put("_status", cursor.getString(cursor.getColumnIndexOrThrow("_status"))) ;
            columns.put("_read", cursor.getString(cursor.getColumnIndexOrThrow("_read"))) ;
            columns.put("_visible", cursor.getString(cursor.getColumnIndexOrThrow("_visible"))) ;
            columns.put("_timestamp", cursor.getString(cursor.getColumnIndexOrThrow("_timestamp"))) ;
            columns.put("_threadId", cursor.getString(cursor.getColumnIndexOrThrow("_thread_id"))) ;
            columns.put("_play", cursor.getString(cursor.getColumnIndexOrThrow("_play"))) ;
            columns.put("_url", cursor.getString(cursor.getColumnIndexOrThrow("_url"))) ;
            columns.put("_thumburl", cursor.getString(cursor.getColumnIndexOrThrow("_thumburl"))) ;

            // Here the non-group row also needs an "_avatar" column; the group branch above does
            // not read one.
            if (isLastElement && isFlightHotel) {
                columns.put("_unreadCount", cursor.getString(cursor.getColumnIndexOrThrow("_unreadCount"))) ;
                columns.put("_avatar", cursor.getString(cursor.getColumnIndexOrThrow("_avatar"))) ;

            }else {
                columns.put("_extend", cursor.getString(cursor.getColumnIndexOrThrow("_extend"))) ;
            }
        }

    }

    /**
     * Returns the bean's own map rather than a copy, so changes made through it alter what
     * writeToParcel sends.
     */
    public HashMap<String, String> getColumns() {
        return columns;
    }

    public void setColumns(HashMap<String, String> columns) {
        this.columns = columns;
    }

}
