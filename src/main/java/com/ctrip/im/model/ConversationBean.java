/*
 * Copies one conversation row, joined with its thread's fields, into a string map and passes it
 * between components as a Parcelable. The cursor constructor fills the map. writeToParcel and the
 * parcel constructor move only that map, so the keys set here are the ones a receiver finds.
 */
package com.ctrip.im.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ConversationBean implements Parcelable {

    public static final String COLUMN_AVATAR = "_avatar";
    public static final String COLUMN_UNREAD_COUNT = "_unreadCount";

    public static final Parcelable.Creator<ConversationBean> CREATOR = new Parcelable.Creator<ConversationBean>() {

        @Override
        public ConversationBean createFromParcel(Parcel source) {
            return new ConversationBean(source);
        }

        @Override
        public ConversationBean[] newArray(int size) {
            return new ConversationBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes just the map; the parcel constructor must read it back in the same form.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(columns);
    }

    private HashMap<String, String> columns ;

    public ConversationBean(Parcel source) {
        columns = new HashMap<String, String>() ;
        source.readMap(columns, HashMap.class.getClassLoader());
    }

    /**
     * Reads the cursor's current row; every named column must be present, or getColumnIndexOrThrow
     * throws IllegalArgumentException. Column "_bizType" is stored under the lowercase key
     * "_biztype", unlike ChatMessageBean, so readers must use that spelling.
     */
    public ConversationBean(Cursor cursor) {
        columns = new HashMap<String, String>() ;

        columns.put("_body", cursor.getString(cursor
                .getColumnIndexOrThrow("_body")));
        columns.put("_timestamp", cursor.getString(cursor
                .getColumnIndexOrThrow("_timestamp")));
        columns.put("_unreadCount", cursor.getString(cursor.getColumnIndexOrThrow("_unreadCount"))) ;

        columns.put("_from", cursor.getString(cursor.getColumnIndexOrThrow("_from"))) ;
        columns.put("_to", cursor.getString(cursor.getColumnIndexOrThrow("_to"))) ;
        columns.put("_btype", cursor.getString(cursor.getColumnIndexOrThrow("_btype"))) ;
        columns.put("_type", cursor.getString(cursor.getColumnIndexOrThrow("_type"))) ;
        columns.put("_biztype", cursor.getString(cursor.getColumnIndexOrThrow("_bizType"))) ;
        columns.put("_read", cursor.getString(cursor.getColumnIndexOrThrow("_read"))) ;
        columns.put("_threadId", cursor.getString(cursor.getColumnIndexOrThrow("_thread_id"))) ;

        // The thread columns have no leading underscore in the query and are stored under keys
        // with a "_thread" prefix; for example, "native_link" becomes "_threadNativeLink".
        columns.put("_threadSubject", cursor.getString(cursor.getColumnIndexOrThrow("subject"))) ;
        columns.put("_threadNativeLink", cursor.getString(cursor.getColumnIndexOrThrow("native_link"))) ;
        columns.put("_threadHybridLink", cursor.getString(cursor.getColumnIndexOrThrow("hybrid_link"))) ;
        columns.put("_threadH5Link", cursor.getString(cursor.getColumnIndexOrThrow("h5_link"))) ;
        columns.put("_threadExtend", cursor.getString(cursor.getColumnIndexOrThrow("extend"))) ;

    }

    /**
     * Hands out the live map, so callers that edit it change the bean.
     */
    public HashMap<String, String> getColumns() {
        return columns;
    }

    public void setColumns(HashMap<String, String> columns) {
        this.columns = columns;
    }
}
