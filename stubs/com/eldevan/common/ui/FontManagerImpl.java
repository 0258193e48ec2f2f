/*
 * Stand-in for the maker's shared UI library (com.eldevan.common), which no registry serves:
 * text sizes in pixels, computed from the display's scaled density.
 */
package com.eldevan.common.ui;

import android.content.Context;

public class FontManagerImpl {
	private static FontManagerImpl sInstance;
	private final float mScaledDensity;

	private FontManagerImpl(Context context) {
		mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static synchronized FontManagerImpl getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FontManagerImpl(context);
		}
		return sInstance;
	}

	private int px(int sp) {
		return Math.round(sp * mScaledDensity);
	}

	public int getGeneralSize() {
		return px(20);
	}

	public int getGeneralHintSize() {
		return px(16);
	}

	public int getButtonGeneralSize() {
		return px(18);
	}

	public int getSettingGeneralSize() {
		return px(18);
	}

	public int getSettingHintSize() {
		return px(14);
	}
}
