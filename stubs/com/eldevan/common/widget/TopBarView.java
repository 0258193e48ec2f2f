/*
 * Stand-in for the maker's shared UI library (com.eldevan.common), which no registry serves:
 * a screen's title bar with a back image, a title and an option text, built on Android's views.
 */
package com.eldevan.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;

public class TopBarView extends LinearLayout {
	public interface OnCancelClickListener {
		void onCancelClickListener();
	}

	public interface OnOptionClickListener {
		void onOptionClickListener();
	}

	private final ImageView mCancelImage;
	private final TextView mTitle;
	private final TextView mOption;

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(HeightManager.getInstance(context).getButtonHeight());
		mCancelImage = new ImageView(context);
		mCancelImage.setVisibility(GONE);
		addView(mCancelImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mOption = new TextView(context);
		mOption.setVisibility(GONE);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mOption.setPadding(padding, padding, padding, padding);
		addView(mOption, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void updateBackgroundResource(int resId) {
		setBackgroundResource(resId);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitleSize() {
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				FontManagerImpl.getInstance(getContext()).getGeneralSize());
	}

	public void setTitleColor(int color) {
		mTitle.setTextColor(color);
	}

	public TextView getTitleTextView() {
		return mTitle;
	}

	public void setCancelImageRes(int resId) {
		mCancelImage.setImageResource(resId);
		mCancelImage.setVisibility(VISIBLE);
	}

	public void setOnCancelListener(final OnCancelClickListener listener) {
		mCancelImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancelClickListener();
			}
		});
	}

	public void setSelectText(String text) {
		mOption.setText(text);
	}

	public void setSelectColor(int color) {
		mOption.setTextColor(color);
	}

	public void setSelectLayoutVisible(boolean visible) {
		mOption.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOnOptionListener(final OnOptionClickListener listener) {
		mOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOptionClickListener();
			}
		});
	}
}
