/*
 * Edits a single line of text for two kinds of caller: alarm notes, and user profile fields opened
 * from the record screen. onCreate reads from the starting intent which caller opened it and what
 * is being edited, prefills the text box, and wires the speech button and the confirm button to
 * one listener. Speech recognition runs as a child activity, and onActivityResult appends its
 * text. Confirming returns the text under a result code chosen by caller and field, then finishes.
 */
package com.eldevan.healthalarm.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.TopBarView;
import com.eldevan.healthalarm.BaseActivity;
import com.eldevan.healthalarm.HCApplication;
import com.eldevan.healthalarm.R;

public class EditAlarmNotesActivity extends BaseActivity {
	private Context mContext;
	private HeightManager mHeightManager;
	private FontManagerImpl mFontManager;
	private int mTypedValue=TypedValue.COMPLEX_UNIT_PX;
	private int mButtonGeneralSize;
	private int mGeneralSize;
	
	private TopBarView titleBar;
	private EditText edit_alarm_notes;
	private String editString;
	private ImageButton imageButton_speechToText;
	private Button btn_notesOK;
	private LinearLayout mSpeechToTextLy;
	/**
	 * Caller kind from the intent: AlarmUtil.REQUESTCODE_FOR_EDIT for alarm notes or
	 * HCApplication.FlagFromRecord for profile fields; 0 when the extra is absent.
	 */
	private int FlagFromWhickAct;//闹钟、身体信息
	/**
	 * Set only for profile callers and 0 otherwise; it decides the input type and the result code
	 * on confirm.
	 */
	private int FlagContent;//编辑内容标志
	private String titleStr;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hc_alarm_edit_notes);
		
		mContext=this;
		mHeightManager= HeightManager.getInstance(mContext);
		mFontManager= FontManagerImpl.getInstance(mContext);
		mTypedValue=TypedValue.COMPLEX_UNIT_PX;
		mButtonGeneralSize=mFontManager.getButtonGeneralSize();
		mGeneralSize=mFontManager.getGeneralSize();
		
		mSpeechToTextLy=(LinearLayout) findViewById(R.id.speechToText_ly);
		LinearLayout.LayoutParams speechLySize=(LinearLayout.LayoutParams) mSpeechToTextLy.getLayoutParams();
		// The speech row height comes from HeightManager so it matches the app's button height.
		speechLySize.height=mHeightManager.getButtonHeight();
		mSpeechToTextLy.setLayoutParams(speechLySize);
		
		Intent in=getIntent();
		FlagFromWhickAct=in.getIntExtra(HCApplication.FlagFromWhickAct,0);
		titleStr=in.getStringExtra(HCApplication.TITLE_FLAG_FOR_INTENT);
		if (FlagFromWhickAct==AlarmUtil.REQUESTCODE_FOR_EDIT){
			editString=in.getStringExtra("AlarmNotes");
		}
		if (FlagFromWhickAct==HCApplication.FlagFromRecord){
			FlagContent=in.getIntExtra(HCApplication.USER_EDIT_FLAG,0);
			editString=in.getStringExtra(HCApplication.USER_EDIT_FOR_INTENT);
		}
		// initTitleBar needs titleStr, so it runs after the intent has been read.
		initTitleBar();
		edit_alarm_notes = (EditText) findViewById(R.id.edit_alarm_notes);
		edit_alarm_notes.setTextSize(mTypedValue,mGeneralSize);
		// Height edits accept digits only; every other field keeps the layout's input type.
		if (FlagContent==HCApplication.USER_FLAG_HEIGHT){
			edit_alarm_notes.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		imageButton_speechToText = (ImageButton) findViewById(R.id.imageButton_speechToText);
		btn_notesOK = (Button) findViewById(R.id.btn_notesOK);
		btn_notesOK.setTextSize(mTypedValue,mButtonGeneralSize);
		
		// The prefilled text may be null when the caller sent none. The cursor moves to the end
		// only for non-null text, so typing continues after it.
		edit_alarm_notes.setText(editString);
		if (editString!=null) {
			edit_alarm_notes.setSelection(editString.length());
		}	
					
		View.OnClickListener editListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			switch (v.getId()){
			case R.id.imageButton_speechToText:
				Intent inForSpeech = new Intent(EditAlarmNotesActivity.this,
						SpeechRecognitionMainActivity.class);
				startActivityForResult(inForSpeech,
						AlarmUtil.REQUESTCODE_FOR_SPEECH);
				break;
			case R.id.btn_notesOK:
				Intent i = new Intent();
				// Alarm-note callers get the text under "editNotes" with RESULTCODE_FOR_EDIT (11).
				if (FlagFromWhickAct == AlarmUtil.REQUESTCODE_FOR_EDIT) {
					i.putExtra("editNotes", edit_alarm_notes.getText()
							.toString());
					setResult(AlarmUtil.RESULTCODE_FOR_EDIT, i);
				}
				// Each profile field maps to its own result code, all carrying the text under
				// USER_EDIT_RESULT. When no branch matches, the activity finishes with no result
				// set and the caller sees a cancelled result.
				if (FlagFromWhickAct == HCApplication.FlagFromRecord) {
					//用户昵称
					if (FlagContent==HCApplication.USER_FLAG_NAME){
						i.putExtra(HCApplication.USER_EDIT_RESULT, 
								edit_alarm_notes.getText().toString());
						setResult(HCApplication.USER_RESULTCODE_NAME, i);
					}
					// 身高
					if (FlagContent==HCApplication.USER_FLAG_HEIGHT){
						
						i.putExtra(HCApplication.USER_EDIT_RESULT, 
								edit_alarm_notes.getText().toString());
						setResult(HCApplication.USER_RESULTCODE_HEIGHT,i);
					}
					//现居住地
					if (FlagContent==HCApplication.USER_FLAG_WEIGHT){
						i.putExtra(HCApplication.USER_EDIT_RESULT, 
								edit_alarm_notes.getText().toString());
						setResult(HCApplication.USER_RESULTCODE_WEIGHT, i);
					}
					//签名留言
					if (FlagContent==HCApplication.USER_FLAG_ID){
						i.putExtra(HCApplication.USER_EDIT_RESULT, 
								edit_alarm_notes.getText().toString());
						setResult(HCApplication.USER_RESULTCODE_ID, i);
					}
				}
				EditAlarmNotesActivity.this.finish();
				break;
			default:
				break;
			}
			}
		};
		imageButton_speechToText.setOnClickListener(editListener);
		btn_notesOK.setOnClickListener(editListener);
	}

	//获取备注信息
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a speech result with code RESULTCODE_FOR_SPEECH (22) is used. Its text is appended
		// after what is already typed rather than replacing it.
		if (requestCode == AlarmUtil.REQUESTCODE_FOR_SPEECH
				&& resultCode == AlarmUtil.RESULTCODE_FOR_SPEECH) {
			String str = data.getExtras().getString("SpeechResult");
			edit_alarm_notes.append(str);
		}
	}
	
	/**
	 * 添加标题栏
	 */
	private void initTitleBar() {
		titleBar = (TopBarView) findViewById(R.id.topBarView_title_editNotes);
		titleBar.updateBackgroundResource(R.drawable.title_bg);
		titleBar.setTitle(titleStr);
		titleBar.setTitleSize();
		titleBar.setTitleColor(getResources().getColor(R.color.main_title_color));
		int shadowColor=getResources().getColor(R.color.title_shadow_color);
		titleBar.getTitleTextView().setShadowLayer(2,1,1,shadowColor);
		titleBar.setCancelImageRes(R.drawable.title_back);
		titleBar.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			public void onCancelClickListener() {
				// Back closes without setting a result, discarding any edits.
				EditAlarmNotesActivity.this.finish();
			}
		});
	}
}
