/*
 * Holds one alarm's fields and copies them three ways: from a database row by column name, into
 * and out of a Parcel, and, through DaysOfWeek, to and from the weekday bitmask stored as a single
 * integer. The Cursor constructor and Alarms.createContentValues must name the same AbstractDB
 * columns. writeToParcel must write fields in exactly the order Alarm(Parcel) reads them, or every
 * later field comes back shifted. Alarms.calculateAlarm asks DaysOfWeek for the day offset of the
 * next ring.
 */
package com.eldevan.healthalarm.alarm;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldevan.healthalarm.db.AbstractDB;

import java.util.Calendar;

/**
 * One stored alarm. It travels between screens and broadcasts as the Parcelable extra
 * "intent.extra.alarm".
 */
public final class Alarm implements Parcelable {

	/**
	 * Required by Parcelable: Android calls it to rebuild an Alarm from an Intent extra, such as
	 * the one AlarmReceiver reads.
	 */
	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
		public Alarm createFromParcel(Parcel p) {
			return new Alarm(p);
		}

		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};

	/**
	 * Row id. -1 marks an alarm not yet stored, which Alarms.addAlarm replaces with the id the
	 * insert returns.
	 */
	public int id;
	/** One of AlarmUtil's Type_* values, 1 to 7. */
	public int type;
	public boolean enabled;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek;
	/** EVERYDAY or ONCE for time alarms, ADVANCE_ONEDAY or NO_ADVANCE for date alarms. */
	public int advance;
	/** The day of a date alarm (types 5, 6), in milliseconds. */
	public long date;
	public boolean vibrate;
	public String label;
	/** Set once the alarm has gone off and been dismissed. */
	public boolean mark;
	/** Set for the hourly spoken-time alarm. */
	public boolean intPointAlarm;
	public boolean share;
	public long create_time;

	/**
	 * The defaults are id -1, no weekday bits set, and an empty label rather than null. With no
	 * weekday set, a time alarm rings at its next hour:minutes whatever the day.
	 */
	public Alarm() {
		id = -1;
		type = AlarmUtil.Type_clock;
		daysOfWeek = new DaysOfWeek(0);
		label = "";
	}

	/**
	 * Expects the cursor to be on a row that holds every column of AbstractDB.ALARM_QUERY_COLUMNS;
	 * getColumnIndexOrThrow throws IllegalArgumentException for any column missing from the
	 * projection. Booleans are stored as 1 or 0.
	 */
	public Alarm(Cursor c) {
		id = c.getInt(c.getColumnIndexOrThrow(AbstractDB._ID));
		type = c.getInt(c.getColumnIndexOrThrow(AbstractDB.TYPE));
		enabled = c.getInt(c.getColumnIndexOrThrow(AbstractDB.ENABLED)) == 1;
		hour = c.getInt(c.getColumnIndexOrThrow(AbstractDB.HOUR));
		minutes = c.getInt(c.getColumnIndexOrThrow(AbstractDB.MINUTES));
		daysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndexOrThrow(AbstractDB.DAYS_OF_WEEK)));
		advance = c.getInt(c.getColumnIndexOrThrow(AbstractDB.ADVANCE));
		date = c.getLong(c.getColumnIndexOrThrow(AbstractDB.DATE));
		vibrate = c.getInt(c.getColumnIndexOrThrow(AbstractDB.VIBRATE)) == 1;
		label = c.getString(c.getColumnIndexOrThrow(AbstractDB.LABEL));
		mark = c.getInt(c.getColumnIndexOrThrow(AbstractDB.MARK)) == 1;
		intPointAlarm = c.getInt(c.getColumnIndexOrThrow(AbstractDB.INT_POINT_ALARM)) == 1;
		share = c.getInt(c.getColumnIndexOrThrow(AbstractDB.SHARE)) == 1;
		create_time = c.getLong(c.getColumnIndexOrThrow(AbstractDB.CREATE_TIME));
	}

	public Alarm(Parcel p) {
		id = p.readInt();
		type = p.readInt();
		enabled = p.readInt() == 1;
		hour = p.readInt();
		minutes = p.readInt();
		daysOfWeek = new DaysOfWeek(p.readInt());
		advance = p.readInt();
		date = p.readLong();
		vibrate = p.readInt() == 1;
		label = p.readString();
		mark = p.readInt() == 1;
		intPointAlarm = p.readInt() == 1;
		share = p.readInt() == 1;
		create_time = p.readLong();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match Alarm(Parcel) field for field. Booleans travel as ints, and the
	 * weekday set travels as its coded bitmask.
	 */
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(type);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(hour);
		p.writeInt(minutes);
		p.writeInt(daysOfWeek.getCoded());
		p.writeInt(advance);
		p.writeLong(date);
		p.writeInt(vibrate ? 1 : 0);
		p.writeString(label);
		p.writeInt(mark ? 1 : 0);
		p.writeInt(intPointAlarm ? 1 : 0);
		p.writeInt(share ? 1 : 0);
		p.writeLong(create_time);
	}

	/**
	 * The days of the week an alarm rings on, one bit a day: bit 0 is Monday, bit 6 is Sunday.
	 */
	public static final class DaysOfWeek {
		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		/**
		 * day is 0 for Monday up to 6 for Sunday. For example, set(2, true) on 1 (Monday only)
		 * gives 5, which is Monday and Wednesday.
		 */
		public void set(int day, boolean set) {
			if (set) {
				mDays |= (1 << day);
			} else {
				mDays &= ~(1 << day);
			}
		}

		public boolean isSet(int day) {
			return ((mDays & (1 << day)) > 0);
		}

		public int getCoded() {
			return mDays;
		}

		/**
		 * Days from the day of c to the next day that is set, 0 when it is c's own day, or -1 when
		 * no day is set.
		 */
		public int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return -1;
			}
			// Calendar's Monday is 2, so this turns Monday into 0 and Sunday into 6.
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			int dayCount = 0;
			// Counts forward from today, wrapping with % 7. Example: Thursday is DAY_OF_WEEK 5, so
			// today is 3. With only Monday set, days 3, 4, 5 and 6 miss, and (3 + 4) % 7 = 0 hits,
			// giving 4.
			for (; dayCount < 7; dayCount++) {
				if (isSet((today + dayCount) % 7)) {
					break;
				}
			}
			return dayCount;
		}
	}
}
