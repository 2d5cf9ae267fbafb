/*
 * Exposes a SQLite group table through the ContentProvider contract. A lazily built URI matcher
 * tells the whole table apart from one numeric row id. The query method returns a cursor
 * registered for change notifications, and insert, update and delete notify the content resolver
 * after writing. The call entry point does no work.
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

import java.util.HashMap;

public class GroupProvider extends ContentProvider {

	/**
	 * Identity map from each GroupColumns name to itself, given to the query builder for both URI
	 * forms.
	 */
	private static HashMap<String, String> sProjectionMap;

	/**
	 * Shared by all instances but only built inside initUriMatcher, which every URI-based method
	 * calls before matching.
	 */
	private static UriMatcher sUriMatcher;

	private static final int RECORDS = 1;

	private static final int RECORD_ID = 2;

	private boolean isInitial = false;

	public static final String QUERY_GROUP_LIST = "queryGroupList";

	public static final String UPDATE_GROUP_MEMBER_COUNT = "updateGroupMemberCount";

	public static final String UPDATE_GROUP_INFO = "updateGroupInfo";
	
	public static final String UPDATE_GROUP_OWNER = "updateGroupListOwner";

	private DatabaseHelper mOpenHelper;

	static {

		sProjectionMap = new HashMap<String, String>();

		String[] newStr = GroupColumns.getColumns();

		for (int i = 0; i < newStr.length; i++) {

			sProjectionMap.put(newStr[i], newStr[i]);
		}
	}
	private void initUriMatcher() {
		if (!isInitial) {
			sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

			sUriMatcher.addURI(GroupColumns.getAuthority(),
					"group", RECORDS);

			sUriMatcher.addURI(GroupColumns.getAuthority(),
					"group/#", RECORD_ID);

			isInitial = true;
		}

	}


	@Override
	public boolean onCreate() {
		return true;

	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {

		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		initUriMatcher();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("GROUP_TABLE");

		switch (sUriMatcher.match(uri)) {
		case RECORDS:
			qb.setProjectionMap(sProjectionMap);
			break;

		case RECORD_ID:
			qb.setProjectionMap(sProjectionMap);
			// The row id from the path is added to the WHERE clause alongside any selection the
			// caller passed.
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

		SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getReadableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Lets the notifyChange calls in insert, delete and update prompt this cursor's observers
		// to re-query.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		initUriMatcher();
		String rs = "";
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
			// The values are copied, so the defaults added below never reach the caller's
			// ContentValues.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// Make sure that the fields are all set
		if (values.containsKey("owner") == false) {
			values.put("owner", "ImWebAdmin");
		}
		if (values.containsKey("gtype") == false) {
			values.put("gtype", 1000);

		}
		
		SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getWritableDatabase();

		long rowId = db.insert("GROUP_TABLE", null, values);
		// An insert result of -1 means failure and leads to the SQLException below.
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(
					GroupColumns.getContentUri(), rowId);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		initUriMatcher();
		SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case RECORDS:
			count = db.delete("GROUP_TABLE", where, whereArgs);
			break;

		case RECORD_ID:
			String noteId = uri.getPathSegments().get(1);
			// The path id is ANDed with any caller where clause; for example, group/5 with where
			// "owner=?" becomes "_id=5 AND (owner=?)".
			count = db.delete("GROUP_TABLE", "_id"
					+ "="
					+ noteId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
							+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies on the request URI regardless of how many rows were removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		initUriMatcher();
		SQLiteDatabase db =DatabaseHelper.getInstant(getContext()).getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case RECORDS:
			count = db.update("GROUP_TABLE", values, where,
					whereArgs);
			break;

		case RECORD_ID:
			String noteId = uri.getPathSegments().get(1);
			// Builds the same id-plus-optional-where clause as delete, so a row URI never updates
			// other rows.
			count = db.update("GROUP_TABLE", values,
					"_id"
							+ "="
							+ noteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
