/*
 * Drives the alarm edit flow through Robolectric activities. The main screen starts the type
 * chooser, and the chooser's result makes main start MyAlarmNew with the chosen ClockType.
 * MyAlarmNew then saves, switches or deletes alarms in the Alarms store, and onlyStored reads them
 * back. Notes and user-info fields are edited in EditAlarmNotesActivity, and finishWithResult
 * hands its result code and intent back to the caller. The store persists between steps of one
 * test, so a test deletes a saved alarm before it expects the next save to be the only stored row.
 */
package com.eldevan.healthalarm.alarm;

import static com.eldevan.healthalarm.alarm.MainScreenTest.alarm;
import static com.eldevan.healthalarm.alarm.MainScreenTest.imageRes;
import static com.eldevan.healthalarm.alarm.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eldevan.common.widget.TopBarView;
import com.eldevan.healthalarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmEditTest {
	/**
	 * The Robolectric application context; its content resolver and shared preferences hold the
	 * alarms and settings that every step here reads and writes.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The single int extra picks the mode: ClockType opens a new alarm of that type, and alarm_id
	 * opens a stored alarm by id. setup() runs the activity through create, start and resume.
	 */
	private MyAlarmNew open(String extra, int value) {
		Intent intent = new Intent(context, MyAlarmNew.class).putExtra(extra, value);
		return Robolectric.buildActivity(MyAlarmNew.class, intent).setup().get();
	}

	/**
	 * This is an unchecked cast of the first child of the shared generalDateTimePicker1 container.
	 * Callers assign it to TimePicker for time alarms or DatePicker for date alarms, so the wrong
	 * target type throws ClassCastException at the assignment.
	 */
	private static <T> T picker(Activity activity) {
		return (T) ((ViewGroup) activity.findViewById(R.id.generalDateTimePicker1)).getChildAt(0);
	}

	private static TopBarView titleBar(Activity activity, int id) {
		return (TopBarView) activity.findViewById(id);
	}

	/**
	 * Fails unless exactly one alarm is stored. After a save this also shows that the save
	 * replaced a row rather than adding a second one.
	 */
	private Alarm onlyStored() {
		List<Alarm> alarms = Alarms.getAlarms(context.getContentResolver());
		assertEquals(1, alarms.size());
		return alarms.get(0);
	}

	/**
	 * Requires the activity to be finishing. It then delivers the activity's result code and
	 * intent to the caller's onActivityResult as the reply to started, and returns whatever the
	 * caller started in response, or null if it started nothing.
	 */
	private static Intent finishWithResult(Activity activity, Activity caller, Intent started) {
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
		return shadowOf(caller).getNextStartedActivity();
	}

	@Test
	public void addPicksATypeThenOpensItsNewAlarmScreen() {
		HAlarmMain main = Robolectric.buildActivity(HAlarmMain.class).setup().get();
		main.findViewById(R.id.btn_newAlert).performClick();
		// The add button starts the chooser for a result, so its reply goes through
		// finishWithResult below.
		Intent tiles = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AlarmCreateActivity.class.getName(), tiles.getComponent().getClassName());

		AlarmCreateActivity create = Robolectric.buildActivity(AlarmCreateActivity.class, tiles).setup().get();
		create.findViewById(R.id.relative_drink).performClick();
		// Clicking the drink tile finishes the chooser, and main reacts by starting MyAlarmNew
		// with ClockType set to Type_drink.
		Intent opened = finishWithResult(create, main, tiles);
		assertEquals(AlarmUtil.Type_drink, opened.getIntExtra("ClockType", 0));

		MyAlarmNew screen = Robolectric.buildActivity(MyAlarmNew.class, opened).setup().get();
		assertEquals("喝水提醒", titleBar(screen, R.id.topBarView_title_new).getTitleTextView().getText().toString());
		assertEquals("该喝水了", text(screen.getWindow().getDecorView(), R.id.textview_notes));
		assertEquals(R.drawable.alarm_icon_drink, imageRes(screen.getWindow().getDecorView(), R.id.imgview_clockType));
		assertEquals("保存", text(screen.getWindow().getDecorView(), R.id.btn_save));

		// Clears main's queue so that the null check below can only see something started by the
		// back button's result.
		shadowOf(main).clearNextStartedActivities();
		AlarmCreateActivity back = Robolectric.buildActivity(AlarmCreateActivity.class, tiles).setup().get();
		// Child 0 of the title bar is the back control. Leaving this way must finish the chooser
		// without main opening any screen.
		titleBar(back, R.id.topBarView_title_createAlarm).getChildAt(0).performClick();
		assertNull(finishWithResult(back, main, tiles));
	}

	@Test
	public void savesATimeAlarmEveryDayOrOnceInTheChosenClock() {
		// UseHour12 = 1 makes the picker show a 12-hour view. The hour set below is still 24-hour
		// and is saved as 7.
		context.getSharedPreferences("AlarmSet", 0).edit().putInt("UseHour12", 1).commit();
		MyAlarmNew screen = open("ClockType", AlarmUtil.Type_getup);
		TimePicker time = picker(screen);
		assertFalse(time.is24HourView());
		time.setHour(7);
		time.setMinute(30);
		screen.findViewById(R.id.btn_save).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("闹钟已设为 07:30", ShadowToast.getTextOfLatestToast());
		Alarm saved = onlyStored();
		assertEquals(7, saved.hour);
		assertEquals(30, saved.minutes);
		// A new time alarm defaults to repeating every day, with all seven day bits set: 0x7f =
		// 127.
		assertEquals(AlarmUtil.EVERYDAY, saved.advance);
		assertEquals(0x7f, saved.daysOfWeek.getCoded());
		assertEquals("该起床了", saved.label);
		assertTrue(saved.enabled);
		// Deleting here keeps onlyStored valid for the second save.
		Alarms.deleteAlarm(context, saved.id);

		context.getSharedPreferences("AlarmSet", 0).edit().putInt("UseHour12", 0).commit();
		screen = open("ClockType", AlarmUtil.Type_medicine);
		time = picker(screen);
		assertTrue(time.is24HourView());
		// 00:00 has always passed today, so a one-time alarm is set for tomorrow only.
		time.setHour(0);
		time.setMinute(0);
		screen.findViewById(R.id.radio_once).performClick();
		screen.findViewById(R.id.btn_save).performClick();
		saved = onlyStored();
		assertEquals(AlarmUtil.ONCE, saved.advance);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		// Maps Calendar.DAY_OF_WEEK - 1 (Sunday is 0) to a Monday-first bit index. For example, a
		// Sunday tomorrow gives index 0, which maps to bit 6, so the expected code is 1 << 6 = 64.
		int[] mondayFirst = { 6, 0, 1, 2, 3, 4, 5 };
		assertEquals(1 << mondayFirst[tomorrow.get(Calendar.DAY_OF_WEEK) - 1], saved.daysOfWeek.getCoded());
	}

	@Test
	public void savesBirthdayInAdvanceAndMemorialDayOnTheDayAtNine() {
		MyAlarmNew screen = open("ClockType", AlarmUtil.Type_birthday);
		// For date types the every-day radio carries the one-day-in-advance label and is checked
		// by default, which is why saving without touching it gives ADVANCE_ONEDAY.
		assertEquals("提前一天提醒", text(screen.getWindow().getDecorView(), R.id.radio_everyday));
		DatePicker date = picker(screen);
		date.updateDate(2031, Calendar.JANUARY, 20);
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("已设置 2031年1月20日 的生日提醒", ShadowToast.getTextOfLatestToast());
		Alarm saved = onlyStored();
		// Date alarms are stored at 09:00 whatever the clock, and saved.date holds the picked day
		// in milliseconds.
		assertEquals(9, saved.hour);
		assertEquals(0, saved.minutes);
		assertEquals(AlarmUtil.ADVANCE_ONEDAY, saved.advance);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(saved.date);
		assertEquals(2031, day.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, day.get(Calendar.MONTH));
		assertEquals(20, day.get(Calendar.DAY_OF_MONTH));
		Alarms.deleteAlarm(context, saved.id);

		screen = open("ClockType", AlarmUtil.Type_memoryday);
		date = picker(screen);
		date.updateDate(2032, Calendar.MARCH, 3);
		// For a date alarm, radio_once means remind on the day itself, which is stored as
		// NO_ADVANCE.
		screen.findViewById(R.id.radio_once).performClick();
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("已设置 2032年3月3日 的纪念日提醒", ShadowToast.getTextOfLatestToast());
		assertEquals(AlarmUtil.NO_ADVANCE, onlyStored().advance);
	}

	@Test
	public void storedAlarmButtonSwitchesItUntilAChangeMakesItSave() {
		Alarm stored = alarm(AlarmUtil.Type_fitness, 18, 15, true, "跑步");
		// ONCE must come back as the checked radio_once when the alarm is reopened below.
		stored.advance = AlarmUtil.ONCE;
		Alarms.addAlarm(context, stored);
		MyAlarmNew screen = open("alarm_id", stored.id);
		TimePicker time = picker(screen);
		assertEquals(18, (int) time.getHour());
		assertEquals(15, (int) time.getMinute());
		assertTrue(((RadioButton) screen.findViewById(R.id.radio_once)).isChecked());
		assertEquals("跑步", text(screen.getWindow().getDecorView(), R.id.textview_notes));
		// An unchanged, enabled stored alarm gets a switch-off label on its save button. Clicking
		// it stores enabled = false and finishes without saving any other field.
		assertEquals("关闭", text(screen.getWindow().getDecorView(), R.id.btn_save));
		screen.findViewById(R.id.btn_save).performClick();
		assertFalse(onlyStored().enabled);
		assertTrue(screen.isFinishing());

		screen = open("alarm_id", stored.id);
		// The disabled alarm now shows the switch-on label.
		assertEquals("开启", text(screen.getWindow().getDecorView(), R.id.btn_save));
		time = picker(screen);
		time.setHour(19);
		// Runs the main looper so that the picker's change callback relabels the button as save.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("保存", text(screen.getWindow().getDecorView(), R.id.btn_save));
		screen.findViewById(R.id.btn_save).performClick();
		Alarm saved = onlyStored();
		// The same id shows that the save updated the existing row; the save also turns the alarm
		// back on.
		assertEquals(stored.id, saved.id);
		assertEquals(19, saved.hour);
		assertTrue(saved.enabled);
	}

	@Test
	public void deleteAsksThenRemovesTheAlarm() {
		Alarm stored = alarm(AlarmUtil.Type_getup, 6, 0, true, "起床");
		Alarms.addAlarm(context, stored);
		MyAlarmNew screen = open("alarm_id", stored.id);
		// The menu key opens the delete confirmation, which is simply dismissed here.
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(asked.isShowing());
		asked.dismiss();

		// Child 2 of the title bar opens the same confirmation as the menu key.
		titleBar(screen, R.id.topBarView_title_new).getChildAt(2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// In the dialog's root layout, child 1 is the message and child 2 is the confirm button.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("确定要删除这个闹钟吗？", ((TextView) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(2).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(Alarms.getAlarms(context.getContentResolver()).isEmpty());
		assertEquals("闹钟已删除", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void deletingANewAlarmRemovesNothingAndCloses() {
		Alarm stored = alarm(AlarmUtil.Type_getup, 6, 0, true, "起床");
		Alarms.addAlarm(context, stored);
		// On a new, unsaved alarm, confirming delete still shows the deleted toast and finishes,
		// but the other stored alarm stays untouched.
		MyAlarmNew screen = open("ClockType", AlarmUtil.Type_drink);
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
		assertEquals(stored.id, onlyStored().id);
		assertEquals("闹钟已删除", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void editedNotesComeBackAndOnlyAChangeAsksToSave() {
		MyAlarmNew screen = open("ClockType", AlarmUtil.Type_drink);
		screen.findViewById(R.id.btnEditNotes).performClick();
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Flag 1 tells the notes editor it was opened from the alarm screen, and the editor
		// answers with RESULTCODE_FOR_EDIT.
		assertEquals(1, started.getIntExtra("FlagFromWhickActivity", 0));
		EditAlarmNotesActivity notes = Robolectric.buildActivity(EditAlarmNotesActivity.class, started).setup().get();
		EditText edit = (EditText) notes.findViewById(R.id.edit_alarm_notes);
		assertEquals("该喝水了", edit.getText().toString());
		edit.setText("喝一杯温水");
		notes.findViewById(R.id.btn_notesOK).performClick();
		assertEquals(AlarmUtil.RESULTCODE_FOR_EDIT, shadowOf(notes).getResultCode());
		// The returned text replaces the notes, and a toast asks the user to save the change.
		finishWithResult(notes, screen, started);
		assertEquals("喝一杯温水", text(screen.getWindow().getDecorView(), R.id.textview_notes));
		assertEquals("提醒内容已修改，请保存", ShadowToast.getTextOfLatestToast());

		Alarm stored = alarm(AlarmUtil.Type_drink, 10, 0, true, "多喝水");
		Alarms.addAlarm(context, stored);
		screen = open("alarm_id", stored.id);
		// This replies with text equal to the stored label. Because it is not a change, the button
		// keeps its switch-off label instead of becoming save.
		shadowOf(screen).receiveResult(started, AlarmUtil.RESULTCODE_FOR_EDIT,
				new Intent().putExtra("editNotes", "多喝水"));
		assertEquals("关闭", text(screen.getWindow().getDecorView(), R.id.btn_save));
	}

	@Test
	public void userInfoFieldsReturnTheirResultCodesAndHeightTakesDigits() {
		// Flag 2 opens the editor for a user-info field, and name_height_weight_ID chooses which
		// one. ID 2 (height) uses numeric input and answers with code 32. ID 1 (name) uses
		// non-numeric input and answers with code 31. Both return the text in userInfoEditResult.
		Intent height = new Intent(context, EditAlarmNotesActivity.class)
				.putExtra("FlagFromWhickActivity", 2).putExtra("name_height_weight_ID", 2)
				.putExtra("userUpdateEdit", "170");
		EditAlarmNotesActivity screen = Robolectric.buildActivity(EditAlarmNotesActivity.class, height).setup().get();
		EditText edit = (EditText) screen.findViewById(R.id.edit_alarm_notes);
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
		screen.findViewById(R.id.btn_notesOK).performClick();
		assertEquals(32, shadowOf(screen).getResultCode());
		assertEquals("170", shadowOf(screen).getResultIntent().getStringExtra("userInfoEditResult"));

		Intent name = new Intent(context, EditAlarmNotesActivity.class)
				.putExtra("FlagFromWhickActivity", 2).putExtra("name_height_weight_ID", 1);
		screen = Robolectric.buildActivity(EditAlarmNotesActivity.class, name).setup().get();
		edit = (EditText) screen.findViewById(R.id.edit_alarm_notes);
		assertFalse(edit.getInputType() == InputType.TYPE_CLASS_NUMBER);
		edit.setText("小明");
		screen.findViewById(R.id.btn_notesOK).performClick();
		assertEquals(31, shadowOf(screen).getResultCode());
		assertEquals("小明", shadowOf(screen).getResultIntent().getStringExtra("userInfoEditResult"));
	}
}
