/*
 * Shows one alarm for creation or editing, chosen by the "alarm_id" extra, where -1 means new.
 * onCreate must call initTitleBar, then initAlarmData, then findViews, because the alarm lookup
 * touches the title bar and the view setup reads mId and mOriginalAlarm. The save button's text
 * doubles as its mode: an existing alarm starts as OPEN or CLOSE, which toggle its enabled flag.
 * Any picker change, radio change or edited note switches the text to SAVE_STR, and the click then
 * writes a rebuilt alarm through saveAlarm. Deletion goes through a confirm dialog, reached from
 * the title bar option or the menu key.
 */
package com.eldevan.healthalarm.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.CommonConfirmDialog;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.common.widget.TopBarView;
import com.eldevan.common.widget.datetimepicker.GeneralDateTimePicker;
import com.eldevan.healthalarm.BaseActivity;
import com.eldevan.healthalarm.HCApplication;
import com.eldevan.healthalarm.R;

import java.util.Calendar;

public class MyAlarmNew extends BaseActivity{
	private static final String Tag="MyAlarmNew";
	private Context mContext = null;
	
	private GeneralDateTimePicker gdp;
	
	private int mClockType;
	private String clockDefNote;
	/**
	 * Indexed by mClockType - 1, so type values are used as 1-based: type 1 reads index 0.
	 */
	private String[] clockTypeStrForTitle;
	
	private Button btn_cancel,btn_save;
	
	private String OPEN, CLOSE;
	private String SAVE_STR;


	private RadioGroup  frequency;
	private RadioButton frequency_everyday,frequency_once;
	
	private int mId;                  //闹钟的ID
	private Alarm mOriginalAlarm;   // 原来的旧闹钟
	
	private CommonConfirmDialog mDlgDelete;
	
	// 控件大小
	private int mHeight;
	private int mWidth;
	private TopBarView titleBar;
	private LinearLayout mButtonLy,mClockTypeLy;
	private Button mBtnEditNotes;
	private TextView tv_notes;
	private ImageView mEditIcon,img_type;

	
	private FontManagerImpl mFontManager;
	private HeightManager mHeightManager;
	// 字体大小
	private int mButtonGeneralSize;
	private int mHintGeneralSize;
	private int mTypedValue;
	private int mGeneralSize;
	
