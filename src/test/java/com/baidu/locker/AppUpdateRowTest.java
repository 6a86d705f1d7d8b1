/*
 * Drives the update row (setting_view child 2) of the more-settings screen against an
 * UpdateServer. setUp clears the UpdateManager singleton by reflection and points
 * UpdateManager.checkUrl at the server; tearDown stops the server. checkForUpdate clicks the row,
 * waits for a check to start, then keeps idling the main looper until it ends, so results posted
 * to the main thread run before the tests assert on the stored version, the dialog or the toast.
 * The no-network test needs no server reply and idles only once.
 */
package com.baidu.locker;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.locker.util.LockerPreferences;
import com.daldato.appupdate.UpdateManager;
import com.daldato.appupdate.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More settings' update row against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateRowTest {

    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // Nulling the static instance means the next getInstance builds a new manager, so no state
        // from an earlier test's check is reused.
        ReflectionHelpers.setStaticField(UpdateManager.class, "instance", null);
        server = new UpdateServer();
        UpdateManager.checkUrl = server.checkUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AppSettingActivity checkForUpdate() throws Exception {
        AppSettingActivity activity = Robolectric.setupActivity(AppSettingActivity.class);
        ((ViewGroup) activity.findViewById(R.id.setting_view)).getChildAt(2).performClick();
        // The first loop waits up to 500 × 10 ms = 5 s for the check to begin. The second waits up
        // to another 5 s for it to end, idling the main looper each round. Neither loop fails on
        // timeout; the assertions that follow catch a check that never ran or never finished.
        for (int i = 0; i < 500 && !UpdateManager.getInstance(activity).isChecking(); i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 500 && UpdateManager.getInstance(activity).isChecking(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndIsStored() throws Exception {
        // Version 2, named "2.0", is served. It must be stored as getUgdVsn 2, and the dialog
        // message must contain both the name and the notes text.
        server.serve(2, "2.0", "faster unlock", 1, new byte[2048], null);
        AppSettingActivity activity = checkForUpdate();

        assertEquals(2, new LockerPreferences(activity).getUgdVsn());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.has_new_version),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        String message = ((TextView) dialog.findViewById(R.id.msg)).getText().toString();
        assertTrue(message, message.contains("2.0") && message.contains("faster unlock"));
    }

    @Test
    public void theSameVersionIsAlreadyTheNewest() throws Exception {
        // Serving version 1 "1.0" must give the is_already_new_version toast and no dialog check.
        server.serve(1, "1.0", "", 1, new byte[16], null);
        AppSettingActivity activity = checkForUpdate();
        assertEquals(activity.getString(R.string.is_already_new_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, clicking the row must toast app_update_net_work_error after a
        // single looper idle.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppSettingActivity activity = Robolectric.setupActivity(AppSettingActivity.class);
        ((ViewGroup) activity.findViewById(R.id.setting_view)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_update_net_work_error), ShadowToast.getTextOfLatestToast());
    }
}
