/*
 * Plain stand-in for the cloud speech SDK, which no registry serves: the callbacks of one spoken
 * text.
 */
package com.iflytek.cloud;

public interface SynthesizerListener {
	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onCompleted(SpeechError error);
}
