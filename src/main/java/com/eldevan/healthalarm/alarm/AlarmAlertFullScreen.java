/*
 * Shows a fired alarm over the lock screen and keeps it sounding until the user turns it off or a
 * time limit passes. onCreate reloads the alarm by id, builds the view, registers for kill and
 * dismiss broadcasts, and starts either looping music or repeated speech of the alarm label. It
 * then starts optional vibration and a timer thread. The turn-off button and the timer stop
 * vibration and sound before calling dismiss, and onDestroy repeats that cleanup, so any path that
 * finishes the screen ends the sound.
 */
package com.eldevan.healthalarm.alarm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.healthalarm.BaseActivity;
import com.eldevan.healthalarm.R;
import com.eldevan.healthalarm.db.AbstractDB;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.io.IOException;

/*
 * Displays an alarm once it goes off in a full-screen window. From there,
 * the user may dismiss the alarm by pressing the turn-off button.
 */
public class AlarmAlertFullScreen extends BaseActivity {

	private static final String DEFAULT_VOLUME_BEHAVIOR = "7";
	// Alarm info and instruct text input by user
	protected Alarm mAlarm;
	protected static final String SCREEN_OFF = "screen_off";

	private Context mContext;
	private MediaPlayer mPlayer;
	private int mVolumeBehavior;

	private ImageView mImgAlertType;
	private TextView mTvAlertNote;
	private TextView mTvAlertTime;
	private TextView mTvAlertRemindNote;
	private Button mBtnAlertTurnOff;
	
	private int mWidth;
	private FontManagerImpl mFontManager;
	private int mTypedValue;
	private int mButtonGeneralSize;
	private int mHintGeneralSize;
	private int mGeneralSize;
	
	private HeightManager mHeightManager;

	/**
	 * Handles the actions registered in onCreate: snooze does nothing, dismiss runs the full
	 * dismiss, and any other action (alarm_killed) closes the screen only if it carries an alarm
	 * with this screen's id.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.eldevan.healthalarm.ALARM_SNOOZE")) {
				// snoozing is ignored here
			} else if (action.equals("com.eldevan.healthalarm.ALARM_DISMISS")) {
				dismiss(false);
			} else {
				Alarm alarm = intent.getParcelableExtra(Alarms.ALARM_INTENT_EXTRA);
				if (alarm != null && mAlarm.id == alarm.id) {
					dismiss(true);
				}
			}
		}
	};

	private int mUseSpeech;
	/**
	 * Integer arithmetic gives 60000 * 45 / 60 = 45000 ms, so sound and vibration stop on their
	 * own 45 seconds after the screen opens.
	 */
	private static final int PLAY_TIME = 60000 * 45 / 60;
	private SpeechSynthesizer mTts;
	private int mUseVibrate = 0;
	private Vibrator mVibrator = null;
	private boolean mStopSpeech = false;
	/**
	 * Kept so onDestroy can interrupt the timer's sleep.
	 */
	private Thread mPlayTimeThread;
	/**
	 * SynthesizerListener语音合成事件的回调
	 */
	private SynthesizerListener mSynListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onSpeakProgress(int percent, int begin, int end) {

		}

		@Override
		public void onBufferProgress(int percent, int begin, int end, String info) {

		}

