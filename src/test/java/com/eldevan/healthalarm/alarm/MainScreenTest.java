/*
 * Checks the main alarm list and the scheduling of the next alert. Static helpers build alarms and
 * find list rows and stored alarms by label, and AlarmEditTest imports alarm, text and imageRes
 * from here too. Adding, enabling or deleting through Alarms leaves one next alert registered with
 * AlarmManager, and the tests compare its trigger time with one computed here from Calendar.
 * Expected times are derived from the current clock, so the concrete values differ from run to
 * run.
 */
package com.eldevan.healthalarm.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.widget.TopBarView;
import com.eldevan.healthalarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Every weekday is set, so a built alarm repeats daily unless the caller replaces daysOfWeek.
	 * The advance and date fields keep Alarm's defaults.
	 */
	static Alarm alarm(int type, int hour, int minutes, boolean enabled, String label) {
		Alarm alarm = new Alarm();
		alarm.type = type;
		alarm.hour = hour;
		alarm.minutes = minutes;
		alarm.enabled = enabled;
		alarm.label = label;
		for (int i = 0; i < 7; i++) {
			alarm.daysOfWeek.set(i, true);
		}
		return alarm;
	}

	/**
	 * Date alarms are built at 09:00 with a fixed label. Their day is taken from the Calendar's
	 * current millisecond value, including its time of day.
	 */
	static Alarm dateAlarm(int type, Calendar day, int advance) {
		Alarm alarm = alarm(type, 9, 0, true, "生日快乐");
		alarm.date = day.getTimeInMillis();
		alarm.advance = advance;
		return alarm;
	}

	/**
	 * populateItems makes the ListView create its row views so they can be scanned. If no row's
	 * content text equals label, it throws AssertionError.
	 */
	static View row(ListView list, String label) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (label.equals(text(row, R.id.textView_remind_content))) {
				return row;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/**
	 * Returns the first stored alarm with that label, or null if there is none.
	 */
	static Alarm stored(Context context, String label) {
		for (Alarm alarm : Alarms.getAlarms(context.getContentResolver())) {
			if (label.equals(alarm.label)) {
				return alarm;
			}
		}
		return null;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int imageRes(View parent, int id) {
		// The resource id the shadow drawable was created from, which lets icons be compared by
		// resource.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private long scheduled() {
		// Throws NullPointerException when nothing is scheduled, so a test expecting no alert
		// calls peekNextScheduledAlarm directly.
		return alarmManager().peekNextScheduledAlarm().triggerAtTime;
	}

	@Test
	public void startShowsStoredAlarmsAndTheirSwitchStoresAChange() {
		Calendar now = Calendar.getInstance();
		// Counts minutes since midnight, then adds one hour and one minute, capped at 23:59. At
		// 22:59 this is 1379 + 61 = 1440, which is capped to 1439. Only at 23:59 is later no
		// greater than now.
		int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int later = Math.min(nowMinutes + 61, 23 * 60 + 59);
		Alarms.addAlarm(context, alarm(AlarmUtil.Type_drink, later / 60, later % 60, true, "多喝水"));
		Calendar birthday = Calendar.getInstance();
		birthday.set(2030, Calendar.MAY, 6);
		Alarms.addAlarm(context, dateAlarm(AlarmUtil.Type_birthday, birthday, AlarmUtil.NO_ADVANCE));
		Alarms.addAlarm(context, alarm(AlarmUtil.Type_medicine, 8, 5, false, "吃药"));

		// Launching through the package's launch intent checks that HAlarmMain is what it resolves
		// to.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		HAlarmMain main = (HAlarmMain) Robolectric.buildActivity(HAlarmMain.class, launch).setup().get();
		assertEquals("健康闹钟", ((TopBarView) main.findViewById(R.id.topBarView_title_alarmMain))
				.getTitleTextView().getText().toString());
		ListView list = (ListView) main.findViewById(R.id.alarm_listview);

		View drink = row(list, "多喝水");
		assertEquals(FuncUtil.twoDigitalFormat(later / 60) + ":" + FuncUtil.twoDigitalFormat(later % 60),
				text(drink, R.id.textView_remind_time));
		assertEquals(R.drawable.alarm_icon_drink, imageRes(drink, R.id.imageView_remindType));
		assertEquals(R.drawable.icon_switch_on, imageRes(drink, R.id.imageView_on_off));
		// The remaining-time text is asserted only when the cap left the alarm in the future.
		if (later > nowMinutes) {
			assertTrue(text(drink, R.id.textView_remain_time).startsWith("还有"));
		}
		View date = row(list, "生日快乐");
		// Date alarm rows show their date in the remaining-time slot.
		assertEquals("2030/05/06", text(date, R.id.textView_remain_time));
		assertEquals(R.drawable.alarm_icon_birthday, imageRes(date, R.id.imageView_remindType));
		View off = row(list, "吃药");
		assertEquals("08:05", text(off, R.id.textView_remind_time));
		assertEquals(R.drawable.icon_switch_off, imageRes(off, R.id.imageView_on_off));
		// A disabled row hides its remaining time.
		assertEquals(View.GONE, off.findViewById(R.id.textView_remain_time).getVisibility());

		drink.findViewById(R.id.imageView_on_off).performClick();
		// Runs the main looper so that the list redraws before the row is fetched again.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(stored(context, "多喝水").enabled);
		assertEquals(R.drawable.icon_switch_off, imageRes(row(list, "多喝水"), R.id.imageView_on_off));
		View medicine = row(list, "吃药");
		medicine.findViewById(R.id.imageView_on_off).performClick();
		assertTrue(stored(context, "吃药").enabled);
		// Switching an alarm on gives its time text the opaque color 0xFF212121.
		assertEquals(0xFF212121, ((TextView) medicine.findViewById(R.id.textView_remind_time)).getCurrentTextColor());
	}

	@Test
	public void rowAndTitleOptionOpenTheirScreens() {
		Alarms.addAlarm(context, alarm(AlarmUtil.Type_getup, 7, 0, true, "起床"));
		HAlarmMain main = Robolectric.buildActivity(HAlarmMain.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.alarm_listview);
		View row = row(list, "起床");
		// Clicking a row starts MyAlarmNew with that alarm's stored id in alarm_id.
		list.performItemClick(row, 0, 0);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(MyAlarmNew.class.getName(), edit.getComponent().getClassName());
		assertEquals(Alarms.getAlarms(context.getContentResolver()).get(0).id, edit.getIntExtra("alarm_id", -1));

		TopBarView title = (TopBarView) main.findViewById(R.id.topBarView_title_alarmMain);
		// Child 2 of the title bar is the settings option, which opens MyAlarmSet.
		TextView option = (TextView) title.getChildAt(2);
		assertEquals("设置", option.getText().toString());
		option.performClick();
		assertEquals(MyAlarmSet.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nextAlertIsTheSoonestEnabledRingStrictlyAfterNow() {
		Calendar now = Calendar.getInstance();
		// An every-day alarm at the current minute has rung today already: it rings tomorrow.
		Alarm everyDay = alarm(AlarmUtil.Type_getup, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true, "a");
		Alarms.addAlarm(context, everyDay);
		// The ring fires at the start of the minute, so seconds and milliseconds are zeroed before
		// moving to tomorrow.
		Calendar expected = (Calendar) now.clone();
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		expected.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(expected.getTimeInMillis(), scheduled());
		// The scheduled PendingIntent carries the alarm itself as a parcelable extra, which
		// identifies which alarm will ring.
		Alarm carried = shadowOf(alarmManager().peekNextScheduledAlarm().operation)
				.getSavedIntent().getParcelableExtra(Alarms.ALARM_INTENT_EXTRA);
		assertEquals(everyDay.id, carried.id);

		// A date alarm reminding a day in advance rings at 09:00 the day before its date.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_YEAR, 10);
		Alarm memorial = dateAlarm(AlarmUtil.Type_memoryday, date, AlarmUtil.ADVANCE_ONEDAY);
		Alarms.addAlarm(context, memorial);
		// The memorial rings nine days from now, so tomorrow's every-day ring stays the soonest
		// until that alarm is disabled.
		assertEquals(expected.getTimeInMillis(), scheduled());
		Alarms.enableAlarm(context, everyDay.id, false);
		date.add(Calendar.DAY_OF_YEAR, -1);
		date.set(Calendar.HOUR_OF_DAY, 9);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		assertEquals(date.getTimeInMillis(), scheduled());

		// A date that has passed never rings; with nothing left the alert is cancelled.
		Alarms.deleteAlarm(context, memorial.id);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		Alarms.addAlarm(context, dateAlarm(AlarmUtil.Type_birthday, yesterday, AlarmUtil.NO_ADVANCE));
		// With everyDay disabled and the memorial deleted, only a past date remains, so no alert
		// is scheduled at all.
		assertNull(alarmManager().peekNextScheduledAlarm());
	}

	@Test
	public void onceAlarmRingsOnItsOnlyDayMondayBeingDayZero() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 3);
		int[] mondayFirst = { 6, 0, 1, 2, 3, 4, 5 };
		Alarm once = alarm(AlarmUtil.Type_fitness, 6, 30, true, "跑步");
		// DaysOfWeek(0) clears every day, and then only the Monday-first bit for three days ahead
		// is set. If that day is a Wednesday, for example, DAY_OF_WEEK is 4, which gives index 3
		// and maps to bit 2.
		once.daysOfWeek = new Alarm.DaysOfWeek(0);
		once.daysOfWeek.set(mondayFirst[day.get(Calendar.DAY_OF_WEEK) - 1], true);
		once.advance = AlarmUtil.ONCE;
		Alarms.addAlarm(context, once);
		day.set(Calendar.HOUR_OF_DAY, 6);
		day.set(Calendar.MINUTE, 30);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		assertEquals(day.getTimeInMillis(), scheduled());
	}
}
