/*
 * Stand-in for the maker's shared UI library (com.eldevan.common), which no registry serves:
 * screen and button heights, computed from the display.
 */
package com.eldevan.common.ui;

import android.content.Context;
import android.util.DisplayMetrics;

public class HeightManager {
	private static HeightManager sInstance;
	private final int mScreenWidth;
	private final int mScreenHeight;
	private final int mButtonHeight;

	private HeightManager(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		// A button is a twelfth of the screen height, and never lower than 48 dp.
		mButtonHeight = Math.max(dm.heightPixels / 12, (int) (48 * dm.density));
	}

	public static synchronized HeightManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HeightManager(context);
		}
		return sInstance;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public int getButtonHeight() {
		return mButtonHeight;
	}
}
