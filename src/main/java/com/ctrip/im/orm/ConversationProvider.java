/*
 * Serves CONVERSATION_TABLE through a ContentProvider, with .../conversation for the collection
 * and .../conversation/<id> for one row; each entry point builds the shared matcher lazily before
 * matching. Besides standard CRUD, call() offers two named operations that run a caller-supplied
 * SQL query and return its rows as a list of ConversationBean inside a Bundle. The CRUD paths read
 * and write through the database from DatabaseHelper.getInstant and notify on the request URI,
 * while call() sends no notification and registers no observer.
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
import android.util.Log;

import com.ctrip.im.model.ConversationBean;

import java.util.ArrayList;
import java.util.HashMap;

public class ConversationProvider extends ContentProvider {

	/**
	 * Method names accepted by call(); each one is also the Bundle key under which that call
	 * stores its result list.
	 */
	public static final String QUERY_LAST_CHAT_MESSAGE_LIST = "queryLastChatMessageList";
	public static final String QUERY_LAST_GROUP_CHAT_MESSAGE_LIST = "queryLastGroupChatMessageList";
	private static HashMap<String, String> sProjectionMap;
	private static final int RECORDS = 1;
	private static final int RECORD_ID = 2;
	private static UriMatcher sUriMatcher;
	private DatabaseHelper mOpenHelper;

	private boolean isInitial = false;

	public ConversationProvider() {
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The "#" pattern accepts only digits, so conversation/abc matches nothing and every caller
	 * throws IllegalArgumentException.
	 */
	private void initUriMatcher() {
		if (!isInitial) {
			sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			sUriMatcher.addURI(ConversationColumns.getAuthority(),
					"conversation", RECORDS);
			sUriMatcher.addURI(ConversationColumns.getAuthority(),
					"conversation/#", RECORD_ID);
			isInitial = true;
		}
	}

	@Override
	public String getType(Uri uri) {
		initUriMatcher();
		String result;
		switch (sUriMatcher.match(uri)) {
		case RECORDS:
			result = ConversationColumns.CONTENT_TYPE;
			break;
		case RECORD_ID:
			result = ConversationColumns.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return result;
	}

	/**
	 * Both recognized methods run the same steps: arg is executed as a complete SQL statement with
	 * no bind arguments, each row becomes a ConversationBean, and the list goes into the Bundle
	 * under the method name. The method returns null for an unknown method name, for a query with
	 * no rows, and for any failure, which is only logged with tag imsdk; null therefore covers all
	 * three cases.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extra) {
		if (QUERY_LAST_CHAT_MESSAGE_LIST.equals(method)) {
			Cursor cursor =null;
			try {
				SQLiteDatabase db = DatabaseHelper
						.getInstant(getContext()).getReadableDatabase();
				cursor = db.rawQuery(arg, null);
				if (cursor !=null && cursor.getCount()>0) {
					Bundle result = new Bundle();
					ArrayList<ConversationBean> beanList = new ArrayList<ConversationBean>();
					// Positions the cursor on row i before passing it to the ConversationBean
					// constructor.
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						ConversationBean bean = new ConversationBean(cursor);
						if (bean != null) {
							beanList.add(bean);
						}
					}
					result.putParcelableArrayList(method, beanList);
					cursor.close();
					return result;
				}
				cursor.close();
			} catch (Exception e) {
				Log.e("imsdk",
						"conversation call throw exception = " + e.getMessage());
			} catch (Throwable e) {
				Log.e("imsdk",
						"conversation call throw exception111 = "
								+ e.getMessage());
			} finally {
				// Runs on every path, including after an exception, so the cursor is closed even
				// when building a bean fails.
				if (cursor != null) {
					cursor.close();
				}
			}

		}else if (QUERY_LAST_GROUP_CHAT_MESSAGE_LIST.equals(method)) {
			// Same steps as the branch above, keyed by QUERY_LAST_GROUP_CHAT_MESSAGE_LIST.
			Cursor cursor =null;
			try {
				SQLiteDatabase db = DatabaseHelper
						.getInstant(getContext()).getReadableDatabase();
				cursor = db.rawQuery(arg, null);
				if (cursor !=null && cursor.getCount()>0) {
					Bundle result = new Bundle();
					ArrayList<ConversationBean> beanList = new ArrayList<ConversationBean>();
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						ConversationBean bean = new ConversationBean(cursor);
						if (bean != null) {
							beanList.add(bean);
						}
					}
					result.putParcelableArrayList(method, beanList);
					cursor.close();
					return result;
				}
				cursor.close();
			} catch (Exception e) {
				Log.e("imsdk",
						"conversation call throw exception = " + e.getMessage());
			} catch (Throwable e) {
				Log.e("imsdk",
						"conversation call throw exception111 = "
								+ e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		initUriMatcher();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(ConversationColumns.TABLE_NAME);
		Cursor c;
		switch (sUriMatcher.match(uri)) {
		case RECORDS:
			qb.setProjectionMap(sProjectionMap);
			break;
		case RECORD_ID:
			qb.setProjectionMap(sProjectionMap);
			// For .../conversation/12, path segment 1 is "12", which limits results to _id=12 in
			// addition to any caller selection.
			qb.appendWhere(ConversationColumns._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
				.getReadableDatabase();
		c = qb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);
		// Ties the cursor to the request URI, so a later notifyChange on that URI, as insert,
		// delete and update send, marks the cursor's content as changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		initUriMatcher();
		ContentValues values;
		long rowId;
		if (sUriMatcher.match(uri) != RECORDS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Null or partial values leave NOT NULL columns empty; insert then returns -1 and this
		// method throws SQLException.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
				.getWritableDatabase();
		rowId = db.insert(ConversationColumns.TABLE_NAME, null, values);
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(
					ConversationColumns.getContentUri(), rowId);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
				.getWritableDatabase();
		initUriMatcher();
		switch (sUriMatcher.match(uri)) {
		case RECORDS:
			count = db.delete(ConversationColumns.TABLE_NAME, selection,
					selectionArgs);
			break;
		case RECORD_ID:
			String _id = uri.getPathSegments().get(1);
			// Id 4 with selection "is_block=?" becomes "_id=4 AND (is_block=?)"; a null or empty
			// selection leaves just "_id=4".
			count = db.delete(ConversationColumns.TABLE_NAME,
					ConversationColumns._ID
							+ "="
							+ _id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Sent for the matched URI even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count;
		SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
				.getWritableDatabase();
		initUriMatcher();
		switch (sUriMatcher.match(uri)) {
		case RECORDS:
			count = db.update(ConversationColumns.TABLE_NAME, values,
					selection, selectionArgs);
			break;
		case RECORD_ID:
			String noteId = uri.getPathSegments().get(1);
			// Builds the same id-plus-selection clause as delete; the update changes only the
			// columns present in values.
			count = db.update(ConversationColumns.TABLE_NAME, values,
					ConversationColumns._ID
							+ "="
							+ noteId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// Filled once at class load from ConversationColumns.getColumns, mapping each name to
		// itself for the query builder.
		sProjectionMap = new HashMap<String, String>();
		String[] propList = ConversationColumns.getColumns();
		for (int i = 0; i < propList.length; i++) {
			sProjectionMap.put(propList[i], propList[i]);
		}
	}
}
