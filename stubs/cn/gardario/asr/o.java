/*
 * Plain stand-in for the speech recognition SDK's engine, which no registry serves, with its
 * microphone and recognition server, which this machine has not. What the stand-in microphone
 * hears is the words queued with the static call hear(words), one utterance each; they are kept
 * in f as that text's bytes, and the stand-in server turns those bytes back into words.
 */
package cn.gardario.asr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.gardario.pro.USCRecognizerListener;
import cn.gardario.pro.h_2;

public class o {
	private static final List<String> sHeard = new ArrayList<String>();
	private static o sRecording;

	// the recorded audio
	protected List<byte[]> f = new ArrayList<byte[]>();
	private final Context mContext;
	private final String mAppKey;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<Integer, Object> mOptions = new HashMap<Integer, Object>();
	private USCRecognizerListener mListener;
	private int mSampleRate = 16000;
	private String mEngine = "general";
	private boolean mFrontVad = true;

	public o(Context context, String appKey) {
		mContext = context;
		mAppKey = appKey;
	}

	/**
	 * Queues one utterance on the stand-in microphone; a recording recognizer takes it at once.
	 */
	public static void hear(String words) {
		sHeard.add(words);
		if (sRecording != null) {
			sRecording.takeHeard();
		}
	}

	private void takeHeard() {
		while (!sHeard.isEmpty()) {
			f.add(sHeard.remove(0).getBytes(StandardCharsets.UTF_8));
			a();
		}
	}

	protected void a(USCRecognizerListener listener) {
		mListener = listener;
	}

	public void start() {
		f = new ArrayList<byte[]>();
		sRecording = this;
		if (mListener != null) {
			mListener.onRecognizerStart();
		}
		takeHeard();
	}

	/**
	 * Stops recording and sends what was heard to the stand-in server, whose answer arrives on the
	 * main looper: the words, then the end, or -10001 without a network.
	 */
	public void stop() {
		c();
		final List<byte[]> audio = f;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isNetworkConnected()) {
					a(h_2.NETWORK_ERROR);
					return;
				}
				StringBuilder words = new StringBuilder();
				for (byte[] utterance : audio) {
					words.append(new String(utterance, StandardCharsets.UTF_8));
				}
				if (words.length() > 0 && mListener != null) {
					mListener.onResult(words.toString(), true);
				}
				a(0);
			}
		});
	}

	/**
	 * Drops the recording and any answer still to come; no end is told.
	 */
	public void cancel() {
		if (sRecording == this) {
			sRecording = null;
		}
		mMainHandler.removeCallbacksAndMessages(null);
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// speech start
	protected void a() {
	}

	// recognition end
	protected void a(int errorCode) {
	}

	// recording stop
	protected void c() {
		if (sRecording == this) {
			sRecording = null;
		}
	}

	// user data upload finished
	protected void c(int errorCode) {
	}

	public void setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
	}

	public void setEngine(String engine) {
		mEngine = engine;
	}

	public boolean setOption(int code, Object value) {
		mOptions.put(code, value);
		return true;
	}

	public Object getOption(int code) {
		return mOptions.get(code);
	}

	public void setFrontVADEnabled(boolean enabled) {
		mFrontVad = enabled;
	}
}
