/*
 * Shows the installed version name and checks whether a newer build exists, letting the user
 * download it. onCreate binds the views, fills the version label, disables the action button,
 * wires the update manager's check and download callbacks, then starts a check for this package.
 * Each callback rewrites the status text and the label on versionUpdateBack, re-enables
 * versionUpdate and replaces its click handler, so what that button does depends on the most
 * recent callback.
 */
package com.eldevan.healthalarm.alarm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eldevan.common.network.UpdateManager;
import com.eldevan.common.network.UpdateManager.OnCheckFinishListener;
import com.eldevan.common.network.UpdateManager.OnDownloadLister;
import com.eldevan.common.widget.TopBarView;
import com.eldevan.common.widget.TopBarView.OnCancelClickListener;
import com.eldevan.healthalarm.BaseActivity;
import com.eldevan.healthalarm.R;

public class AlarmAbout extends BaseActivity {
	private static final String TAG = "AlarmAbout";
	private TopBarView titleBar;
	private TextView textView_healthClockVersion;
	private TextView textView_updateIf;
	private Button versionUpdateBack;
	private Button versionUpdate;
	private UpdateManager mUpdateManager;
	private String packageName;
	private Context mContext;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hc_alarm_about);
		mContext = this;
		findViews();
		initTitleBar();
		String curVersionName = getPackageVersionName(this);
		// A null name, returned when the package lookup fails, leaves the layout's default text.
		if (curVersionName != null) {
			textView_healthClockVersion.setText(curVersionName);
		}
		// 取得包名
		packageName = getPackageName();
		Log.i(TAG, packageName);

		// Kept disabled until a check callback decides what a click should do.
		versionUpdate.setEnabled(false);
		// Listeners must be set before checkUpdate, or the first result would have no receiver.
		initUpdateManager();
		mUpdateManager.checkUpdate(packageName);
	}

	private void initUpdateManager() {
		mUpdateManager = new UpdateManager(mContext);
		mUpdateManager
				.setCheckFinishListener(new OnCheckFinishListener() {

					@Override
					public void onNetworkFailure() {
						Log.i(TAG, "----FLAG_NETWORK_FAILURE");
						textView_updateIf.setText(R.string.networkFailure);
						versionUpdateBack.setText(R.string.reload);
						// A click here retries the check and disables the button again until the
						// next result arrives.
						versionUpdate.setEnabled(true);
						versionUpdate
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										textView_updateIf
												.setText(R.string.getingData);
										versionUpdateBack
												.setText(R.string.getingData);
										versionUpdate.setEnabled(false);
										mUpdateManager.checkUpdate(packageName);
									}
								});

					}

					@Override
					public void needUpdate() {
						Log.i(TAG, "----FLAG_NEED_UPDATE");
						textView_updateIf.setText(R.string.findNewVersion);
						versionUpdateBack.setText(R.string.nowUpdate);
						// A click starts the download and disables the button; only a download
						// callback re-enables it.
						versionUpdate.setEnabled(true);
						versionUpdate
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										textView_updateIf
												.setText(R.string.downloading);
										versionUpdateBack
												.setText(R.string.downloading);
										versionUpdateBack
												.setBackgroundResource(R.color.btn_noEnable);
										versionUpdate.setEnabled(false);

										mUpdateManager.beginDownload();

									}
								});
					}

					@Override
					public void notNeedUpdate() {
						Log.i(TAG, "----FLAG_NO_NEED_UPDATE");
						textView_updateIf.setText(R.string.LastVersion);
						versionUpdateBack.setText(R.string.iKnowl);
						// Already up to date, so a click just closes the screen.
						versionUpdate.setEnabled(true);
						versionUpdate
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										finish();

									}
								});

					}
				});

		// onHide is left empty; only the stop and finish callbacks change the screen.
		mUpdateManager.setDownloadLister(new OnDownloadLister() {

			@Override
			public void onHide() {

			}

			@Override
			public void onDownloadStop() {
				textView_updateIf.setText(R.string.downloadStop);
				versionUpdateBack.setText(R.string.reload);
				// Restores the green background that the download click greyed out, and a click
				// restarts the download.
				versionUpdateBack.setBackgroundResource(R.color.bg_green);
				versionUpdate.setEnabled(true);
				versionUpdate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						versionUpdate.setEnabled(false);
						// The status text is not reset here, so it keeps the stopped message while
						// the download runs again.
						mUpdateManager.beginDownload();

					}
				});
			}

			@Override
			public void onDownloadFinish() {
				textView_updateIf.setText(R.string.downloadFinish);
				versionUpdateBack.setText(R.string.downloadFinish);
				versionUpdateBack.setBackgroundResource(R.color.bg_green);
				versionUpdate.setEnabled(true);
				versionUpdate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

			}
		});
	}

	/**
	 * Returns null instead of throwing when the package manager cannot find this package.
	 */
	private String getPackageVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Looks up the title bar itself, so it does not depend on findViews; the shadow uses radius 2
	 * with a 1,1 offset, and the back icon closes the activity.
	 */
	private void initTitleBar() {
		titleBar = (TopBarView) findViewById(R.id.topBarView_title_about);
		titleBar.updateBackgroundResource(R.drawable.title_bg);
		titleBar.setTitle(R.string.AboutTitle);
		titleBar.setTitleSize();
		titleBar.setTitleColor(getResources().getColor(R.color.main_title_color));
		int titleShadowColor = getResources().getColor(R.color.title_shadow_color);
		titleBar.getTitleTextView().setShadowLayer(2, 1, 1, titleShadowColor);
		titleBar.setCancelImageRes(R.drawable.title_back);
		titleBar.setOnCancelListener(new OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				finish();
			}
		});
	}

	/**
	 * Must run before any text or listener is set on these views, which is why onCreate calls it
	 * before everything else.
	 */
	private void findViews() {
		textView_healthClockVersion = (TextView) findViewById(R.id.textView_healthClockVersion);
		textView_updateIf = (TextView) findViewById(R.id.textView_updateIf);
		versionUpdateBack = (Button) findViewById(R.id.btn_versionUpdate_back);
		versionUpdate = (Button) findViewById(R.id.btn_versionUpdate);
	}
}
