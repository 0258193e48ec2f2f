/*
 * Plain stand-in for the speech recognition SDK, which no registry serves: a recognizer's state.
 */
package cn.gardario.common;

public enum USCRecognizerStatus {
	idle, recording, recognizing
}
