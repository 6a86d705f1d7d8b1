/*
 * Static helpers that read and change device settings for the drawer's quick switches and
 * brightness bar, and that launch activities from the lock screen. Each reader queries Settings, a
 * system service or, for mobile data, a hidden TelephonyManager method called by reflection. Every
 * activity launch goes through launch(), which adds FLAG_ACTIVITY_NEW_TASK and logs a failure
 * instead of throwing it.
 */
package com.baidu.locker.drawer;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.locker.faster.AppInfo;
import com.baidu.locker.util.LockerLog;

/**
 * The system settings behind the drawer's quick switches and brightness bar, and app launches from
 * the lock screen.
 */
final class SystemToggles {

    private SystemToggles() {
    }

    static boolean isAutoBrightness(Context context) {
        // If the setting is missing it counts as manual, so this returns false.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /** The brightness as 0..100, the inverse of the bar's progress * 2.55. */
    static int getBrightnessProgress(Context context) {
        // A missing value counts as full brightness, which gives a progress of 100.
        int brightness = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
        // Maps 0..255 to 0..100: 255 / 2.55 = 100, and 128 / 2.55 ≈ 50.2, which rounds to 50.
        return Math.round(brightness / 2.55f);
    }

    static void toggleWifi(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(!wifi.isWifiEnabled());
    }

    /** Mobile data is a hidden switch of the telephony manager; where it is refused nothing changes. */
    static boolean isDataEnabled(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The call is found by name at runtime because it is a hidden method; any failure ends
            // in the catch block.
            return (Boolean) TelephonyManager.class.getMethod("getDataEnabled").invoke(tm);
        } catch (Exception e) {
            LockerLog.debug("getDataEnabled:" + e);
            // A failed read reports data as off.
            return false;
        }
    }

    static void toggleMobileData(Context context) {
        // Because a failed read returns false, this then tries to enable data.
        boolean enable = !isDataEnabled(context);
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            TelephonyManager.class.getMethod("setDataEnabled", boolean.class).invoke(tm, enable);
        } catch (Exception e) {
            LockerLog.debug("setDataEnabled:" + e);
        }
    }

    /** 0 silent, 1 vibrate, 2 normal: the ringer mode. */
    static int getRingerMode(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    static void toggleBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, so the toggle does nothing.
        if (adapter == null) {
            return;
        }
        if (adapter.isEnabled()) {
            adapter.disable();
        } else {
            adapter.enable();
        }
    }

    static boolean isAutoRotationOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    static boolean shouldEnableAirplaneMode(Context context) {
        // True when airplane mode is off, meaning the next toggle should turn it on.
        return !isAirplaneModeOn(context);
    }

    /** Switch 9, location: an app may not switch it itself, so it opens the location settings. */
    static void openLocationSettings(Context context) {
        launch(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** Starts the app by its stored intent, or else by its package's launch intent. */
    static void launchApp(Context context, AppInfo info) {
        Intent intent = null;
        try {
            // The stored intent URI takes priority over the package name. A parse error is logged,
            // the intent stays null and nothing starts.
            if (!TextUtils.isEmpty(info.intent)) {
                intent = Intent.parseUri(info.intent, 0);
            } else if (!TextUtils.isEmpty(info.pkg)) {
                intent = context.getPackageManager().getLaunchIntentForPackage(info.pkg);
            }
        } catch (Exception e) {
            LockerLog.debug("launchApp:" + e);
        }
        if (intent != null) {
            launch(context, intent);
        }
    }

    private static void launch(Context context, Intent intent) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // activity, such as a service.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            LockerLog.debug("launch:" + e);
        }
    }
}
