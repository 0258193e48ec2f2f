/*
 * Plain stand-in for the cloud speech SDK, which no registry serves: the parameter keys.
 */
package com.iflytek.cloud;

public class SpeechConstant {
	public static final String VOICE_NAME = "voice_name";
	public static final String SPEED = "speed";
	public static final String VOLUME = "volume";
	public static final String TTS_AUDIO_PATH = "tts_audio_path";
}
