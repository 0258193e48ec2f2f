/*
 * Settings screen for the alarm app that reads and writes every option as an int or string in one
 * private preferences file. onCreate looks up and sizes the rows, restores switch states from the
 * stored flags, attaches listeners, and starts a worker thread that scans device audio into two
 * parallel lists; a main-looper handler then marks the list ready and picks the preselected entry.
 * The hourly-alarm and speech switches depend on the speech package being present, and when it is
 * missing both flags are forced to 0. Picking a ring opens a single-choice dialog that previews
 * each tap through one shared MediaPlayer and saves on OK. The hourly alarm itself is created
 * once, guarded by its own flag.
 */
package com.eldevan.healthalarm.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.eldevan.common.ui.AboutActivity;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.widget.CommonDownloadDialog;
import com.eldevan.common.widget.TopBarView;
import com.eldevan.common.widget.setting.SettingView;
import com.eldevan.common.widget.setting.SettingViewCheckbox;
import com.eldevan.healthalarm.BaseActivity;
import com.eldevan.healthalarm.R;
import com.eldevan.healthalarm.tool.Util;
import com.qihoo.gamead.QihooAdAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyAlarmSet extends BaseActivity {
	/**
	 * Preferences file name for every setting on this screen; the int flags are read as off when 0
	 * and on for any other value.
	 */
	public static final String SP_ALARM_SET 			= "AlarmSet";
	public static final String VOICE_PATH 				= "VoicePath";
	public static final String USE_SPEECH 				= "UseSpeech";
	private static final String VOICE_NAME 				= "VoiceName";
	public static final String ADD_HOUR_ALARM 			= "addHourAlarm";
	public static final String USE_VIBRATE 				= "UseVibrate";
	public static final String USE_HOUR12 				= "UseHour12";
	private static final String OPEN_HOUR_ALARM 		= "openHourAlarm";
	private Context 		mContext = null;
	private TopBarView 		titleBar;
	private SettingViewCheckbox mViewIntPointAlarm; 	//开启整点报时
	private SettingViewCheckbox mViewSpeech; 			//使用语音
	private SettingViewCheckbox mViewVibrate; 			//振动
	private SettingViewCheckbox mViewHour12; 			//12小时制
	private SettingView 	mViewRing; 					//闹钟铃声
	private TextView        mSoundHintTv;
	private SettingView 	mViewRecommend; 			//家长推荐
	private SettingView 	mViewAbout; 				//关于
	private SettingView 	mHuangliangApps;  			//皇量小程序
	/**
	 * Parallel to musicName: index i in each list describes the same sound, and index 0 is always
	 * the built-in default with an empty path.
	 */
	private List<String> musicPath = new ArrayList<String>();
	private List<String> musicName = new ArrayList<String>();		//铃声名称集合
	/**
	 * Index into both lists; set from the saved path once the scan finishes and changed on every
	 * tap in the ring dialog.
	 */
	private int clickPosition = 0;									//默认选中的id
	private MediaPlayer mPlayer;

	/**
	 * Mirrors the ADD_HOUR_ALARM flag after addHourAlarmFirst has read it.
	 */
	private int 			mFirstAddHourAlarm;			// 首次添加整点报时
	/**
	 * Unit passed with every size below, so the font manager's sizes are applied as raw pixels.
	 */
	private int mTypedValue;
	private int 			mSettingGeneralSize;		//设置字体大小
	private int 			mSettingHintSize;			//设置字体提示大小
	private FontManagerImpl mFontManager;

	private static final int MSG_INIT_MUSIC_LIST = 1;
	private String mChannel;
	private static final String PACKAGE_NAME_SPEECH = "com.iflytek.speechcloud";
	private static String Tag = "MyAlarmSet-----";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_alarm_set);

		mContext						= this;
		mFontManager					= FontManagerImpl.getInstance(mContext);
		mTypedValue						= TypedValue.COMPLEX_UNIT_PX;
		mSettingGeneralSize 			= mFontManager.getSettingGeneralSize();
		mSettingHintSize 				= mFontManager.getSettingHintSize();
		initTitleBar();
		initViews();
		setCheckChangeListeners();
		setListener();
		// The media scan runs off the UI thread; until its handler message arrives
		// mFinishMusicList is false and ring clicks are ignored.
		new Thread(mRunnable).start();

        // Must be initialised here before the huangliang row can call loadAd.
        QihooAdAgent.init(this);

        try {
            ApplicationInfo sAppInfo = mContext.getPackageManager()
	         		.getApplicationInfo(mContext.getPackageName(),
	                PackageManager.GET_META_DATA);
	        // Channel comes from the manifest meta-data; when it contains either of the two listed
	        // markers, the recommend and huangliang rows are hidden.
	        mChannel = sAppInfo.metaData.getString("UMENG_CHANNEL");
			if(mChannel.contains("华为") || mChannel.contains("安智")){
				mHuangliangApps.setVisibility(View.GONE);
				mViewRecommend.setVisibility(View.GONE);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Re-checks the speech package on every resume, so installing or removing it in another
		// app shows up when the user returns here.
		initSpeechAndHourAlarm();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases any preview player so its sound does not outlive the screen.
		stopPlayMusic();
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		// findViews must run first, because the init methods below set switch states on the views
		// it looks up.
		findViews();
		initSpeechAndHourAlarm();		
		initVibratePart();
		initHour12Part();
	}

	/**
	 * 查找并设置各个控件
	 */
	private void findViews() {
		mViewIntPointAlarm = (SettingViewCheckbox) findViewById(R.id.settingCheckbox_intPointAlarm);
		mViewIntPointAlarm.setTextSize(mSettingGeneralSize, mTypedValue);
		mViewIntPointAlarm.setSummarySize(mSettingHintSize, mTypedValue);
		mViewIntPointAlarm.setItemHeight(true);

		mViewSpeech = (SettingViewCheckbox) findViewById(R.id.settingCheckbox_speech);
		mViewSpeech.setTextSize(mSettingGeneralSize, mTypedValue);
		mViewSpeech.setItemHeight(true);

		mViewVibrate = (SettingViewCheckbox) findViewById(R.id.settingCheckbox_vibrate);
		mViewVibrate.setTextSize(mSettingGeneralSize, mTypedValue);
		mViewVibrate.setItemHeight(true);

		mViewHour12 = (SettingViewCheckbox) findViewById(R.id.settingCheckbox_Hour12);
		mViewHour12.setTextSize(mSettingGeneralSize, mTypedValue);
		mViewHour12.setItemHeight(true);

		mViewRing = (SettingView) findViewById(R.id.settingView_ring);
		mViewRing.setTextSize(mSettingGeneralSize, mTypedValue);
		mViewRing.setStateTextSize(mSettingHintSize);
		mViewRing.setItemHeight(true);

		mSoundHintTv = (TextView) findViewById(R.id.info_sound_hint);
		// TextView.setTextSize takes the unit first and the size second, the reverse of the
		// SettingView calls above.
		mSoundHintTv.setTextSize(mTypedValue, mFontManager.getGeneralHintSize());
		
		mViewRecommend = (SettingView) findViewById(R.id.settingView_parentRecommend);
		mViewRecommend.setTextSize(mSettingGeneralSize, mTypedValue);
		mViewRecommend.setItemHeight(true);

		mViewAbout = (SettingView) findViewById(R.id.settingView_aboutApp);
		mViewAbout.setTextSize(mSettingGeneralSize, mTypedValue);
		mViewAbout.setItemHeight(true);

		mHuangliangApps = (SettingView) findViewById(R.id.settingView_huangliang);
		mHuangliangApps.setTextSize(mSettingGeneralSize, mTypedValue);
		mHuangliangApps.setItemHeight(true);

		mViewIntPointAlarm.setText(R.string.openIntPointAlarm);
		mViewIntPointAlarm.setSummary(R.string.timeSelection);
		mViewSpeech.setText(R.string.useSpeech);
		mViewVibrate.setText(R.string.tvVibrate);
		mViewHour12.setText(R.string.tvHour12);

		mViewRing.setStateTextFocusable(true);
        mViewRing.setText(R.string.voice);
		mViewRing.setArrowVisiliable(View.VISIBLE);
		SharedPreferences sp = getSharedPreferences(SP_ALARM_SET, MODE_PRIVATE);
		// Shows the stored sound name, or the default sound label when none has been saved.
		String voiceName = sp.getString(VOICE_NAME, getString(R.string.default_voice));
		mViewRing.setStateText(voiceName);
		mViewRing.setStateTextColor(mContext.getResources().getColor(R.color.tvlightBlue));

		mViewRecommend.setText(R.string.parentApps);
		mViewRecommend.setArrowVisiliable(View.VISIBLE);
		mHuangliangApps.setText(R.string.huangliangapps);
		mHuangliangApps.setArrowVisiliable(View.VISIBLE);
		mViewAbout.setText(R.string.AboutTitle);
		mViewAbout.setArrowVisiliable(View.VISIBLE);
	}

	/**
	 * 初始化震动部分
	 */
	private void initVibratePart() {

		// Vibrate defaults to on (1) when the key has never been written.
		int UseVibrate = getSharedPreferences(SP_ALARM_SET,
				Context.MODE_PRIVATE).getInt(USE_VIBRATE, 1);
		if (UseVibrate == 0) {
			mViewVibrate.setSwitchState(false);
		} else {
			mViewVibrate.setSwitchState(true);
		}
	}

	/**
	 * 初始化12小时制部分
	 */
	private void initHour12Part() {

		// 12-hour format defaults to off (0) when the key has never been written.
		int useHour12 = getSharedPreferences(SP_ALARM_SET,
				Context.MODE_PRIVATE).getInt(USE_HOUR12, 0);
		if (useHour12 == 0) {
			mViewHour12.setSwitchState(false);
		} else {
			mViewHour12.setSwitchState(true);
		}
	}

	/**
	 * 初始化语音部分
	 */
	private void initSpeechAndHourAlarm() {

		// Without the speech package both speech and hourly alarm flags are written as 0, the
		// hourly alarms are updated with false and the next alert is rescheduled before the
		// switches are cleared.
		if (!Util.getPackageState(mContext, PACKAGE_NAME_SPEECH)) {
			SharedPreferences sp = getSharedPreferences(SP_ALARM_SET, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(USE_SPEECH, 0);
			editor.putInt(OPEN_HOUR_ALARM, 0);
			editor.commit();

			Alarms.updateIntPointAlarms(mContext, false);
			Alarms.setNextAlert(mContext);

			mViewIntPointAlarm.setSwitchState(false);
			mViewSpeech.setSwitchState(false);
		} else {
			SharedPreferences sp = getSharedPreferences(SP_ALARM_SET, Context.MODE_PRIVATE);
			int UseSpeech = sp.getInt(USE_SPEECH, 0);
			// Hourly alarm defaults to on (1), while speech defaults to off (0).
			int UseIntPointAlarm = sp.getInt(OPEN_HOUR_ALARM, 1);

			if (UseSpeech == 0) {
				mViewSpeech.setSwitchState(false);
			} else {
				mViewSpeech.setSwitchState(true);
			}
			if (UseIntPointAlarm == 0) {
				mViewIntPointAlarm.setSwitchState(false);
			} else {
				mViewIntPointAlarm.setSwitchState(true);
			}

			// Creates the hourly alarm only the first time this branch runs.
			addHourAlarmFirst();
		}
	}

	/**
	 * 设置选择按钮监听器
	 */
	private void setCheckChangeListeners() {

		// The vibrate and 12-hour handlers ignore isChecked and invert the stored flag, so the
		// stored value stays in step with the switch only if each change fires exactly once.
		mViewIntPointAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				handleClickIntAlarm(isChecked);
			}
		});

		mViewSpeech.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				handleClickUseSpeech(isChecked);
			}
		});

		mViewVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				handleClickVibrateLayout();
			}
		});
		mViewHour12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				handleClickHour12Layout();
			}
		});
	}

	/**
	 * 设置通用监听器
	 */
	private void setListener() {

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Whole-row clicks are passed on to the row's own performClick.
				switch (v.getId()) {
				case R.id.settingCheckbox_intPointAlarm:
					mViewIntPointAlarm.performClick();
					break;
				case R.id.settingCheckbox_speech:
					mViewSpeech.performClick();
					break;
				case R.id.settingCheckbox_vibrate:
					mViewVibrate.performClick();
					break;
				case R.id.settingCheckbox_Hour12:
					mViewHour12.performClick();
					break;
				case R.id.settingView_ring:
					//加一个是否加载完成声音列表的判断
					if(mFinishMusicList)
					{
						showDialog();
					}
					break;
				case R.id.settingView_parentRecommend:
					Intent iParent = new Intent(MyAlarmSet.this,ParentRecommend.class);
					startActivity(iParent);
					break;
				case R.id.settingView_huangliang:

					QihooAdAgent.loadAd(MyAlarmSet.this);
					
					break;
				case R.id.settingView_aboutApp:
					// 关于
					Intent intentAbout = new Intent(MyAlarmSet.this,
							AlarmAbout.class);
					// The About screen gets icon, background colour, app name, channel and package
					// name as extras.
					intentAbout
							.putExtra(
									AboutActivity.EXTRA_APP_ICON,
									R.drawable.app_icon);
					intentAbout.putExtra(AboutActivity.EXTRA_BG_ICON,
							R.color.bg_green);
					intentAbout.putExtra(
							AboutActivity.EXTRA_APP_NAME,
							getString(R.string.app_name));
					intentAbout
							.putExtra(AboutActivity.EXTRA_UMENG_CHANNEL,
									getString(R.string.umeng_channel));
					intentAbout.putExtra(
							AboutActivity.EXTRA_APP_PACKAGENAME,
							getPackageName());
					startActivity(intentAbout);
					break;
				default:
					break;
				}
			}
		};

		mViewIntPointAlarm.setOnClickListener(listener);
		mViewSpeech.setOnClickListener(listener);
		mViewVibrate.setOnClickListener(listener);
		mViewHour12.setOnClickListener(listener);
		mViewRing.setOnClickListener(listener);
		
		mViewRecommend.setOnClickListener(listener);
		mHuangliangApps.setOnClickListener(listener);
		mViewAbout.setOnClickListener(listener);
	}


	/**
	 * 振动整体响应
	 */
	private void handleClickVibrateLayout() {
		SharedPreferences sp = getSharedPreferences(SP_ALARM_SET, Context.MODE_PRIVATE);
		// Inverts the stored flag; with the key unset the default 1 becomes 0.
		int useVibrate = sp.getInt(USE_VIBRATE, 1);
		if (useVibrate == 0) {
			useVibrate = 1;
		} else {
			useVibrate = 0;
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(USE_VIBRATE, useVibrate);
		editor.commit();
	}

	/**
	 * Hour12响应点击事件
	 */
	private void handleClickHour12Layout() {
		SharedPreferences sp = getSharedPreferences(SP_ALARM_SET, Context.MODE_PRIVATE);
		// Inverts the stored flag; with the key unset the default 0 becomes 1.
		int useHour12 = sp.getInt(USE_HOUR12, 0);
		if (useHour12 == 0) {
			useHour12 = 1;
		} else {
			useHour12 = 0;
		}

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(USE_HOUR12, useHour12);
		editor.commit();
	}

	/**
	 * 整点报时开关
	 */
	private void handleClickIntAlarm(boolean isChecked) {
		
		// With the speech package missing, switching on opens a download prompt whose cancel turns
		// the switch back off; switching off does nothing more.
		if (!Util.getPackageState(mContext, PACKAGE_NAME_SPEECH)) {
			if(isChecked){
			final CommonDownloadDialog appDlg = new CommonDownloadDialog(mContext, PACKAGE_NAME_SPEECH);
			appDlg.setTipStr(getString(R.string.openHourdAlarmTip));
			appDlg.setOnCancelDownloadListener(new CommonDownloadDialog.OnCancelDownloadListener() {
				@Override
				public void onCancel() {
					mViewIntPointAlarm.setSwitchState(false);
				}
			});
			appDlg.show();
			}
		} else {
			// Makes sure the hourly alarm exists before its state is toggled.
			addHourAlarmFirst();
			
			SharedPreferences sp = getSharedPreferences(SP_ALARM_SET, Context.MODE_PRIVATE);
			// The new state is the inverse of the stored flag, not isChecked: an unset key reads
			// as 1, becomes 0, and the hourly alarms are updated with false.
			int useHourAlarm = sp.getInt(OPEN_HOUR_ALARM, 1);
			if (useHourAlarm == 0) {
				useHourAlarm = 1;
				Alarms.updateIntPointAlarms(mContext, true);
			} else {
				Alarms.updateIntPointAlarms(mContext, false);
				useHourAlarm = 0;
			}
			
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(OPEN_HOUR_ALARM, useHourAlarm);
			editor.commit();
			
			// Reschedules after the hourly alarms changed so the next alert reflects the new
			// state.
			Alarms.setNextAlert(mContext);
		}
	}

	/**
	 * 使用语音开关
	 */
	private void handleClickUseSpeech(boolean isChecked) {

		// Same download-prompt rule as the hourly alarm switch: only switching on while the
		// package is missing shows it.
		if (!Util.getPackageState(mContext, PACKAGE_NAME_SPEECH)) {
			if(isChecked){
				final CommonDownloadDialog appDlg = new CommonDownloadDialog(mContext, PACKAGE_NAME_SPEECH);
				appDlg.setTipStr(getString(R.string.openHourdAlarmTip));
				appDlg.setOnCancelDownloadListener(new CommonDownloadDialog.OnCancelDownloadListener() {
					@Override
					public void onCancel() {
						mViewSpeech.setSwitchState(false);
					}
				});
				appDlg.show();
			}	
		} else {
			SharedPreferences sp = getSharedPreferences(SP_ALARM_SET, Context.MODE_PRIVATE);
			// Inverts the stored flag (default 0) and sets the switch to match the new value.
			int useSpeech = sp.getInt(USE_SPEECH, 0);
			if (useSpeech == 0) {
				mViewSpeech.setSwitchState(true);
				useSpeech = 1;
			} else {				
				mViewSpeech.setSwitchState(false);				
				useSpeech = 0;
			}
	
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(USE_SPEECH, useSpeech);
			editor.commit();
		}	
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		titleBar = (TopBarView) findViewById(R.id.topBarView_title_set);
		titleBar.updateBackgroundResource(R.drawable.title_bg);
		titleBar.setTitle(getString(R.string.setting));
		titleBar.setTitleSize();
		titleBar.setTitleColor(getResources().getColor(R.color.main_title_color));
		int shadowColor = getResources().getColor(R.color.title_shadow_color);
		titleBar.getTitleTextView().setShadowLayer(2, 1, 1, shadowColor);	
		
		titleBar.setCancelImageRes(R.drawable.title_back);
		titleBar.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				finish();
			}
		});
		Log.i("----initTitleBar-----", "OK");
	}

	/**
	 * 初始化音乐列表数据
	 */
	private void initMusicListData() {
		// Lists are rebuilt from scratch on each scan; entry 0, the default sound with an empty
		// path, is what showDialog plays from the bundled resource.
		musicPath.clear();
		musicName.clear();
		musicName.add(getString(R.string.default_voice));
		musicPath.add("");

		// Column order matters: getString(0) reads DATA (the file path) and getString(1) reads
		// TITLE; rows come sorted by title key.
		String[] proj = new String[] { MediaStore.Audio.Media.DATA,
		                               MediaStore.Audio.Media.TITLE, };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null,
					null, MediaStore.Audio.Media.TITLE_KEY);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String path = cursor.getString(0);
						// Rows without a path are skipped in both lists together, keeping them
						// aligned; continue in a do-while still runs moveToNext.
						if (path == null || path.length() == 0) {
							continue;
						}
						String title = cursor.getString(1);
						musicPath.add(path);
						musicName.add(title);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 展示声音对话框
	 */
	private void showDialog() {
		// Array sized to musicName so toArray fills it in place.
		String[] s = new String[musicName.size()];
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.selectVoice)
		.setSingleChoiceItems(musicName.toArray(s), clickPosition, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each tap stops the previous preview before starting the new one, so at most one
				// player is alive at a time.
				clickPosition = which;
				String path = musicPath.get(clickPosition);
				System.out.println(path);					
				stopPlayMusic();
				// An empty path marks index 0, played from the bundled raw resource instead of a
				// file.
				if (path.length() == 0) {
					mPlayer = MediaPlayer.create(mContext,R.raw.default_sound);
					mPlayer.start();
				} else{
					mPlayer = new MediaPlayer();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					try {
						// A file source must be prepared before start; prepare here blocks until
						// the player is ready.
						mPlayer.setDataSource(path);
						mPlayer.prepare();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mPlayer.start();
				}
			}
		})
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK saves both path and name at the chosen index; the default entry stores an
				// empty VOICE_PATH.
				if (clickPosition >= 0) {
					mViewRing.setStateText(musicName.get(clickPosition));
				}
				stopPlayMusic();
				SharedPreferences sp = getSharedPreferences(SP_ALARM_SET,Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(VOICE_PATH, musicPath.get(clickPosition));
				editor.putString(VOICE_NAME, musicName.get(clickPosition));
				editor.commit();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only stops the preview and saves nothing; clickPosition keeps the last
				// tapped index.
				stopPlayMusic();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Dismissing with back or an outside tap also stops the preview.
				stopPlayMusic();
			}
		})
		.show();
	}

	/**
	 * 停止播放音乐
	 */
	private void stopPlayMusic() {

		// Stops, releases and clears the player, so a second call does nothing and the next
		// preview builds a fresh one.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * 启动后第一次添加整点报时
	 */
	 private void addHourAlarmFirst(){		 
		 SharedPreferences sp = getSharedPreferences(SP_ALARM_SET, Context.MODE_PRIVATE);
		 mFirstAddHourAlarm = sp.getInt(ADD_HOUR_ALARM, 0);
		 // The flag is written as 1 before the alarm is added, so addHourAlarm runs at most once
		 // while the flag stays stored.
		 if (mFirstAddHourAlarm == 0) {
			 SharedPreferences.Editor editor = sp.edit();
			 editor.putInt(ADD_HOUR_ALARM, 1);
			 editor.commit();

			 mFirstAddHourAlarm = 1;

			 addHourAlarm();
		 }
	 }

	/**
	 * 添加整点报时
	 */
	private void addHourAlarm() {
		Alarm one = Alarms.getIntPointAlarm(mContext);
		// Adds an alarm only when Alarms.getIntPointAlarm finds none.
		if (one == null) {
			Alarm alarm = new Alarm();
			alarm.id = -1;
			alarm.type = AlarmUtil.Type_clock;
			alarm.enabled = true;
			alarm.intPointAlarm = true;
			// Next full hour, e.g. at 23:40 HOUR_OF_DAY is 23 and (23 + 1) % 24 gives 0; any hour
			// outside START_TIME to END_TIME is replaced by START_TIME.
			int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
			if(hour > AlarmUtil.END_TIME || hour < AlarmUtil.START_TIME){
				hour = AlarmUtil.START_TIME;
			}
			alarm.hour = hour;
			alarm.minutes = 0;
			// 设置每周的日
			Alarm.DaysOfWeek temp = new Alarm.DaysOfWeek(0);
			for (int i = 0; i < 7; i++) {
				temp.set(i, true);
			}
			alarm.daysOfWeek = temp;
			alarm.vibrate = false;
			alarm.share = false;

			Alarms.addAlarm(this, alarm);
		}
	}
	
	/**
	 * 初始化用于读取资源的线程
	 */  
	private Runnable mRunnable = new Runnable() {
		// Runs on the worker thread: it fills the lists, then hands off to the main looper, where
		// the dialog reads them only after mFinishMusicList is set.
		public void run() {
			initMusicListData();
			mHandler.sendEmptyMessage(MSG_INIT_MUSIC_LIST);
			Log.i(Tag, "mHandler.sendEmptyMessage(MSG_INIT_MUSIC_LIST)");
		}
	};
	 
    private boolean mFinishMusicList = false;
    /**
     * Bound to the main looper, so the ready flag and clickPosition are updated on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INIT_MUSIC_LIST:
				mFinishMusicList = true;
				// The dialog opens on the saved sound, or on the default when it is no longer listed.
				clickPosition = Math.max(0, musicPath.indexOf(getSharedPreferences(SP_ALARM_SET,
						Context.MODE_PRIVATE).getString(VOICE_PATH, "")));
			    break;
			default:
				break;
			}
		}
	};
}
