/*
 * Plain stand-in for the cloud speech SDK, which no registry serves: a failed speech request.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int mErrorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return "SpeechError [code=" + mErrorCode + ", msg=" + getMessage() + "]";
	}
}
