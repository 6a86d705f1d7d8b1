/*
 * Keeps the locker's settings in the private SharedPreferences file "locker_config": lock on or
 * off and lock type, number and gesture passwords, failure counters and freeze time, share texts,
 * upgrade info and first-run flags. Each setter writes through the one editor the instance holds
 * and commits at once, so the value is on disk when the setter returns. Each getter returns a
 * fixed default when its key is missing. The constructor also stores the application context in a
 * static field that showToast uses.
 */
package com.baidu.locker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储项
 */
public final class LockerPreferences {

    /**
     * 锁屏是否开启
     */
    private static final String LOCKER_ENABLE = "locker_enable";


    /**
     * preferences and editor are assigned only in the constructor, and every accessor below
     * depends on them.
     */
    private SharedPreferences preferences;
    private Context context;
    private SharedPreferences.Editor editor;
    /** The application context, kept for showToast. */
    private static Context appContext;

    public LockerPreferences(Context context) {
        this.context = context.getApplicationContext();
        // Each construction overwrites the static context; every instance supplies the same
        // application object.
        appContext = this.context;
        try {
            // Opened from the passed context; if this throws, the exception is swallowed and both
            // fields stay null.
            preferences = context.getSharedPreferences("locker_config",
                    Context.MODE_PRIVATE);
            editor = preferences.edit();
        } catch (Exception e) {
        }
    }

