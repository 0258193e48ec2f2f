/*
 * Stand-in for the maker's shared UI library (com.eldevan.common), which no registry serves:
 * the app's toast, shown as Android's own.
 */
package com.eldevan.common.widget;

import android.content.Context;
import android.widget.Toast;

public class RuyiToast {
	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
