/*
 * Stand-in for the maker's shared UI library (com.eldevan.common), which no registry serves:
 * a view that holds Android's TimePicker or DatePicker. Each change the user makes sends the
 * handler a DataChanged message; the setters send none.
 */
package com.eldevan.common.widget.datetimepicker;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import java.util.Calendar;

public class GeneralDateTimePicker extends FrameLayout {
	public static final int DataChanged = 0x101;

	private Handler mHandler;
	private TimePicker mTimePicker;
	private DatePicker mDatePicker;

	public GeneralDateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	private void sendDataChanged() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(DataChanged);
		}
	}

	/**
	 * A time picker showing the time now.
	 */
	public void setTypeForTime(boolean is24Hour) {
		Calendar now = Calendar.getInstance();
		setTypeForTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), is24Hour);
	}

	public void setTypeForTime(int hour, int minute, boolean is24Hour) {
		removeAllViews();
		mDatePicker = null;
		mTimePicker = new TimePicker(getContext());
		mTimePicker.setIs24HourView(is24Hour);
		mTimePicker.setHour(hour);
		mTimePicker.setMinute(minute);
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				sendDataChanged();
			}
		});
		addView(mTimePicker);
	}

	/**
	 * A date picker; month is 0-11 as in Calendar.
	 */
	public void setTypeForDate(int year, int month, int day) {
		removeAllViews();
		mTimePicker = null;
		mDatePicker = new DatePicker(getContext());
		mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				sendDataChanged();
			}
		});
		addView(mDatePicker);
	}

	public int getHour() {
		return mTimePicker.getHour();
	}

	public int getMinute() {
		return mTimePicker.getMinute();
	}

	/**
	 * The picked date as year, month 1-12 and day.
	 */
	public int[] getSolarDateAarry() {
		return new int[] { mDatePicker.getYear(), mDatePicker.getMonth() + 1,
				mDatePicker.getDayOfMonth() };
	}
}
