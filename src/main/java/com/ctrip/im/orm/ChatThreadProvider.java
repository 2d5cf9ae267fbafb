/*
 * Exposes the CHAT_THREAD table through a ContentProvider, serving the collection URI
 * .../chatthread and single rows at .../chatthread/<id>. Every entry point first builds the shared
 * URI matcher lazily, matches the URI, and then reads or writes through the database that
 * DatabaseHelper.getInstant returns for the provider's context. Queries register the request URI
 * for change notification, and inserts, updates and deletes notify on it, so observers of that URI
 * see writes made through it. The projection map is built once, at class load, from
 * ChatThreadColumns.getColumns.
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
import android.text.TextUtils;

import java.util.HashMap;

public class ChatThreadProvider extends ContentProvider{

    /**
     * Maps each column name from ChatThreadColumns.getColumns to itself; query passes it to
     * SQLiteQueryBuilder, so a null projection selects exactly those columns.
     */
    private static HashMap<String, String> sProjectionMap;
    private static final int RECORDS = 1;
    private static final int RECORD_ID = 2;
    private static UriMatcher sUriMatcher;
    /**
     * Kept per instance while sUriMatcher is static, so each provider instance rebuilds the shared
     * matcher once, on its first call.
     */
    private boolean isInitial=false;
    public ChatThreadProvider(){
    }

    @Override
    public boolean onCreate() {
        return true;
    }
	/**
	 * The "#" pattern accepts only a numeric segment, so chatthread/abc falls to NO_MATCH and
	 * every caller throws IllegalArgumentException.
	 */
	private void initUriMatcher(){
		if(!isInitial){
        	sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            sUriMatcher.addURI(ChatThreadColumns.getAuthority(), "chatthread", RECORDS);
            sUriMatcher.addURI(ChatThreadColumns.getAuthority(), "chatthread/#", RECORD_ID);
            isInitial=true;
        }
	}

    @Override
    public String getType(Uri uri){
    	initUriMatcher();
        String result;
        switch (sUriMatcher.match(uri)) {
            case RECORDS:
                result = ChatThreadColumns.CONTENT_TYPE;
                break;
            case RECORD_ID:
                result = ChatThreadColumns.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
    	initUriMatcher();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(ChatThreadColumns.TABLE_NAME);
        Cursor c;
        switch (sUriMatcher.match(uri)) {
        case RECORDS:
            qb.setProjectionMap(sProjectionMap);
            break;
        case RECORD_ID:
            qb.setProjectionMap(sProjectionMap);
            // For .../chatthread/5 the path segments are ["chatthread", "5"], so this limits the
            // query to _id=5, combined with any caller selection.
            qb.appendWhere(ChatThreadColumns._ID+ "=" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getReadableDatabase();
        c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
    @Override
    public Uri insert(Uri uri, ContentValues initialValues){
    	initUriMatcher();
    	ContentValues values;
        long rowId;
        if (sUriMatcher.match(uri) != RECORDS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Copies the caller's values, or starts from an empty set when they are null; an empty set
        // leaves the NOT NULL columns unset, so the insert then fails.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        
        SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getWritableDatabase();
        rowId = db.insert(ChatThreadColumns.TABLE_NAME, null, values);
        if (rowId > 0) {
        	Uri noteUri = ContentUris.withAppendedId(ChatThreadColumns.getContentUri(), rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getWritableDatabase();
		initUriMatcher();
        switch (sUriMatcher.match(uri)) {
        case RECORDS:
            count = db.delete(ChatThreadColumns.TABLE_NAME, selection, selectionArgs);
            break;
        case RECORD_ID:
            String noteId = uri.getPathSegments().get(1);
            // Puts the id test before any caller selection: id 5 with "subject=?" gives "_id=5 AND
            // (subject=?)". The parentheses keep an OR inside the selection from bypassing the id
            // test, and selectionArgs bind only the caller's placeholders.
            count = db.delete(ChatThreadColumns.TABLE_NAME, ChatThreadColumns._ID + "=" + noteId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Sent for the matched URI even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count;
		SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getWritableDatabase();
		initUriMatcher();
        switch (sUriMatcher.match(uri)) {
        case RECORDS:
            count = db.update(ChatThreadColumns.TABLE_NAME, values, selection, selectionArgs);
            break;
        case RECORD_ID:
            String noteId = uri.getPathSegments().get(1);
            // Uses the same id-plus-selection clause as delete; the count is the number of rows
            // SQLite changed.
            count = db.update(ChatThreadColumns.TABLE_NAME, values, ChatThreadColumns._ID + "=" + noteId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
    static {
        // Runs once at class load, before any instance serves a query.
        sProjectionMap = new HashMap<String, String>();
        String[] propList = ChatThreadColumns.getColumns();
        for (int i = 0; i < propList.length; i++) {
        	sProjectionMap.put(propList[i], propList[i]);
        }
    }
}
