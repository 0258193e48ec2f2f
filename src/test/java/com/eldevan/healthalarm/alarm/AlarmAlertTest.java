/*
 * Drives alarms end to end under Robolectric. An alarm is stored with Alarms.addAlarm, which
 * schedules it in the shadow AlarmManager; ring fires that schedule into AlarmReceiver, and the
 * activity or service it starts is built and checked. Playback and speech are observed indirectly:
 * the create listener records every MediaPlayer created, and spoken counts the speech log lines.
 * Preferences in the AlarmSet file choose ring file, bundled sound, vibration or speech before an
 * alert opens.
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

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.eldevan.healthalarm.R;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AlarmAlertTest {
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the create listener in creation order. Tests look at the last entry, which belongs
	 * to the newest alert.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void device() {
		// The phone plays any sound it is given, as a clip of one second.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public MediaInfo get(DataSource source) {
				// Gives every data source a duration of 1000 ms and zero preparation delay, so any
				// path handed to the player counts as playable.
				return new MediaInfo(1000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
	}

	/** Lets the scheduled alert go off, as AlarmManager would, and returns what it opened. */
	private Intent ring() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Fires the earliest scheduled alarm, delivering its PendingIntent broadcast. Idling the
		// main looper then runs AlarmReceiver.onReceive, which may start an activity or a service.
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the receiver started a service rather than an activity.
		return shadowOf(context).getNextStartedActivity();
	}

	private AlarmAlertFullScreen alertFor(Alarm alarm) {
		Alarms.addAlarm(context, alarm);
		Intent opened = ring();
		// Fails the test unless the broadcast opened the full-screen alert. The alert is then
		// built from that exact intent, so it sees the alarm extra.
		assertEquals(AlarmAlertFullScreen.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(AlarmAlertFullScreen.class, opened).setup().get();
	}

	/** How often the speech stand-in was asked to say the text. */
	private static int spoken(String text) {
		int times = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
			// A log line counts only when its message ends with a colon, a space and the whole
			// text.
			if (item.msg.endsWith(": " + text)) {
				times++;
			}
		}
		return times;
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls at most 60 × 100 ms = 6 s. The final idle runs work posted after the condition
		// became true.
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ringingAlarmShowsPlaysVibratesAndTurnOffMarksIt() {
		Alarm alarm = alarm(AlarmUtil.Type_medicine, 8, 0, true, "吃降压药");
		AlarmAlertFullScreen alert = alertFor(alarm);
		View screen = alert.getWindow().getDecorView();
		assertEquals(R.drawable.clock3, imageRes(screen, R.id.imageView_alertType));
		assertEquals("吃药", text(screen, R.id.textView_alertNote1));
		assertEquals("08:00", text(screen, R.id.textView_alertTime));
		assertEquals("吃降压药", text(screen, R.id.textView_alertRemindNote));
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// With no AlarmSet preferences set, the alert both vibrates and plays its sound in a loop.
		assertTrue(shadowOf(vibrator).isVibrating());
		ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(players.get(players.size() - 1).isLooping());

		alert.findViewById(R.id.btn_alertTurnOff).performClick();
		assertFalse(shadowOf(vibrator).isVibrating());
		// Turning off releases the player, which reaches END, and stops vibration. The alarm is
		// marked but stays enabled.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(alert.isFinishing());
		assertTrue(Alarms.getAlarm(context.getContentResolver(), alarm.id).mark);
		assertTrue(Alarms.getAlarm(context.getContentResolver(), alarm.id).enabled);
	}

	@Test
	public void ringFileThatCannotBePlayedGivesWayToTheBundledSound() {
		context.getSharedPreferences("AlarmSet", 0).edit().putString("VoicePath", "/sdcard/gone.mp3").commit();
		// Setting the data source to this path throws FileNotFoundException, so the alert has to
		// fall back to R.raw.default_sound.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new FileNotFoundException());
		alertFor(alarm(AlarmUtil.Type_drink, 10, 0, true, "喝水"));
		ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
		assertEquals(R.raw.default_sound, player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	@Test
	public void onceAlarmIsSwitchedOffAfterItRings() {
		Alarm once = alarm(AlarmUtil.Type_medicine, 7, 30, true, "吃药");
		once.advance = AlarmUtil.ONCE;
		alertFor(once);
		// The receiver switches off a ONCE alarm, and with no other enabled alarm nothing is left
		// scheduled.
		assertFalse(Alarms.getAlarm(context.getContentResolver(), once.id).enabled);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	@Test
	public void speechSettingSpeaksTheLabelAgainAndAgain() throws InterruptedException {
		// With speech on and vibration off, no player is created, and the label is expected to be
		// spoken twice.
		context.getSharedPreferences("AlarmSet", 0).edit().putInt("UseSpeech", 1).putInt("UseVibrate", 0).commit();
		AlarmAlertFullScreen alert = alertFor(alarm(AlarmUtil.Type_getup, 6, 30, true, "该起床了"));
		assertTrue(players.isEmpty());
		assertFalse(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// Speech completes on other threads, so the test waits.
		waitUntil(() -> spoken("该起床了") == 2);
		assertEquals(2, spoken("该起床了"));
		alert.findViewById(R.id.btn_alertTurnOff).performClick();
		assertTrue(alert.isFinishing());
	}

	@Test
	public void dismissBroadcastDismissesAndKilledOnlyClosesItsOwnAlarm() {
		context.getSharedPreferences("AlarmSet", 0).edit().putString("VoicePath", "/sdcard/ring.mp3").commit();
		Alarm alarm = alarm(AlarmUtil.Type_drink, 10, 0, true, "喝水");
		AlarmAlertFullScreen alert = alertFor(alarm);
		// The player was given the VoicePath preference as its data source.
		assertEquals(DataSource.toDataSource("/sdcard/ring.mp3"), shadowOf(players.get(players.size() - 1)).getDataSource());

		Alarm other = alarm(AlarmUtil.Type_drink, 11, 0, true, "别的");
		// A second alarm with a different id checks that the alert compares ids rather than
		// closing on any alarm_killed broadcast.
		other.id = alarm.id + 1;
		context.sendBroadcast(new Intent("alarm_killed").putExtra(Alarms.ALARM_INTENT_EXTRA, other));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isFinishing());
		context.sendBroadcast(new Intent("alarm_killed").putExtra(Alarms.ALARM_INTENT_EXTRA, alarm));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert.isFinishing());
		// alarm_killed closes the alert without marking the alarm, unlike turning the alarm off.
		assertFalse(Alarms.getAlarm(context.getContentResolver(), alarm.id).mark);

		// Deleting the first alarm leaves the second as the only stored one, so the next ring is
		// certainly the second alarm's alert.
		Alarms.deleteAlarm(context, alarm.id);
		Alarm second = alarm(AlarmUtil.Type_drink, 12, 0, true, "再喝水");
		alert = alertFor(second);
		// The dismiss broadcast carries no alarm; it closes whichever alert is open and marks that
		// alert's alarm.
		context.sendBroadcast(new Intent("com.eldevan.healthalarm.ALARM_DISMISS"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert.isFinishing());
		assertTrue(Alarms.getAlarm(context.getContentResolver(), second.id).mark);
	}

	@Test
	public void hourlyAlarmSpeaksTheHourTwiceAndMovesToTheNextHour() throws InterruptedException {
		Alarm hourly = alarm(AlarmUtil.Type_clock, 15, 0, true, "");
		hourly.intPointAlarm = true;
		Alarms.addAlarm(context, hourly);
		// The hourly alarm starts AlarmService rather than an activity.
		assertNull(ring());
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());

		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, started).create();
		// Creating the service has already moved the stored hourly alarm to the next hour, from 15
		// to 16.
		assertEquals(16, Alarms.getIntPointAlarm(context).hour);
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		// The hour is spoken twice before the service stops itself.
		assertEquals(2, spoken("现在是15点整"));

		hourly = Alarms.getIntPointAlarm(context);
		hourly.hour = 20;
		Alarms.setAlarm(context, hourly);
		AlarmService failing = Robolectric.buildService(AlarmService.class).create().get();
		// From hour 20, the alarm moves to AlarmUtil.START_TIME instead of 21.
		assertEquals(AlarmUtil.START_TIME, Alarms.getIntPointAlarm(context).hour);
		// The speech service reports a failed utterance: the service stops all the same.
		SynthesizerListener speech = ReflectionHelpers.getField(failing, "mSynListener");
		speech.onCompleted(new SpeechError(20001, "网络错误"));
		assertTrue(shadowOf(failing).isStoppedBySelf());
	}
}
