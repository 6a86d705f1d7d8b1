/*
 * Tests the plug-in host by calling the core's binder interface from a Robolectric test, then
 * checking what a small plug-in records in a JVM-wide system property. setUp resets the
 * ProcessSlots singleton and the log. It registers a receiver that collects load and unload result
 * broadcasts, builds the core and the slot service, and copies an APK that is built once per JVM.
 * Each test loads the APK through the core and drives services, receivers and providers through
 * core calls. The core queues start requests; deliverToSlot hands them to the slot by hand, and
 * waitFor idles the main looper until the log or the results list shows the expected step.
 */
package com.daldato.pandora.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderNative;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;

import com.daldato.pandora.IPandoraService;
import com.daldato.pandora.IPandoraServiceConnection;
import com.daldato.pandora.IPandoraServiceManager;
import com.daldato.pandora.PandoraServiceA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.BooleanSupplier;

import javax.tools.ToolProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plug-in host through the core's binder, with a registered slot (PandoraServiceA, ".processa")
 * and a tiny plug-in APK built here: aapt's binary manifest plus JVM classes (a service, a receiver
 * and a provider that write what runs into the system property "plugin.log").
 */
@RunWith(RobolectricTestRunner.class)
public class PandoraCoreServiceTest {
    private static final String PKG = "org.example.plugin";
    /**
     * The '$' form is the nested class's binary name, which a class loader needs to load Svc, so
     * both the manifest and the resolved intents' component_class carry this form.
     */
    private static final String SVC = PKG + ".Plugin$Svc";
    private static final String AUTH = PKG + ".prov";
    /**
     * Declares exactly two intent filters, the service's SVC action and the receiver's PING
     * action, plus one exported provider under AUTH; packageInfoSurvivesAParcel counts on that
     * total of two.
     */
    private static final String MANIFEST = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PKG + "\">"
            + "<application><service android:name=\"" + SVC + "\"><intent-filter><action android:name=\"" + PKG + ".SVC\"/></intent-filter></service>"
            + "<receiver android:name=\"" + PKG + ".Plugin$Rcv\"><intent-filter><action android:name=\"" + PKG + ".PING\"/></intent-filter></receiver>"
            + "<provider android:name=\"" + PKG + ".Plugin$Prov\" android:authorities=\"" + AUTH + "\" android:exported=\"true\"/>"
            + "</application></manifest>";
    /**
     * log appends each event plus a trailing comma to a system property, so a test can compare
     * whole sequences such as "onCreate,onStartCommand,"; the property is JVM-wide, so the
     * plug-in's classes and the test read the same value whichever class loader loaded them.
     */
    private static final String SOURCE = "package " + PKG + ";\n"
            + "import android.app.Service; import android.content.*; import android.database.*; import android.net.Uri; import android.os.*;\n"
            + "public class Plugin {\n"
            + "  static void log(String s) { System.setProperty(\"plugin.log\", System.getProperty(\"plugin.log\", \"\") + s + \",\"); }\n"
            + "  public static class Svc extends Service {\n"
            + "    public void onCreate() { log(\"onCreate\"); }\n"
            + "    public int onStartCommand(Intent i, int f, int id) { log(\"onStartCommand\"); return START_NOT_STICKY; }\n"
            + "    public IBinder onBind(Intent i) { Binder b = new Binder(); b.attachInterface(null, \"plugin.svc\"); log(\"onBind\"); return b; }\n"
            + "    public boolean onUnbind(Intent i) { log(\"onUnbind\"); return false; }\n"
            + "    public void onDestroy() { log(\"onDestroy\"); }\n"
            + "  }\n"
            + "  public static class Rcv extends BroadcastReceiver {\n"
            + "    public void onReceive(Context c, Intent i) { log(\"onReceive \" + i.getAction()); }\n"
            + "  }\n"
            + "  public static class Prov extends ContentProvider {\n"
            + "    public boolean onCreate() { return true; }\n"
            + "    public Cursor query(Uri u, String[] p, String s, String[] a, String o) {\n"
            + "      MatrixCursor c = new MatrixCursor(new String[] {\"v\"}); c.addRow(new Object[] {\"hello \" + u.getLastPathSegment()}); return c; }\n"
            + "    public String getType(Uri u) { return null; }\n"
            + "    public Uri insert(Uri u, ContentValues v) { return null; }\n"
            + "    public int delete(Uri u, String s, String[] a) { return 0; }\n"
            + "    public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }\n"
            + "  }\n"
            + "}\n";
    /**
     * Shared by every test in the JVM; setUp copies it per test so nothing a test does at its own
     * path touches the template.
     */
    private static File template;

