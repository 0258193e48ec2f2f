/*
 * Extends o and forwards o's callback hooks to a USCRecognizerListener, passing error codes
 * through h_2.d first. It also tracks a status: start sets recording, and stop or the end of
 * recording sets recognizing. The end of recognition sets it back to idle.
 */
package cn.gardario.pro;

import android.content.Context;

import cn.gardario.asr.o;
import cn.gardario.common.USCRecognizerStatus;

public final class USCRecognizer extends o {
	private USCRecognizerListener listener;
	private USCRecognizerStatus status = USCRecognizerStatus.idle;

	public USCRecognizer(Context context, String appId) {
		super(context, appId);
	}

	// speech start
	@Override
	protected void a() {
		if (listener != null) {
			listener.onSpeechStart();
		}
	}

	// recognition end
	@Override
	protected void a(int errorCode) {
		status = USCRecognizerStatus.idle;
		if (listener != null) {
			listener.onEnd(h_2.d(errorCode));
		}
	}

	// recording stop
	@Override
	protected void c() {
		super.c();
		status = USCRecognizerStatus.recognizing;
		if (listener != null) {
			listener.onRecordingStop(f);
		}
	}

	// user data upload finished
	@Override
	protected void c(int errorCode) {
		if (listener != null) {
			listener.onUploadUserData(h_2.d(errorCode));
		}
	}

	@Override
	public Object getOption(int code) {
		return super.getOption(code);
	}

	public USCRecognizerStatus getStatus() {
		return status;
	}

	@Override
	public void setFrontVADEnabled(boolean vadEnable) {
		super.setFrontVADEnabled(vadEnable);
	}

	public void setListener(USCRecognizerListener listener) {
		// The listener goes to the superclass and is also kept here; the hooks in this class skip
		// the call while it is still null.
		super.a(listener);
		this.listener = listener;
	}

	@Override
	public boolean setOption(int code, Object value) {
		return super.setOption(code, value);
	}

	@Override
	public void start() {
		// Status is set before super.start, so it already reads recording while the start runs.
		status = USCRecognizerStatus.recording;
		super.start();
	}

	@Override
	public void stop() {
		status = USCRecognizerStatus.recognizing;
		super.stop();
	}
}
