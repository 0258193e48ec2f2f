/*
 * Presents seven alarm categories as tappable rows and returns the chosen one to the caller as an
 * activity result. onCreate inflates the layout and reads screen width and font sizes from the
 * shared HeightManager and FontManagerImpl instances. It then calls findView to bind and size the
 * rows, initTitleBar to style the header, and setListener to attach the single clickType listener
 * to every row. A tap puts the matching AlarmUtil type code under the "ClockType" extra, sets
 * RESULT_OK and finishes; the back button finishes with no result set.
 */
package com.eldevan.healthalarm.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.TopBarView;
import com.eldevan.healthalarm.BaseActivity;
import com.eldevan.healthalarm.R;

/**
 * 添加新的闹钟选择界面
 */
public class AlarmCreateActivity extends BaseActivity {
	private static final String Tag = "AlarmCreateActivity";
	private Context mContext;
	private HeightManager mHeightManager;
	private FontManagerImpl mFontManager;
	private int mHeight=0;
	private int mWidth=0;
	/**
	 * Unit passed to every setTextSize call here, so the font-manager sizes are applied as raw
	 * pixels rather than scaled sp values.
	 */
	private int mTypedValue=TypedValue.COMPLEX_UNIT_PX;
	private int mButtonGeneralSize;
	private int mHintGeneralSize;
	private int mGeneralSize;

	private TopBarView titleBar;
	
	private RelativeLayout relative_getup;//起床
	private ImageView mGetupIcon;
	private TextView mGetupTv;
	
	private RelativeLayout relative_drink;//喝水
	private ImageView mDrinkIcon;
	private TextView mDrinkTv;
	
	private RelativeLayout relative_medicine;//吃药
	private ImageView mMedicineIcon;
	private TextView mMedicineTv;
	
	private RelativeLayout relative_fitness;//锻炼
	private ImageView mFitnessIcon;
	private TextView mFitnessTv;
	
	private RelativeLayout relative_birthday;//生日
	private ImageView mBirthdayIcon;
	private TextView mBirthdayTv;
	
	private RelativeLayout relative_memoryday;//纪念日
	private ImageView mMemorydayIcon;
	private TextView mMemorydayTv;
	
