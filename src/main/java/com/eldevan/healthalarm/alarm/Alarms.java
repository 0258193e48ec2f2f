/*
 * Wraps every read and write of the alarm table in ContentResolver calls on CONTENT_URI, which
 * AlarmProvider answers, and keeps AlarmManager holding exactly one pending broadcast for the
 * soonest enabled alarm. Each write method stores its change and then calls setNextAlert.
 * setNextAlert reads all enabled alarms back, computes each one's next ring with calculateAlarm,
 * and replaces the scheduled broadcast. AlarmReceiver closes the loop by rescheduling after each
 * ring, so only one alarm is queued at a time.
 */
package com.eldevan.healthalarm.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.eldevan.healthalarm.db.AbstractDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads and changes the stored alarms through AlarmProvider. Every change is stored first, then
 * the next alert is set again.
 */
public class Alarms {
	public static final String AUTHORITY = "com.eldevan.healthalarm";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alarm");
	public static final String ALARM_ALERT_ACTION = "com.eldevan.healthalarm.ALARM_ALERT";
	public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";
	/**
	 * Ordering by hour then minutes lists alarms by time of day. It also settles ties in
	 * setNextAlert, where the first of two equal times wins.
	 */
	private static final String SORT_ORDER = AbstractDB.HOUR + ", " + AbstractDB.MINUTES;

