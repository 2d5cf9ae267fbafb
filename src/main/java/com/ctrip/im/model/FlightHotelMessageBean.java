/*
 * Wraps one row of flight-hotel summary data as a map of strings that can be sent as a Parcelable.
 * The public constants serve as both cursor column names and map keys, so a value read with a
 * constant is found under that same constant. Parcelling moves only the map.
 */
package com.ctrip.im.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class FlightHotelMessageBean implements Parcelable {

	/**
	 * The cursor constructor reads eight of these names. MSGCOUNT and TYPE are not read there, so
	 * a map built from a cursor has no entries for them.
	 */
	public static final String BIZTYPE = "bizType";
	public static final String TITLE = "title";
	public static final String AVATAR = "avatar";
	public static final String MSGCOUNT = "msgcount";
	public static final String UNREAD = "unread";
	public static final String AT = "at";
	public static final String TIMESTAMP = "ts";
	public static final String PUSH = "push";
	public static final String TYPE = "type";
	public static final String UID = "uid";

	public static final Parcelable.Creator<FlightHotelMessageBean> CREATOR = new Parcelable.Creator<FlightHotelMessageBean>() {

		@Override
		public FlightHotelMessageBean createFromParcel(Parcel source) {
			return new FlightHotelMessageBean(source) ;
		}

		@Override
		public FlightHotelMessageBean[] newArray(int size) {
			return new FlightHotelMessageBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	private HashMap<String, String> columns ;

	public FlightHotelMessageBean(Parcel source) {
		columns = new HashMap<String, String>() ;
		source.readMap(columns, HashMap.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(columns);
	}

	/**
	 * Reads the current row. Any missing column makes getColumnIndexOrThrow throw, and a NULL
	 * value is stored as null.
	 */
	public FlightHotelMessageBean(Cursor cursor) {
		columns = new HashMap<String, String>() ;

		columns.put(BIZTYPE, cursor.getString(cursor.getColumnIndexOrThrow(BIZTYPE)));
		columns.put(TITLE,
				cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
		columns.put(AVATAR, cursor.getString(cursor.getColumnIndexOrThrow(AVATAR)));
		columns.put(UNREAD, cursor.getString(cursor.getColumnIndexOrThrow(UNREAD)));
		columns.put(AT, cursor.getString(cursor.getColumnIndexOrThrow(AT)));
		columns.put(TIMESTAMP,
				cursor.getString(cursor.getColumnIndexOrThrow(TIMESTAMP)));
		columns.put(PUSH, cursor.getString(cursor.getColumnIndexOrThrow(PUSH)));
		columns.put(UID, cursor.getString(cursor.getColumnIndexOrThrow(UID)));
	}

	/**
	 * Returns the stored map itself rather than a copy.
	 */
	public HashMap<String, String> getColumns() {
		return columns;
	}

	public void setColumns(HashMap<String, String> columns) {
		this.columns = columns;
	}
}