	/**
	 * Bound to the main looper so the picker's DataChanged message can change the button text on
	 * the UI thread; every other message is ignored.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == GeneralDateTimePicker.DataChanged){
				btn_save.setText(SAVE_STR);
			}
		}
	};
	
	int[] lunarDate = new int[4];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.MyTheme);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_alarm_new);

		clockTypeStrForTitle = getResources().getStringArray(R.array.clockTypeStrForTitle);
	
		OPEN = getString(R.string.open_kq);
		CLOSE = getString(R.string.close);
		SAVE_STR = getString(R.string.save);
		
		mContext = this;
		
		
		mHeightManager = HeightManager.getInstance(mContext);
		mHeight = mHeightManager.getScreenHeight();
		mWidth = mHeightManager.getScreenWidth();
		
		mFontManager = FontManagerImpl.getInstance(mContext);
		mTypedValue = TypedValue.COMPLEX_UNIT_PX;
		mButtonGeneralSize = mFontManager.getButtonGeneralSize();
		mHintGeneralSize = mFontManager.getGeneralHintSize();
		mGeneralSize = mFontManager.getGeneralSize();
		
		initTitleBar();    // 初始化标题栏
		
		initAlarmData();     // 初始化闹钟的数据,判断是新建还是修改?
		
		findViews();
		
		// The title, icon and note need mClockType and clockDefNote, which initAlarmData has
		// already set.
		titleBar.setTitle(clockTypeStrForTitle[mClockType - 1]);    // 设置标题
		img_type.setImageResource(AlarmUtil.ClockTypeImgId[mClockType - 1]);     // 设置闹钟类型图标
		tv_notes.setText(clockDefNote);     // 设置闹钟类型说明
		
		
		gdp = (GeneralDateTimePicker) findViewById(R.id.generalDateTimePicker1);
		// Gives the picker the handler above, so its DataChanged messages turn the save button
		// into a real save.
		gdp.setHandler(handler);
		
		// 初始化日期时间选择控件
		switch(mClockType)
		{
			case AlarmUtil.Type_getup:
			case AlarmUtil.Type_drink:
			case AlarmUtil.Type_medicine:
			case AlarmUtil.Type_fitness:
			case AlarmUtil.Type_clock:
				frequency_everyday.setText(R.string.everydayRemind);
				frequency_once.setText(R.string.onlyOneTime);
				initTimePicker();
				break;
			case AlarmUtil.Type_birthday:
			case AlarmUtil.Type_memoryday:
				frequency_everyday.setText(R.string.remindInAdvance);
				frequency_once.setText(R.string.remindNoAdvance);
				initDatePicker();
				break;
			default:
				break;
		}
	
		
		
		 frequency.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {  
	            	 btn_save.setText(SAVE_STR);
	            }  
	        });
		
		 // 监听事件
		View.OnClickListener commit = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				switch(v.getId()){
				case R.id.btn_cancel:
					finish();
					break;
				case R.id.btn_save:
					// Compares the button's current text with the cached strings to choose between
					// a plain enable, a plain disable and a full save.
					String buttonText =btn_save.getText().toString();
					if(buttonText.equals(OPEN)){
						// Only flips the stored alarm's enabled flag; unsaved picker or note
						// values are not written on this path.
						Alarms.enableAlarm(mContext, mOriginalAlarm.id, true);
						finish();
					}else if(buttonText.equals(CLOSE)){
						Alarms.enableAlarm(mContext, mOriginalAlarm.id, false);
						finish();
					}else{
						saveAlarm();
						finish();
					}
					break;
				default:
					break;
				}
			}
		};
	
		btn_cancel.setOnClickListener(commit);
		btn_save.setOnClickListener(commit);
		
		
		initDialogForDelete();

		
		// 编辑说明文字
		mBtnEditNotes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAlarmNew.this,EditAlarmNotesActivity.class);
				intent.putExtra(HCApplication.FlagFromWhickAct, AlarmUtil.REQUESTCODE_FOR_EDIT);
				intent.putExtra(HCApplication.TITLE_FLAG_FOR_INTENT, clockTypeStrForTitle[mClockType - 1]);
				intent.putExtra("AlarmNotes",tv_notes.getText().toString());
				// The editor returns its text through onActivityResult under the same request
				// code.
				MyAlarmNew.this.startActivityForResult(intent, AlarmUtil.REQUESTCODE_FOR_EDIT);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code matches the notes editor launch. Only a note that
		// differs from the shown one switches the button to save.
		if(requestCode == AlarmUtil.REQUESTCODE_FOR_EDIT && resultCode == AlarmUtil.RESULTCODE_FOR_EDIT){
			// Any other result code, such as a cancelled editor, leaves the note and button as
			// they are.
			Bundle extras = data.getExtras();
			String editNotes = extras.getString("editNotes");
			String currentNotes = tv_notes.getText().toString();
			if(!editNotes.equals(currentNotes)){
				btn_save.setText(SAVE_STR);
				tv_notes.setText(editNotes);
				String text = getString(R.string.noteChangedSaveTip);
				RuyiToast.show(mContext, text);
			}
		}
	}
	
	private void initTimePicker(){
		// Always overwritten below by the stored preference.
		boolean isSet24Hour = false; // 24:true 12:false
		// Time alarms store EVERYDAY or ONCE in advance; date alarms store ADVANCE_ONEDAY or
		// NO_ADVANCE.
		if(mId != -1){
			if(mOriginalAlarm.advance == AlarmUtil.EVERYDAY){
				frequency_everyday.setChecked(true);
			}else if(mOriginalAlarm.advance == AlarmUtil.ONCE){
				frequency_once.setChecked(true);
			}
		}
		
		SharedPreferences SetInfo = this.getSharedPreferences(MyAlarmSet.SP_ALARM_SET, MODE_PRIVATE);
		int is12Hour = SetInfo.getInt(MyAlarmSet.USE_HOUR12, 0);
		// Only a stored value of 1 selects 12-hour mode; the default 0 and any other value give
		// 24-hour mode.
		if(is12Hour == 1){
			isSet24Hour = false;
		}else{
			isSet24Hour = true;
		}
		// A new alarm lets the picker choose its own start time; an existing one starts from its
		// stored hour and minute.
		if (mId == -1) {
			gdp.setTypeForTime(isSet24Hour);
		}else{
			int hour = mOriginalAlarm.hour;
			int minute = mOriginalAlarm.minutes;
			gdp.setTypeForTime(hour, minute,isSet24Hour);
		}
	}
	
	private void initDatePicker(){
		Calendar calendar = Calendar.getInstance();
		// A new alarm starts on today's date; an existing one starts on its stored date in
		// milliseconds.
		if (mId == -1) {
			calendar.setTimeInMillis(System.currentTimeMillis());
		}else{
			calendar.setTimeInMillis(mOriginalAlarm.date);
			// ADVANCE_ONEDAY checks the first button; every other advance value checks the second.
			if(mOriginalAlarm.advance == AlarmUtil.ADVANCE_ONEDAY){
				frequency_everyday.setChecked(true);
			}else{
				frequency_once.setChecked(true);
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, and it is passed to the picker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		gdp.setTypeForDate(year, month, day);
	}

	// 初始化闹钟数据
	private void initAlarmData(){
		Intent intent=getIntent();
		// -1 means create; any other value is looked up as an existing alarm.
		mId = intent.getIntExtra("alarm_id", -1);
		Log.d("MyAlarmNew", "In SetAlarm, alarm id = " + mId);
		Alarm alarm;
		if(mId == -1){
			alarm = new Alarm();
			mClockType = intent.getIntExtra("ClockType", AlarmUtil.Type_clock);
			clockDefNote = AlarmUtil.AlarmNotes[mClockType -1 ];
		}else{
			// If no alarm is found, a blank alarm with the intent's type is used, but mId keeps
			// the requested id, so a later save goes to setAlarm with it.
			alarm = Alarms.getAlarm(getContentResolver(), mId);
			if(alarm != null){
				mClockType = alarm.type;
				clockDefNote = alarm.label;
			}else{
				alarm = new Alarm();
				mClockType = intent.getIntExtra("ClockType", AlarmUtil.Type_clock);
				clockDefNote = AlarmUtil.AlarmNotes[mClockType -1 ];
			}
			// Shows the title bar's delete option only when an id was passed. This needs titleBar,
			// so initTitleBar must run first.
			titleBar.setSelectLayoutVisible(true);
		}
		mOriginalAlarm = alarm;
	}
	
	// 查找控件ID
	private void findViews(){
		
		mClockTypeLy = (LinearLayout)findViewById(R.id.clockType_ly);
		FrameLayout.LayoutParams clockTypeLySize =  (FrameLayout.LayoutParams)mClockTypeLy.getLayoutParams();
		// The row heights scale with the screen: 12% of a 1920 px height gives (int) 230.4 = 230
		// px.
		clockTypeLySize.height = (int)(mHeight * 0.12);
		mClockTypeLy.setLayoutParams(clockTypeLySize);
		
		img_type = (ImageView)findViewById(R.id.imgview_clockType);
		LinearLayout.LayoutParams imgTypeSize = (LinearLayout.LayoutParams)img_type.getLayoutParams();
		// The icons are square and 10% of the screen width, so 108 px on a 1080 px wide screen.
		imgTypeSize.width = (int)(mWidth * 0.1);
		imgTypeSize.height = imgTypeSize.width;
		img_type.setLayoutParams(imgTypeSize);
		
		tv_notes = (TextView)findViewById(R.id.textview_notes);
		tv_notes.setTextSize(mTypedValue, mHintGeneralSize);
		
		mEditIcon = (ImageView)findViewById(R.id.icon_edit);
		LinearLayout.LayoutParams editIconSize = (LinearLayout.LayoutParams)mEditIcon.getLayoutParams();
		editIconSize.width = (int)(mWidth * 0.1);
		editIconSize.height = editIconSize.width;
		mEditIcon.setLayoutParams(editIconSize);
		
		mBtnEditNotes = (Button)findViewById(R.id.btnEditNotes);
		
		
		mButtonLy = (LinearLayout)findViewById(R.id.button_Ly);
		LinearLayout.LayoutParams buttonLySize = (LinearLayout.LayoutParams)mButtonLy.getLayoutParams();
		buttonLySize.height = mHeightManager.getButtonHeight();
		mButtonLy.setLayoutParams(buttonLySize);
		
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setTextSize(mTypedValue, mButtonGeneralSize);
		
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setTextSize(mTypedValue, mButtonGeneralSize);
		
		// A new alarm starts in save mode. An enabled alarm shows CLOSE and a disabled one shows
		// OPEN, so a tap toggles the current state.
		if (mId == -1) {
			btn_save.setText(SAVE_STR);
		} else {
			if(mOriginalAlarm.enabled){
				btn_save.setText(CLOSE);
			}else{
				btn_save.setText(OPEN);
			}
		}
		
		frequency = (RadioGroup) findViewById(R.id.radioGroup_frequency);
		
		frequency_everyday = (RadioButton) findViewById(R.id.radio_everyday);
		frequency_everyday.setTextSize(mTypedValue, mButtonGeneralSize);
		ViewGroup.LayoutParams everydaySize = frequency_everyday.getLayoutParams();
		everydaySize.height = (int)(mHeight * 0.12);
		frequency_everyday.setLayoutParams(everydaySize);
		
		frequency_once = (RadioButton) findViewById(R.id.radio_once);
		frequency_once.setTextSize(mTypedValue, mButtonGeneralSize);
		ViewGroup.LayoutParams onceSize = frequency_once.getLayoutParams();
		onceSize.height = (int)(mHeight * 0.12);
		frequency_once.setLayoutParams(onceSize);

	}
	
	// 自定义标题栏
	private void initTitleBar(){
		titleBar = (TopBarView) findViewById(R.id.topBarView_title_new);
		titleBar.updateBackgroundResource(R.drawable.title_bg);
		titleBar.setTitleColor(getResources().getColor(R.color.main_title_color));
		int color = getResources().getColor(R.color.title_shadow_color);
		
		// Shadow radius 2 px with a 1 px offset right and down.
		titleBar.getTitleTextView().setShadowLayer(2, 1, 1, color);
		
		titleBar.setSelectText(getString(R.string.delete));
		titleBar.setSelectColor(Color.BLACK);
		titleBar.setTitleSize();
		 
		titleBar.setCancelImageRes(R.drawable.title_back);
		 // 监听左上角返回按钮
		titleBar.setOnCancelListener(new TopBarView.OnCancelClickListener() {
	    	@Override
	     	public void onCancelClickListener() {
	     		finish();
	     	}
	     });
		
		titleBar.setOnOptionListener(new TopBarView.OnOptionClickListener() {
	    	 
	    	@Override
	     	public void onOptionClickListener() {
	    		// mDlgDelete is created later in onCreate by initDialogForDelete; this listener is
	    		// set up earlier but only runs on a tap, after it exists.
	    		mDlgDelete.display();
	     	}
	     });
	}
	
	private void initDialogForDelete(){
		mDlgDelete = new CommonConfirmDialog(mContext);
		mDlgDelete.setTitleTip(R.string.delete);
		mDlgDelete.setContent(R.string.deleteAlarm);
		mDlgDelete.setBtnStr(R.string.confirmDelete);
		mDlgDelete.setButtonBackground(R.drawable.btn_delete_bg_selector);
		mDlgDelete.setOnConfirmListener(new CommonConfirmDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				// deleteAlarm deletes by mId, shows a tip and closes the screen.
				deleteAlarm();
			}
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU){
			// The menu key opens the same delete dialog as the title bar option. The event is
			// still passed to the superclass.
			mDlgDelete.display();
		}
		return super.onKeyDown(keyCode, event);
	}


	// 保存设置的闹钟
	private void saveAlarm(){
		// Builds a fresh alarm instead of copying mOriginalAlarm, so saving always enables it and
		// resets vibrate, mark, intPointAlarm and share to the fixed values below.
		Alarm alarm = new Alarm();
		alarm.id = mId;             // 如果是修改则为原闹钟ID,否则就是新建 id = -1
		alarm.type = mClockType;    // 用这个类ID来区分闹钟的类型
		alarm.enabled = true;
		if (mClockType != AlarmUtil.Type_birthday && mClockType != AlarmUtil.Type_memoryday) {// 正常的闹钟类型
			alarm.hour = gdp.getHour();
			alarm.minutes = gdp.getMinute();
			
			// 显示被设置闹钟的 提示信息
			String newAlarmTip = getString(R.string.newAlarmTip);
			// Each field is zero-padded by FuncUtil.twoDigitalFormat, for example hour 7 and
			// minute 5 give "07" and "05".
			String message = String.format(newAlarmTip
					, FuncUtil.twoDigitalFormat(alarm.hour),FuncUtil.twoDigitalFormat(alarm.minutes));
			RuyiToast.show(mContext, message);
			alarm.daysOfWeek = myGetDaysOfWeek();
			if(frequency_everyday.isChecked()){
				alarm.advance = AlarmUtil.EVERYDAY;
			}else{
				alarm.advance = AlarmUtil.ONCE;
			}
		}else{          // 日历闹钟
			// Date alarms always fire at 09:00; only the date and the advance choice come from the
			// screen.
			alarm.hour = 9;
			alarm.minutes = 0;
			
			Calendar calendar = Calendar.getInstance();
			int[] solarDate = gdp.getSolarDateAarry();
			// The picker's solar month is 1-based and Calendar's is 0-based, so month 3 becomes
			// index 2. set(y, m, d) keeps the current time of day, so alarm.date also carries the
			// current hour, minute and second.
			calendar.set(solarDate[0],solarDate[1] - 1,solarDate[2]);
			if(frequency_everyday.isChecked()){
				alarm.advance = AlarmUtil.ADVANCE_ONEDAY;
			}else{
				alarm.advance = AlarmUtil.NO_ADVANCE;
			}
			alarm.date = calendar.getTimeInMillis();
			
			
			
			String formatStr = "";
			if (mClockType == AlarmUtil.Type_birthday) {
				String birthdayAlarmTip = getString(R.string.newBirthdayAlarmTip);
				// The tip adds 1 back to the month so it shows in 1-based form.
				formatStr = String.format(birthdayAlarmTip, 
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			if(mClockType==AlarmUtil.Type_memoryday){
				String memorialDayTip = getString(R.string.newMemorialDayAlarmTip);
				formatStr = String.format(memorialDayTip,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			
			// formatStr stays empty only if neither date type matches, which this branch never
			// allows.
			RuyiToast.show(mContext, formatStr);
		}
		alarm.vibrate = true;
		alarm.label = tv_notes.getText().toString();
		alarm.mark = false;
		alarm.intPointAlarm = false;
		alarm.share = false;
		alarm.create_time = System.currentTimeMillis();
		
		// -1 marks an alarm that was never stored, so it is added; any other id updates the
		// existing record.
		if (alarm.id == -1){
			Alarms.addAlarm(this, alarm);
		}else{
			Alarms.setAlarm(this, alarm);
		}
	}
	
	/**
	 *  删除闹钟
	 */
	private void deleteAlarm(){
		Alarms.deleteAlarm(this, mId);
		String message = getString(R.string.alarmDeleteTip);
		RuyiToast.show(mContext, message);
		finish();
	}
	
