/*
 * Stand-in for the maker's shared UI library (com.eldevan.common), which no registry serves:
 * a dialog with a title, a content text, a confirm button and a cancel button.
 */
package com.eldevan.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonConfirmDialog extends Dialog {
	public interface OnConfirmListener {
		void onConfirm();
	}

	private final TextView mTitle;
	private final TextView mContent;
	private final Button mConfirm;
	private OnConfirmListener mListener;

	public CommonConfirmDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		mTitle = new TextView(context);
		layout.addView(mTitle);
		mContent = new TextView(context);
		layout.addView(mContent);
		mConfirm = new Button(context);
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onConfirm();
				}
				dismiss();
			}
		});
		layout.addView(mConfirm);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}

	public void setTitleTip(int resId) {
		mTitle.setText(resId);
	}

	public void setContent(int resId) {
		mContent.setText(resId);
	}

	public void setBtnStr(int resId) {
		mConfirm.setText(resId);
	}

	public void setButtonBackground(int resId) {
		mConfirm.setBackgroundResource(resId);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		mListener = listener;
	}

	public void display() {
		show();
	}
}
