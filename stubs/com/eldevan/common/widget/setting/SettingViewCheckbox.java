/*
 * Stand-in for the maker's shared UI library (com.eldevan.common), which no registry serves:
 * a settings row with a title, a summary and a check box. performClick toggles the check box.
 */
package com.eldevan.common.widget.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.ui.HeightManager;

public class SettingViewCheckbox extends LinearLayout {
	private final TextView mTitle;
	private final TextView mSummary;
	private final CheckBox mCheckBox;
	private CompoundButton.OnCheckedChangeListener mListener;

	public SettingViewCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		mTitle = new TextView(context);
		texts.addView(mTitle);
		mSummary = new TextView(context);
		mSummary.setVisibility(GONE);
		texts.addView(mSummary);
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mCheckBox = new CheckBox(context);
		// The row takes the taps, so the box changes only through performClick.
		mCheckBox.setClickable(false);
		addView(mCheckBox);
	}

	public void setTextSize(int size, int unit) {
		mTitle.setTextSize(unit, size);
	}

	public void setSummarySize(int size, int unit) {
		mSummary.setTextSize(unit, size);
	}

	public void setItemHeight(boolean buttonHeight) {
		setMinimumHeight(buttonHeight ? HeightManager.getInstance(getContext()).getButtonHeight() : 0);
	}

	public void setText(int resId) {
		mTitle.setText(resId);
	}

	public void setSummary(int resId) {
		mSummary.setText(resId);
		mSummary.setVisibility(VISIBLE);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mListener = listener;
		mCheckBox.setOnCheckedChangeListener(listener);
	}

	/**
	 * Shows a state without telling the listener.
	 */
	public void setSwitchState(boolean checked) {
		mCheckBox.setOnCheckedChangeListener(null);
		mCheckBox.setChecked(checked);
		mCheckBox.setOnCheckedChangeListener(mListener);
	}

	/**
	 * Toggles the check box, which tells the listener; the row's own click listener is not called.
	 */
	@Override
	public boolean performClick() {
		mCheckBox.toggle();
		return true;
	}
}
