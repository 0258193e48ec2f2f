/*
 * Stand-in for the maker's shared UI library (com.eldevan.common), which no registry serves.
 * Only the keys of the extras that the settings' About row passes; the app's own AlarmAbout is
 * the About screen.
 */
package com.eldevan.common.ui;

public class AboutActivity {
	public static final String EXTRA_APP_ICON = "extra_app_icon";
	public static final String EXTRA_BG_ICON = "extra_bg_icon";
	public static final String EXTRA_APP_NAME = "extra_app_name";
	public static final String EXTRA_UMENG_CHANNEL = "extra_umeng_channel";
	public static final String EXTRA_APP_PACKAGENAME = "extra_app_packagename";
}
