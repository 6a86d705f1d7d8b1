/*
 * Exercises the update manager against a local UpdateServer. A check reports a newer version, the
 * same version or a network error, and a cancelled check stays silent. A download with a wrong MD5
 * is refused and a good one can be installed. A service check on Wi-Fi downloads quietly and
 * broadcasts the update, LockerService's download action posts its EventBus codes, and boot
 * schedules the check alarm. setUp and tearDown clear the manager singleton by reflection, so no
 * test sees another's manager. Heard records each callback as a short string, plus the last
 * download error code.
 */
package com.daldato.appupdate;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * The bytes served as the update file; their length, 6, is what the size extra must report.
     */
    private static final byte[] APK = "an apk".getBytes();

    private Application app;
    private UpdateServer server;
    private UpdateManager manager;

    /** Records the outcomes a listener hears. */
    static class Heard implements UpdateCheckListener, InstallListener, DownloadListener {
        /**
         * Callbacks append in arrival order, so calls.get(0) is the first outcome heard.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * Stays -1 until onDownloadComplete runs, so waiting for errorCode >= 0 detects
         * completion, including a failed one.
         */
        int errorCode = -1;

        public void onUpdateAvailable(int newVc, String newVn, String newDspt, int priority, Map<String, String> extras) {
            // The size comes from the extras map as a string, for example "available 2 2.0 6" when
            // APK is served.
            calls.add("available " + newVc + " " + newVn + " " + extras.get("update-file-size"));
        }
        public void onNoUpate() { calls.add("none"); }
        public void onNetworkError() { calls.add("network"); }
        public void onVersionOld() { calls.add("old"); }
        public void onArchiveNotFound() { calls.add("not found"); }
        public void onInvalidArchive() { calls.add("invalid"); }
        public void onStartToInstall() { calls.add("install"); }
        public void onDownloadStart(Context context, String url, long size, long startTime) { calls.add("start"); }
        public void onUpdateProgress(Context context, long total, long done) { }
        public synchronized void onDownloadComplete(Context context, String url, boolean succ, int errorCode,
                String savePath, int reason) {
            this.errorCode = errorCode;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetManager();
        server = new UpdateServer();
        UpdateManager.checkUrl = server.checkUrl();
        // checkUrl is set before getInstance, so the new manager is created only once the server
        // address is in place.
        manager = UpdateManager.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetManager();
    }

    private static void resetManager() throws Exception {
        // Clearing the static field instance makes getInstance build a new manager instead of
        // reusing the one from an earlier test.
        Field instance = UpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 500 tries of 10 ms, each followed by a main-looper idle, about 5 s in all; it does
        // not fail on timeout, so the asserts that follow catch a missed condition.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void check(final Heard heard) throws Exception {
        manager.checkUpdate(heard);
        // Any first callback ends the wait, whichever outcome it is.
        waitFor(() -> !heard.calls.isEmpty());
    }

    private void download(final Heard heard) throws Exception {
        manager.startDownload(heard, false);
        // Completion needs both an error code and the manager no longer busy, so the next check or
        // install does not overlap the download.
        waitFor(() -> heard.errorCode >= 0 && !UpdateManager.isBusy());
    }

    private void setWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected Wi-Fi one for the service check test.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aCheckReportsANewerVersionTheSameVersionOrANetworkError() throws Exception {
        // Serving version 2 must give "available" while serving version 1 gives "none", so the app
        // under test counts as version 1.
        server.serve(2, "2.0", "better", 1, APK, null);
        Heard heard = new Heard();
        check(heard);
        assertEquals("available 2 2.0 " + APK.length, heard.calls.get(0));

        server.serve(1, "1.0", "same", 1, APK, null);
        heard = new Heard();
        check(heard);
        assertEquals("none", heard.calls.get(0));

        // With the server stopped, the check must end in onNetworkError.
        server.stop();
        heard = new Heard();
        check(heard);
        assertEquals("network", heard.calls.get(0));
    }

    @Test
    public void aCancelledCheckCallsBackNothing() throws Exception {
        server.serve(2, "2.0", "better", 1, APK, null);
        Heard heard = new Heard();
        manager.checkUpdate(heard);
        // isChecking holds right after checkUpdate; after cancel and a 500 ms wait with the looper
        // idled, no callback may have fired and the flag must be false.
        assertTrue(manager.isChecking());
        manager.cancel();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.calls.isEmpty());
        assertFalse(manager.isChecking());
    }

    @Test
    public void aDownloadedUpdateIsInstalledAndABadMd5IsRefused() throws Exception {
        Heard heard = new Heard();
        // Before any download there is nothing to install, so install reports onArchiveNotFound.
        manager.install(heard);
        assertEquals("not found", heard.calls.get(0));

        // This 32-digit MD5 does not match the payload, so the download must end with ERROR_MD5
        // and leave no downloaded update.
        server.serve(2, "2.0", "better", 1, APK, "0123456789abcdef0123456789abcdef");
        // Each download follows a fresh check of the version just served.
        check(new Heard());
        heard = new Heard();
        download(heard);
        assertEquals(UpdateManager.ERROR_MD5, heard.errorCode);
        assertNull(manager.getDownloadedUpdate());

        server.serve(2, "2.0", "better", 1, APK, null);
        check(new Heard());
        heard = new Heard();
        download(heard);
        // Error code 0 marks success here, and the downloaded update then carries version code 2.
        assertEquals(0, heard.errorCode);
        assertEquals(2, manager.getDownloadedUpdate().versionCode);

        heard = new Heard();
        manager.install(heard);
        assertEquals("install", heard.calls.get(0));
        // Install must start an ACTION_VIEW activity typed as an Android package archive.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void theServiceCheckOnWifiDownloadsSilentlyAndAnnounces() throws Exception {
        setWifi();
        // With 0 as the fourth argument, the CHECK_UPDATE service command on Wi-Fi must download
        // with no listener and then broadcast NEW_UPDATE with version code 2 and the file size as
        // a string.
        server.serve(2, "2.0", "better", 0, APK, null);
        Robolectric.buildService(AppUpdateService.class,
                new Intent("com.daldato.appupdate.intent.CHECK_UPDATE")).create().startCommand(0, 1);
        waitFor(() -> manager.getDownloadedUpdate() != null && !shadowOf(app).getBroadcastIntents().isEmpty());

        assertNotNull(manager.getDownloadedUpdate());
        Intent announced = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.daldato.appupdate.intent.NEW_UPDATE", announced.getAction());
        assertEquals(2, announced.getIntExtra("new_vc", 0));
        assertEquals(String.valueOf(APK.length), announced.getStringExtra("update-file-size"));
    }

    /**
     * EventBus subscriber that records each DownloadEvent code; the copy-on-write list lets
     * waitFor read the codes while events are still being added.
     */
    public static class Events {
        final List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<Integer>();

        public void onEvent(com.baidu.locker.event.DownloadEvent event) {
            codes.add(event.code);
        }
    }

    @Test
    public void theDownloadActionPostsItsEvents() throws Exception {
        server.serve(2, "2.0", "better", 1, APK, null);
        check(new Heard());
        final Events events = new Events();
        de.greenrobot.event.EventBus.getDefault().register(events);
        try {
            Robolectric.buildService(com.baidu.locker.service.LockerService.class,
                    new Intent("action_start_app_download")).create().startCommand(0, 1);
            // A successful download must post 1 first, 5 somewhere, and 2 last.
            waitFor(() -> events.codes.contains(2) && !UpdateManager.isBusy());
            assertEquals(1, (int) events.codes.get(0));
            assertTrue(events.codes.contains(5));
            assertEquals(2, (int) events.codes.get(events.codes.size() - 1));

            // With the server down, the same action must end with code 4.
            server.stop();
            events.codes.clear();
            Robolectric.buildService(com.baidu.locker.service.LockerService.class,
                    new Intent("action_start_app_download")).create().startCommand(0, 1);
            waitFor(() -> events.codes.contains(4));
            assertEquals(4, (int) events.codes.get(events.codes.size() - 1));
        } finally {
            // Unregistering in finally keeps this subscriber off the default bus for later tests,
            // even when an assert fails.
            de.greenrobot.event.EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void bootSchedulesTheCheck() {
        // Boot must set an alarm whose intent has the CHECK_UPDATE action; the loop ORs over every
        // alarm, since others may be scheduled too.
        new PowerOnReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        boolean scheduled = false;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            scheduled |= "com.daldato.appupdate.intent.CHECK_UPDATE".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(scheduled);
    }
}
