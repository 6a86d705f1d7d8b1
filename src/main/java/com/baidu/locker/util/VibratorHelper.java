/*
 * Wraps the system vibrator in a process-wide instance created by getInstance, offering a short 40
 * ms pulse and a long 100 ms pulse. Each pulse runs on a new thread, so the caller never waits on
 * the vibrator call.
 */
package com.baidu.locker.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;

/**
 * VibratorHelper is used to control the vibrator.
 */
public final class VibratorHelper {
    private static VibratorHelper sInstance = null;

    private AudioManager mAudioManager = null;
    private Vibrator mVibrator;

    /**
     * Both services are looked up once and reused by every later call.
     */
    private VibratorHelper(Context context) {
        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized VibratorHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VibratorHelper(context);
        }

        return sInstance;
    }

    public final void vibrateShort() {
        try {
            // hasVibrator exists only from API 11, so older releases skip the check and vibrate
            // unconditionally. NoSuchMethodError is also caught in case the method is missing at
            // runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (mVibrator.hasVibrator()) {
                    // Each call starts a new thread, so rapid repeated calls create one
                    // short-lived thread apiece.
                    new Thread() {
                        public void run() {
                            mVibrator.vibrate(40);
                        }
                    }.start();
                }
            } else {
                new Thread() {
                    public void run() {
                        mVibrator.vibrate(40);
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibrates the device for 100 ms on a background thread.
     */
    public final void vibrateLong() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (mVibrator.hasVibrator()) {
                    new Thread() {
                        public void run() {
                            mVibrator.vibrate(100);
                        }
                    }.start();
                }
            } else {
                new Thread() {
                    public void run() {
                        mVibrator.vibrate(100);
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }
}
