/*
 * Records speech with a USCRecognizer and returns the recognized text to the calling activity.
 * Recognition starts as soon as the screen is created. A three-state status (idle, recording,
 * recognizing) is moved forward by the recognizer's callbacks and by clicks on one button, which
 * stop recording or cancel recognition depending on the current state. Partial results are
 * collected in a buffer that is cleared when each recognition starts. When the recognizer reports
 * the end with no error and a non-empty buffer, the text is handed back through setResult and the
 * activity finishes.
 */
package com.eldevan.healthalarm.alarm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardario.common.USCError;
import cn.gardario.pro.USCRecognizer;
import cn.gardario.pro.USCRecognizerListener;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.healthalarm.BaseActivity;
import com.eldevan.healthalarm.R;

import java.util.List;

/**
 * 语音识别
 */
public class SpeechRecognitionMainActivity extends BaseActivity {
    /**
     * Engine domain names passed to setEngine, chosen by currentDomain; index 0 selects "general".
     * Being static, these arrays and indexes are shared by every instance of the activity.
     */
    private static String[] arrayDomain = { "general", "poi", "song", "movietv",
            "medical" };
    /**
     * Sample rates passed to setSampleRate, chosen by currentSample; index 0 gives 16000.
     */
    private static int[] arraySample = { 16000, 8000 };
    /**
     * Nothing in this class changes either index, so each start uses 16000 and "general".
     */
    private static int currentSample = 0;
    private static int currentDomain = 0;

    private static final String appkey = "YOUR_APP_KEY";

    /**
     * Moves from idle to recording in onRecognizerStart and from recording to recognizing in
     * onRecordingStop. It returns to idle in onEnd, or at once when the button cancels
     * recognition.
     */
    enum AsrStatus {
        idle, recording, recognizing
    }

    /**
     * Left null if construction throws; every later use checks for null first.
     */
    private USCRecognizer mRecognizer;
    private Button mRecognizerButton;
    private LinearLayout mRecognizerLy;
    private ImageView mAnimationImag;
    private View mStatusView;
    private View mStatusLayout;
    private TextView mStatusTextView;
    private Context mContext;

    private HeightManager mHeightManager;
    // 字体大小管理
    private FontManagerImpl mFontManager;

    private int mTypedValue;
    private int mGeneralSize;
    private int mButtonGeneralSize;
    private TextView mCancel;
    Animation animation = null;

    /**
     * Read by the button handler and RecognizerStart to decide between starting, stopping and
     * cancelling, so it must match what the recognizer is actually doing.
     */
    private AsrStatus status = AsrStatus.idle;

