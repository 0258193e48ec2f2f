/*
 * Robolectric tests that drive the speech recognition screen end to end. o.hear queues words for
 * the recording engine, and clicks on the recognizer button stop listening or cancel. idle() lets
 * the engine's answer arrive, since the engine posts it to the main looper. Each test then checks
 * the status text, the button label, whether the screen finishes and what result it hands back,
 * including the round trip from the alarm-notes editor. The expected strings are the screen's own,
 * so changing its texts means changing these assertions.
 */
package com.eldevan.healthalarm.alarm;

import static com.eldevan.healthalarm.alarm.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.eldevan.healthalarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.gardario.asr.a.ServerAddress;
import cn.gardario.asr.a.a;
import cn.gardario.asr.o;
import cn.gardario.common.USCError;
import cn.gardario.pro.USCRecognizerListener;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
	/**
	 * The test application, used to build intents and to reach the connectivity service whose
	 * network the engine checks.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private SpeechRecognitionMainActivity open() {
		// No starting intent is given, and setup() runs create, start and resume, after which the
		// tests expect the screen to be listening already.
		return Robolectric.buildActivity(SpeechRecognitionMainActivity.class).setup().get();
	}

	private static String status(SpeechRecognitionMainActivity screen) {
		// Reads the text from the whole window, as the user sees it after each step.
		return text(screen.getWindow().getDecorView(), R.id.status_show_textview);
	}

	private static String button(SpeechRecognitionMainActivity screen) {
		return text(screen.getWindow().getDecorView(), R.id.recognizer_btn);
	}

	private static void idle() {
		// Runs what waits on the main looper. The engine posts its answer there, so words, errors
		// and finishing appear only after this call, and the checks made between a click and
		// idle() depend on that.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void spokenWordsAreAppendedToTheNotes() {
		// The editor opens with notes already written, so the last check shows that the words are
		// appended rather than put in their place.
		Intent edit = new Intent(context, EditAlarmNotesActivity.class)
				.putExtra("FlagFromWhickActivity", 1).putExtra("AlarmNotes", "提醒：");
		EditAlarmNotesActivity notes = Robolectric.buildActivity(EditAlarmNotesActivity.class, edit).setup().get();
		notes.findViewById(R.id.imageButton_speechToText).performClick();
		// The editor starts the speech screen for a result, and that same intent builds the screen
		// and later carries its answer back.
		Intent started = shadowOf(notes).getNextStartedActivityForResult().intent;
		SpeechRecognitionMainActivity screen = Robolectric
				.buildActivity(SpeechRecognitionMainActivity.class, started).setup().get();
		assertEquals("请说话", status(screen));
		assertEquals("说完了", button(screen));
		// The screen is recording, so the engine takes these words at once and reports speech
		// start, which moves the status to listening.
		o.hear("明天八点开会");
		assertEquals("正在听…", status(screen));
		// This click ends listening, and the status shows recognising until idle() delivers the
		// words and the end.
		screen.findViewById(R.id.recognizer_btn).performClick();
		assertEquals("正在识别…", status(screen));
		idle();
		assertTrue(screen.isFinishing());
		assertEquals(AlarmUtil.RESULTCODE_FOR_SPEECH, shadowOf(screen).getResultCode());
		// Delivers the screen's result code and intent to the editor as the answer to its request,
		// as the system would once the screen closes.
		shadowOf(notes).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// The existing "提醒：" plus "明天八点开会" gives exactly the expected text, so nothing may be put
		// between them.
		assertEquals("提醒：明天八点开会", ((EditText) notes.findViewById(R.id.edit_alarm_notes)).getText().toString());
	}

	@Test
	public void silenceAndAMissingNetworkAreToldAndTheScreenStays() {
		SpeechRecognitionMainActivity screen = open();
		// Nothing was heard, so the engine answers with no words and a plain end, and the screen
		// reports silence and stays open.
		screen.findViewById(R.id.recognizer_btn).performClick();
		idle();
		assertEquals("没有听到声音，请再说一次", status(screen));
		assertEquals("点击说话", button(screen));
		assertFalse(screen.isFinishing());

		// With no active network, the engine's answer ends with its network error code instead of
		// the words.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		screen.findViewById(R.id.recognizer_btn).performClick();
		assertEquals("请说话", status(screen));
		o.hear("你好");
		screen.findViewById(R.id.recognizer_btn).performClick();
		// This text appears at the click, before the posted answer runs.
		assertEquals("网络错误，请检查网络", status(screen));
		idle();
		// The engine's network error arrives only after idle(), and the status changes again.
		assertEquals("网络异常", status(screen));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void buttonWhileRecognisingCancelsAndCancelCloses() {
		SpeechRecognitionMainActivity screen = open();
		o.hear("买菜");
		// While recognising, the button becomes a give-up button.
		screen.findViewById(R.id.recognizer_btn).performClick();
		assertEquals("放弃", button(screen));
		// The second click cancels, which drops the posted answer, so idle() delivers nothing and
		// the screen neither finishes nor hides its status area.
		screen.findViewById(R.id.recognizer_btn).performClick();
		assertEquals("点击说话", button(screen));
		idle();
		assertFalse(screen.isFinishing());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.status_layout).getVisibility());
		// After a cancel, one click starts listening again.
		screen.findViewById(R.id.recognizer_btn).performClick();
		assertEquals("请说话", status(screen));

		// The cancel view, unlike the recognizer button, closes the screen.
		screen.findViewById(R.id.cancel).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aFailedRecognitionLeavesNoTextForTheNextOne() {
		SpeechRecognitionMainActivity screen = open();
		// The engine hands over part of the words, then fails.
		USCRecognizerListener engine = ReflectionHelpers.getField(
				ReflectionHelpers.getField(screen, "mRecognizer"), "listener");
		// The listener is read from the screen's private recognizer by reflection, so renaming
		// mRecognizer or the recognizer's listener field breaks this test.
		engine.onResult("买", false);
		engine.onEnd(new USCError(-20001, "识别错误"));
		assertEquals("识别失败", status(screen));
		// This click starts a new recording, and the click after hearing stops it.
		screen.findViewById(R.id.recognizer_btn).performClick();
		o.hear("买菜");
		screen.findViewById(R.id.recognizer_btn).performClick();
		idle();
		// Only the new words count, since text kept from the failed run would give "买买菜" here.
		assertEquals("买菜", shadowOf(screen).getResultIntent().getStringExtra("SpeechResult"));
	}

	@Test
	public void leavingWhileRecognisingDropsTheRecognition() {
		ActivityController<SpeechRecognitionMainActivity> controller = Robolectric
				.buildActivity(SpeechRecognitionMainActivity.class).setup();
		o.hear("买菜");
		controller.get().findViewById(R.id.recognizer_btn).performClick();
		controller.get().findViewById(R.id.cancel).performClick();
		// Destroys the screen while the engine's answer is still posted, so the late answer meets
		// a screen that has gone.
		controller.destroy();
		idle();
		// RESULT_CANCELED is the code of a screen that never set another one, so this fails if the
		// late answer or the cancel set the speech result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
	}

	@Test
	public void serverInfoNamesEachLanguagesServer() {
		// Each row is a language name, then the host and the address expected for it, and both
		// ports are expected to be 80.
		String[][] expected = { { "english", "v_eng.hivoice.cn", "117.121.55.43" },
				{ "cantonese", "v_cnt.hivoice.cn", "117.121.55.41" },
				{ "oral", "eval.hivoice.cn", "140.207.193.59" },
				{ "chinese", "v.hivoice.cn", "117.121.55.35" } };
		for (String[] server : expected) {
			a info = new ServerAddress().getServerInfo(server[0]);
			assertEquals(server[1], info.getHost());
			assertEquals(80, info.getPort());
			assertEquals(server[2], info.getAddress());
			assertEquals(80, info.getAddressPort());
		}
	}
}
