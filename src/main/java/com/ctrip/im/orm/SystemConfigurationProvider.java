/*
 * Exposes the system configuration table through the content provider interface. Every entry point
 * lazily builds the URI matcher and classifies the URI as the whole table or a single numeric row.
 * It then runs the SQL on a database taken from DatabaseHelper.getInstant. Queries attach the
 * request URI to the returned cursor for change notification, and inserts, deletes and updates
 * post change notifications. Column names come from SystemConfigurationColumns, whose getColumns
 * fills the identity projection map when the class loads.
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

public class SystemConfigurationProvider extends ContentProvider {

    /**
     * False until initUriMatcher runs on this instance, so the first call on an instance builds
     * the matcher.
     */
    private boolean isInitial = false;
    /**
     * Identity map from column name to column name. Handed to SQLiteQueryBuilder, it leaves
     * requested names unchanged and expands a null projection to all mapped columns.
     */
    private static HashMap<String, String> sProjectionMap;

    /**
     * Match code for the table URI without an id.
     */
    private static final int RECORDS = 1;

    /**
     * Match code for a URI ending in a numeric row id.
     */
    private static final int RECORD_ID = 2;

    private static UriMatcher sUriMatcher;

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        return true;
    }

    static {
        // Built once at class load from getColumns, so a column added there is queryable with no
        // change here.
        sProjectionMap = new HashMap<String, String>();
        String[] propertyArray = SystemConfigurationColumns.getColumns();
        for (int i = 0; i < propertyArray.length; i++) {
            String str = propertyArray[i];
            sProjectionMap.put(str, str);
        }
    }

    /**
     * Called at the start of every public method. "#" matches digits only, so syscfg/abc matches
     * neither pattern and the calling method throws.
     */
    private void initUriMatcher() {
        if (!isInitial) {
            sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            sUriMatcher.addURI(SystemConfigurationColumns.getAuthority(), "syscfg", RECORDS);
            sUriMatcher.addURI(SystemConfigurationColumns.getAuthority(), "syscfg/#", RECORD_ID);
            this.isInitial = true;
        }
    }

    /**
     * Returns the directory MIME type for the table URI and the item type for a row URI. Anything
     * else throws IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        String _contentType;
        initUriMatcher();
        switch (sUriMatcher.match(uri)) {
            case RECORDS:
                _contentType = SystemConfigurationColumns.CONTENT_TYPE;
                break;

            case RECORD_ID:
                _contentType = SystemConfigurationColumns.CONTENT_ITEM_TYPE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return _contentType;
    }

    /**
     * A row URI puts "_id=" plus path segment 1 into the builder's WHERE, and SQLiteQueryBuilder
     * ANDs any caller selection with it. For example, syscfg/3 with selection type=? returns row 3
     * only when its type matches. Grouping and having are null, and sortOrder is passed through
     * unchanged.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        initUriMatcher();
        //创建查询构造器
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        //选择将要操作的表
        qb.setTables(SystemConfigurationColumns.TABLE_NAME);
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
        // The database is obtained only after a successful match, so an unknown URI throws before
        // it is opened.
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
     * Accepts the table URI only. The caller's values are copied, and null becomes an empty set.
     * Since type, value, description and last_update_time are NOT NULL, a missing value makes
     * SQLiteDatabase.insert return -1 and the method throws SQLException.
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
                SystemConfigurationColumns.TABLE_NAME,
                null,
                values);
        // A positive rowId is the new _id, which is appended to the content URI for both the
        // notification and the return value, so rowId 4 yields syscfg/4.
        if (rowId > 0) {
            Uri noteUri = ContentUris.withAppendedId(
                    SystemConfigurationColumns.getContentUri(),
                    rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * The writable database is opened before matching. On the table URI a null where deletes every
     * row. On a row URI the id and the caller's clause combine as "_id=3 AND (type=?)", and
     * whereArgs bind only placeholders inside the caller's clause.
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
                        SystemConfigurationColumns.TABLE_NAME,
                        where,
                        whereArgs);
                break;
            case RECORD_ID:
                String noteId = uri.getPathSegments().get(1);
                count = db.delete(
                        SystemConfigurationColumns.TABLE_NAME,
                        SystemConfigurationColumns._ID + "=" + noteId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""),
                        whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The request URI is notified even if no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * URI handling mirrors delete: the table URI with a null where updates all rows, while a row
     * URI limits the update to that id ANDed with any caller clause.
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
                count = db.update(SystemConfigurationColumns.TABLE_NAME, values, where,
                        whereArgs);
                break;
            case RECORD_ID:
                String noteId = uri.getPathSegments().get(1);
                count = db.update(SystemConfigurationColumns.TABLE_NAME,
                        values,
                        SystemConfigurationColumns._ID + "=" + noteId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""),
                        whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies the request URI regardless of how many rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
