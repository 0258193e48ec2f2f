/*
 * Stand-in for the maker's shared UI library (com.eldevan.common), which no registry serves:
 * a settings row with a title, a state text and an arrow.
 */
package com.eldevan.common.widget.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.ui.HeightManager;

public class SettingView extends LinearLayout {
	private final TextView mTitle;
	private final TextView mState;
	private final TextView mArrow;

	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		mTitle = new TextView(context);
		addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mState = new TextView(context);
		addView(mState);
		mArrow = new TextView(context);
		mArrow.setText(" >");
		mArrow.setVisibility(GONE);
		addView(mArrow);
	}

	public void setTextSize(int size, int unit) {
		mTitle.setTextSize(unit, size);
	}

	public void setStateTextSize(int sizePx) {
		mState.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
	}

	public void setItemHeight(boolean buttonHeight) {
		setMinimumHeight(buttonHeight ? HeightManager.getInstance(getContext()).getButtonHeight() : 0);
	}

	public void setStateTextFocusable(boolean focusable) {
		mState.setFocusable(focusable);
	}

	public void setText(int resId) {
		mTitle.setText(resId);
	}

	public void setStateText(String text) {
		mState.setText(text);
	}

	public void setStateTextColor(int color) {
		mState.setTextColor(color);
	}

	public void setArrowVisiliable(int visibility) {
		mArrow.setVisibility(visibility);
	}
}
