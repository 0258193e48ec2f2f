/*
 * Speaks the hourly time-signal announcement twice, then reschedules the hourly alarm for the next
 * hour. onCreate loads the hourly alarm through Alarms.getIntPointAlarm, builds a speech
 * synthesizer, starts the first announcement and advances the stored alarm. The
 * SynthesizerListener drives the repeat and stops the service once speaking ends.
 */
package com.eldevan.healthalarm.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.eldevan.healthalarm.R;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class AlarmService extends Service {
	
	private static final String Tag = "TimeService";
	private Context mContext;
	private Alarm mAlarm;
	private int mHour;
	private int mCounter = 0;
	// 播放合成
	private SpeechSynthesizer mTts;

	/**
	 * Handles the end of each announcement: an error stops the service at once, the first clean
	 * completion schedules a repeat, and the second stops the service.
	 */
	private SynthesizerListener mSynListener = new SynthesizerListener() {
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			
		}
		
		public void onCompleted(SpeechError error) {
			if (error != null) {
				Log.i("AlarmService", "SpeechError:" + error.toString());
				mTts.stopSpeaking();
				mTts = null;
				AlarmService.this.stopSelf();
			} else {
				// 第一次播报结束后，间隔2秒再播报一次
				if (mCounter==0){
					// A background thread waits 2 seconds and then replays; mCounter becomes 1, so
					// the next completion takes the stop branch.
					Thread th=new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							playTextSpeaker();
						}
					});
					th.start();
					mCounter++;
				} else {
					mTts.stopSpeaking();
					mTts = null;
					AlarmService.this.stopSelf();
				}

			}
		}
		public void onSpeakBegin() {
			
		}
		public void onSpeakPaused() {
			
		}
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			
		}
		public void onSpeakResumed() {
			
		}
	};
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		initAlarm();
		initTextSpeaker();
		playTextSpeaker();
		if (mAlarm.intPointAlarm){
			// The next hour wraps at midnight and is kept within START_TIME..END_TIME inclusive:
			// hour 8 becomes 9, while hour 20 gives 21 and hour 23 gives 0, and both of those
			// reset to 6.
			int hour=(mAlarm.hour+1)%24;
			if (hour<AlarmUtil.START_TIME || hour>AlarmUtil.END_TIME){
				hour=AlarmUtil.START_TIME;
			}
			mAlarm.hour=hour;
			mAlarm.minutes=0;
			Alarms.setAlarm(mContext, mAlarm);
			Log.i("AlarmService", "setAlarm -----alarm.intPointAlarm  alarm.hour+=1;");
		} 
	}

	private void initAlarm() {
		mAlarm=Alarms.getIntPointAlarm(mContext);
		// Captured before onCreate advances mAlarm.hour, so the announcement speaks the hour that
		// just fired, not the next one.
		mHour=mAlarm.hour;
	}

	private void initTextSpeaker() {
		mTts = SpeechSynthesizer.createSynthesizer(mContext, null);
		// 设置发音人
		mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
		// 设置语速
		mTts.setParameter(SpeechConstant.SPEED, "50");
		// 设置音量
		mTts.setParameter(SpeechConstant.VOLUME, "80");
		// 设置音频保存路径
		mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH,
				"./sdcard/iflytek.pcm");
	}

	private void playTextSpeaker() {
		String intPointAlarmTip=mContext.getString(R.string.intPointAlarmTip);
		String text=String.format(intPointAlarmTip, mHour);
		// mTts is null after a stop, so a replay that arrives then speaks nothing.
		if (mTts != null) {
			mTts.startSpeaking(text, mSynListener);
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	
}
