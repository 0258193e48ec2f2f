/*
 * Initializes the iFlytek speech service with the app id from resources and caches the Resources
 * object and screen density in static fields, so code without a Context can read them. It also
 * holds shared intent keys, request and result codes, and a process-wide list of strings.
 */
package com.eldevan.healthalarm;

import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.List;

public class HCApplication extends Application {
    /**
     * Static and returned directly by getDownloadFlags, so every caller reads and changes the same
     * list for the life of the process.
     */
    private static List<String> downloadFlags = new ArrayList();
    public static float SCREEN_DENSITY;
    public static long LastAlarmMoment = 0;
    public static final int FlagFromAlarm = 1;
    public static final int FlagFromRecord = 2;
    public static final String FlagFromWhickAct = "FlagFromWhickActivity";
    public static final String USER_EDIT_FOR_INTENT = "userUpdateEdit";
    public static final int USER_EDIT_REQUESTCODE = 3;
    public static final String USER_EDIT_RESULT = "userInfoEditResult";
    public static final String TITLE_FLAG_FOR_INTENT = "titleStr";
    public static final String USER_EDIT_FLAG = "name_height_weight_ID";
    public static final int USER_FLAG_NAME = 1;
    public static final int USER_FLAG_HEIGHT = 2;
    public static final int USER_FLAG_WEIGHT = 3;
    public static final int USER_FLAG_ID = 4;
    /**
     * Each result code is 30 plus the matching USER_FLAG value; for example, USER_FLAG_HEIGHT 2
     * pairs with 32.
     */
    public static final int USER_RESULTCODE_NAME = 31;
    public static final int USER_RESULTCODE_HEIGHT = 32;
    public static final int USER_RESULTCODE_WEIGHT = 33;
    public static final int USER_RESULTCODE_ID = 34;
    public static int ScreenWidth = 0;
    private String TAG = "HCApplication";
    public static Resources Res = null;

    @Override // android.app.Application
    public void onCreate() {
        // Called before super.onCreate; Application.onCreate runs before any activity is created,
        // so speech components used later find the utility already set up.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
        super.onCreate();
        // Static copy lets classes without a Context reach resources once the application has been
        // created.
        Res = getResources();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        SCREEN_DENSITY = dm.density;
        Log.e(this.TAG, "***screen_density=" + SCREEN_DENSITY);
    }

    public static List<String> getDownloadFlags() {
        return downloadFlags;
    }

    @Override // android.app.Application
    public void onTerminate() {
        super.onTerminate();
        Log.e(this.TAG, "****onTerminate");
    }
}
