/*
 * Plain stand-in for the speech recognition SDK, which no registry serves: what a recognizer
 * tells its user.
 */
package cn.gardario.pro;

import java.util.List;

import cn.gardario.common.USCError;

public interface USCRecognizerListener {
	void onVADTimeout();

	void onUpdateVolume(int volume);

	void onSpeechStart();

	void onResult(String result, boolean isLast);

	void onRecordingStop(List<byte[]> audioData);

	void onRecognizerStart();

	void onEnd(USCError error);

	void onUploadUserData(USCError error);
}