    /**
     * Holds every onResult piece joined in arrival order; an empty buffer at onEnd means nothing
     * was heard.
     */
    StringBuilder resultAppend = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views must be looked up before initTextSize and initRecognizer, because
        // initRecognizer starts recognition at once and changes the status views and the button.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        setContentView(R.layout.speech_recognition_main);
        mContext = this;
        mHeightManager = HeightManager.getInstance(mContext);
        mFontManager = FontManagerImpl.getInstance(mContext);
        // Pixel unit, so the sizes from FontManagerImpl are applied as raw pixels rather than sp.
        mTypedValue = TypedValue.COMPLEX_UNIT_PX;
        // 按钮字体大小
        mButtonGeneralSize = mFontManager.getButtonGeneralSize();
        // 正常字体大小
        mGeneralSize = mFontManager.getGeneralSize();
        mRecognizerLy = (LinearLayout) findViewById(R.id.recognizer_ly);
        // The cast requires the parent of recognizer_ly to be a RelativeLayout; any other parent
        // throws ClassCastException here.
        RelativeLayout.LayoutParams recognizerLySize = (RelativeLayout.LayoutParams) mRecognizerLy
                .getLayoutParams();
        recognizerLySize.height = mHeightManager.getButtonHeight();
        mRecognizerLy.setLayoutParams(recognizerLySize);
        mStatusView = findViewById(R.id.status_panel);
        mStatusTextView = (TextView) findViewById(R.id.status_show_textview);
        mStatusLayout = findViewById(R.id.status_layout);
        mAnimationImag = (ImageView) findViewById(R.id.animationImag);
        mRecognizerButton = (Button) findViewById(R.id.recognizer_btn);
        mCancel = (TextView) findViewById(R.id.cancel);
        initTextSize();
        initRecognizer();
        initData();
    }
    
    /**
     * 初始化字体大小
     */
    private void initTextSize() {
        mStatusTextView.setTextSize(mTypedValue, mGeneralSize);
        mRecognizerButton.setTextSize(mTypedValue, mButtonGeneralSize);
        mCancel.setTextSize(mTypedValue, mButtonGeneralSize);
    }

    /**
     * 初始化Recognizer对象
     */
    private void initRecognizer() {

        // 初始化设置语音云的账号信息
        try {
            // On failure the method returns early, so no listener is set, recognition does not
            // start automatically and the animation is not run.
            mRecognizer = new USCRecognizer(this, appkey);
        } catch (Exception e) {
            e.printStackTrace();
            mRecognizer = null;
            return;
        }

        if (mRecognizer != null) {
            mRecognizer.setListener(new USCRecognizerListener() {
                @Override
                public void onVADTimeout() {
                    // 长时间没有检测到说话时回调
                    log_v("onVADTimeout");
                    // 由于长时间没说话，停止录音
                    stopRecord();
                }

                @Override
                public void onUpdateVolume(int volume) {
                }

                @Override
                public void onSpeechStart() {
                    // 用户开始说话
                    log_v("onSpeakStart");
                    mStatusTextView.setText(R.string.speaking);
                }

                @Override
                public void onResult(String result, boolean isLast) {
                    // Called for each piece of the result; pieces are only joined here and handed
                    // back in onEnd.
                    resultAppend.append(result);
                }

                @Override
                public void onRecordingStop(List<byte[]> audioData) {
                    // 录音停止时回调
                    log_v("onRecordingStop");
                    // Once status is recognizing, the next button click cancels instead of
                    // stopping.
                    status = AsrStatus.recognizing;
                    
                    // 判断网络状态，如果网络处于无网络状态，给出提示信息
                    if (!isNetworkConnection(mContext)) {
                        mRecognizerButton.setText(R.string.click_say);
                        mStatusTextView.setText(R.string.network_error);
                    }else {
                        mRecognizerButton.setText(R.string.give_up);
                        mStatusTextView.setText(R.string.just_recognizer);
                    }
                }

                @Override
                public void onRecognizerStart() {
                    // 录音开始，提示用户说话
                    log_v("onRecognizerStart");
                    mStatusTextView.setText(R.string.please_speak);
                    // A new recognition starts without text left from an earlier one.
                    resultAppend.setLength(0);
                    // The button was disabled when the start was requested; it becomes usable only
                    // once recording has really begun.
                    mRecognizerButton.setEnabled(true);
                    status = AsrStatus.recording;
                    mRecognizerButton.setText(R.string.say_over);
                }

                @Override
                public void onEnd(USCError error) {
                    // 识别结束，回调Error
                    log_v("onEnd");
                    // Every ending returns to idle with the click-to-speak label, whether it
                    // succeeded or failed.
                    mRecognizerButton.setEnabled(true);
                    status = AsrStatus.idle;
                    mRecognizerButton.setText(R.string.click_say);
                    mStatusLayout.setVisibility(View.GONE);
                    if (error != null) {
                        // Compares the whole string form of the error with one exact text for code
                        // -10001. Any other error, including the same code with different wording,
                        // shows the generic failure message.
                        if (error.toString()
                                .equals("USCError [code=-10001, msg=服务器通讯错误]")) {
                            mStatusTextView.setText(R.string.Network_anomalies);
                        } else {
                            mStatusTextView.setText(R.string.Identification_failure);
                        }
                    } else {
                        // With nothing recognized the activity stays open so the user can try
                        // again.
                        if ("".equals(resultAppend.toString())) {
                            mStatusTextView.setText(R.string.no_hear_sound);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("SpeechResult", resultAppend.toString());
                            // The result code and the extra key SpeechResult must match what the
                            // calling activity reads.
                            setResult(AlarmUtil.RESULTCODE_FOR_SPEECH, intent);
                            // Finishing here delivers the result set just above to the caller.
                            finish();
                        }
                    }
                }

                @Override
                public void onUploadUserData(USCError error) {
                    // 上传用户信息的回调接口
                    log_v("onUploadUserData");

                    if (null == error) {
                        // Upload callback: success shows a fixed message, and failure shows the
                        // error's own text.
                        Toast.makeText(SpeechRecognitionMainActivity.this,
                                R.string.info_upload_success, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(SpeechRecognitionMainActivity.this,
                                error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            // 开启语音识别
            RecognizerStart();
            initAnimation();
        }
    }

    /**
     * 初始化动画效果
     */
    private void initAnimation() {
        // Scales from 0 to 1.4 times around the image centre. With 1400 ms per cycle and 1000
        // repeats (1001 runs), it plays for about 1401 seconds, and setFillAfter keeps the last
        // scale.
        animation = new ScaleAnimation(0, 1.4f, 0, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setInterpolator(SpeechRecognitionMainActivity.this,
                android.R.anim.anticipate_overshoot_interpolator);
        animation.setDuration(1400);
        animation.setRepeatCount(1000);
        animation.setFillAfter(true);
        mAnimationImag.startAnimation(animation);
    }

    /**
     * 初始化监听事件
     */
    private void initData() {
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing without calling setResult leaves the caller with the default
                // RESULT_CANCELED.
                finish();
            }
        });
        // 识别按钮
        mRecognizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three-way choice as RecognizerStart, now driven by user clicks.
                if (status == AsrStatus.idle) {
                    // 录音未开始，点击时启动录音
                    // 启动录音后，立即显示状态面板，提示用户说话
                    mRecognizerButton.setEnabled(false);
                    mStatusView.setVisibility(View.VISIBLE);
                    mStatusLayout.setVisibility(View.VISIBLE);
                    mStatusTextView.setText(R.string.opening_recode_devices);
                    if (mRecognizer != null) {
                        // 设置采样率
                        mRecognizer.setSampleRate(arraySample[currentSample]);
                        // 设置识别引擎(语音的领域)
                        mRecognizer.setEngine(arrayDomain[currentDomain]);
                        // 开启语音识别
                        mRecognizer.start();
                    }
                } else if (status == AsrStatus.recording) {
                    // 录音已开始，点击时停止录音
                    stopRecord();
                }  else if (status == AsrStatus.recognizing) {
                    // 识别过程中点击cancel
                    if (mRecognizer != null) {
                        // 取消识别过程
                        mRecognizer.cancel();
                    }
                    // Status is set back to idle right away instead of waiting for onEnd, so
                    // another click can start a new recording.
                    mRecognizerButton.setText(R.string.click_say);
                    status = AsrStatus.idle;
                }
            }
        });
    }

    /**
     * 开启语音识别
     */
    private void RecognizerStart() {
        // It is called only from initRecognizer, where status is still idle, so in practice the
        // first branch runs and starts recording.
        if (status == AsrStatus.idle) {
            // 录音未开始，启动录音
            // 启动录音后，立即显示状态面板，提示用户说话
            mRecognizerButton.setEnabled(false);
            mStatusView.setVisibility(View.VISIBLE);
            mStatusLayout.setVisibility(View.VISIBLE);
            mStatusTextView.setText(R.string.opening_recode_devices);
            if (mRecognizer != null) {
                // 设置采样率
                mRecognizer.setSampleRate(arraySample[currentSample]);
                // 设置识别引擎(语音的领域)
                mRecognizer.setEngine(arrayDomain[currentDomain]);
                // 开启语音识别
                mRecognizer.start();
            }
        } else if (status == AsrStatus.recording) {
            // 录音已开始，停止录音
            stopRecord();
        } else if (status == AsrStatus.recognizing) {
            // 识别过程中取消
            if (mRecognizer != null) {
                // 取消识别过程
                mRecognizer.cancel();
            }
            mRecognizerButton.setText(R.string.click_say);
            status = AsrStatus.idle;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any recording or recognition still running, so no callbacks arrive for a
        // destroyed activity.
        if (mRecognizer != null) {
            // 离开界面时取消录音和识别
            mRecognizer.cancel();
        }
    }

    private void log_v(String msg) {
        // Verbose logs use the tag "demo".
        android.util.Log.v("demo", msg);
    }

    // 手动停止录音
    public void stopRecord() {
        // The label is set before stop() because stopping ends recording and starts recognition;
        // onRecordingStop then updates the status and button.
        mStatusTextView.setText(R.string.just_recognizer);
        if (mRecognizer != null) {
            // 停止录音，开始识别
            mRecognizer.stop();
        }
    }
    
    /**
     * 判断网络状态
     */
    public boolean isNetworkConnection(Context context) {
        // getActiveNetworkInfo returns null when no network is active, so both the null check and
        // isConnected are needed.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
