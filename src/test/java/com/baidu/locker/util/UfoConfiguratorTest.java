/*
 * Checks that app start has already configured the feedback SDK's static settings: client and user
 * id equal to the device id, the submit URL from resources, an icon, three colours and WARN
 * logging. It then reruns initUfoSdk with AppConfig.debug on and expects DEBUG logging and the
 * SDK's debug flag. tearDown resets both debug flags because they are static and would leak into
 * later tests.
 */
package com.baidu.locker.util;

import android.app.Application;
import android.util.Log;

import com.baidu.locker.R;
import com.baidu.ufosdk.UfoConfig;
import com.baidu.ufosdk.UfoStrings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UfoConfiguratorTest {

    @After
    public void tearDown() {
        AppConfig.debug = false;
        UfoConfig.debug = false;
    }

    @Test
    public void appStartHandsTheFeedbackSettingsToTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        String deviceId = DeviceUtils.getDeviceId(app);
        assertEquals(deviceId, UfoStrings.clientId);
        assertEquals(deviceId, UfoConfig.userId);
        assertEquals(app.getString(R.string.ufo_submit_url), UfoConfig.submitUrl);
        // The resource URL points at the loopback address, so feedback traffic in tests stays on
        // this machine.
        assertTrue(UfoConfig.submitUrl.startsWith("http://127.0.0.1:"));
        assertNotNull(UfoConfig.defaultIcon);
        assertEquals(0xff333333, UfoConfig.backgroundColor);
        assertEquals(0xffbbbbbb, UfoConfig.buttonColor);
        assertEquals(0xff5c5c5c, UfoConfig.buttonPressedColor);
        assertEquals(Log.WARN, UfoConfig.logLevel);

        AppConfig.debug = true;
        new UfoConfigurator(app).initUfoSdk();
        assertEquals(Log.DEBUG, UfoConfig.logLevel);
        assertTrue(UfoConfig.debug);
    }
}