	/**
	 * 获取设置的提醒频率: 每天提醒则七天全选, 否则只选下一次响铃的那一天
	 */
	private Alarm.DaysOfWeek myGetDaysOfWeek(){
		// Index 0 is Monday and index 6 is Sunday, as the mapping below from Calendar.DAY_OF_WEEK
		// (1 = Sunday to 7 = Saturday) shows.
		Alarm.DaysOfWeek temp = new Alarm.DaysOfWeek(0);
		if(frequency_everyday.isChecked()){  // 每天提醒
			for(int i = 0; i < 7; i++){
				temp.set(i, true);
			}
			return temp;
		}else{      // 下次提醒
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int today = calendar.get(Calendar.DAY_OF_WEEK);
			int mHour = calendar.get(Calendar.HOUR_OF_DAY);
			int mMinute = calendar.get(Calendar.MINUTE);
			
			// Both times are in minutes since midnight. A picked time equal to the current minute
			// counts as passed.
			int time1 = gdp.getHour() * 60 + gdp.getMinute();
			int time2 = mHour * 60 + mMinute;
			if(time1 > time2){    // 说明今天还没有到
				// The time is still ahead today, so today is marked. Monday (2) maps to index 0
				// and Sunday (1) wraps to index 6.
				if(today > 1){
					temp.set(today - 2, true);
				}else{                // 说明今天是星期天
					temp.set(6, true);
				}
			}else{
				// The time has passed, so tomorrow is marked. Index today - 1 is the next day:
				// Monday (2) gives index 1, Tuesday. Now 14:30 (870) with 08:00 picked (480) lands
				// here.
				temp.set(today - 1, true);
			}
			return temp;
		}	
	}
}
