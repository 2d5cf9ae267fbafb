/*
 * Exposes a SQLite group-message table through the ContentProvider contract. The query, insert,
 * update and delete entry points first build a shared URI matcher on demand. They then act either
 * on the whole table or on the one row named by the numeric id at the end of the URI, and they
 * report writes through the content resolver so cursors returned by query can refresh. The call
 * entry point is a separate path. There, arg is a complete SQL statement, and the method name
 * decides how the result rows are packed into a Bundle stored under that same name.
 */
package com.ctrip.im.orm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ctrip.im.model.ChatMessageBean;
import com.ctrip.im.model.FlightHotelMessageBean;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupMessageProvider extends ContentProvider {

	/**
	 * Maps each known column name to itself and is handed to the query builder, so requested
	 * columns are resolved against the column list from GroupMessageColumns.
	 */
	private static HashMap<String, String> sProjectionMap;

	/**
	 * Static and shared by all instances, but built by initUriMatcher on first use rather than in
	 * the static block, so every URI-based entry point must call initUriMatcher before matching.
	 */
	private static UriMatcher sUriMatcher;

	private static final int RECORDS = 1;

	private static final int RECORD_ID = 2;

	/**
	 * The guard is per instance, so a second provider instance rebuilds the static matcher with
	 * the same two patterns.
	 */
	private boolean isInitial = false;

	/**
	 * Method names accepted by call; each name is also the Bundle key under which that method's
	 * result is returned.
	 */
	public static final String QUERY_GROUP_TID = "queryGroupMessageMaxid";

	public static final String QUERY_MESSAGE_AUTOID = "queryMessageAutoId";

	public static final String QUERY_MAX_TIMESTAMP = "queryMaxTimestamp";

	public static final String QUERY_GROUP_UNREAD_COUNT = "queryGroupUnreadCount";

	public static final String QUERY_LAST_GROUP_CHAT_N_MESSAGES_LIST = "queryLastGroupChatNMessagesList";
	
	public static final String QUERY_LAST_GROUP_CHAT_MESSAGE_LIST = "queryLastGroupChatMessageList";

	public static final String QUERY_GROUP_CHAT_MESSAGE_PAGE = "queryGroupChatMessageListByPage";
	
	public static final String QUERY_GROUP_CHAT_MESSAGE_EXIST = "queryGroupChatMessageListExist";

	public static final String QUERY_GROUP_CHAT_MESSAGE_LIST_BTYPE = "queryGroupChatMessageListBtype";

	public static final String QUERY_GROUP_MESSAGE_INFO_LIST = "queryGroupMessageInfoList";

	public static final String QUERY_GROUP_MESSAGE_COUNT = "queryGroupMessageCount";
	
	public static final String QUERY_UN_BLOCK_UNREAD_COUNT = "queryUnBlockUnReadCount";
	
	public static final String QUERY_LAST_MESSAGE_THREAD_ID = "queryLastMessageThreadId";

	public static final String SET_GROUP_CHAT_MESSAGE_READ_FLAG = "setGroupChatMessageReadFlag";

	private DatabaseHelper mOpenHelper;

	static {

		sProjectionMap = new HashMap<String, String>();

		String[] newStr = GroupMessageColumns.getColumns();

		// Runs once at class load, putting every column name in the map with itself as the value.
		for (int i = 0; i < newStr.length; i++) {

			sProjectionMap.put(newStr[i], newStr[i]);
		}
	}
	private void initUriMatcher() {
		if (!isInitial) {
			// With NO_MATCH, any URI outside the two patterns below matches to -1, which every
			// entry point turns into IllegalArgumentException.
			sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

			sUriMatcher.addURI(GroupMessageColumns.getAuthority(),
					"groupmessage", RECORDS);

			// The # wildcard accepts only digits, so path segment 1 is numeric whenever RECORD_ID
			// is returned; for example, groupmessage/42 yields id 42.
			sUriMatcher.addURI(GroupMessageColumns.getAuthority(),
					"groupmessage/#", RECORD_ID);

			isInitial = true;
		}

	}


	@Override
	public boolean onCreate() {
		return true;

	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {

		Cursor c = null;

		try {

			if (method.equals(QUERY_LAST_GROUP_CHAT_MESSAGE_LIST)) {

				SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
						.getReadableDatabase();

				// No selection arguments are bound, so any values must already be written into the
				// SQL text in arg.
				c = db.rawQuery(arg, null);

				// An empty result produces no Bundle: the cursor is closed and control reaches the
				// final return null.
				if (c != null && c.getCount() > 0) {

					Bundle mBundle = new Bundle();

					ArrayList<ChatMessageBean> chatMessageList = new ArrayList<ChatMessageBean>();

					// Each row becomes one bean. The three boolean flags given to the
					// ChatMessageBean constructor differ between methods, so the same row is read
					// differently depending on which method was called.
					for (int i = 0; i < c.getCount(); i++) {
						c.moveToPosition(i);
						ChatMessageBean chatMessageBean = new ChatMessageBean(
								c, true,true,true);
						if (chatMessageBean != null) {
							chatMessageList.add(chatMessageBean);
						}
					}

					
					mBundle.putParcelableArrayList(method, chatMessageList);

					c.close();
					return mBundle;
				} else {
					c.close();
				}

			}else if (method.equals(QUERY_LAST_GROUP_CHAT_N_MESSAGES_LIST)) {

				SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
						.getReadableDatabase();

				c = db.rawQuery(arg, null);

				if (c != null && c.getCount() > 0) {

					Bundle mBundle = new Bundle();

					ArrayList<FlightHotelMessageBean> chatMessageList = new ArrayList<FlightHotelMessageBean>();

					for (int i = 0; i < c.getCount(); i++) {
						c.moveToPosition(i);
						// This method reads each row into a FlightHotelMessageBean rather than a
						// ChatMessageBean.
						FlightHotelMessageBean chatMessageBean = new FlightHotelMessageBean(
								c);
						if (chatMessageBean != null) {
							chatMessageList.add(chatMessageBean);
						}
					}

					
					mBundle.putParcelableArrayList(method, chatMessageList);

					c.close();
					return mBundle;
				} else {
					c.close();
				}

			}
			// A new if chain, not else-if. A method handled above has already returned or closed
			// its cursor, and it matches none of the names here, so it ends at return null.
			if ((method.equals(QUERY_GROUP_MESSAGE_INFO_LIST)) || (method.equals(QUERY_GROUP_CHAT_MESSAGE_LIST_BTYPE))) {

				SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
						.getReadableDatabase();

				c = db.rawQuery(arg, null);

				if (c != null && c.getCount() > 0) {

					Bundle mBundle = new Bundle();

					ArrayList<ChatMessageBean> chatMessageList = new ArrayList<ChatMessageBean>();

					for (int i = 0; i < c.getCount(); i++) {

						c.moveToPosition(i);

						ChatMessageBean chatMessageBean = new ChatMessageBean(c,false,true, false);

						if (chatMessageBean != null) {

							chatMessageList.add(chatMessageBean);
						}

					}

					mBundle.putParcelableArrayList(method, chatMessageList);

					c.close();

					return mBundle;

				} else {

					c.close();
				}
			} else if (method.equals(SET_GROUP_CHAT_MESSAGE_READ_FLAG)) {

				SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
						.getWritableDatabase();

				// execSQL returns nothing, so the true stored under the method name only means the
				// statement ran without throwing.
				db.execSQL(arg);

				Bundle mBundle = new Bundle();

				mBundle.putBoolean(method, true);

				return mBundle;
			} else if (method.equals(QUERY_GROUP_CHAT_MESSAGE_PAGE)) {

				SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
						.getReadableDatabase();

				c = db.rawQuery(arg, null);

				if (c != null && c.getCount() > 0) {

					Bundle mBundle = new Bundle();

					ArrayList<ChatMessageBean> chatMessageList = new ArrayList<ChatMessageBean>();

					for (int i = 0; i < c.getCount(); i++) {
						c.moveToPosition(i);
						ChatMessageBean chatMessageBean = new ChatMessageBean(
								c, true,false,false);
						if (chatMessageBean != null) {
							chatMessageList.add(chatMessageBean);
						}
					}

					
					mBundle.putParcelableArrayList(method, chatMessageList);

					c.close();
					return mBundle;
				} else {
					c.close();
				}

			}else if(method.equals(QUERY_GROUP_CHAT_MESSAGE_EXIST)){
				// Not handled here; falls through to return null.
				
			}else if (method.equals(QUERY_GROUP_TID)) {

				SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
						.getReadableDatabase();

				c = db.rawQuery(arg, null);

				if (c != null && c.getCount() > 0) {

					Bundle mBundle = new Bundle();

					// Only the first row's first column is read; any further rows or columns are
					// ignored.
					c.moveToPosition(0);

					mBundle.putString(method, c.getString(0));

					c.close();

					return mBundle;
				} else {
					c.close();
				}

			} else if (method.equals(QUERY_GROUP_UNREAD_COUNT)) {

				SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
						.getReadableDatabase();

				c = db.rawQuery(arg, null);

				if (c != null && c.getCount() > 0) {

					Bundle mBundle = new Bundle();

					c.moveToPosition(0);

					mBundle.putInt(method, c.getInt(0));

					c.close();

					return mBundle;
				} else {
					c.close();
				}

			} else if (method.equals(QUERY_MAX_TIMESTAMP)) {

				SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
						.getReadableDatabase();

				c = db.rawQuery(arg, null);

				if (c != null && c.getCount() > 0) {

					Bundle mBundle = new Bundle();

					c.moveToPosition(0);

					// Read as a long, whereas the unread-count and auto-id methods read the same
					// position as an int.
					mBundle.putLong(method, c.getLong(0));

					c.close();

					return mBundle;
				} else {
					c.close();
				}

			} else	if(method.equals(QUERY_MESSAGE_AUTOID)){

				SQLiteDatabase db=DatabaseHelper.getInstant(getContext()).getReadableDatabase();

				c=db.rawQuery(arg,null);

				if(c!=null&&c.getCount()>0){

					Bundle mBundle=new Bundle();

					c.moveToPosition(0);
					mBundle.putInt(method,c.getInt(0));

					c.close();

					return mBundle;

				}else{

					c.close();
				}
			}
			else if(GroupMessageProvider.QUERY_UN_BLOCK_UNREAD_COUNT.equals(method)) {
			
				SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
						.getReadableDatabase();

				c = db.rawQuery(arg, null);
				
				// Unlike the branches above, this one returns a null Bundle directly on an empty
				// result and leaves closing the cursor to the finally block.
				Bundle mBundle = null;

				if (c != null && c.getCount() > 0) {

					mBundle = new Bundle();

					c.moveToPosition(0);

					mBundle.putInt(method, c.getInt(0));

				}
				return mBundle;
			}
			else if(GroupMessageProvider.QUERY_LAST_MESSAGE_THREAD_ID.equals(method)){
				SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
						.getReadableDatabase();

				c = db.rawQuery(arg, null);
				
				Bundle mBundle = null;

				if (c != null && c.getCount() > 0) {

					mBundle = new Bundle();

					c.moveToPosition(0);

					// Reads the second column (index 1), so the SQL in arg must select at least
					// two columns.
					mBundle.putString(method, c.getString(1));

				}
				return mBundle;
			}

		} catch (Exception e) {

			// Exceptions stop here, so the caller only sees a null result.
			if (c != null) {
				c.close();
			}

		} finally {

			// Runs on every exit path, including the early returns inside try, so the cursor from
			// the last query is released.
			if (c != null) {
				c.close();
			}

		}

		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		initUriMatcher();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("GROUP_MESSAGE_TABLE");

		switch (sUriMatcher.match(uri)) {
		case RECORDS:
			qb.setProjectionMap(sProjectionMap);
			break;

		case RECORD_ID:
			qb.setProjectionMap(sProjectionMap);
			// For groupmessage/42 this adds _id=42 to the WHERE clause, which the builder combines
			// with any selection the caller passed.
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// With no sort order given, rows with higher _id values come first.
			orderBy = "_id desc";
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
				.getReadableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Registers the cursor on the request URI, so the notifyChange calls in insert, delete and
		// update tell its observers to re-query.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		initUriMatcher();
		String rs = "";
		// The collection URI maps to a dir MIME type and a single-row URI to an item type;
		// anything else throws.
		switch (sUriMatcher.match(uri)) {

		case RECORDS:
			rs = "vnd.android.cursor.dir/vnd.com.ctrip.im";
			break;

		case RECORD_ID:
			rs = "vnd.android.cursor.item/vnd.com.ctrip.im";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return rs;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		initUriMatcher();
		// Validate the requested uri
		if (sUriMatcher.match(uri) != RECORDS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues values;
		if (initialValues != null) {
			// The values are copied, so the defaults added below are not written into the caller's
			// ContentValues.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// Make sure that the fields are all set
		if (values.containsKey("_body") == false) {
			values.put("_body", "");
		}
		if (values.containsKey("_from") == false) {
			values.put("_from", "");

		}
		if (values.containsKey("_to") == false) {
			values.put("_to", "");

		}
		if (values.containsKey("_timestamp") == false) {
			values.put("_timestamp", "");

		}
		SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
				.getWritableDatabase();

		long rowId = db.insert("GROUP_MESSAGE_TABLE", null,
				values);
		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
		// success; otherwise SQLException is thrown.
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(
					GroupMessageColumns.getContentUri(), rowId);
			// Notifies on the new row's URI, built from GroupMessageColumns.getContentUri() and
			// not from the incoming uri.
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		initUriMatcher();
		SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
				.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case RECORDS:
			count = db.delete("GROUP_MESSAGE_TABLE", where,
					whereArgs);
			break;

		case RECORD_ID:
			String noteId = uri.getPathSegments().get(1);
			// The id from the path is always applied, and any caller where clause is ANDed in
			// parentheses. For example, groupmessage/7 with where "_from=?" becomes "_id=7 AND
			// (_from=?)".
			count = db
					.delete("GROUP_MESSAGE_TABLE",
							"_id"
									+ "="
									+ noteId
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies on the request URI even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		initUriMatcher();
		SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
				.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case RECORDS:
			count = db.update("GROUP_MESSAGE_TABLE", values,
					where, whereArgs);
			break;

		case RECORD_ID:
			String noteId = uri.getPathSegments().get(1);
			// Builds the same id-plus-optional-where clause as delete, so groupmessage/7 only ever
			// updates row 7.
			count = db.update("GROUP_MESSAGE_TABLE", values,
					"_id"
							+ "="
							+ noteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers of the request URI are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
