package com.eldevan.healthalarm;

import android.app.Activity;

/**
 * The Activity every screen of the app extends.
 */
public class BaseActivity extends Activity {
}
