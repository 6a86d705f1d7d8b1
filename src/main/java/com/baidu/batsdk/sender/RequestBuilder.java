/*
 * Builds the User-Agent text and the JSON body of the usage sync from the package manager, the
 * platform build values and a use count kept in preferences.
 */
package com.baidu.batsdk.sender;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.baidu.batsdk.b.SdkUtils;

import org.json.JSONObject;

final class RequestBuilder {

    static String userAgent() {
        return "BatSDK (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** The usage sync: the app, its version, the device and the use count that AppInitializer keeps. */
    static String buildSyncJson(Context context) throws Exception {
        // Flags 0 asks only for the basic package info; an unknown package name throws
        // NameNotFoundException, which the throws clause hands to the caller.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        JSONObject json = new JSONObject();
        json.put("package", context.getPackageName());
        json.put("version_name", info.versionName);
        json.put("version_code", info.versionCode);
        json.put("os", SdkUtils.getSdkVersion());
        json.put("model", Build.MODEL);
        // A missing key gives 0, so a first sync reports zero uses.
        json.put("used_count", context.getSharedPreferences("batsdk_app_life", 0).getInt("used_count", 0));
        return json.toString();
    }
}