	public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
		List<Alarm> alarms = getAlarms(contentResolver,
				ContentUris.withAppendedId(CONTENT_URI, alarmId), null, null);
		// Returns null when no row has that id.
		return alarms.isEmpty() ? null : alarms.get(0);
	}

	/**
	 * Every stored alarm, by time of day.
	 */
	public static List<Alarm> getAlarms(ContentResolver contentResolver) {
		return getAlarms(contentResolver, CONTENT_URI, null, null);
	}

	private static List<Alarm> getAlarms(ContentResolver contentResolver, Uri uri,
			String selection, String[] selectionArgs) {
		List<Alarm> alarms = new ArrayList<Alarm>();
		// The cursor is always closed, even when building an Alarm from a row throws.
		Cursor cursor = contentResolver.query(uri, AbstractDB.ALARM_QUERY_COLUMNS,
				selection, selectionArgs, SORT_ORDER);
		try {
			while (cursor.moveToNext()) {
				alarms.add(new Alarm(cursor));
			}
		} finally {
			cursor.close();
		}
		return alarms;
	}

	/**
	 * Stores a new alarm and gives it the id it was stored under.
	 */
	public static void addAlarm(Context context, Alarm alarm) {
		// createContentValues leaves out _ID, so the table's AUTOINCREMENT assigns it. The
		// provider returns CONTENT_URI with that row id appended, which parseId reads back into
		// the alarm.
		Uri uri = context.getContentResolver().insert(CONTENT_URI, createContentValues(alarm));
		alarm.id = (int) ContentUris.parseId(uri);
		setNextAlert(context);
	}

	/**
	 * Stores every field of an alarm that is already stored under alarm.id.
	 */
	public static void setAlarm(Context context, Alarm alarm) {
		context.getContentResolver().update(
				ContentUris.withAppendedId(CONTENT_URI, alarm.id),
				createContentValues(alarm), null, null);
		setNextAlert(context);
	}

	/**
	 * Writes only the enabled column and leaves every other stored field as it is.
	 */
	public static void enableAlarm(Context context, int id, boolean enabled) {
		ContentValues values = new ContentValues(1);
		values.put(AbstractDB.ENABLED, enabled ? 1 : 0);
		context.getContentResolver().update(
				ContentUris.withAppendedId(CONTENT_URI, id), values, null, null);
		setNextAlert(context);
	}

	/**
	 * Deletes a stored alarm; -1, an alarm that was never stored, changes nothing.
	 */
	public static void deleteAlarm(Context context, int id) {
		if (id == -1) {
			return;
		}
		context.getContentResolver().delete(
				ContentUris.withAppendedId(CONTENT_URI, id), null, null);
		setNextAlert(context);
	}

	/**
	 * The hourly spoken-time alarm, or null when there is none.
	 */
	public static Alarm getIntPointAlarm(Context context) {
		// When several rows carry the flag, only the first in hour-minute order is returned.
		List<Alarm> alarms = getAlarms(context.getContentResolver(), CONTENT_URI,
				AbstractDB.INT_POINT_ALARM + "=?", new String[] { "1" });
		return alarms.isEmpty() ? null : alarms.get(0);
	}

	/**
	 * Turns the hourly spoken-time alarm on or off.
	 */
	public static void updateIntPointAlarms(Context context, boolean enabled) {
		ContentValues values = new ContentValues(1);
		values.put(AbstractDB.ENABLED, enabled ? 1 : 0);
		// Uses the collection URI with a where clause, which AlarmProvider passes through to
		// SQLite, so every row flagged as the hourly alarm changes at once.
		context.getContentResolver().update(CONTENT_URI, values,
				AbstractDB.INT_POINT_ALARM + "=?", new String[] { "1" });
		setNextAlert(context);
	}

	/**
	 * Sets the enabled alarm that rings soonest as the next RTC_WAKEUP broadcast to AlarmReceiver,
	 * carrying that alarm; with none, cancels the broadcast.
	 */
	public static void setNextAlert(Context context) {
		long now = System.currentTimeMillis();
		Alarm next = null;
		long nextTime = Long.MAX_VALUE;
		for (Alarm alarm : getAlarms(context.getContentResolver(), CONTENT_URI,
				AbstractDB.ENABLED + "=?", new String[] { "1" })) {
			long time = calculateAlarm(alarm, now);
			// calculateAlarm gives -1 for a date alarm already past, and the time > 0 test drops
			// it. The strict < keeps the earlier alarm in hour-minute order when two ring at the
			// same moment.
			if (time > 0 && time < nextTime) {
				next = alarm;
				nextTime = time;
			}
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ALARM_ALERT_ACTION);
		intent.setClass(context, AlarmReceiver.class);
		if (next != null) {
			intent.putExtra(ALARM_INTENT_EXTRA, next);
		}
		// Request code 0 with the same action and receiver class yields the same PendingIntent on
		// every call, because extras do not count when intents are matched. FLAG_UPDATE_CURRENT
		// swaps in the new extra, set replaces the earlier schedule, and cancel matches it even
		// though no extra was added.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (next == null) {
			am.cancel(sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, nextTime, sender);
		}
	}

	/**
	 * When the alarm next rings after now, or -1 for a date alarm whose moment has passed. A time
	 * alarm rings at hour:minutes on the next day set in daysOfWeek; a date alarm at hour:minutes
	 * on its date, a day earlier when it reminds in advance.
	 */
	private static long calculateAlarm(Alarm alarm, long now) {
		Calendar c = Calendar.getInstance();
		// Date alarms (birthday, memory day) ring on their stored day at hour:minutes, or a day
		// earlier with ADVANCE_ONEDAY. Example: day D at 9:00 with ADVANCE_ONEDAY gives D-1 at
		// 9:00, or -1 once that moment has passed.
		if (alarm.type == AlarmUtil.Type_birthday || alarm.type == AlarmUtil.Type_memoryday) {
			c.setTimeInMillis(alarm.date);
			setTimeOfDay(c, alarm);
			if (alarm.advance == AlarmUtil.ADVANCE_ONEDAY) {
				c.add(Calendar.DAY_OF_YEAR, -1);
			}
			return c.getTimeInMillis() > now ? c.getTimeInMillis() : -1;
		}
		// Time alarms start from today at hour:minutes, and a time already reached moves to
		// tomorrow. Example: now is Wednesday 9:00 and the alarm is 8:00, Monday only. Wednesday
		// 8:00 has passed, so the alarm moves to Thursday 8:00, and getNextAlarm adds 4 days to
		// reach Monday 8:00.
		c.setTimeInMillis(now);
		setTimeOfDay(c, alarm);
		if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		int addDays = alarm.daysOfWeek.getNextAlarm(c);
		// getNextAlarm gives -1 when no weekday is set and 0 when the chosen day is itself set.
		// Neither value moves the day, so an alarm with no weekdays rings at its next
		// hour:minutes.
		if (addDays > 0) {
			c.add(Calendar.DAY_OF_YEAR, addDays);
		}
		return c.getTimeInMillis();
	}

	/**
	 * Seconds and milliseconds are zeroed so the ring falls on the whole minute.
	 */
	private static void setTimeOfDay(Calendar c, Alarm alarm) {
		c.set(Calendar.HOUR_OF_DAY, alarm.hour);
		c.set(Calendar.MINUTE, alarm.minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Holds thirteen columns, every one but _ID. An update with these values rewrites every stored
	 * field of the row.
	 */
	private static ContentValues createContentValues(Alarm alarm) {
		ContentValues values = new ContentValues(13);
		values.put(AbstractDB.TYPE, alarm.type);
		values.put(AbstractDB.ENABLED, alarm.enabled ? 1 : 0);
		values.put(AbstractDB.HOUR, alarm.hour);
		values.put(AbstractDB.MINUTES, alarm.minutes);
		values.put(AbstractDB.DAYS_OF_WEEK, alarm.daysOfWeek.getCoded());
		values.put(AbstractDB.ADVANCE, alarm.advance);
		values.put(AbstractDB.DATE, alarm.date);
		values.put(AbstractDB.VIBRATE, alarm.vibrate ? 1 : 0);
		values.put(AbstractDB.LABEL, alarm.label);
		values.put(AbstractDB.MARK, alarm.mark ? 1 : 0);
		values.put(AbstractDB.INT_POINT_ALARM, alarm.intPointAlarm ? 1 : 0);
		values.put(AbstractDB.SHARE, alarm.share ? 1 : 0);
		values.put(AbstractDB.CREATE_TIME, alarm.create_time);
		return values;
	}
}
