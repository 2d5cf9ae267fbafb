/*
 * Defines the CHAT_THREAD table: its column names, the SQL that creates it, the ordered column
 * list and the content URI that ChatThreadProvider's matcher recognizes. The provider builds its
 * projection map from getColumns, so a new column has to go into both the schema and that array.
 */
package com.ctrip.im.orm;

import android.net.Uri;
import android.provider.BaseColumns;

public class ChatThreadColumns implements BaseColumns{
	public static final String TABLE_NAME = "CHAT_THREAD";
	public static final String THREAD_ID = "thread_id";
	public static final String SUBJECT = "subject";
	public static final String NATIVE_LINK = "native_link";
	public static final String HYBRID_LINK = "hybrid_link";
	public static final String H5_LINK = "h5_link";	
	public static final String EXTEND = "extend";
	
	public static final String AUTHORITY = "com.ctrip.im.sdk.provider.chatthread";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ctrip.im";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ctrip.im";
	/**
	 * Returns one CREATE TABLE statement in which _id is the integer primary key and every other
	 * column except extend is NOT NULL, so an insert that lacks any of them fails.
	 */
	public static String getBuildSchema() {
		StringBuilder buff=new StringBuilder();
		buff.append("CREATE TABLE "+TABLE_NAME+" (_id INTEGER PRIMARY KEY, ");
		buff.append(THREAD_ID+" TEXT NOT NULL, ");
		buff.append(SUBJECT+" TEXT NOT NULL, ");
		buff.append(NATIVE_LINK+" TEXT NOT NULL, ");
		buff.append(HYBRID_LINK+" TEXT NOT NULL, ");
		buff.append(H5_LINK+" TEXT NOT NULL, ");
		buff.append(EXTEND+" TEXT)");
		return buff.toString();
	}
	public static String[] getColumns() {
		String[] columns = { _ID, THREAD_ID, SUBJECT,
				NATIVE_LINK, HYBRID_LINK, H5_LINK, EXTEND };
		return columns;
	}
	public static String getAuthority() {
		return AUTHORITY;
	}
	/**
	 * The path segment chatthread is the one the provider registers; appending a row id, as insert
	 * does, gives the single-row form.
	 */
	public static Uri getContentUri() {
        return Uri.parse("content://"+getAuthority()+"/chatthread");
    }
}
