/*
 * Checks two version-dependent paths. A release string of "10" must count as above Froyo. With SDK
 * 18 and external storage reported as mounted, the locker directory must be created along with its
 * missing parents.
 */
package com.baidu.locker.util;

import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void androidTenAndLaterAreAboveFroyo() {
        ShadowBuild.setVersionRelease("10");
        assertTrue(NetworkUtils.isVersionAboveFroyo());
    }

    @Test
    public void beforeKitKatTheLockerFolderIsMadeWithItsParent() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is final, so it is overwritten by reflection and restored in finally; otherwise
        // later tests in the same JVM would see 18.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            File dir = NetworkUtils.getLockerDir(RuntimeEnvironment.getApplication());
            assertTrue(dir.getPath(), dir.isDirectory());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
