/*
 * Reads the installed package's version through NetworkUtils. getVersionCode returns 0 when no
 * PackageInfo comes back, and getVersionName passes NetworkUtils' result straight through.
 */
package com.baidu.locker.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The installed build's version name and code.
 */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    public static String getVersionName(Context context) {
        return NetworkUtils.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = NetworkUtils.getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }
}
