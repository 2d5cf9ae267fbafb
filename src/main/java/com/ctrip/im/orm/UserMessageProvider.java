/*
 * Exposes the messages stored in USER_MESSAGE_TABLE through the ContentProvider contract, in two
 * ways. The standard query, insert, update, delete and getType methods send a Uri through a lazily
 * built UriMatcher, which tells a whole-table path from a path ending in a numeric row id. Writes
 * then notify the ContentResolver so that observing cursors refresh. The call method instead takes
 * a method name plus a complete SQL statement in arg, runs it, and packs the result into a Bundle
 * keyed by that same method name. Every database handle comes from
 * DatabaseHelper.getInstant(getContext()).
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

/**
 * userMessage: provides access to a database of user message.
 * This class provides the APIs for communitating between the provider and
 * the client.
 */
public class UserMessageProvider extends ContentProvider {
    /**
     * Method names accepted by call. Each name is also the key under which call stores its result
     * in the returned Bundle, so a caller reads the result back with the same string it passed in.
     */
    public static final String QUERY_CHAT_MESSAGE_BTYPE = "queryChatMessageListBtype";
    public static final String QUERY_USER_TID = "queryUserMessageid";
    public static final String QUERY_CHAT_MESSAGE = "queryChatMessageList";
    public static final String SET_CHAT_MESSAGE_READ_FLAG = "setChatMessageReadFlag";
    public static final String QUERY_SUSCRIBE_PACKET_EXIST = "isSuscribePacketExist";
    public static final String QUERY_USER_MESSAGE_COUNT = "queryUserMessageCount";
    public static final String QUERY_USER_UNREAD_COUNT = "queryUserUnreadCount";
    public static final String QUERY_GROUP_CHAT_MESSAGE_PAGE = "queryGroupChatMessageListByPage";
    public static final String QUERY_MESSAGE_INFO_LIST = "queryMessageInfoList";
    public static final String QUERY_TYPE_MESSAGE_LIST = "queryTypeChatMessageList";
    public static final String QUERY_LAST_CHAT_MESSAGE_LIST = "queryLastChatMessageList";
    public static final String QUERY_LAST_CHAT_N_MESSAGES_LIST = "queryLastChatNMessagesList";
    public static final String QUERY_MESSAGE_AUTOID = "queryMessageAutoId";
    public static final String QUERY_MAX_TIMESTAMP = "queryMaxTimestamp";
    public static final String QUERY_LAST_EVENT_MESSAGE_LIST = "queryLastEventMessageList";
    /**
     * Maps every column name from UserMessageColumns to itself, so SQLiteQueryBuilder accepts
     * exactly those columns in a projection and passes them through unchanged.
     */
    private static HashMap<String, String> sProjectionMap;

    /**
     * Set once initUriMatcher has filled sUriMatcher; query, getType, insert, delete and update
     * each call initUriMatcher before they match a Uri.
     */
    private boolean isInitial = false;
    /**
     * Match codes: RECORDS is the whole-table path usermessage, and RECORD_ID is usermessage
     * followed by one numeric segment.
     */
    private static final int RECORDS = 1;
    private static final int RECORD_ID = 2;

    private static UriMatcher sUriMatcher;

    private DatabaseHelper mOpenHelper;

    /**
     * Builds the matcher on first use and registers both paths under
     * UserMessageColumns.getAuthority(). The '#' wildcard matches only digits, so usermessage/abc
     * yields NO_MATCH and the callers throw IllegalArgumentException.
     */
    private void initUriMatcher() {
        if (!this.isInitial) {
            sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            sUriMatcher.addURI(UserMessageColumns.getAuthority(), "usermessage", RECORDS);
            sUriMatcher.addURI(UserMessageColumns.getAuthority(), "usermessage/#",
                    RECORD_ID);
            this.isInitial = true;
        }
    }

    static {
        sProjectionMap = new HashMap<String, String>();

        String cols[] = UserMessageColumns.getColumns();
        for (int i = 0; i < cols.length; i++) {
            sProjectionMap.put(cols[i], cols[i]);
        }
    }

