/*
 * Holds one group member's row as a map of strings and carries it as a Parcelable. The cursor
 * constructor copies fifteen named columns, each under a key equal to its column name.
 * writeToParcel and the parcel constructor move only that map, so receivers read the same keys.
 */
package com.ctrip.im.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class GroupMemberBean implements Parcelable {

    /**
     * These two constants equal the "nick" and "avatar" keys set by the cursor constructor, so
     * they can be used to read those values from getColumns.
     */
    public static final String COLUMN_NICK = "nick";
    public static final String COLUMN_AVATAR = "avatar";

    public static final Parcelable.Creator<GroupMemberBean> CREATOR = new Parcelable.Creator<GroupMemberBean>() {

        @Override
        public GroupMemberBean createFromParcel(Parcel source) {
            return new GroupMemberBean(source);
        }

        @Override
        public GroupMemberBean[] newArray(int size) {
            return new GroupMemberBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(columns);
    }

    private HashMap<String, String> columns ;

    /**
     * Fills a fresh map from the parcel; only the key-value pairs carry over, not any entry order.
     */
    public GroupMemberBean(Parcel source) {
        this.columns = new HashMap<String, String>() ;
        source.readMap(columns, HashMap.class.getClassLoader());
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned. Every column
     * listed must be in the query, or getColumnIndexOrThrow throws IllegalArgumentException.
     * Flag-like values such as "shield" and "istop" are kept as the strings getString returns, so
     * any numeric use needs parsing.
     */
    public GroupMemberBean(Cursor cursor) {
        this.columns = new HashMap<String, String>() ;
        this.columns.put("uid", cursor.getString(cursor.getColumnIndexOrThrow("uid"))) ;
        this.columns.put("gid", cursor.getString(cursor.getColumnIndexOrThrow("gid"))) ;
        this.columns.put("usergname", cursor.getString(cursor.getColumnIndexOrThrow("usergname"))) ;
        this.columns.put("shield", cursor.getString(cursor.getColumnIndexOrThrow("shield"))) ;
        this.columns.put("showmembername", cursor.getString(cursor.getColumnIndexOrThrow("showmembername"))) ;
        this.columns.put("istop", cursor.getString(cursor.getColumnIndexOrThrow("istop"))) ;
        this.columns.put("chatbackground", cursor.getString(cursor.getColumnIndexOrThrow("chatbackground"))) ;
        this.columns.put("kickstate", cursor.getString(cursor.getColumnIndexOrThrow("kickstate"))) ;
        this.columns.put("userrole", cursor.getString(cursor.getColumnIndexOrThrow("userrole"))) ;
        this.columns.put("userweight", cursor.getString(cursor.getColumnIndexOrThrow("userweight"))) ;
        this.columns.put("userorderid", cursor.getString(cursor.getColumnIndexOrThrow("userorderid"))) ;
        this.columns.put("userjointime", cursor.getString(cursor.getColumnIndexOrThrow("userjointime"))) ;
        this.columns.put("ext", cursor.getString(cursor.getColumnIndexOrThrow("ext"))) ;
        this.columns.put("nick", cursor.getString(cursor.getColumnIndexOrThrow("nick"))) ;
        this.columns.put("avatar", cursor.getString(cursor.getColumnIndexOrThrow("avatar"))) ;

    }

    /**
     * Returns the live map; edits made through it change what is later parcelled.
     */
    public HashMap<String, String> getColumns() {
        return columns;
    }

    public void setColumns(HashMap<String, String> columns) {
        this.columns = columns;
    }

}
