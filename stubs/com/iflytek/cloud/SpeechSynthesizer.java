/*
 * Plain stand-in for the cloud speech synthesis service, which no registry serves and which
 * this machine cannot reach. It logs the text it would speak under the tag "SpeechSynthesizer",
 * then tells the listener, on the main looper, that speaking began and completed. After
 * stopSpeaking it tells nothing more.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private static final String TAG = "SpeechSynthesizer";
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> mParams = new HashMap<String, String>();

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	public int startSpeaking(final String text, final SynthesizerListener listener) {
		Log.i(TAG, "speak (" + mParams.get(SpeechConstant.VOICE_NAME) + "): " + text);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only begin and completion are reported, at once; the real synthesizer also calls
				// onBufferProgress and onSpeakProgress while buffering and playing.
				listener.onSpeakBegin();
				listener.onCompleted(null);
			}
		});
		return 0;
	}

	public void stopSpeaking() {
		mMainHandler.removeCallbacksAndMessages(null);
	}
}
