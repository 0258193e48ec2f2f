/*
 * Feeds a ListView with alarm rows. getView inflates or reuses a row, caches its subviews in a
 * ViewHolder, sizes them from the screen width and shared font sizes, then binds the alarm's time,
 * label, type icon and switch. setViewByAlarmState colours the row by its enabled state and fills
 * the secondary line either with a date or, through setTextviewMulColor, with the time left until
 * the alarm today. Tapping the switch saves the new state through Alarms, writes it back into the
 * shared list, repaints that row and signals the owning screen's handler.
 */
package com.eldevan.healthalarm.alarm;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.healthalarm.R;

import java.util.Calendar;
import java.util.List;

public class HAlarmListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Alarm> list;
	private HeightManager mHeightManager;
	private int mWidth;
	private HAlarmMain.RefreshHandler mHandler;
	private FontManagerImpl mFontManager;
	/**
	 * Sizes from the font manager are applied as raw pixels, so the unit is COMPLEX_UNIT_PX.
	 */
	private int mTypedValue;
	private int mGeneralSize;
	private int mHintGeneralSize;

	public HAlarmListAdapter(Context mContext, List<Alarm> list,
			HAlarmMain.RefreshHandler mHandler) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.mHandler = mHandler;
		mHeightManager = HeightManager.getInstance(mContext);
		mWidth = mHeightManager.getScreenWidth();
		mFontManager = FontManagerImpl.getInstance(mContext);
		mTypedValue = TypedValue.COMPLEX_UNIT_PX;
		mHintGeneralSize = mFontManager.getGeneralHintSize();
		mGeneralSize = mFontManager.getGeneralSize();
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Alarm getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: only a newly inflated row looks up and sizes its subviews and stores
		// them in its tag, while a reused row takes the holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hc_alarm_list_item, null);
			holder = new ViewHolder();
			holder.clockType = (ImageView) convertView
					.findViewById(R.id.imageView_remindType);
			LinearLayout.LayoutParams clockTypeParams = (LinearLayout.LayoutParams) holder.clockType
					.getLayoutParams();
			// The type icon is a square one tenth of the screen width, e.g. 108 px on a 1080 px
			// screen.
			clockTypeParams.width = (int) (mWidth * 0.1);
			clockTypeParams.height = clockTypeParams.width;
			holder.clockType.setLayoutParams(clockTypeParams);
			holder.remindTime = (TextView) convertView
					.findViewById(R.id.textView_remind_time);
			holder.remindTime.setTextSize(mTypedValue, mGeneralSize);
			holder.remainingTime = (TextView) convertView
					.findViewById(R.id.textView_remain_time);
			holder.remainingTime.setTextSize(mTypedValue, mHintGeneralSize);
			holder.remindContent = (TextView) convertView
					.findViewById(R.id.textView_remind_content);
			holder.remindContent.setTextSize(mTypedValue, mHintGeneralSize);
			holder.toggle = (ImageView) convertView
					.findViewById(R.id.imageView_on_off);
			LinearLayout.LayoutParams toggleParams = (LinearLayout.LayoutParams) holder.toggle
					.getLayoutParams();
			// The switch is 17.77% of the screen width with a width-to-height ratio of 2.2325, so
			// on a 1080 px screen it is 191 by 85 px.
			toggleParams.width = (int) (mWidth * 0.1777);
			toggleParams.height = (int) (toggleParams.width / 2.2325);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Alarm one = list.get(position);
		final ViewHolder clickHolder = holder;
		// State styling runs on every bind because a recycled row may still carry the colours and
		// visibility of another alarm.
		setViewByAlarmState(one, holder);

		String time = new StringBuilder()
				.append(FuncUtil.twoDigitalFormat(one.hour)).append(":")
				.append(FuncUtil.twoDigitalFormat(one.minutes)).toString();
		holder.remindTime.setText(time);
		holder.remindContent.setText(one.label);
		// Alarm types are numbered from 1, so the type is shifted down by one to index the icon
		// table.
		holder.clockType
				.setImageResource(AlarmUtil.ClockTypeImgId[one.type - 1]);
		// A new listener is attached on each bind so it captures this position's alarm and holder,
		// not those of the row's previous occupant.
		holder.toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The state is saved first, then the in-memory alarm and list are updated, so the
				// repaint and the handler message below both see the new state.
				if (one.enabled) {
					Alarms.enableAlarm(mContext, one.id, false);
					one.enabled = false;
					list.set(position, one);

				} else {
					Alarms.enableAlarm(mContext, one.id, true);
					one.enabled = true;
					list.set(position, one);
				}
				setViewByAlarmState(one, clickHolder);
				mHandler.sendEmptyMessage(1);

			}
		});

		return convertView;
	}

	private void setViewByAlarmState(Alarm one, ViewHolder holder) {
		// Visibility is reset first because an earlier bind of a recycled row may have hidden this
		// line.
		holder.remainingTime.setVisibility(View.VISIBLE);
		if (one.enabled) {
			holder.toggle.setImageResource(R.drawable.icon_switch_on);
			holder.remindTime.setTextColor(Color.argb(255, 33, 33, 33));
			holder.remainingTime.setTextColor(Color.argb(255, 97, 97, 97));

			Calendar c = Calendar.getInstance();

			// Birthdays and memorial days show their date instead of the remaining time
			if (one.type != AlarmUtil.Type_birthday
					&& one.type != AlarmUtil.Type_memoryday) {

				c.setTimeInMillis(System.currentTimeMillis());
				int mHour = c.get(Calendar.HOUR_OF_DAY);
				int mMinute = c.get(Calendar.MINUTE);
				// Both values are minutes since midnight. Only an alarm still later today shows a
				// countdown: an alarm at 08:05 checked at 07:50 gives 485 > 470 and 15 minutes
				// left, while an alarm at or before the current minute hides the line.
				int time1 = one.hour * 60 + one.minutes;
				int time2 = mHour * 60 + mMinute;
				if (time1 > time2) {
					setTextviewMulColor(time1, time2, holder.remainingTime);

				} else {
					holder.remainingTime.setVisibility(View.GONE);
				}
			} else {
				c.setTimeInMillis(one.date);
				int year = c.get(Calendar.YEAR);
				// Calendar months are zero-based, so one is added to print 1 to 12.
				int month = c.get(Calendar.MONTH) + 1;
				int date = c.get(Calendar.DATE);
				String time = new StringBuilder().append(year).append("/")
						.append(FuncUtil.twoDigitalFormat(month)).append("/")
						.append(FuncUtil.twoDigitalFormat(date)).toString();
				holder.remainingTime.setVisibility(View.VISIBLE);
				holder.remainingTime.setText(time);

			}

		} else {

			// A disabled alarm shows only its greyed time and label, with the switch in its off
			// image.
			holder.toggle.setImageResource(R.drawable.icon_switch_off);
			holder.remainingTime.setVisibility(View.GONE);
			holder.remindTime.setTextColor(Color.argb(255, 153, 153, 153));
			holder.remainingTime.setTextColor(Color.argb(255, 153, 153, 153));

		}
	}

	/**
	 * Builds the countdown as a prefix string followed by an hour part and a minute part, each
	 * left out when zero, then tints the digits. The span offsets assume the prefix and the hour
	 * unit text are each two characters long. A difference of whole hours, e.g. 120 minutes,
	 * yields only the hour part.
	 */
	private void setTextviewMulColor(int time1, int time2, TextView tv) {
		String remHourStr = "";
		String remMinuteStr = "";
		int remHour = (time1 - time2) / 60;
		// The caller ensures a difference between 1 and 1439 minutes, so remHour is 0 to 23 and
		// remMinute is 0 to 59.
		int remMinute = (time1 - time2) % 60;
		if (remHour > 0) {
			remHourStr = new StringBuilder().append(remHour)
					.append(mContext.getString(R.string.xiao_shi)).toString();
		}
		if (remMinute > 0) {
			remMinuteStr = new StringBuilder().append(remMinute)
					.append(mContext.getString(R.string.fen_zhong)).toString();
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(
				new StringBuilder().append(
						mContext.getString(R.string.hai_you)).append(
						remHourStr).append(remMinuteStr).toString());
		ForegroundColorSpan hourSpan = new ForegroundColorSpan(Color.argb(255,
				39, 87, 0));
		ForegroundColorSpan minuteSpan = new ForegroundColorSpan(Color.argb(255,
				39, 87, 0));
		// Colour the hour and minute digits; offsets depend on how many digits each has
		if (remHour > 9) {
			// Example: 13 h 25 min gives hour digits at 2..3 and minute digits at 6..7. remHour
			// never exceeds 23, so two digits is the most it can have.
			builder.setSpan(hourSpan, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (remMinute > 9) {
				builder.setSpan(minuteSpan, 6, 8,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (remMinute > 0) {
				builder.setSpan(minuteSpan, 6, 7,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if (remHour > 0) {
			// One hour digit plus a two-character unit puts the minute digits at offset 5, e.g. 3
			// h 7 min colours offset 2 and offset 5.
			builder.setSpan(hourSpan, 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (remMinute > 9) {
				builder.setSpan(minuteSpan, 5, 7,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (remMinute > 0) {
				builder.setSpan(minuteSpan, 5, 6,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		} else {
			// With no hour part, the minute digits follow the prefix directly at offset 2.
			if (remMinute > 9) {
				builder.setSpan(minuteSpan, 2, 4,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (remMinute > 0) {
				builder.setSpan(minuteSpan, 2, 3,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tv.setText(builder);
	}

	/**
	 * Keeps a row's subviews so a reused row skips the findViewById lookups.
	 */
	private final class ViewHolder {
		public ImageView clockType;
		public TextView remindTime;
		public TextView remainingTime;
		public TextView remindContent;
		public ImageView toggle;
	}
}
