/*
 * Checks that recording one app use makes the SDK send a single sync to a local ReportServer,
 * carrying a use count of 1 and the app's package. It also checks that the reply is applied, which
 * shows as a non-zero last_contact stamp in the batsdk_upload_policy preferences. The test polls
 * those preferences because the stamp appears only some time after recordUsage returns.
 */
package com.baidu.locker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.batsdk.ReportServer;
import com.baidu.batsdk.SdkConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void aUseIsCountedAndPingedAndTheSyncApplied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // try-with-resources closes the server, and the finally block blanks SdkConfig.syncUrl so
        // the SDK's sync address does not outlive this test.
        try (ReportServer server = new ReportServer()) {
            server.use();
            AppInitializer.recordUsage();

            // Polls every 20 ms for up to 10 s until last_contact is non-zero; on timeout it fails
            // with "no sync applied".
            long end = System.currentTimeMillis() + 10000;
            while (app.getSharedPreferences("batsdk_upload_policy", 0).getLong("last_contact", 0L) == 0L) {
                assertTrue("no sync applied", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            // Exactly one sync body must have arrived, and its used_count must be 1 for this
            // single recordUsage call.
            assertEquals(1, server.syncs.size());
            JSONObject sync = new JSONObject(server.syncs.get(0));
            assertEquals(1, sync.getInt("used_count"));
            assertEquals("com.baidu.locker", sync.getString("package"));
        } finally {
            SdkConfig.syncUrl = "";
        }
    }
}
