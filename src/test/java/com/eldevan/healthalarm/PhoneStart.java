/*
 * Stands for the phone: starts the app as Android does, under Robolectric. The application that the
 * manifest names comes up, then the manifest's MAIN/LAUNCHER activity, and every text that screen
 * shows is printed, top to bottom. The normal test run leaves it out; README's start command runs it.
 */
package com.eldevan.healthalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
	@Test
	public void start() throws ClassNotFoundException {
		Context phone = RuntimeEnvironment.getApplication();
		Intent launch = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
		// The launch intent names the launcher activity by class name. asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible, so whatever onResume loads is
		// on screen before printing.
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		// The heading line is the app's label followed by the launcher's simple class name.
		System.out.println("== " + phone.getApplicationInfo().loadLabel(phone.getPackageManager())
				+ ": " + launcher.getSimpleName() + " ==");
		print(screen.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			// Makes the list create its row views from the adapter, so the rows become children
			// that the loop below can reach.
			shadowOf((ListView) view).populateItems();
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Each nested list adds two spaces, so list rows print indented under their
			// surroundings.
			String inner = view instanceof ListView ? indent + "  " : indent;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), inner);
			}
		}
	}
}