    private Application app;
    private IPandoraCoreService core;
    private PandoraServiceA slot;
    private String apk;
    /**
     * Every load and unload result broadcast in arrival order; load() and the unload test find
     * their own result by list size.
     */
    private final List<Intent> results = new ArrayList<Intent>();

    /** Builds the plug-in APK once: javac against android-all, then aapt with the classes as raw files. */
    private static synchronized File plugin() throws Exception {
        // The method is synchronized and checks for null, so concurrent callers never build twice
        // and later calls reuse the first build.
        if (template == null) {
            File dir = Files.createTempDirectory("plugin").toFile();
            File src = new File(dir, "src/" + PKG.replace('.', '/') + "/Plugin.java");
            File classes = new File(dir, "classes");
            src.getParentFile().mkdirs();
            classes.mkdirs();
            Files.write(src.toPath(), SOURCE.getBytes("UTF-8"));
            Files.write(new File(dir, "AndroidManifest.xml").toPath(), MANIFEST.getBytes("UTF-8"));
            // getResource gives a URL like
            // "jar:file:/x/android-all.jar!/android/app/Service.class"; cutting from index 4 to
            // the '!' leaves "file:/x/android-all.jar", the jar the plug-in compiles against.
            String url = android.app.Service.class.getResource("Service.class").toString();
            String androidJar = new File(new java.net.URI(url.substring(4, url.indexOf('!')))).getPath();
            // javac's run returns 0 on success, so a compile error in SOURCE fails here rather
            // than later when the core tries to load the classes.
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", androidJar,
                    "-d", classes.getPath(), src.getPath()));
            File out = new File(dir, "plugin.apk");
            // -I supplies the framework resources that resolve the android: attributes in the
            // manifest, and the trailing classes directory is added as raw files, so the .class
            // files end up in the APK unchanged.
            java.lang.Process aapt = new ProcessBuilder("aapt", "package", "-M", new File(dir, "AndroidManifest.xml").getPath(),
                    "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath(), classes.getPath())
                    .inheritIO().start();
            assertEquals(0, aapt.waitFor());
            template = out;
        }
        return template;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The ten-second deadline bounds each wait; the loop fails with "timed out" instead of
        // hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric's main looper runs posted work only when idled, so broadcasts and
            // anything the core posts to the main thread happen here; the sleep gives other
            // threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String log() {
        // Returns "" when nothing has been logged, so equals and endsWith checks never see null.
        return System.getProperty("plugin.log", "");
    }

    @Before
    public void setUp() throws Exception {
        // The property outlives each test, so it is cleared to make every log start empty.
        System.clearProperty("plugin.log");
        ShadowProcess.setPid(1000); // the core's checks take a pid of 0 for "not running"
        // a fresh start: no package placed in a slot, no slot process running
        for (int pid : new int[] { -1, Process.myPid(), 4242, 77 }) {
            ProcessSlots.getInstance().clearPid(pid);
        }
        app = RuntimeEnvironment.getApplication();
        // Robolectric denies permissions that have not been granted to the shadow; this grant
        // makes checks for the app's INTERNAL_COMMON permission succeed.
        shadowOf(app).grantPermissions(app.getPackageName() + ".permission.INTERNAL_COMMON");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        };
        // One filter covers both result actions, so loads and unloads land in the same ordered
        // list.
        IntentFilter filter = new IntentFilter("com.dianxinxos.pandora.loadapk.result");
        filter.addAction("com.dianxinxos.pandora.unloadapk.result");
        app.registerReceiver(receiver, filter);
        // The binder from onBind is the in-process AIDL stub, so asInterface returns it directly
        // and core calls run synchronously on the test thread.
        PandoraCoreService coreService = Robolectric.buildService(PandoraCoreService.class).create().get();
        core = IPandoraCoreService.Stub.asInterface(coreService.onBind(new Intent()));
        // The slot is created but never started here; deliverToSlot or a direct onStartCommand
        // feeds it the intents the core would send.
        slot = Robolectric.buildService(PandoraServiceA.class).create().get();
        // A fresh copy per test gives each test its own path, so state the core keys by path does
        // not mix between tests.
        File copy = File.createTempFile("plugin", ".apk");
        Files.copy(plugin().toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        apk = copy.getPath();
    }

    private int load(String path, int flags) throws Exception {
        // The size is taken before the call so the wait matches only the broadcast this call
        // causes.
        final int before = results.size();
        core.setVersion(path, flags);
        waitFor(() -> results.size() > before);
        // The path extra confirms the new broadcast answers this request; the result code defaults
        // to 0 when the extra is missing.
        assertEquals(path, results.get(before).getStringExtra("loadapk.path"));
        return results.get(before).getIntExtra("loadapk.result", 0);
    }

    /** Runs the slot service for the start requests the core sent it, as Android would. */
    private void deliverToSlot() {
        // getNextStartedService removes each intent it returns, so the loop drains the queue in
        // start order and none is delivered twice.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents with no component, such as the core's action-only starts, fall through to
            // the action check.
            if (i.getComponent() != null && !i.getComponent().getClassName().startsWith("com.daldato.pandora")) {
                continue; // the app's own services, started at app start
            }
            // Every remaining start must target the ".processa" slot, the only slot
            // PandoraServiceA stands for here.
            assertEquals("com.daldato.action.PANDORA.VIEW.processa", i.getAction());
            slot.onStartCommand(i, 0, 1);
        }
    }

    private Intent serviceRequest() throws Exception {
        // Kind 2 is the value findFilterComponent matches against services, and 4 matches
        // receivers, as matchesIntentFiltersByTypeActionAndCategory shows.
        return core.resolveIntent(new Intent().setComponent(new ComponentName(PKG, SVC)), 2);
    }

    @Test
    public void loadsAPluginAndAnswersQueries() throws Exception {
        // The codes are compared as the core returns them; the same path and flags answer 8 on the
        // first successful load and 1 on the next, so the second call sees state the first left
        // behind.
        assertEquals(3, load(apk + ".missing", 1));
        assertEquals(4, load(apk, 9));
        File notAnApk = new File(apk + ".txt");
        Files.write(notAnApk.toPath(), new byte[] { 'x' });
        assertEquals(5, load(notAnApk.getPath(), 1));
        assertEquals("unsigned", 6, load(apk, 2));
        assertEquals(8, load(apk, 1));
        assertEquals(1, load(apk, 1));

        // After the load, the package can be found by path and by package name, and it already has
        // the ".processa" slot though the slot has not loaded it.
        assertEquals(PKG, core.getApkInfo(apk).packageInfo.packageInfo.packageName);
        assertEquals(apk, core.getInstalledApkInfo(PKG).apkPath);
        assertEquals(".processa", core.getPluginPath(apk));
        assertFalse("not loaded in its slot yet", core.isPluginInstalled(apk));
    }

    @Test
    public void resolvesIntentsToPluginComponents() throws Exception {
        load(apk, 1);
        // The resolved request carries the APK path, package and class as extras the slot reads to
        // find the plug-in component.
        Intent req = serviceRequest();
        assertEquals(apk, req.getStringExtra("apk_package_path"));
        assertEquals(PKG, req.getStringExtra("component_package"));
        assertEquals(SVC, req.getStringExtra("component_class"));
        // An action-only intent resolves through the service's intent filter to the same class.
        assertEquals(SVC, core.resolveIntent(new Intent(PKG + ".SVC"), 2).getStringExtra("component_class"));
        // With kind 2 only services match, so the receiver's action finds nothing.
        assertNull("a receiver's action is no service", core.resolveIntent(new Intent(PKG + ".PING"), 2));
        assertNull(core.resolveIntent(new Intent().setComponent(new ComponentName("other.pkg", SVC)), 2));

        // resolveIntentFor rewrites the request into a start of this app's ".processa" slot,
        // keeping the component extras.
        Intent viaSlot = core.resolveIntentFor(new Intent(PKG + ".SVC"), PKG, 2);
        assertEquals("com.daldato.action.PANDORA.VIEW.processa", viaSlot.getAction());
        assertEquals(app.getPackageName(), viaSlot.getPackage());
        assertEquals(SVC, viaSlot.getStringExtra("component_class"));
        Intent unknown = new Intent("no.such.ACTION");
        // Intent does not override equals, so this checks that the very same object comes back
        // when nothing matches.
        assertEquals(unknown, core.resolveIntentFor(unknown, PKG, 2));
    }

    @Test
    public void startsBindsUnbindsAndStopsAPluginService() throws Exception {
        load(apk, 1);
        Intent req = serviceRequest();
        // startService2 answers with the component at once; the plug-in runs only once
        // deliverToSlot passes the queued start to the slot.
        assertEquals(new ComponentName(PKG, SVC), core.startService2(req));
        deliverToSlot();
        waitFor(() -> log().equals("onCreate,onStartCommand,"));
        assertTrue(core.isPluginInstalled(apk));

        final IBinder[] connected = new IBinder[1];
        IPandoraServiceConnection conn = new IPandoraServiceConnection.Stub() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                assertEquals(new ComponentName(PKG, SVC), name);
                connected[0] = service;
            }
        };
        // Flags 0 mean no auto-create, which works here because the service is already running.
        assertTrue(core.bindService(req, conn, 0));
        waitFor(() -> connected[0] != null);
        // The client receives a binder answering with the plug-in's own descriptor, so calls reach
        // Svc's Binder.
        assertEquals("plugin.svc", connected[0].getInterfaceDescriptor());

        // Handing the connection back to setConnection ends that client's binding; the test then
        // expects onUnbind and onDestroy.
        core.setConnection(conn);
        waitFor(() -> log().endsWith("onBind,onUnbind,onDestroy,"));

        core.startService2(req);
        waitFor(() -> log().endsWith("onDestroy,onCreate,onStartCommand,"));
        // The test expects 1 while the service runs; the log then shows it destroyed, and the next
        // call answers 0.
        assertEquals(1, core.getStartResult(req));
        waitFor(() -> log().endsWith("onStartCommand,onDestroy,"));
        assertEquals(0, core.getStartResult(req));

        core.startService2(req);
        waitFor(() -> log().endsWith("onDestroy,onCreate,onStartCommand,"));
        // A null connection with -1 is the call the test uses for the plug-in's stopSelf; the
        // service is destroyed afterwards.
        assertTrue("stopSelf", core.bindComponent(new ComponentName(PKG, SVC), null, -1));
        waitFor(() -> log().endsWith("onStartCommand,onDestroy,"));
    }

    /** A client connection that keeps the service binder it gets. */
    private static IPandoraServiceConnection connection(final IBinder[] connected) {
        return new IPandoraServiceConnection.Stub() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                connected[0] = service;
            }
        };
    }

    @Test
    public void aBindWithAutoCreateCreatesTheServiceWithoutStartingIt() throws Exception {
        load(apk, 1);
        Intent req = serviceRequest();
        final IBinder[] connected = new IBinder[1];
        IPandoraServiceConnection conn = connection(connected);
        // BIND_AUTO_CREATE on a stopped service runs onCreate and onBind but never onStartCommand.
        assertTrue(core.bindService(req, conn, Context.BIND_AUTO_CREATE));
        waitFor(() -> connected[0] != null);
        assertEquals("onCreate,onBind,", log());
        core.setConnection(conn);
        waitFor(() -> log().endsWith("onUnbind,onDestroy,"));

        // the slot process not running yet: the core starts it and binds once it registered
        ProcessSlots.getInstance().clearPid(Process.myPid());
        // The log and the kept binder are reset so the second bind is judged on its own.
        System.clearProperty("plugin.log");
        connected[0] = null;
        assertTrue(core.bindService(req, conn, Context.BIND_AUTO_CREATE));
        // getAllStartedServices does not remove entries, so the wait sees the slot start while
        // deliverToSlot can still take it.
        waitFor(() -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> "com.daldato.action.PANDORA.VIEW.processa".equals(i.getAction())));
        deliverToSlot();
        // The bind stays pending until the core learns the slot's pid and binder; these two calls
        // act as the slot process registering.
        core.notifyPlugin(Process.myPid(), ".processa");
        core.registerService(Process.myPid(), ".processa", slot.onBind(null));
        waitFor(() -> connected[0] != null);
        assertEquals("onCreate,onBind,", log());
    }

    @Test
    public void onlyTheLastClientsUnbindUnbindsThePluginService() throws Exception {
        load(apk, 1);
        Intent req = serviceRequest();
        core.startService2(req);
        deliverToSlot();
        waitFor(() -> log().equals("onCreate,onStartCommand,"));
        final IBinder[] one = new IBinder[1];
        final IBinder[] two = new IBinder[1];
        IPandoraServiceConnection first = connection(one);
        IPandoraServiceConnection second = connection(two);
        assertTrue(core.bindService(req, first, 0));
        assertTrue(core.bindService(req, second, 0));
        waitFor(() -> one[0] != null && two[0] != null);

        core.setConnection(first);
        // One idle runs any work the first unbind posted; the log must still end at onBind because
        // the second client holds the service.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("another client is still bound", "onCreate,onStartCommand,onBind,", log());
        core.setConnection(second);
        waitFor(() -> log().equals("onCreate,onStartCommand,onBind,onUnbind,onDestroy,"));
    }

    @Test
    public void aReleasedServiceBinderNeverReachesAnotherService() throws Exception {
        BinderWrapperPool pool = BinderWrapperPool.getInstance();
        android.os.Binder one = new android.os.Binder();
        one.attachInterface(null, "one");
        android.os.Binder two = new android.os.Binder();
        two.attachInterface(null, "two");
        // The pool may reuse a wrapper after release, so the test checks that the released handle
        // answers null rather than reaching the binder wrapped next.
        IBinder held = pool.wrap(one);
        pool.release(held);
        IBinder next = pool.wrap(two);
        assertEquals("two", next.getInterfaceDescriptor());
        assertNull("a client still holding the released one", held.getInterfaceDescriptor());
        pool.release(next);
    }

    @Test
    public void thePluginContextReachesPluginServicesProvidersAndItsSlotStorage() throws Exception {
        load(apk, 1);
        core.startService2(serviceRequest());
        deliverToSlot();
        waitFor(() -> log().equals("onCreate,onStartCommand,"));
        // The context the slot made for the plug-in, found by the APK path.
        Context plugin = PluginManager.getInstance().getPluginByPath(apk).pluginContext;

        final IBinder[] connected = new IBinder[1];
        android.content.ServiceConnection conn = new android.content.ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                connected[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Binding through the plug-in context resolves the bare action against the plug-in's own
        // filters.
        assertTrue(plugin.bindService(new Intent(PKG + ".SVC"), conn, Context.BIND_AUTO_CREATE));
        waitFor(() -> connected[0] != null);
        assertEquals("plugin.svc", connected[0].getInterfaceDescriptor());
        plugin.unbindService(conn);
        waitFor(() -> log().contains("onBind,onUnbind,"));

        // (Robolectric shadows ContentResolver's public calls, so the resolver's own acquire is called)
        PandoraContentResolver resolver = (PandoraContentResolver) plugin.getContentResolver();
        // This query form takes the caller's AttributionSource first; the provider answers "hello
        // " plus the last path segment, so "/y" reads "hello y".
        Cursor c = resolver.acquireUnstableProvider(plugin, AUTH).query(app.getAttributionSource(), Uri.parse("content://" + AUTH + "/y"), null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("hello y", c.getString(0));
        c.close();

        File files = plugin.getFilesDir();
        // Plug-in files live under "pandora/<slot>/files" beside the app's files directory, so
        // plug-ins sharing a slot share that directory.
        assertEquals(new File(app.getFilesDir().getParent(), "pandora/.processa/files"), files);
        // Plug-in preference names get the slot name and "_" as prefix, giving the same
        // preferences object as the app's ".processa_p".
        assertEquals(plugin.getSharedPreferences("p", 0), app.getSharedPreferences(".processa_p", 0));
    }

    @Test
    public void deliversABroadcastToThePluginReceiver() throws Exception {
        load(apk, 1);
        // The core delivers the receiver's action to the plug-in receiver here, and the log shows
        // onReceive with that action.
        core.stopService2(new Intent(PKG + ".PING"));
        waitFor(() -> log().equals("onReceive " + PKG + ".PING,"));
    }

    @Test
    public void publishesThePluginProvider() throws Exception {
        load(apk, 1);
        // the slot as if in its own process
        core.notifyPlugin(4242, ".processa");
        // 4242 differs from this process's pid, so the core treats the slot as another process.
        core.registerService(4242, ".processa", slot.onBind(null));

        PandoraProviderHolder holder = core.getProviderHolder(AUTH);
        // The holder carries only the binder, no provider info; queries go through
        // ContentProviderNative.
        assertNull(holder.providerInfo);
        Cursor c = ContentProviderNative.asInterface(holder.binder).query(app.getAttributionSource(),
                Uri.parse("content://" + AUTH + "/x"), null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("hello x", c.getString(0));
        c.close();
        assertNull(core.getProviderHolder("no.such.auth"));

        assertTrue(core.isPluginRunning(AUTH));
        // Asked twice in a row it answers true and then false, so the first call changes what the
        // second sees.
        assertFalse(core.isPluginRunning(AUTH));
    }

    @Test
    public void aProviderPublishedAgainAfterItsProcessDiedIsUnlinkedCleanly() throws Exception {
        load(apk, 1);
        final List<IBinder.DeathRecipient> links = new ArrayList<IBinder.DeathRecipient>();
        class Remote extends android.os.Binder { // links like the binder of another process
            @Override
            public void linkToDeath(DeathRecipient recipient, int flags) {
                links.add(recipient);
            }

            @Override
            public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
                // Like a real binder, unlinking a recipient that was never linked throws, so the
                // test fails if publishing again unlinks a recipient it should not.
                if (!links.remove(recipient)) {
                    throw new NoSuchElementException("death link does not exist");
                }
                return true;
            }
        }
        core.publishBinder(apk, AUTH, new Remote());
        // The recipient stays in links after binderDied, so the second publish can find it.
        links.get(0).binderDied(); // the provider's process died
        core.publishBinder(apk, AUTH, new Remote());
        assertTrue(core.isPluginRunning(AUTH));
    }

    @Test
    public void replaysPendingIntentsAndStartsActivities() throws Exception {
        load(apk, 1);
        // Mimics what the slot receives when a plug-in's pending intent fires: a broadcast sender
        // type, the owning package and the intents to replay.
        Intent pending = new Intent("com.daldato.action.PANDORA.VIEW.processa")
                .putExtra("pandora_action", "pandora.svc.action.DISPATCH_PENDING_INTENT")
                .putExtra("component_package", PKG)
                .putExtra("pending_intent_type", IntentSenderConstants.broadcastSender)
                .putExtra("pending_intent_intents_data", new Intent[] { new Intent(PKG + ".REPLAYED") });
        slot.onStartCommand(pending, 0, 1);
        // Two broadcasts are expected, the load result and the replayed one, which comes second.
        waitFor(() -> shadowOf(app).getBroadcastIntents().size() == 2);
        assertEquals(PKG + ".REPLAYED", shadowOf(app).getBroadcastIntents().get(1).getAction());

        Intent activity = new Intent("org.example.plugin.SHOW").putExtra("apk_package_path", apk);
        // The activity request carries the original intent under "origin_intent" and the APK path
        // inside it.
        slot.onStartCommand(new Intent().putExtra("pandora_action", "pandora.svc.action.START_ACTIVITY")
                .putExtra("origin_intent", activity), 0, 2);
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("org.example.plugin.SHOW", started[0].getAction());
        // A start from a service context needs FLAG_ACTIVITY_NEW_TASK on Android, so the slot must
        // add it.
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void unloadsAPluginWithItsResult() throws Exception {
        load(apk, 1);
        core.startService2(serviceRequest());
        deliverToSlot();
        waitFor(() -> log().equals("onCreate,onStartCommand,"));

        // Removal is keyed by package name; the result arrives as a second broadcast after the
        // load's.
        core.removeApk(PKG);
        waitFor(() -> results.size() == 2);
        assertEquals("com.dianxinxos.pandora.unloadapk.result", results.get(1).getAction());
        assertEquals(1, results.get(1).getIntExtra("unloadapk.result", 0));
        assertEquals(PKG, results.get(1).getStringExtra("unloadapk.pkgName"));
        assertTrue(log().endsWith("onDestroy,"));
        assertNull(core.getApkInfo(apk));
        assertNull("the slot dropped the plug-in", PluginManager.getInstance().getPluginByPath(apk));
        // The slot's pid here is this process's own pid, and ShadowProcess only records the kill.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // never placed in a running slot: the result still comes
        assertEquals(8, load(apk, 1));
        core.removeApk(PKG);
        waitFor(() -> results.size() == 4);
        assertEquals(PKG, results.get(3).getStringExtra("unloadapk.pkgName"));
    }

    @Test
    public void removingAnotherPluginLeavesThisPluginsServiceRunning() throws Exception {
        load(apk, 1);
        Intent req = serviceRequest();
        core.startService2(req);
        deliverToSlot();
        waitFor(() -> log().equals("onCreate,onStartCommand,"));

        // The slot's own binder is told to remove a different path; the running service must be
        // left alone.
        IPandoraService.Stub.asInterface(slot.onBind(null)).removeService(apk + ".other");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onCreate,onStartCommand,", log());
        assertEquals("still running", 1, core.getStartResult(req));
    }

    @Test
    public void keepsNamedServicesAndReportsPluginCrashes() throws Exception {
        // A second core instance; onBind answers the manager binder for an intent whose action is
        // the manager's interface name and the core binder for an empty intent.
        PandoraCoreService coreService = Robolectric.buildService(PandoraCoreService.class).create().get();
        IPandoraServiceManager manager = IPandoraServiceManager.Stub.asInterface(
                coreService.onBind(new Intent(IPandoraServiceManager.class.getName())));
        IPandoraCoreService core = IPandoraCoreService.Stub.asInterface(coreService.onBind(new Intent()));
        IBinder service = new android.os.Binder();
        manager.addService(PKG + ".svc", service);
        assertEquals(service, core.getServiceBinder(PKG + ".svc"));
        assertEquals(PKG + ".svc", manager.listServices()[0]);
        assertNull(manager.checkService("missing"));

        Bundle crash = new Bundle();
        crash.putSerializable("pandora.exception", new IllegalStateException("plug-in failed"));
        // A bundle carrying a Throwable under "pandora.exception" kills this process's pid and
        // rethrows on the main looper, wrapped in a RuntimeException whose cause is the original.
        core.dispatchBundle(crash);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("plug-in failed", thrown.getCause().getMessage());
    }

    @Test
    public void matchesIntentFiltersByTypeActionAndCategory() throws Exception {
        // Parsed straight from the APK, with no core involved, to test filter matching alone.
        PandoraApkInfo info = new PandoraApkInfo(apk, ApkParser.parse(new File(apk), 1), 0, 0);
        assertEquals(SVC, PluginManager.findFilterComponent(info, new Intent(PKG + ".SVC"), 2));
        assertEquals(PKG + ".Plugin$Rcv", PluginManager.findFilterComponent(info, new Intent(PKG + ".PING"), 4));
        assertNull(PluginManager.findFilterComponent(info, new Intent(PKG + ".SVC"), 4));
        // A category the filter does not declare makes the match fail.
        assertNull(PluginManager.findFilterComponent(info, new Intent(PKG + ".SVC").addCategory("x.CAT"), 2));
        assertNull(PluginManager.findFilterComponent(null, new Intent(PKG + ".SVC"), 2));
    }

    @Test
    public void placesPackagesInTheLeastLoadedSlot() throws Exception {
        ProcessSlots slots = ProcessSlots.getInstance();
        slots.clearPid(-1);
        slots.clearPid(Process.myPid());
        PandoraApkInfo a = copy(apk, "a.one");
        PandoraApkInfo b = copy(apk, "b.two");
        // With no slot running, a and b go to different slots, and a keeps ".processa" when asked
        // again.
        assertEquals(".processa", slots.getProcessName(a));
        assertEquals(".processb", slots.getProcessName(b));
        assertEquals(".processa", slots.getProcessName(a));
        // The unplaced package has no running pid, reported as -1.
        assertEquals(-1, slots.getRunningPid(copy(apk, "c.three")));
        slots.setPid(77, ".processb");
        assertEquals(77, slots.getProcessPid(b));
        // After killProcessOf answers true, the package has no running slot.
        assertTrue(slots.killProcessOf(b));
        assertNull(slots.getRunningProcessName(b));
    }

    @Test
    public void killsNoProcessForASlotWhosePidIsNotSet() throws Exception {
        ProcessSlots slots = ProcessSlots.getInstance();
        slots.clearPid(Process.myPid());
        PandoraApkInfo a = copy(apk, "a.one");
        assertEquals(".processa", slots.getProcessName(a)); // placed, its process not up yet
        // Killing answers true even when the slot had no pid to kill.
        assertTrue(slots.killProcessOf(a));
        assertFalse("kill(-1) reaches every process", ShadowProcess.wasKilled(-1));
        assertNull(slots.getRunningProcessName(a));
    }

    /** The parsed package through a Parcel, as the core hands it out, under another package name. */
    private static PandoraApkInfo copy(String apk, String packageName) throws Exception {
        Parcel p = Parcel.obtain();
        new PandoraApkInfo(apk, ApkParser.parse(new File(apk), 1), 5, 6).writeToParcel(p, 0);
        // Rewinding to 0 before reading is needed; otherwise reading would start at the end of the
        // written data.
        p.setDataPosition(0);
        PandoraApkInfo info = PandoraApkInfo.CREATOR.createFromParcel(p);
        p.recycle();
        // Renaming after the round trip gives several distinct packages over the same APK file.
        info.packageInfo.packageInfo.packageName = packageName;
        return info;
    }

    @Test
    public void packageInfoSurvivesAParcel() throws Exception {
        PandoraApkInfo info = copy(apk, PKG);
        assertEquals(apk, info.apkPath);
        // The round trip keeps the last constructor value, 6, as updateTime.
        assertEquals(6, info.updateTime);
        assertEquals(SVC, info.packageInfo.packageInfo.services[0].name);
        assertEquals(AUTH, info.packageInfo.packageInfo.providers[0].authority);
        // Both filters survive the Parcel and still resolve the service action.
        assertEquals(2, info.packageInfo.intentFilters.size());
        assertEquals(SVC, PluginManager.findFilterComponent(info, new Intent(PKG + ".SVC"), 2));
    }
}