		@Override
		public void onCompleted(SpeechError error) {
			// A synthesis error shows a toast and ends the repeat. After a successful pass, a new
			// thread waits 3 seconds and speaks the label again. The repeat stops once a stop path
			// sets mTts to null and playTextSpeaker finds nothing to call.
			if (error != null) {
				RuyiToast.show(mContext, R.string.speechFailure);
			} else {
				if (!mStopSpeech) {
					Thread th = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							playTextSpeaker();
						}
					});
					th.start();
				} else {
					mTts.stopSpeaking();
					mTts = null;
				}
			}

		}
	};

	// 音频播放 静音 有时间限制的播停
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;
		mHeightManager = HeightManager.getInstance(mContext);
		mWidth = mHeightManager.getScreenWidth();
		
		mFontManager = FontManagerImpl.getInstance(mContext);
		mTypedValue = TypedValue.COMPLEX_UNIT_PX;
		mButtonGeneralSize = mFontManager.getButtonGeneralSize();
		mHintGeneralSize = mFontManager.getGeneralHintSize();
		mGeneralSize = mFontManager.getGeneralSize();

		// The parcel supplies only the id; the record is reread from the content provider, so the
		// label, time and type shown are current.
		mAlarm = getIntent().getParcelableExtra(Alarms.ALARM_INTENT_EXTRA);

		// 更新闹钟
		mAlarm = Alarms.getAlarm(getContentResolver(), mAlarm.id);

		mVolumeBehavior = Integer.parseInt(DEFAULT_VOLUME_BEHAVIOR);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window win = getWindow();
		// Shows over the lock screen and lifts the keyguard in every case; the screen-on flags
		// below are added only when the SCREEN_OFF extra is absent or false.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Turn on the screen unless we are being launched with the screen off
		// flag.
		if (!getIntent().getBooleanExtra(SCREEN_OFF, false)) {
			win.addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
					);
		}

		// Must run after mAlarm is loaded, because findViews reads its type, time and label.
		updateLayout();

		// Register to get the alarm killed/snooze/dismiss intent.
		IntentFilter filter = new IntentFilter("alarm_killed");
		filter.addAction("com.eldevan.healthalarm.ALARM_SNOOZE");
		filter.addAction("com.eldevan.healthalarm.ALARM_DISMISS");
		// Unregistered in onDestroy.
		registerReceiver(mReceiver, filter);
		
		SharedPreferences sp = getSharedPreferences(MyAlarmSet.SP_ALARM_SET, MODE_PRIVATE);
		// Speech is off by default (0); 1 speaks the label, otherwise the saved ring path plays,
		// with an empty path meaning the bundled sound.
		mUseSpeech = sp.getInt(MyAlarmSet.USE_SPEECH, 0);
		if (mUseSpeech == 1) {
			initTextSpeaker();
			// 播放
			playTextSpeaker();
		} else {
			String voicePath = sp.getString(MyAlarmSet.VOICE_PATH, "");
			playMusic(voicePath);
		}
		
		// Vibration defaults to on (1).
		mUseVibrate = sp.getInt(MyAlarmSet.USE_VIBRATE, 1);
		if (mUseVibrate == 1) {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = { 1000, 1000 }; // OFF/ON/OFF/ON...
			// Repeat index 0 loops the 1 s wait and 1 s vibration until cancel is called.
			mVibrator.vibrate(pattern, 0);
		}

		setPlayTime();
	}

	/**
	 * 播放一段时间后停止
	 */
	private void setPlayTime() {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// onDestroy interrupts the sleep, so a screen dismissed earlier stops nothing
					// here.
					Thread.sleep(PLAY_TIME);
					if (mVibrator != null) {
						mVibrator.cancel();
					}
					if(mUseSpeech == 0) {
						stopPlayMusic();
					} else {
						mStopSpeech = false;
						SpeechSynthesizer tts = mTts;
						if (tts != null) {
							tts.stopSpeaking();
							mTts = null;
						}
					}
					dismiss(false);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		th.start();
		mPlayTimeThread = th;
	}

	/**
	 * 初始化文本转语音
	 */
	private void initTextSpeaker() {
		// Must run before playTextSpeaker, which does nothing while mTts is null.
		mTts = SpeechSynthesizer.createSynthesizer(mContext, null);
		// 设置发音人
		mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
		// 设置语速
		mTts.setParameter(SpeechConstant.SPEED, "50");
		// 设置音量，范围0~100
		mTts.setParameter(SpeechConstant.VOLUME, "80");
		// 设置合成音频保存路径
		mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, "./sdcard/iflytek.pcm");
	}

	/**
	 * 把文本转换成音频
	 */
	private void playTextSpeaker() {
		// Reads mTts once into a local, so a stop path nulling the field between the check and the
		// call cannot cause a null dereference.
		SpeechSynthesizer tts = mTts;
		if (tts != null)
			tts.startSpeaking(mAlarm.label, mSynListener);
	}
	/**
	 * 播放音乐 ，如果闹钟相关数据为默认音乐，用自带音乐默认 否则用指定音乐来播放
	 * 
	 * @param voicePath
	 *            铃声路径
	 */
	private void playMusic(String voicePath) {
		try {
			// An empty path, the preference default, selects the bundled default_sound; otherwise
			// the file is played on the ring stream and prepared synchronously.
			if (voicePath.equals("")) {
				mPlayer = MediaPlayer.create(this, R.raw.default_sound);
			} else {
				mPlayer = new MediaPlayer();
				mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mPlayer.setDataSource(voicePath);
				mPlayer.prepare();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// A ring file that can't be played gives way to the bundled sound.
			mPlayer.release();
			mPlayer = MediaPlayer.create(this, R.raw.default_sound);
		} catch (IOException e) {
			e.printStackTrace();
			mPlayer.release();
			mPlayer = MediaPlayer.create(this, R.raw.default_sound);
		}

		/* 循环播放 */
		mPlayer.setLooping(true);
		mPlayer.start();
	}
	/**
	 * 停止播放
	 */
	private void stopPlayMusic() {
		// The null check lets the button, the timer and onDestroy each call this; only the first
		// call stops and releases the player.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
	private void findViews() {
		mImgAlertType = (ImageView) findViewById(R.id.imageView_alertType);
		RelativeLayout.LayoutParams imgAlertTypeSize = (RelativeLayout.LayoutParams) mImgAlertType
				.getLayoutParams();
		// Square icon 22% of the screen width; for example, 1080 px gives (int) 237.6 = 237 px on
		// each side.
		imgAlertTypeSize.width = (int) (mWidth * 0.22);
		imgAlertTypeSize.height = imgAlertTypeSize.width;
		
		mTvAlertNote = (TextView) findViewById(R.id.textView_alertNote1);
		mTvAlertNote.setTextSize(mTypedValue, mHintGeneralSize);
		mTvAlertTime = (TextView) findViewById(R.id.textView_alertTime);
		mTvAlertTime.setTextSize(mTypedValue, mGeneralSize);
		mTvAlertRemindNote = (TextView) findViewById(R.id.textView_alertRemindNote);
		mTvAlertRemindNote.setTextSize(mTypedValue, mHintGeneralSize);
		mBtnAlertTurnOff = (Button) findViewById(R.id.btn_alertTurnOff);
		mBtnAlertTurnOff.setTextSize(mTypedValue, mButtonGeneralSize);

		// Alarm types start at 1, so type 1 reads index 0 of both arrays.
		mImgAlertType.setImageResource(AlarmUtil.ClockTypeBigImg[mAlarm.type - 1]);
		mTvAlertNote.setText(AlarmUtil.ClockTypeString[mAlarm.type - 1]);
		mTvAlertTime.setText(new StringBuilder(FuncUtil
				.twoDigitalFormat(mAlarm.hour)).append(":")
				.append(FuncUtil.twoDigitalFormat(mAlarm.minutes)));

		mTvAlertRemindNote.setText(mAlarm.label);
	}

	private void updateLayout() {
		LayoutInflater inflater = LayoutInflater.from(this);
		setContentView(inflater.inflate(R.layout.my_alarm_show, null));

		findViews();
		mBtnAlertTurnOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mVibrator != null) {
					mVibrator.cancel();
				}
				if (mUseSpeech == 0) {
					stopPlayMusic();
				} else {
					mStopSpeech = false;
					if (mTts != null) {
						mTts.stopSpeaking();
						mTts = null;
					}
				}
				dismiss(false);
			}
		});
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// Dismiss the alarm.
	private void dismiss(boolean killed) {
		// killed is true only for a matching alarm_killed broadcast; then the notification,
		// service and database are left alone and the screen just closes.
		if (!killed) {
			NotificationManager nm = getNotificationManager();
			// The notification id is the alarm id.
			nm.cancel(mAlarm.id);
			stopService(new Intent(Alarms.ALARM_ALERT_ACTION).setPackage(getPackageName()));
			AbstractDB.markAlarm(this, mAlarm.id);
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v("alarmdev", "AlarmAlert.OnNewIntent()");
		// Replaces the alarm without rereading it or refreshing the views, so the shown text stays
		// that of the first alarm while dismiss acts on the new id.
		mAlarm = intent.getParcelableExtra(Alarms.ALARM_INTENT_EXTRA);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 更新闹钟
		Alarms.getAlarm(getContentResolver(), mAlarm.id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("alarmdev", "AlarmAlert.onDestroy()");
		// Interrupting the timer makes its sleep throw, so the timer skips its own stop and
		// dismiss.
		mPlayTimeThread.interrupt();
		if (mUseSpeech == 0) {
			stopPlayMusic();
		} else {
			mStopSpeech = false;
			if (mTts != null) {
				mTts.stopSpeaking();
				mTts = null;
			}
		}
		// Runs the full dismiss on every destroy, so leaving the screen by any route also clears
		// the notification and marks the alarm.
		dismiss(false);
		unregisterReceiver(mReceiver);
		if (mVibrator != null) {
			mVibrator.cancel();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Do this in dispatch to intercept a few of the system keys.
		boolean up = event.getAction() == KeyEvent.ACTION_UP;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
			if (up) {
				// mVolumeBehavior comes from the default 7, so camera and focus keys are consumed
				// without action; only 2 would dismiss.
				switch (mVolumeBehavior) {
				case 2:
					// Dismiss
					dismiss(false);
					break;
				default:
					break;
				}
			}
			break;
		default:
			return super.dispatchKeyEvent(event);
		}
		return true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels vibration and finishes; onDestroy then stops the sound and dismisses.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			finish();
		}
		return false;
	}

	/**
	 * Empty, so a back press routed here does nothing; the back key itself is handled in
	 * onKeyDown.
	 */
	@Override
	public void onBackPressed() {

	}
}
