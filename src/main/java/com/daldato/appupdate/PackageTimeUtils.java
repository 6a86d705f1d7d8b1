/*
 * Looks up PackageInfo time fields by reflection once, at class load, and reads a package's last
 * update time through them.
 */
package com.daldato.appupdate;

import android.content.pm.PackageInfo;

import com.daldato.pandora.reflect.ReflectionUtils;

import java.io.File;
import java.lang.reflect.Field;

public final class PackageTimeUtils {

    private static Field firstInstallTimeField = ReflectionUtils.findFieldOrNull(PackageInfo.class,
            "firstInstallTime");

    private static Field lastUpdateTimeField = ReflectionUtils.findFieldOrNull(PackageInfo.class,
            "lastUpdateTime");

    public static long getLastUpdateTime(PackageInfo packageInfo) {
        long lastUpdateTime = -1;
        // A null package yields -1.
        if (packageInfo == null) {
            return lastUpdateTime;
        }
        if (lastUpdateTimeField != null) {
            try {
                lastUpdateTime = (Long) lastUpdateTimeField.get(packageInfo);
                return lastUpdateTime;
            } catch (Exception e) {
            }
        }
        // Used when the field is absent or reading it throws. The time then comes from the
        // last-modified time of the package's source file, which File reports as 0 if it cannot be
        // read.
        File packageFile = new File(packageInfo.applicationInfo.sourceDir);
        lastUpdateTime = packageFile.lastModified();
        return lastUpdateTime;
    }
}