	private RelativeLayout relative_alertClock;//整点报时闹钟
	private ImageView mAlertClockIcon;
	private TextView mAlertClockTv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hc_alarm_create);
		
		mHeightManager = HeightManager.getInstance(mContext);
		mHeight=mHeightManager.getScreenHeight();
		// mWidth must be read before findView runs, because findView derives the icon size from
		// it; left at its default of 0, every icon would be laid out at zero pixels.
		mWidth=mHeightManager.getScreenWidth();
		mFontManager=FontManagerImpl.getInstance(mContext);
		mTypedValue=TypedValue.COMPLEX_UNIT_PX;
		mButtonGeneralSize=mFontManager.getButtonGeneralSize();
		mHintGeneralSize=mFontManager.getGeneralHintSize();
		mGeneralSize=mFontManager.getGeneralSize();
		
		// Order matters: findView assigns titleBar and the row layouts, which initTitleBar and
		// setListener then use.
		findView();
		initTitleBar();
		setListener();
	}
	
	/**
	 * Shared by all seven rows, with the row's view id selecting the type code; for example,
	 * tapping relative_drink returns ClockType 2 (AlarmUtil.Type_drink). An id outside the seven
	 * cases still returns RESULT_OK, but the intent carries no ClockType extra.
	 */
	public View.OnClickListener clickType = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch(v.getId()){
			case R.id.relative_getup:
				intent.putExtra("ClockType", AlarmUtil.Type_getup);
				break;
			case R.id.relative_drink:
				intent.putExtra("ClockType", AlarmUtil.Type_drink);
				break;
			case R.id.relative_medicine:
				intent.putExtra("ClockType", AlarmUtil.Type_medicine);
				break;
			case R.id.relative_fitness:
				intent.putExtra("ClockType", AlarmUtil.Type_fitness);
				break;
			case R.id.relative_birthday:
				intent.putExtra("ClockType", AlarmUtil.Type_birthday);
				break;
			case R.id.relative_memoryday:
				intent.putExtra("ClockType", AlarmUtil.Type_memoryday);
				break;
			case R.id.relative_alertClock:
				intent.putExtra("ClockType", AlarmUtil.Type_clock);
				break;
			default:
				break;
				
			}
			// Finishing right after setResult hands the intent back to whichever activity started
			// this one for a result.
			AlarmCreateActivity.this.setResult(RESULT_OK, intent);
            AlarmCreateActivity.this.finish();
		}
	};
	
	/**
	 * 添加标题栏
	 */
	private void initTitleBar() {
		titleBar.updateBackgroundResource(R.drawable.title_bg);
		String title = getResources().getString(R.string.title_newClock);
		titleBar.setTitle(title);
		titleBar.setTitleSize();
		titleBar.setTitleColor(getResources().getColor(R.color.main_title_color));
		int shadowColor=getResources().getColor(R.color.title_shadow_color);
		// Draws a shadow of radius 2, offset one pixel right and one down, in title_shadow_color
		// under the title text.
		titleBar.getTitleTextView().setShadowLayer(2,1,1,shadowColor);
		titleBar.setCancelImageRes(R.drawable.title_back);
		// Back only finishes, so the caller receives the default cancelled result and no
		// ClockType.
		titleBar.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			public void onCancelClickListener() {
				AlarmCreateActivity.this.finish();
			}
		});
	}
	
	
	/**
	 * Looks up each row's container, icon and label, then gives all icons the same square size and
	 * all labels the general font size.
	 */
	private void findView(){
		titleBar=(TopBarView)findViewById(R.id.topBarView_title_createAlarm);
		
		relative_getup=(RelativeLayout)findViewById(R.id.relative_getup);
		mGetupIcon=(ImageView)findViewById(R.id.icon_get_up);
		mGetupTv = (TextView)findViewById(R.id.info_get_up);
		
		relative_drink=(RelativeLayout)findViewById(R.id.relative_drink);
		mDrinkIcon=(ImageView)findViewById(R.id.icon_drink);
		mDrinkTv = (TextView)findViewById(R.id.info_drink);
		
		relative_medicine=(RelativeLayout)findViewById(R.id.relative_medicine);
		mMedicineIcon=(ImageView)findViewById(R.id.icon_medicine);
		mMedicineTv = (TextView)findViewById(R.id.info_medicine);
		
		relative_fitness=(RelativeLayout)findViewById(R.id.relative_fitness);
		mFitnessIcon=(ImageView)findViewById(R.id.icon_fitness);
		mFitnessTv = (TextView)findViewById(R.id.info_fitness);
		
		relative_birthday=(RelativeLayout)findViewById(R.id.relative_birthday);
		mBirthdayIcon=(ImageView)findViewById(R.id.icon_birthday);
		mBirthdayTv = (TextView)findViewById(R.id.info_birthday);
		
		relative_memoryday=(RelativeLayout)findViewById(R.id.relative_memoryday);
		mMemorydayIcon=(ImageView)findViewById(R.id.icon_memoryday);
		mMemorydayTv = (TextView)findViewById(R.id.info_memoryday);
		
		relative_alertClock=(RelativeLayout)findViewById(R.id.relative_alertClock);
		mAlertClockIcon=(ImageView)findViewById(R.id.icon_alertClock);
		mAlertClockTv = (TextView)findViewById(R.id.info_alertClock);
		
		
		// 设置共通图标
		RelativeLayout.LayoutParams mIconSize=(RelativeLayout.LayoutParams) mGetupIcon.getLayoutParams();
		// Icon side is 12.2% of screen width, truncated: on a 720px-wide screen 720*0.122 = 87.84,
		// giving an 87px square.
		mIconSize.width=(int)(mWidth*0.122);
		mIconSize.height=mIconSize.width;
		mGetupIcon.setLayoutParams(mIconSize);
		mGetupTv.setTextSize(mTypedValue,mGeneralSize);
		
		// The same LayoutParams object is passed to each remaining icon, so all seven get the
		// width and height set above.
		mDrinkIcon.setLayoutParams(mIconSize);
		mDrinkTv.setTextSize(mTypedValue,mGeneralSize);
		
		mMedicineIcon.setLayoutParams(mIconSize);
		mMedicineTv.setTextSize(mTypedValue,mGeneralSize);
		
		mFitnessIcon.setLayoutParams(mIconSize);
		mFitnessTv.setTextSize(mTypedValue,mGeneralSize);
		
		mBirthdayIcon.setLayoutParams(mIconSize);
		mBirthdayTv.setTextSize(mTypedValue,mGeneralSize);
		
		mMemorydayIcon.setLayoutParams(mIconSize);
		mMemorydayTv.setTextSize(mTypedValue,mGeneralSize);
		
		mAlertClockIcon.setLayoutParams(mIconSize);
		mAlertClockTv.setTextSize(mTypedValue,mGeneralSize);
		
	}

	/**
	 * One listener instance serves every row and tells them apart by view id, so each row's id
	 * must match a case in clickType.
	 */
	private void setListener(){
		
		relative_getup.setOnClickListener(clickType);
		relative_drink.setOnClickListener(clickType);
		relative_medicine.setOnClickListener(clickType);
		relative_fitness.setOnClickListener(clickType);
		relative_birthday.setOnClickListener(clickType);
		relative_memoryday.setOnClickListener(clickType);
		relative_alertClock.setOnClickListener(clickType);
		
	}
	
	
}
