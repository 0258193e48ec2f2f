/*
 * Exercises the settings screen MyAlarmSet. Its switches are stored as ints in the AlarmSet
 * preferences. The hourly announcement alarm depends on a speech package being installed. The ring
 * chooser is fed from a fake MediaStore provider, and further rows open other screens. phoneSounds
 * runs before every test, and because the sound list loads off the main thread, ringDialog polls
 * until the chooser can open.
 */
package com.eldevan.healthalarm.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.downloadmgr.RecommendAppListUI;
import com.eldevan.common.widget.TopBarView;
import com.eldevan.healthalarm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("AlarmSet", 0);

	/**
	 * Registers a package under the speech component's name with the package manager shadow, so
	 * the screen treats the component as installed.
	 */
	private void installSpeechApp() {
		PackageInfo speech = new PackageInfo();
		speech.packageName = "com.iflytek.speechcloud";
		shadowOf(context.getPackageManager()).installPackage(speech);
	}

	private MyAlarmSet open() {
		return Robolectric.buildActivity(MyAlarmSet.class).setup().get();
	}

	/**
	 * The row's second child is its CheckBox.
	 */
	private static boolean checked(MyAlarmSet screen, int row) {
		return ((CheckBox) ((ViewGroup) screen.findViewById(row)).getChildAt(1)).isChecked();
	}

	@Test
	public void withoutTheSpeechAppSwitchesStayOffAndOfferTheDownload() {
		// Both flags are stored as on, but opening the screen without the speech package resets
		// them to 0.
		prefs.edit().putInt("UseSpeech", 1).putInt("openHourAlarm", 1).commit();
		MyAlarmSet screen = open();
		assertEquals(0, prefs.getInt("UseSpeech", -1));
		assertEquals(0, prefs.getInt("openHourAlarm", -1));
		assertFalse(checked(screen, R.id.settingCheckbox_intPointAlarm));
		assertFalse(checked(screen, R.id.settingCheckbox_speech));

		for (int row : new int[] { R.id.settingCheckbox_intPointAlarm, R.id.settingCheckbox_speech }) {
			screen.findViewById(row).performClick();
			Dialog download = ShadowDialog.getLatestDialog();
			assertTrue(download.isShowing());
			// The download prompt's message is child 0. Clicking child 2 closes the prompt, and
			// the switch stays off.
			ViewGroup buttons = (ViewGroup) ((ViewGroup) download.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("整点报时和语音播报需要安装语音组件，是否下载？", ((TextView) buttons.getChildAt(0)).getText().toString());
			buttons.getChildAt(2).performClick();
			assertFalse(download.isShowing());
			assertFalse(checked(screen, row));
		}
		// No hourly alarm was ever created.
		assertNull(Alarms.getIntPointAlarm(context));
	}

	@Test
	public void withTheSpeechAppFirstVisitAddsTheHourlyAlarmWhichItsSwitchTurnsOffAndOn() {
		installSpeechApp();
		MyAlarmSet screen = open();
		// The first visit with the speech package adds an enabled hourly alarm at minute 0, with
		// its hour between START_TIME and END_TIME.
		Alarm hourly = Alarms.getIntPointAlarm(context);
		assertTrue(hourly.enabled);
		assertEquals(0, hourly.minutes);
		assertTrue(hourly.hour >= AlarmUtil.START_TIME && hourly.hour <= AlarmUtil.END_TIME);
		assertTrue(checked(screen, R.id.settingCheckbox_intPointAlarm));
		// A second visit must find the existing hourly alarm instead of adding another.
		open();
		assertEquals(1, Alarms.getAlarms(context.getContentResolver()).size());

		// Each click flips both the stored alarm's enabled flag and openHourAlarm.
		screen.findViewById(R.id.settingCheckbox_intPointAlarm).performClick();
		assertFalse(Alarms.getIntPointAlarm(context).enabled);
		assertEquals(0, prefs.getInt("openHourAlarm", -1));
		screen.findViewById(R.id.settingCheckbox_intPointAlarm).performClick();
		assertTrue(Alarms.getIntPointAlarm(context).enabled);
		assertEquals(1, prefs.getInt("openHourAlarm", -1));

		screen.findViewById(R.id.settingCheckbox_speech).performClick();
		assertEquals(1, prefs.getInt("UseSpeech", -1));
		assertTrue(checked(screen, R.id.settingCheckbox_speech));
	}

	@Test
	public void vibrateAndTwelveHourSwitchesFlipTheirSettings() {
		MyAlarmSet screen = open();
		// The defaults are vibrate on and 12-hour clock off.
		assertTrue(checked(screen, R.id.settingCheckbox_vibrate));
		assertFalse(checked(screen, R.id.settingCheckbox_Hour12));
		screen.findViewById(R.id.settingCheckbox_vibrate).performClick();
		screen.findViewById(R.id.settingCheckbox_Hour12).performClick();
		assertEquals(0, prefs.getInt("UseVibrate", -1));
		assertEquals(1, prefs.getInt("UseHour12", -1));
		// Reopening shows the switches read back from the preferences.
		screen = open();
		assertFalse(checked(screen, R.id.settingCheckbox_vibrate));
		assertTrue(checked(screen, R.id.settingCheckbox_Hour12));
	}

	@Before
	public void phoneSounds() {
		// Registers Sounds under the MediaStore authority, so the screen's audio query returns its
		// two rows.
		Robolectric.setupContentProvider(Sounds.class, MediaStore.AUTHORITY);
		// Gives every source a 1000 ms duration and no preparation delay, so that preview players
		// can start playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Opens the ring dialog once the phone's sounds are listed. */
	private static AlertDialog ringDialog(MyAlarmSet screen) throws InterruptedException {
		AlertDialog dialog = null;
		// Makes up to 50 tries, 50 ms apart (about 2.5 s in all). Each try sleeps to let the
		// background load finish, idles the looper to deliver it, and then clicks the ring row.
		for (int i = 0; i < 50 && dialog == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			screen.findViewById(R.id.settingView_ring).performClick();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		return dialog;
	}

	@Test
	public void ringChoiceListsTheSoundsPreviewsAndStoresOnlyOnOk() throws InterruptedException {
		MyAlarmSet screen = open();
		AlertDialog dialog = ringDialog(screen);
		ShadowAlertDialog shadow = shadowOf(dialog);
		// The list holds a default entry first and then Bell; the provider's first row does not
		// appear.
		assertEquals(2, shadow.getAdapter().getCount());
		assertEquals("默认铃声", shadow.getAdapter().getItem(0).toString());
		assertEquals("Bell", shadow.getAdapter().getItem(1).toString());
		List<MediaPlayer> previews = new ArrayList<MediaPlayer>();
		// Records each preview player as it is created.
		ShadowMediaPlayer.setCreateListener((player, shadowPlayer) -> previews.add(player));
		shadow.clickOnItem(1);
		assertTrue(previews.get(0).isPlaying());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK stores both the path and the name, and the row's second child then shows the name.
		assertEquals("/sdcard/Ringtones/bell.ogg", prefs.getString("VoicePath", null));
		assertEquals("Bell", prefs.getString("VoiceName", null));
		ViewGroup ring = (ViewGroup) screen.findViewById(R.id.settingView_ring);
		assertEquals("Bell", ((TextView) ring.getChildAt(1)).getText().toString());

		screen.findViewById(R.id.settingView_ring).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		// Cancel leaves the stored choice unchanged.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bell", prefs.getString("VoiceName", null));
	}

	@Test
	public void ringDialogKeepsTheSavedSoundAndItsPreviewStopsWithTheScreen() throws InterruptedException {
		prefs.edit().putString("VoicePath", "/sdcard/Ringtones/bell.ogg").putString("VoiceName", "Bell").commit();
		// Keeps the controller so that the activity can be destroyed later in the test.
		ActivityController<MyAlarmSet> controller = Robolectric.buildActivity(MyAlarmSet.class).setup();
		AlertDialog dialog = ringDialog(controller.get());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("/sdcard/Ringtones/bell.ogg", prefs.getString("VoicePath", null));

		List<MediaPlayer> previews = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadowPlayer) -> previews.add(player));
		controller.get().findViewById(R.id.settingView_ring).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Destroying the screen releases the preview player, which leaves it in the END state.
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(previews.get(0)).getState());
	}

	@Test
	public void rowsOpenRecommendedAppsTheAdAndAbout() {
		MyAlarmSet screen = open();
		screen.findViewById(R.id.settingView_parentRecommend).performClick();
		Intent recommend = shadowOf(screen).getNextStartedActivity();
		assertEquals(ParentRecommend.class.getName(), recommend.getComponent().getClassName());
		// Registers an app before ParentRecommend builds its list, so that it appears as the first
		// item.
		RecommendAppListUI.addRecommendApp("儿歌", "com.example.songs");
		ParentRecommend parent = Robolectric.buildActivity(ParentRecommend.class, recommend).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) parent.findViewById(android.R.id.content)).getChildAt(0);
		TopBarView title = (TopBarView) content.getChildAt(0);
		assertEquals("家长推荐", title.getTitleTextView().getText().toString());
		ListView apps = (ListView) content.getChildAt(1);
		assertEquals("儿歌", apps.getAdapter().getItem(0));
		// The list items have no click handler, and the back control finishes the screen.
		assertNull(apps.getOnItemClickListener());
		title.getChildAt(0).performClick();
		assertTrue(parent.isFinishing());

		screen.findViewById(R.id.settingView_huangliang).performClick();
		// The ad row makes the ad agent log; its second entry under that tag starts with loadAd.
		assertTrue(ShadowLog.getLogsForTag("QihooAdAgent").get(1).msg.startsWith("loadAd"));

		screen.findViewById(R.id.settingView_aboutApp).performClick();
		Intent about = shadowOf(screen).getNextStartedActivity();
		assertEquals(AlarmAbout.class.getName(), about.getComponent().getClassName());
		// The about screen receives a package name extra.
		assertNotNull(about.getStringExtra("extra_app_packagename"));
	}

	/** The phone's sound files, as MediaStore lists them: path and title. */
	public static class Sounds extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores uri, selection, args and sort. The columns follow the caller's projection,
			// so each row's two values fill the first two requested columns in order.
			MatrixCursor sounds = new MatrixCursor(projection);
			sounds.addRow(new Object[] { "", "无路径" });
			sounds.addRow(new Object[] { "/sdcard/Ringtones/bell.ogg", "Bell" });
			return sounds;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
