/*
 * Creates and opens the single SQLite table behind the alarms and names its columns. The
 * column-name constants are shared with Alarm's cursor constructor, Alarms' ContentValues and the
 * provider, so renaming one affects all three. markAlarm writes through the provider rather than
 * through this helper's own database.
 */
package com.eldevan.healthalarm.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.eldevan.healthalarm.alarm.Alarms;

/**
 * The SQLite database of alarms, one column per field of Alarm. AlarmProvider serves it.
 */
public class AbstractDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "alarms.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_ALARMS = "alarms";
	public static final String _ID = BaseColumns._ID;
	public static final String TYPE = "type";
	public static final String ENABLED = "enabled";
	public static final String HOUR = "hour";
	public static final String MINUTES = "minutes";
	public static final String DAYS_OF_WEEK = "daysofweek";
	public static final String ADVANCE = "advance";
	public static final String DATE = "date";
	public static final String VIBRATE = "vibrate";
	public static final String LABEL = "label";
	public static final String MARK = "mark";
	public static final String INT_POINT_ALARM = "intpointalarm";
	public static final String SHARE = "share";
	public static final String CREATE_TIME = "create_time";

	/**
	 * Lists every column in table order. Alarm(Cursor) reads each one by name, so a column left
	 * out here makes that constructor throw.
	 */
	public static final String[] ALARM_QUERY_COLUMNS = { _ID, TYPE, ENABLED,
			HOUR, MINUTES, DAYS_OF_WEEK, ADVANCE, DATE, VIBRATE, LABEL, MARK,
			INT_POINT_ALARM, SHARE, CREATE_TIME };

	public AbstractDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps SQLite from handing out an id again after its row has been deleted.
		db.execSQL("CREATE TABLE " + TABLE_ALARMS + " (" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + TYPE + " INTEGER, "
				+ ENABLED + " INTEGER, " + HOUR + " INTEGER, " + MINUTES
				+ " INTEGER, " + DAYS_OF_WEEK + " INTEGER, " + ADVANCE
				+ " INTEGER, " + DATE + " INTEGER, " + VIBRATE + " INTEGER, "
				+ LABEL + " TEXT, " + MARK + " INTEGER, " + INT_POINT_ALARM
				+ " INTEGER, " + SHARE + " INTEGER, " + CREATE_TIME
				+ " INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, with every stored alarm in it, then recreates it
		// empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARMS);
		onCreate(db);
	}

	/**
	 * Sets the mark of the alarm with this id, once it has gone off and been dismissed.
	 */
	public static void markAlarm(Context context, int id) {
		ContentValues values = new ContentValues(1);
		values.put(MARK, 1);
		context.getContentResolver().update(
				ContentUris.withAppendedId(Alarms.CONTENT_URI, id), values,
				null, null);
	}
}
