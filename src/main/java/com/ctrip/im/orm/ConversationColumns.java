/*
 * Defines the CONVERSATION_TABLE schema, its column names and column list, ready-made ORDER BY
 * fragments, and the content URI that ConversationProvider matches. The partner column's stored
 * name is pertner_id, so raw SQL and ContentValues should go through PARTNER_ID rather than a
 * hand-typed name.
 */
package com.ctrip.im.orm;

import android.net.Uri;
import android.provider.BaseColumns;

public class ConversationColumns implements BaseColumns {
	public static final String TABLE_NAME = "CONVERSATION_TABLE";
	public static final String OWNER_ID = "owner_id";
	public static final String PARTNER_ID = "pertner_id";
	public static final String TYPE = "type";
	public static final String TITLE = "title";
	public static final String AVATAR_URL = "avatar_url";
	public static final String CREATE_TIME = "create_time";
	public static final String LAST_ACTIVITY_TIME = "last_activity_time";
	public static final String IS_BLOCK = "is_block";

	/**
	 * These are meant to be passed as sortOrder, and the surrounding spaces let them be joined to
	 * other SQL text. The create and activity times are TEXT columns, so these sort lexically; for
	 * example, "9" sorts after "10".
	 */
	public final static  String SORT_ORDER_BY_CREATE_TIME_ASC = " "+CREATE_TIME+" ASC ";
	public final static  String SORT_ORDER_BY_LAST_ACTIVITY_TIME_ASC = " "+LAST_ACTIVITY_TIME+" ASC ";
	public final static  String SORT_ORDER_BY_CREATE_TIME_DESC = " "+CREATE_TIME+" DESC ";
	public final static  String SORT_ORDER_BY_LAST_ACTIVITY_TIME_DESC = " "+LAST_ACTIVITY_TIME+" DESC ";
	
	public static final String AUTHORITY = "com.ctrip.im.sdk.provider.conversation";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ctrip.im";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ctrip.im";

	public static String getBuildSchema() {
		StringBuilder buff = new StringBuilder();
		buff.append("CREATE TABLE " + TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY,");
		buff.append(OWNER_ID + " TEXT NOT NULL,");
		buff.append(PARTNER_ID + " TEXT NOT NULL,");
		buff.append(TYPE + " TEXT NOT NULL,");
		buff.append(TITLE + " TEXT NOT NULL,");
		buff.append(AVATAR_URL + " TEXT NOT NULL,");
		buff.append(CREATE_TIME + " TEXT NOT NULL,");
		buff.append(LAST_ACTIVITY_TIME + " TEXT NOT NULL,");
		// is_block is the only INTEGER data column and, like every other data column here, NOT
		// NULL, so each insert must supply all eight.
		buff.append(IS_BLOCK + " INTEGER NOT NULL)");
		return buff.toString();
	}

	public static String[] getColumns() {
		String[] columns = { _ID, OWNER_ID, PARTNER_ID, TYPE,
				TITLE, AVATAR_URL, CREATE_TIME, LAST_ACTIVITY_TIME, IS_BLOCK, };
		return columns;
	}

	public static String getAuthority() {
		return AUTHORITY;
	}

	public static Uri getContentUri() {
		return Uri.parse("content://" + getAuthority() + "/conversation");
	}
}
