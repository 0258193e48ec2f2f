/*
 * Stand-in for the app-store download in the maker's shared UI library (com.eldevan.common),
 * which no registry serves: a dialog with a tip, a download button that opens the package's
 * store page, and a cancel button.
 */
package com.eldevan.common.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonDownloadDialog extends Dialog {
	public interface OnCancelDownloadListener {
		void onCancel();
	}

	private final TextView mTip;
	private OnCancelDownloadListener mCancelListener;

	public CommonDownloadDialog(final Context context, final String packageName) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		mTip = new TextView(context);
		layout.addView(mTip);
		Button download = new Button(context);
		download.setText("下载");
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packageName));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				dismiss();
			}
		});
		layout.addView(download);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onCancel();
				}
				dismiss();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}

	public void setTipStr(String tip) {
		mTip.setText(tip);
	}

	public void setOnCancelDownloadListener(OnCancelDownloadListener listener) {
		mCancelListener = listener;
	}
}
