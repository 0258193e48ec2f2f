/*
 * Shows every stored alarm in a list, rebuilt from the provider each time the screen resumes, and
 * routes to the editing screens. Tapping a row opens MyAlarmNew with that alarm's id. The add
 * button opens AlarmCreateActivity for a result and, when a type comes back, opens MyAlarmNew for
 * that type. The list adapter gets a Handler on the main looper so it can ask for the list to be
 * rebuilt.
 */
package com.eldevan.healthalarm.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.eldevan.common.widget.TopBarView;
import com.eldevan.healthalarm.BaseActivity;
import com.eldevan.healthalarm.R;

/**
 * The launcher: the list of every stored alarm, the add button and the way to the settings.
 */
public class HAlarmMain extends BaseActivity {
	private static final int REQUESTCODE_FOR_CREATE = 1;
	private TopBarView titleBar;
	private ListView mAlarmList;
	private Button mBtnNewAlert;
	/**
	 * Created with the activity and handed to every adapter that refreshList builds.
	 */
	private RefreshHandler mHandler = new RefreshHandler();

	/**
	 * Reloads the list when a row's switch changed an alarm.
	 */
	public class RefreshHandler extends Handler {
		/**
		 * Bound to the main looper, so handleMessage and the adapter it installs run on the UI
		 * thread whichever thread posts the message.
		 */
		public RefreshHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hc_alarm_main);
		initTitleBar();
		mAlarmList = (ListView) findViewById(R.id.alarm_listview);
		mAlarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Alarm alarm = (Alarm) parent.getItemAtPosition(position);
				Intent intent = new Intent(HAlarmMain.this, MyAlarmNew.class);
				intent.putExtra("alarm_id", alarm.id);
				startActivity(intent);
			}
		});
		mBtnNewAlert = (Button) findViewById(R.id.btn_newAlert);
		mBtnNewAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(HAlarmMain.this, AlarmCreateActivity.class),
						REQUESTCODE_FOR_CREATE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up changes made by other screens or by AlarmReceiver while this
		// screen was away.
		refreshList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The type tiles answer RESULT_OK with the chosen "ClockType"; their back button answers
		// nothing.
		if (requestCode == REQUESTCODE_FOR_CREATE && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, MyAlarmNew.class);
			// Type_clock is the fallback when the result carries no ClockType.
			intent.putExtra("ClockType", data.getIntExtra("ClockType", AlarmUtil.Type_clock));
			startActivity(intent);
		}
	}

	private void refreshList() {
		// Replaces the adapter outright with a fresh query instead of updating the old one.
		mAlarmList.setAdapter(new HAlarmListAdapter(this,
				Alarms.getAlarms(getContentResolver()), mHandler));
	}

	private void initTitleBar() {
		titleBar = (TopBarView) findViewById(R.id.topBarView_title_alarmMain);
		titleBar.updateBackgroundResource(R.drawable.title_bg);
		titleBar.setTitle(R.string.title_clock);
		titleBar.setTitleSize();
		titleBar.setTitleColor(getResources().getColor(R.color.main_title_color));
		int shadowColor = getResources().getColor(R.color.title_shadow_color);
		// Draws a shadow of radius 2, offset one pixel right and one pixel down, in the title
		// shadow color.
		titleBar.getTitleTextView().setShadowLayer(2, 1, 1, shadowColor);
		titleBar.setSelectText(getString(R.string.setting));
		titleBar.setSelectLayoutVisible(true);
		titleBar.setOnOptionListener(new TopBarView.OnOptionClickListener() {
			@Override
			public void onOptionClickListener() {
				startActivity(new Intent(HAlarmMain.this, MyAlarmSet.class));
			}
		});
	}
}
