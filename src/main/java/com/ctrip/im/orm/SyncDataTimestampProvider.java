/*
 * Serves the sync timestamp table through Android's content provider interface. Each call first
 * makes sure the URI matcher exists and sorts the URI into either the whole table or one numeric
 * row. It then runs the SQL on a database obtained from DatabaseHelper.getInstant during that
 * call. Queries register their cursor for notifications on the request URI, and inserts, deletes
 * and updates post a change notification so such cursors can requery. Column names come from
 * SyncDataTimestampColumns, whose getColumns feeds the projection map built once when the class
 * loads.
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

public class SyncDataTimestampProvider extends ContentProvider {
    /**
     * Starts false on each provider instance, so the first call on an instance builds the matcher
     * and later calls reuse it.
     */
    private boolean isInitial = false;
    /**
     * Maps every column name to itself. When it is handed to SQLiteQueryBuilder, requested names
     * pass through unchanged and a null projection expands to every mapped column.
     */
    private static HashMap<String, String> sProjectionMap;

    /**
     * Match code for the table URI that carries no id.
     */
    private static final int RECORDS = 1;

    /**
     * Match code for a URI that ends in a numeric row id.
     */
    private static final int RECORD_ID = 2;

    private static UriMatcher sUriMatcher;

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        return true;
    }

    static {
        // Runs once when the class loads, so any column added to getColumns becomes queryable
        // without touching this provider.
        sProjectionMap = new HashMap<String, String>();
        String[] propertyArray = SyncDataTimestampColumns.getColumns();
        for (int i = 0; i < propertyArray.length; i++) {
            String str = propertyArray[i];
            sProjectionMap.put(str, str);
        }
    }

    /**
     * Every public method calls this before matching. The "#" in the second pattern matches only
     * digits, so a path such as syncdatatime/abc matches neither pattern and the caller throws.
     */
    private void initUriMatcher() {
        if (!isInitial) {
            sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            sUriMatcher.addURI(SyncDataTimestampColumns.getAuthority(), "syncdatatime", RECORDS);
            sUriMatcher.addURI(SyncDataTimestampColumns.getAuthority(), "syncdatatime/#", RECORD_ID);
            this.isInitial = true;
        }
    }

    /**
     * The whole table maps to the directory MIME type and a single row to the item type. Any other
     * URI throws IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        String _contentType;
        initUriMatcher();
        switch (sUriMatcher.match(uri)) {
            case RECORDS:
                _contentType = SyncDataTimestampColumns.CONTENT_TYPE;
                break;

            case RECORD_ID:
                _contentType = SyncDataTimestampColumns.CONTENT_ITEM_TYPE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return _contentType;
    }

    /**
     * For a row URI, the id from path segment 1 becomes the builder's own WHERE, and
     * SQLiteQueryBuilder ANDs the caller's selection onto it. For example, syncdatatime/7 with
     * selection owner_id=? returns row 7 only if its owner matches. Grouping and having are null,
     * and sortOrder is passed through as given.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        initUriMatcher();
        //创建查询构造器
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        //选择将要操作的表
        qb.setTables(SyncDataTimestampColumns.TABLE_NAME);
        switch (sUriMatcher.match(uri)) {
            case RECORDS:
                qb.setProjectionMap(sProjectionMap);
                break;
            case RECORD_ID:
                qb.setProjectionMap(sProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The database is fetched only after the match succeeds, so an unknown URI throws before
        // any database is opened.
        DatabaseHelper _db = DatabaseHelper.getInstant(getContext());
        SQLiteDatabase db = _db.getReadableDatabase();

        Cursor c = qb.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        //注册内容观察
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Only the table URI is accepted; a row URI throws. The values are copied into a fresh
     * ContentValues, and null becomes an empty set. Because every column except _id is NOT NULL,
     * an empty or partial set makes SQLiteDatabase.insert return -1, which leads to the
     * SQLException below.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        initUriMatcher();
        if (sUriMatcher.match(uri) != RECORDS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        DatabaseHelper _db = DatabaseHelper.getInstant(getContext());
        SQLiteDatabase db = _db.getWritableDatabase();
        long rowId = db.insert(
                SyncDataTimestampColumns.TABLE_NAME,
                null,
                values);
        // A positive rowId is the new _id. The URI that is returned and notified is the content
        // URI with that id appended, so rowId 12 yields syncdatatime/12.
        if (rowId > 0) {
            Uri noteUri = ContentUris.withAppendedId(
                    SyncDataTimestampColumns.getContentUri(),
                    rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * The writable database is opened before the URI is matched. With the table URI, the caller's
     * where goes straight to SQLiteDatabase.delete, and a null where removes every row. With a row
     * URI, the id and the caller's clause are joined, for example "_id=7 AND (data_type=?)".
     * whereArgs then bind only the placeholders inside the caller's part.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        DatabaseHelper _db = DatabaseHelper.getInstant(getContext());
        SQLiteDatabase db = _db.getWritableDatabase();
        int count;
        initUriMatcher();
        switch (sUriMatcher.match(uri)) {
            case RECORDS:
                count = db.delete(
                        SyncDataTimestampColumns.TABLE_NAME,
                        where,
                        whereArgs);
                break;
            case RECORD_ID:
                String noteId = uri.getPathSegments().get(1);
                count = db.delete(
                        SyncDataTimestampColumns.TABLE_NAME,
                        SyncDataTimestampColumns._ID + "=" + noteId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""),
                        whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The request URI is notified even when count is 0, so observers may requery after a
        // delete that removed nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Matches URIs the same way delete does: with the table URI a null where updates every row.
     * With a row URI the id is ANDed with the caller's clause, so values change at most one row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        DatabaseHelper _db = DatabaseHelper.getInstant(getContext());
        SQLiteDatabase db = _db.getWritableDatabase();
        int count;
        initUriMatcher();
        switch (sUriMatcher.match(uri)) {
            case RECORDS:
                count = db.update(SyncDataTimestampColumns.TABLE_NAME, values, where,
                        whereArgs);
                break;
            case RECORD_ID:
                String noteId = uri.getPathSegments().get(1);
                count = db.update(SyncDataTimestampColumns.TABLE_NAME,
                        values,
                        SyncDataTimestampColumns._ID + "=" + noteId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""),
                        whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // As in delete, the notification goes to the request URI whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