    /**
     * Does no setup and reports success; the database is opened on demand inside each operation
     * through DatabaseHelper.getInstant.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    // arg carries the raw SQL statement to run for the requested method
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Dispatches on method. List methods turn every cursor row into a parcelable bean, while
        // existence and scalar methods read only the first column of the first row. A null return
        // covers an empty result, an unrecognised method name and any caught exception.
        Bundle retBundle = null;
        Cursor cursor = null;
        try {
            // These first two branches stand outside the main else-if chain. When they find no
            // rows they close the cursor and fall through, no later branch matches their names,
            // and execution ends at the final return null.
            if (method.equals(QUERY_LAST_CHAT_MESSAGE_LIST)
                    || method.equals(QUERY_LAST_EVENT_MESSAGE_LIST)) {
                SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getReadableDatabase();
                cursor = db.rawQuery(arg, null);
                if (null != cursor && cursor.getCount() > 0) {
                    retBundle = new Bundle();
                    ArrayList<ChatMessageBean> msgList = new ArrayList<ChatMessageBean>();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        // Rows are read by index from 0 to getCount()-1, so a three-row result
                        // gives three beans in cursor order. This branch builds them with the flag
                        // pattern false, true, true.
                        ChatMessageBean msg = new ChatMessageBean(cursor, false,
                                true, true);
                        if (null != msg)
                            msgList.add(msg);
                    }
                    // The list is stored under the method name itself, for example the key
                    // queryLastChatMessageList, which is how the caller retrieves it.
                    retBundle.putParcelableArrayList(method, msgList);
                    cursor.close();
                    return retBundle;
                }
                cursor.close();
            } else if (method.equals(QUERY_LAST_CHAT_N_MESSAGES_LIST)) {
                SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getReadableDatabase();
                cursor = db.rawQuery(arg, null);
                if (null != cursor && cursor.getCount() > 0) {
                    retBundle = new Bundle();
                    ArrayList<FlightHotelMessageBean> msgList = new ArrayList<FlightHotelMessageBean>();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        // The only branch that builds FlightHotelMessageBean objects instead of
                        // ChatMessageBean; the row loop is otherwise the same.
                        FlightHotelMessageBean msg = new FlightHotelMessageBean(
                                cursor);
                        if (null != msg)
                            msgList.add(msg);
                    }
                    retBundle.putParcelableArrayList(method, msgList);
                    cursor.close();
                    return retBundle;
                }
                cursor.close();
            }
            if (method.equals(QUERY_MESSAGE_INFO_LIST)
                    || method.equals(QUERY_CHAT_MESSAGE_BTYPE)) {
                SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
                        .getReadableDatabase();
                cursor = db.rawQuery(arg, null);
                if (null != cursor && cursor.getCount() > 0) {
                    retBundle = new Bundle();
                    ArrayList<ChatMessageBean> msgList = new ArrayList<ChatMessageBean>();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        // Same row loop as the first branch, but the beans are built with the
                        // flags false, true, false.
                        ChatMessageBean msg = new ChatMessageBean(cursor, false,
                                true, false);
                        if (null != msg)
                            msgList.add(msg);
                    }
                    retBundle.putParcelableArrayList(method, msgList);
                    cursor.close();
                    return retBundle;
                }
                cursor.close();
                return null;
            } else if (method.equals(QUERY_TYPE_MESSAGE_LIST)) {
                return null;
            } else if (method.equals(SET_CHAT_MESSAGE_READ_FLAG)) {
                // The only branch that writes. arg runs on the writable database through execSQL,
                // which returns nothing, so an empty Bundle signals that the statement ran and
                // null signals that an exception was caught.
                SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
                        .getWritableDatabase();
                db.execSQL(arg);
                retBundle = new Bundle();
                return retBundle;
            } else if (method.equals(QUERY_CHAT_MESSAGE)) {
                SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
                        .getReadableDatabase();
                cursor = db.rawQuery(arg, null);
                if (null != cursor && cursor.getCount() > 0) {
                    retBundle = new Bundle();
                    ArrayList<ChatMessageBean> msgList = new ArrayList<ChatMessageBean>();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        // Flags here are false, false, false, the third pattern used by the list
                        // branches.
                        ChatMessageBean msg = new ChatMessageBean(cursor, false,
                                false, false);
                        if (null != msg)
                            msgList.add(msg);
                    }
                    retBundle.putParcelableArrayList(method, msgList);
                    cursor.close();
                    return retBundle;
                }
                cursor.close();
                return null;
            } else if (method.equals(QUERY_GROUP_CHAT_MESSAGE_PAGE)) {
                return null;
            } else if (method.equals(QUERY_SUSCRIBE_PACKET_EXIST)) {
                SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
                        .getReadableDatabase();
                cursor = db.rawQuery(arg, null);
                // Existence check: any row at all yields true under the method key. Zero rows
                // return null rather than false, so callers must treat a missing Bundle as false.
                if (null != cursor && cursor.getCount() > 0) {
                    retBundle = new Bundle();
                    retBundle.putBoolean(method, true);
                    cursor.close();
                    return retBundle;
                }
                cursor.close();
                return null;
            } else if (method.equals(QUERY_USER_TID)) {
                SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
                        .getReadableDatabase();
                cursor = db.rawQuery(arg, null);
                if (null != cursor && cursor.getCount() > 0) {
                    retBundle = new Bundle();
                    // Only column 0 of the first row is read; any further rows or columns in the
                    // result are ignored.
                    cursor.moveToPosition(0);
                    retBundle.putString(method, cursor.getString(0));
                    cursor.close();
                    return retBundle;
                }
                cursor.close();
                return null;
            } else if (method.equals(QUERY_USER_UNREAD_COUNT)) {
                SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
                        .getReadableDatabase();
                cursor = db.rawQuery(arg, null);
                if (null != cursor && cursor.getCount() > 0) {
                    retBundle = new Bundle();
                    cursor.moveToPosition(0);
                    // getInt reads column 0, so the statement should select a single count
                    // expression. For SELECT COUNT(*) matching 5 rows, the Bundle holds 5 under
                    // queryUserUnreadCount.
                    retBundle.putInt(method, cursor.getInt(0));
                    cursor.close();
                    return retBundle;
                }
                cursor.close();
                return null;
            } else if (method.equals(QUERY_MAX_TIMESTAMP)) {
                SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
                        .getReadableDatabase();
                cursor = db.rawQuery(arg, null);
                if (null != cursor && cursor.getCount() > 0) {
                    retBundle = new Bundle();
                    cursor.moveToPosition(0);
                    // getLong keeps the full 64-bit value of column 0 under the queryMaxTimestamp
                    // key.
                    retBundle.putLong(method, cursor.getLong(0));
                    cursor.close();
                    return retBundle;
                }
                cursor.close();
                return null;
            } else if (method.equals(QUERY_MESSAGE_AUTOID)) {
                SQLiteDatabase db = DatabaseHelper.getInstant(getContext())
                        .getReadableDatabase();
                cursor = db.rawQuery(arg, null);
                if (null != cursor && cursor.getCount() > 0) {
                    retBundle = new Bundle();
                    cursor.moveToPosition(0);
                    // Same single-value pattern as the unread count, stored under
                    // queryMessageAutoId as an int.
                    retBundle.putInt(method, cursor.getInt(0));
                    cursor.close();
                    return retBundle;
                }
                cursor.close();
                return null;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit path and closes the cursor whenever one was opened, even when
            // rawQuery or bean construction threw.
            if(cursor != null)
            {
                cursor.close();
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Builds a SELECT over USER_MESSAGE_TABLE. For a RECORD_ID Uri, the row id taken from the
        // second path segment is ANDed with the caller's selection through appendWhere.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("USER_MESSAGE_TABLE");

        initUriMatcher();
        switch (sUriMatcher.match(uri)) {
            case RECORDS:
                // With a projection map set, SQLiteQueryBuilder rejects any requested column that
                // is not listed in sProjectionMap.
                qb.setProjectionMap(sProjectionMap);
                break;

            case RECORD_ID:
                qb.setProjectionMap(sProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy = sortOrder;
        if (TextUtils.isEmpty(sortOrder)) {
            // Without a caller-supplied order, rows come back with the highest _id first.
            orderBy = "_id desc";
        }
        // Get the database and run the query
        SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the directory MIME type for the whole-table Uri and the item type for a
        // single-row Uri; any other Uri is rejected, as in the other methods.
        initUriMatcher();
        switch (sUriMatcher.match(uri)) {
            case RECORDS:
                return "vnd.android.cursor.dir/vnd.com.ctrip.im";

            case RECORD_ID:
                return "vnd.android.cursor.item/vnd.com.ctrip.im";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        initUriMatcher();
        // Inserts are accepted only on the whole-table Uri; a Uri that already carries a row id
        // throws.
        if (sUriMatcher.match(uri) != RECORDS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // Working on a copy leaves the caller's ContentValues unchanged while the defaults
            // below are added.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Missing _body, _from, _to and _timestamp are filled with empty strings, so these four
        // columns get a value even when the caller supplies nothing. Any value the caller did
        // supply is kept, including an explicit null, because containsKey is then true.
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

        SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so a positive id means success. The new
        // row's Uri is built from UserMessageColumns.getContentUri() and announced to observers
        // before it is returned.
        long rowId = db.insert("USER_MESSAGE_TABLE", null, values);
        if (rowId > 0) {
            Uri noteUri = ContentUris.withAppendedId(UserMessageColumns.getContentUri(), rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }
        // A failed insert raises android.database.SQLException instead of returning null.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // For the whole-table Uri this deletes every row matching where. For a row Uri the id is
        // combined with any extra where clause. Observers of the given Uri are notified even when
        // count is zero.
        SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getWritableDatabase();
        int count;

        initUriMatcher();
        switch (sUriMatcher.match(uri)) {
            case RECORDS:
                count = db.delete("USER_MESSAGE_TABLE", where, whereArgs);
                break;

            case RECORD_ID:
                String noteId = uri.getPathSegments().get(1);
                // The caller's clause is wrapped in parentheses so an OR inside it cannot escape
                // the id filter: _id=7 with where a=1 OR b=2 becomes _id=7 AND (a=1 OR b=2).
                count = db.delete("USER_MESSAGE_TABLE", "_id="
                        + noteId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Mirrors delete: the same Uri matching, the same id-plus-where composition, and the same
        // notification on the Uri that was passed in.
        SQLiteDatabase db = DatabaseHelper.getInstant(getContext()).getWritableDatabase();
        int count;
        initUriMatcher();
        switch (sUriMatcher.match(uri)) {
            case RECORDS:
                count = db.update("USER_MESSAGE_TABLE", values, where,whereArgs);
                break;

            case RECORD_ID:
                String noteId = uri.getPathSegments().get(1);
                count = db.update("USER_MESSAGE_TABLE", values, "_id="
                        + noteId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "" ), whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The notification goes to the Uri that was passed in, not to each changed row's own Uri,
        // so a whole-table update notifies observers of the table path.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