    /** A short toast of a string resource, once any LockerPreferences was made. */
    public static void showToast(int resId) {
        // Toast.show needs a thread with a Looper, normally the main thread.
        if (appContext != null) {
            Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public final void setLockerEnable(boolean status) {
        editor.putBoolean(LOCKER_ENABLE, status);
        // commit blocks until the write is done; every setter in this class follows this
        // put-then-commit pattern.
        editor.commit();
    }

    public final boolean isLockerEnabled() {
        // The locker counts as enabled until it is set otherwise.
        return preferences.getBoolean(LOCKER_ENABLE, true);
    }


    private static final String NUMBER_PSW = "number_psw";
    public final void setNumberPsw(String psw) {

        editor.putString(NUMBER_PSW, psw);
        editor.commit();

    }


    public final String getNumberPsw() {
        // Returns "" when no number password has been stored.
        return preferences.getString(NUMBER_PSW, "");
    }


    private static final String LOCK_TYPE = "lock_type";


    public final void setLockType(int type) {
        editor.putInt(LOCK_TYPE, type);
        editor.commit();
    }

    public final int getLockType() {
        // The lock type is 0 until it is set.
        return preferences.getInt(LOCK_TYPE, 0);
    }


    private static final String GESTURE_PSW = "gesture_psw";
    public final void setGesturePsw(String psw) {

        editor.putString(GESTURE_PSW, psw);
        editor.commit();
    }


    public final String getGesturePsw() {
        // Returns "" when no gesture password has been stored.
        return preferences.getString(GESTURE_PSW, "");
    }



    private static final String VOICE_LOCK_INITED = "voice_lock_inited";
    public final void setVoiceLockInited(boolean isInited) {
        editor.putBoolean(VOICE_LOCK_INITED, isInited);
        editor.commit();
    }


    public final boolean isVoiceLockInited() {
        // The voice and face setup flags both default to false.
        return preferences.getBoolean(VOICE_LOCK_INITED, false);
    }


    private static final String FACE_UID = "face_user_name";
    public final void setFaceUserName(String name) {
        editor.putString(FACE_UID, name);
        editor.commit();
    }
    public final String getFaceUserName() {
        // Returns "" when no face user name has been stored.
        return preferences.getString(FACE_UID, "");
    }


    private static final String FACE_LOCK_INITED = "face_lock_inited";
    public final void setFaceLockInited(boolean isInited) {
        editor.putBoolean(FACE_LOCK_INITED, isInited);
        editor.commit();
    }


    public final boolean isFaceLockInited() {
        return preferences.getBoolean(FACE_LOCK_INITED, false);
    }



    /** 屏幕冻结时间 */
    private static final String SCREEN_FROZEN_TIME = "screen_frozen_time";
    /**
     * FrozenCountDown writes this every second while a freeze runs and sets it to 0 when the
     * freeze ends, so it holds the seconds still left.
     */
    public final void setScreenFrozenTime(int time) {
        editor.putInt(SCREEN_FROZEN_TIME, time);
        editor.commit();
    }


    public final int getScreenFrozenTime() {
        // 0 means no freeze is pending; FrozenCountDown starts its count from this value.
        return preferences.getInt(SCREEN_FROZEN_TIME, 0);
    }

    /** 冻结后再连续密码失败次数 */
    private static final String FAILED_TIME_AFTER_FROZEN = "failed_time_after_frozen";
    /**
     * Each failure counter starts at 0 and changes only through its setter; nothing in this class
     * increments or resets it.
     */
    public final void setFailedTimeAfterFrozen(int failedTime) {
        editor.putInt(FAILED_TIME_AFTER_FROZEN, failedTime);
        editor.commit();
    }


    public final int getFailedTimeAfterFrozen() {
        return preferences.getInt(FAILED_TIME_AFTER_FROZEN, 0);
    }


    /** 图案锁失败次数 */
    private static final String GESTURE_FAILED_TIME = "gesture_failed_time";
    public final void setGestureFailedTime(int failedTime) {
        editor.putInt(GESTURE_FAILED_TIME, failedTime);
        editor.commit();
    }


    public final int getGestureFailedTime() {
        return preferences.getInt(GESTURE_FAILED_TIME, 0);
    }



    /** 声纹锁失败次数 */
    private static final String VOICE_FAILED_TIME = "voice_failed_time";
    public final void setVoiceFailedTime(int failedTime) {
        editor.putInt(VOICE_FAILED_TIME, failedTime);
        editor.commit();
    }


    public final int getVoiceFailedTime() {
        return preferences.getInt(VOICE_FAILED_TIME, 0);
    }


    private static final String WRONG_PSW_DAY = "wrong_psw_day";

    /**
     * Stored as whatever string the caller passes, or "" when it is unset.
     */
    public final void setWrongPswDay(String date) {
        editor.putString(WRONG_PSW_DAY, date);
        editor.commit();
    }

    public final String getWrongPswDay() {
        return preferences.getString(WRONG_PSW_DAY, "");
    }



    private static final String CONTINUE_WRONG_PSW = "continue_wrong_psw";

    /**
     * Shares its key with setContinueWrongPswSet, so whichever of the two writes last wins.
     */
    public final void setContinueWrongPsw(String psw) {
        editor.putString(CONTINUE_WRONG_PSW, psw);
        editor.commit();
    }

    public final void setContinueWrongPswSet(HashSet<String> pswSet) {
        // An empty set writes nothing and leaves the earlier value in place.
        if(!pswSet.isEmpty()){
            Iterator<String> iterator = pswSet.iterator();
            String pswStr = "";
            while (iterator.hasNext()){
                 // Each entry is followed by "#": a set holding "1234" and "5678" becomes
                 // "1234#5678#" or "5678#1234#", since HashSet order is not fixed.
                 pswStr = pswStr + iterator.next() + "#";
            }
            editor.putString(CONTINUE_WRONG_PSW, pswStr);
            editor.commit();
        }

    }


    public final String getContinueWrongPsw() {
        return preferences.getString(CONTINUE_WRONG_PSW, "");
    }




    /** 锁屏时间控件类型 */
    private static final String TIME_WIDGET_TYPE = "time_widget_type";
    public final void setTimeWidgetType(int type) {
        editor.putInt(TIME_WIDGET_TYPE, type);
        editor.commit();
    }
    /**
     * The time widget type and the notify widget type both default to 0.
     */
    public final int getTimeWidgetType() {
        return preferences.getInt(TIME_WIDGET_TYPE, 0);
    }


    //手动数字密码锁
    private static final String MANUAL_NUMBER_LOCK = "manual_number_lock";
    public final boolean isManualNumberLock() {
        // Manual number lock is off until it is set.
        return preferences.getBoolean(MANUAL_NUMBER_LOCK, false);
    }
    public final void setManualNumberLock(boolean manualNumberLock) {
        editor.putBoolean(MANUAL_NUMBER_LOCK, manualNumberLock);
        editor.commit();
    }

    /** ------------------------- 分享文案---------------------- */
    private static final String SHARE_TOP_WORD = "share_top_word_";
    private static final String SHARE_TOP_IMGURL = "share_top_imgurl_";
    private static final String SHARE_TOP_POPUS = "share_top_popus_";
    /**
     * Saves three values per share key from a JSON object: "top_word" and "top_img" as strings and
     * "popus" as an int. Each goes under a key made by appending shareKey to its prefix, so
     * shareKey "abc" gives "share_top_word_abc". A null object saves nothing.
     */
    public final void saveShareConfig(JSONObject json, String shareKey) {

        if (json != null) {

            try {
                // getString throws JSONException when a key is missing; the catch below prints it,
                // and this method then commits nothing.
                String topWord = json.getString("top_word");
                editor.putString(SHARE_TOP_WORD + shareKey, topWord);
                String topImg = json.getString("top_img");
                String popusStr = json.getString("popus");
                int popus = 0;
                try {

                    // A non-numeric "popus" such as "abc" is printed and stored as 0; "12" is
                    // stored as 12.
                    popus = Integer.parseInt(popusStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                editor.putString(SHARE_TOP_WORD + shareKey, topWord);
                editor.putString(SHARE_TOP_IMGURL + shareKey, topImg);
                editor.putInt(SHARE_TOP_POPUS + shareKey, popus);
                editor.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final String getShareTopWord(String shareKey) {
        // The three share getters read the same prefixed keys that saveShareConfig writes, and
        // return "" or 0 when a key is absent.
        return preferences.getString(SHARE_TOP_WORD + shareKey, "");
    }

    public final void setShareTopWord(String shareKey, String topWord) {
        editor.putString(SHARE_TOP_WORD + shareKey, topWord);
        editor.commit();
    }

    public final String getShareTopImgUrl(String shareKey) {
        return preferences.getString(SHARE_TOP_IMGURL + shareKey, "");
    }

    public final int getShareTopPopus(String shareKey) {
        return preferences.getInt(SHARE_TOP_POPUS + shareKey, 0);
    }
    //分享基准文案
    private static final String SHARE_BASE_WORD = "share_base_word";
    /**
     * The base word, the Weibo message and the QR code URL are single global values, not keyed by
     * a share key.
     */
    public final void setShareBaseWord(String baseWord) {
        editor.putString(SHARE_BASE_WORD, baseWord);
        editor.commit();
    }
    public final String getShareBaseWord() {
        return preferences.getString(SHARE_BASE_WORD, "");
    }

    private static final String SHARE_WEIBO_MSG = "share_weibo_msg";
    public final void setShareWeiboMsg(String baseWord) {
        editor.putString(SHARE_WEIBO_MSG, baseWord);
        editor.commit();
    }
    public final String getShareWeiboMsg() {
        return preferences.getString(SHARE_WEIBO_MSG, "");
    }
    //分享二维码
    private static final String SHARE_BASE_QRCODE_URL = "share_base_qrcode_url";
    public final void setShareBaseQrcodeUrl(String qrcodeUrl) {
        editor.putString(SHARE_BASE_QRCODE_URL, qrcodeUrl);
        editor.commit();
    }
    public final String getShareBaseQrcodeUrl() {
        return preferences.getString(SHARE_BASE_QRCODE_URL, "");
    }

    /**---------------------通知栏时间控件-----------------------*/
    private static final String NOTIFY_WIDGET_TYPE = "notify_widget_type";
    public final void setNotifyWidgetType(int type) {
        editor.putInt(NOTIFY_WIDGET_TYPE, type);
        editor.commit();
    }

    public final int getNotifyWidgetType() {
        return preferences.getInt(NOTIFY_WIDGET_TYPE, 0);
    }





/**---------------------每日任务上次执行时间-----------------------*/

    private static final String DAILY_WORK_LAST_TIME = "daily_work_last_time";
    /**
     * Kept as a long and read back as 0 when it has never been set.
     */
    public final void setDailyWorkLastTime(long time) {
        editor.putLong(DAILY_WORK_LAST_TIME, time);
        editor.commit();
    }
    public final  long getDailyWorkLastTime() {
        return preferences.getLong(DAILY_WORK_LAST_TIME, 0);
    }

//分享引导
    private static final String SHARE_STATUS = "shared_status_";
    private static final String SHARE_DAFAULT_INIT = "shared_dafault_init";
    public final boolean isSharedStatus(String shareKey) {
        // Keyed per shareKey like the share texts; false when never set.
        return preferences.getBoolean(SHARE_STATUS + shareKey, false);
    }

    public final void setSharedStatus(String shareKey, boolean shared) {
        editor.putBoolean(SHARE_STATUS + shareKey, true);
        editor.commit();
    }
//开机画面
    private static final String SPLASH_TODAY_KEY = "splash_today_key";
    public final void setSplashTodayKey(String todayKey) {
        editor.putString(SPLASH_TODAY_KEY, todayKey);
        editor.commit();
    }
    public final String getSplashTodayKey() {
        // The splash key and the splash day are separate plain strings, each "" when unset.
        return preferences.getString(SPLASH_TODAY_KEY, "");
    }
    private static final String SPLASH_DAY = "splash_day";
    public final void setSplashDay(String day) {
        editor.putString(SPLASH_DAY, day);
        editor.commit();
    }

    public final String getSplashDay() {
        return preferences.getString(SPLASH_DAY, "");
    }

//分享默认初始化
    public final boolean isSharedDefaultInit() {
        return preferences.getBoolean(SHARE_DAFAULT_INIT, false);
    }

    public final void setSharedDefaultInit(boolean init) {
        editor.putBoolean(SHARE_DAFAULT_INIT, true);
        editor.commit();
    }


    /** ------------------------------------ 升级 ------------------------------*/
    private static final String UGD_VSN = "ugd_vsn";
    private static final String UGD_TYPE = "ugd_type";
    private static final String UGD_DESC = "ugd_desc"; // 升级提示文案
    private static final String UGD_VERSION_NAME = "ugd_version_name";
    private static final String UGD_SIZE = "ugd_size";

    public final int getUgdVsn() {
        // The upgrade version code defaults to 1, while the other numbers in this class default to
        // 0.
        return preferences.getInt(UGD_VSN, 1);
    }

    public final void setUgdVsn(int vsn) {
        editor.putInt(UGD_VSN, vsn);
        editor.commit();
    }
    public final void setUgdType(int type) {
        editor.putInt(UGD_TYPE, type);
        editor.commit();
    }

    public final void setUgdDesc(String desc) {
        // A null description is stored as an empty string.
        if(desc == null)
            desc = "";
        editor.putString(UGD_DESC, desc);
        editor.commit();
    }

    public final String getUgdDesc() {
        return preferences.getString(UGD_DESC, "");
    }

    public final void setUgdVersionName(String versionName) {
          // Follows the same null-to-empty rule as setUgdDesc.
          if(versionName == null)
              versionName = "";
          editor.putString(UGD_VERSION_NAME, versionName);
          editor.commit();
    }

    public final String getUgdVersionName() {
        return preferences.getString(UGD_VERSION_NAME, "");
    }

    public final void setUgdSize(String size) {
        // The size is kept as a string, exactly as given.
        editor.putString(UGD_SIZE, size);
        editor.commit();
    }

    public final String getUgdSize() {
        return preferences.getString(UGD_SIZE, "");
    }


    /** ----------------------- 第一次进入APP引导 --------------- */
    private static final  String FIRST_ENTER_APP = "first_enter_app";
    public final boolean isFirstEnterApp() {
        // The first-run flags read true until their setters store false.
        return preferences.getBoolean(FIRST_ENTER_APP, true);
    }
    public final void setFirstEnterApp(boolean firstEnterApp) {
        editor.putBoolean(FIRST_ENTER_APP, false);
        editor.commit();
    }
    //----------------------- 第一次输入密码引导 -----------------------
    private static final  String FIRST_INIT_PSWD = "first_init_pswd";
    public final void setFirstInitPswd (boolean firstInitPswd) {
        editor.putBoolean(FIRST_INIT_PSWD, false);
        editor.commit();
    }
    public final boolean isFirstInitPswd() {
        return preferences.getBoolean(FIRST_INIT_PSWD, true);
    }


}
