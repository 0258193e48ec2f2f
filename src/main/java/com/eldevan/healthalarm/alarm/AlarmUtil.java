/*
 * Holds constants shared by the alarm screens. They cover request and result codes for activity
 * results, repeat and advance options, category type codes, the hourly-announcement window, and
 * the image and text resources for each category.
 */
package com.eldevan.healthalarm.alarm;

import com.eldevan.healthalarm.HCApplication;
import com.eldevan.healthalarm.R;

public class AlarmUtil {
	// requestCode和resultCode常量
	public static final int REQUESTCODE_FOR_EDIT = 1;
	public static final int RESULTCODE_FOR_EDIT = 11;
	public static final int REQUESTCODE_FOR_SPEECH = 2;
	public static final int RESULTCODE_FOR_SPEECH = 22;

	//提前一天、不提前
	public static final int ADVANCE_ONEDAY=1;
	public static final int NO_ADVANCE=0;
	//重复：每天、仅执行一次
	public static final int EVERYDAY=10;
	public static final int ONCE=11;
	
	//闹钟类型：1：起床   2：喝水   3：吃药   4：锻炼   5:生日   6:纪念日   7:整点报时
	public static final int Type_getup=1;
	public static final int Type_drink=2;
	public static final int Type_medicine=3;
	public static final int Type_fitness=4;
	public static final int Type_birthday=5;
	public static final int Type_memoryday=6;
	public static final int Type_clock=7;	
	/**
	 * AlarmService keeps rescheduled hourly announcements inside this range, with both ends
	 * included.
	 */
	public static final int START_TIME=6;//闹钟起始时间
	public static final int END_TIME=20;//闹钟结束时间
	
	//闹钟类别图片ID
	public static final int[] ClockTypeImgId = {R.drawable.alarm_icon_getup,
		R.drawable.alarm_icon_drink,R.drawable.alarm_icon_drug,
		R.drawable.alarm_icon_exercise,R.drawable.alarm_icon_birthday,
		R.drawable.alarm_icon_anniversary,R.drawable.alarm_icon_clock,
		R.drawable.alarm_icon_family}; 
	public static final int[] ClockTypeBigImg={R.drawable.clock1,R.drawable.clock2,
		R.drawable.clock3,R.drawable.clock4,R.drawable.clock5,R.drawable.clock6,R.drawable.clock7};
	
	/**
	 * Read from HCApplication.Res once, when this class is first initialised, so that resource
	 * handle must already be available by then.
	 */
	public static final String[] 	ClockTypeString = HCApplication.Res.getStringArray(R.array.clockRemindType);

	public static final String[] AlarmNotes=HCApplication.Res.getStringArray(R.array.AlarmNotes);
	
	// 版本更新消息
	public static final int DOWN_UPDATE = 1;
	public static final int DOWN_OVER = 2;
	public static final int CHECK_VERSION = 3;
	public static final int NETWORK_FAILURE = 4;
	
	public static final int REMAIN_TIME_TO_LASTALARM=1;
	
}
