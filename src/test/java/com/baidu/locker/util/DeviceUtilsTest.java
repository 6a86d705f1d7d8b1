/*
 * Checks the device id when the phone-state permission is denied through Robolectric's
 * TelephonyManager shadow: the id must then be 32 lowercase hex digits, a pipe and a zero.
 */
package com.baidu.locker.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void withoutThePhonePermissionTheIdHasNoImei() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);

        String id = DeviceUtils.getDeviceId(app);
        // The id is also the assert message, so a mismatch prints the value that was produced.
        assertTrue(id, id.matches("[0-9a-f]{32}\\|0"));
    }
}
