/*
 * Plain stand-in for the ad service's agent, which no registry serves: it logs and shows no ad.
 */
package com.qihoo.gamead;

import android.app.Activity;
import android.util.Log;

public class QihooAdAgent {
	private static final String TAG = "QihooAdAgent";

	public static void init(Activity activity) {
		Log.i(TAG, "init " + activity.getLocalClassName());
	}

	public static void loadAd(Activity activity) {
		Log.i(TAG, "loadAd " + activity.getLocalClassName() + ": no ad is shown");
	}
}
