/*
 * Replacement for the update client of the maker's shared library (com.eldevan.common), which no
 * registry serves. It asks an update server over HTTP for the newest versionCode and download
 * address of a package, and downloads that file into the app's files. The server is the setting
 * "healthalarm.update.server" (a system property, e.g. http://127.0.0.1:8080/update); unset, there
 * is no server. The server answers GET <server>?package=<name> with the lines
 * versionCode=<n> and url=<download address>. Callbacks arrive on the main thread.
 */
package com.eldevan.common.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class UpdateManager {
	public static final String SERVER_SETTING = "healthalarm.update.server";

	public interface OnCheckFinishListener {
		void onNetworkFailure();

		void needUpdate();

		void notNeedUpdate();
	}

	public interface OnDownloadLister {
		void onHide();

		void onDownloadStop();

		void onDownloadFinish();
	}

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private OnCheckFinishListener mCheckListener;
	private OnDownloadLister mDownloadListener;
	private String mPackageName;
	private String mDownloadUrl;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void setCheckFinishListener(OnCheckFinishListener listener) {
		mCheckListener = listener;
	}

	public void setDownloadLister(OnDownloadLister listener) {
		mDownloadListener = listener;
	}

	public void checkUpdate(final String packageName) {
		mPackageName = packageName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable answer;
				try {
					String server = System.getProperty(SERVER_SETTING);
					if (server == null || server.length() == 0) {
						throw new IOException("no update server is set");
					}
					Properties info = new Properties();
					InputStream in = open(server + "?package=" + URLEncoder.encode(packageName, "UTF-8"));
					try {
						info.load(in);
					} finally {
						in.close();
					}
					int newest = Integer.parseInt(info.getProperty("versionCode").trim());
					mDownloadUrl = info.getProperty("url");
					int installed = mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
					if (newest > installed) {
						answer = new Runnable() {
							public void run() {
								mCheckListener.needUpdate();
							}
						};
					} else {
						answer = new Runnable() {
							public void run() {
								mCheckListener.notNeedUpdate();
							}
						};
					}
				} catch (IOException | RuntimeException | PackageManager.NameNotFoundException e) {
					answer = new Runnable() {
						public void run() {
							mCheckListener.onNetworkFailure();
						}
					};
				}
				mMainHandler.post(answer);
			}
		}).start();
	}

	/**
	 * Fetches the file that the last check named into the app's files.
	 */
	public void beginDownload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable answer;
				File file = new File(mContext.getFilesDir(), mPackageName + ".apk");
				try {
					InputStream in = open(mDownloadUrl);
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
						out.close();
					}
					answer = new Runnable() {
						public void run() {
							mDownloadListener.onDownloadFinish();
						}
					};
				} catch (IOException | RuntimeException e) {
					file.delete();
					answer = new Runnable() {
						public void run() {
							mDownloadListener.onDownloadStop();
						}
					};
				}
				mMainHandler.post(answer);
			}
		}).start();
	}

	private static InputStream open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " from " + url);
		}
		return connection.getInputStream();
	}
}
