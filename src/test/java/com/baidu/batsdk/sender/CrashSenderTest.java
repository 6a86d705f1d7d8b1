/*
 * Runs the crash reporter end to end under Robolectric against a ReportServer. Each test first
 * calls serve() with canned JSON replies, sets the active network type through the
 * ConnectivityManager shadow, and writes crash files with CrashFileStore. It then runs CrashSender
 * (or BatSDK.init) and checks two things: what the server received, and which files remain on
 * disk. The replies cover errno 0, -1 and 1, the wifi-only setting, and a sync request made while
 * an upload is still waiting for its answer.
 */
package com.baidu.batsdk.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.baidu.batsdk.BatSDK;
import com.baidu.batsdk.ReportServer;
import com.baidu.batsdk.SdkConfig;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CrashSenderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;

    /**
     * Every test calls serve() first, so server is set here. The SdkConfig fields are static, so
     * they are reset here rather than left for the next test.
     */
    @After
    public void tearDown() {
        server.close();
        SdkConfig.uploadUrl = "";
        SdkConfig.syncUrl = "";
        SdkConfig.UPLOAD_CRASH_ONLY_WIFI = false;
    }

    /**
     * Replies are listed in the order requests get them: the errnoMinusOne test gets -1 on its
     * first send and 0 on its second.
     */
    private void serve(String... replies) throws Exception {
        server = new ReportServer(replies);
        server.use();
    }

    /**
     * Makes a connected, available network of the given type, for example TYPE_WIFI or
     * TYPE_MOBILE, the active one.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private List<String> files() {
        return CrashFileStore.listCrashFiles(app);
    }

    /**
     * Polls every 20 ms and fails with "timed out" once 10000 ms have passed. It is used where the
     * work runs on another thread.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void uncaughtExceptionIsRecordedAndSentAtTheNextStart() throws Exception {
        serve("{\"errno\":0}");
        network(ConnectivityManager.TYPE_WIFI);
        // Calls the installed default handler directly, so the exception gets recorded without
        // killing a thread. Exactly one crash file must exist afterwards.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom"));
        assertEquals(1, files().size());

        // init sends pending files off the test thread, so the test polls until the directory is
        // empty instead of asserting at once.
        BatSDK.init(app);
        waitFor(() -> files().isEmpty());
        assertEquals(1, server.crashes.size());
        assertTrue(server.crashes.get(0), server.crashes.get(0).contains("IllegalStateException: boom"));
    }

    @Test
    public void errnoMinusOneKeepsTheFileForALaterPass() throws Exception {
        // The first send gets -1 and the file stays. The second send gets 0 and the file is
        // deleted. The server receives the same content twice, and the second copy equals the
        // saved JSON exactly.
        serve("{\"errno\":-1}", "{\"errno\":0}");
        network(ConnectivityManager.TYPE_WIFI);
        CrashFileStore.saveCrashLog(app, "{\"stack\":\"one\"}");

        CrashSender.sendCrashFiles(app);
        assertEquals(1, files().size());
        CrashSender.sendCrashFiles(app);
        assertEquals(0, files().size());
        assertEquals(2, server.crashes.size());
        assertEquals("{\"stack\":\"one\"}", server.crashes.get(1));
    }

    @Test
    public void errnoOneSuspendsSendingForTheDays() throws Exception {
        // Trace: the first send reaches the server and its file is deleted. The second file is
        // also deleted, yet the server count stays at 1. So while suspended, new files are dropped
        // without being uploaded.
        serve("{\"errno\":1,\"days\":2}");
        network(ConnectivityManager.TYPE_WIFI);
        CrashFileStore.saveCrashLog(app, "first");
        CrashSender.sendCrashFiles(app);
        assertEquals(0, files().size());

        CrashFileStore.saveCrashLog(app, "second");
        CrashSender.sendCrashFiles(app);
        assertEquals(1, server.crashes.size());
        assertEquals(0, files().size());
    }

    @Test
    public void mobileSendsOnlyWhenWifiIsNotRequired() throws Exception {
        serve("{\"errno\":0}");
        network(ConnectivityManager.TYPE_MOBILE);
        CrashFileStore.saveCrashLog(app, "crash");

        // On a mobile network with wifi-only set, nothing is sent and the file is kept. With the
        // flag cleared, the same file is sent and removed.
        SdkConfig.UPLOAD_CRASH_ONLY_WIFI = true;
        CrashSender.sendCrashFiles(app);
        assertEquals(0, server.crashes.size());
        assertEquals(1, files().size());

        SdkConfig.UPLOAD_CRASH_ONLY_WIFI = false;
        CrashSender.sendCrashFiles(app);
        assertEquals(1, server.crashes.size());
        assertEquals(0, files().size());
    }

    @Test
    public void aSyncDuringASendLeavesTheSendIntact() throws Exception {
        serve("{\"errno\":0}");
        // The latch holds the server's answer back until countDown, so the sync at 161 happens
        // while the crash upload is still open. After the send thread joins (up to 10 s), the sync
        // must have arrived and the crash file must be gone.
        server.hold = new CountDownLatch(1);
        network(ConnectivityManager.TYPE_WIFI);
        CrashFileStore.saveCrashLog(app, "crash");

        Thread send = new Thread(() -> CrashSender.sendCrashFiles(app));
        send.start();
        waitFor(() -> server.crashes.size() == 1);
        HttpUploader.sendSyncRequest(app);
        server.hold.countDown();
        send.join(10000);

        assertEquals(1, server.syncs.size());
        assertEquals(0, files().size());
    }
}
