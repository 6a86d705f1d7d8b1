/*
 * Keeps one instance per process that connects the process to the core service and loads plug-in
 * APKs into runtimes keyed by APK path. The core's own process passes its core in through
 * attachCore. A slot service calls attachSlot, which queues the slot's binder and binds to
 * PandoraCoreService if needed; registerSlots then reports each queued slot once a core is known.
 * load builds a runtime's class loader, resources, resolver, dispatcher and plug-in Context before
 * attaching and creating the plug-in's Application. Provider binders, broadcast intents and
 * unbinding all go through the core.
 */
package com.daldato.pandora.core;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

import com.daldato.library.dxbase.LogHelper;
import com.daldato.pandora.IPandoraServiceConnection;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * Per-process client of the core (IPandoraCoreService) and owner of the plug-in runtimes loaded in
 * this process. The core's process attaches the core directly; a slot process binds to it and
 * registers its slot, so the core can reach the slot's IPandoraService.
 */
public final class PluginManager {
    private static final PluginManager instance = new PluginManager();

    public static PluginManager getInstance() {
        return instance;
    }

    /**
     * Host application context: attachCore always sets it, attachSlot only when it is still null.
     */
    private Context context;
    /**
     * Volatile so that reads outside the synchronized methods, such as isReady, see the latest
     * connection.
     */
    volatile IPandoraCoreService core;
    private String processName;
    /**
     * Set once a bind to the core has started, so later slots do not bind again while it connects.
     */
    private boolean binding;
    /**
     * Keeps the crash handler from being installed more than once per process.
     */
    private boolean crashReport;
    /**
     * Slot binders keyed by slot name, waiting for a core so they can be registered.
     */
    private final HashMap<String, IBinder> pendingSlots = new HashMap<String, IBinder>();
    private final HashMap<String, PluginRuntime> runtimes = new HashMap<String, PluginRuntime>();

    /**
     * Registers the queued slots when the core connects. A disconnect only clears core, so isReady
     * turns false.
     */
    private final ServiceConnection coreConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            core = IPandoraCoreService.Stub.asInterface(service);
            registerSlots();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            core = null;
        }
    };

    /**
     * Called by the core in its own process.
     */
    public synchronized void attachCore(Context ctx, IPandoraCoreService coreService) {
        context = ctx.getApplicationContext();
        core = coreService;
        registerSlots();
    }

    /**
     * Called by a slot service when it is created: its slot name comes from its process
     * (":processa" gives ".processa"), the name the core addresses it by.
     */
    public synchronized void attachSlot(Service slot, IBinder slotBinder) {
        if (context == null) {
            context = slot.getApplicationContext();
        }
        try {
            // Example: a process named host.app:processa yields the slot name .processa; a process
            // name without a colon is kept whole after the dot.
            String proc = slot.getPackageManager().getServiceInfo(new ComponentName(slot, slot.getClass()), 0).processName;
            pendingSlots.put("." + proc.substring(proc.lastIndexOf(':') + 1), slotBinder);
        } catch (Exception e) {
            LogHelper.error("slot without process: " + e);
            return;
        }
        // With a core already known, the slot registers at once. Otherwise only the first slot
        // starts the bind, and onServiceConnected registers every queued slot.
        if (core != null) {
            registerSlots();
        } else if (!binding) {
            binding = context.bindService(new Intent(context, PandoraCoreService.class), coreConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void registerSlots() {
        // Captured in a local so every registration and the crash handler use the same core even
        // if the field changes.
        final IPandoraCoreService coreService = core;
        if (coreService == null) {
            return;
        }
        for (Map.Entry<String, IBinder> e : pendingSlots.entrySet()) {
            try {
                // processName takes each slot's name in turn; with one slot per process it ends as
                // that slot's name. New runtimes copy it into their settings.
                processName = e.getKey();
                coreService.notifyPlugin(Process.myPid(), processName);
                coreService.registerService(Process.myPid(), processName, e.getValue());
            } catch (RemoteException ex) {
                LogHelper.error("register slot " + e.getKey() + ": " + ex);
            }
        }
        // Installed only when this process has a slot, and only the first time. The handler
        // forwards the throwable to the core in a Bundle and then calls any previous handler, so
        // the earlier crash behaviour still runs.
        if (!pendingSlots.isEmpty() && !crashReport) {
            crashReport = true;
            // a plug-in crashing the slot's main thread is reported to the core
            final Thread main = Looper.getMainLooper().getThread();
            final Thread.UncaughtExceptionHandler previous = main.getUncaughtExceptionHandler();
            main.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable ex) {
                    try {
                        Bundle data = new Bundle();
                        data.putSerializable("pandora.exception", ex);
                        coreService.dispatchBundle(data);
                    } catch (Exception e) {
                        LogHelper.error("crash report: " + e);
                    }
                    if (previous != null) {
                        previous.uncaughtException(t, ex);
                    }
                }
            });
        }
        // Cleared after the loop, so each slot is reported once, whether or not its remote calls
        // succeeded.
        pendingSlots.clear();
    }

    public boolean isReady() {
        return core != null;
    }

    public PluginRuntime getPluginByPath(String apkPath) {
        synchronized (runtimes) {
            return apkPath == null ? null : runtimes.get(apkPath);
        }
    }

    /**
     * Checks loaded runtimes first, then asks the core for the APK's info and loads it; a remote
     * failure gives null.
     */
    public PluginRuntime findOrLoadByPath(String apkPath) {
        PluginRuntime runtime = getPluginByPath(apkPath);
        if (runtime != null || apkPath == null) {
            return runtime;
        }
        try {
            return load(core.getApkInfo(apkPath));
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Matches loaded runtimes by package name before asking the core for the installed APK's info.
     */
    public PluginRuntime findOrLoadByPackage(String packageName) {
        synchronized (runtimes) {
            for (PluginRuntime runtime : runtimes.values()) {
                if (runtime.pluginPackageName.equals(packageName)) {
                    return runtime;
                }
            }
        }
        try {
            return load(core.getInstalledApkInfo(packageName));
        } catch (RemoteException e) {
            return null;
        }
    }

    private PluginRuntime load(PandoraApkInfo info) {
        if (info == null) {
            return null;
        }
        // Rechecks the map under the lock, so two callers asking for the same path get one
        // runtime.
        synchronized (runtimes) {
            PluginRuntime runtime = runtimes.get(info.apkPath);
            if (runtime != null) {
                return runtime;
            }
            try {
                PackageInfo pi = info.packageInfo.packageInfo;
                ApplicationInfo ai = pi.applicationInfo;
                runtime = new PluginRuntime();
                runtime.apkInfo = info;
                runtime.packageInfo = pi;
                runtime.apkPath = info.apkPath;
                runtime.pluginPackageName = pi.packageName;
                runtime.context = context;
                runtime.dataPath = ai.dataDir;
                runtime.libPath = ai.nativeLibraryDir;
                runtime.settings.debuggable = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                runtime.settings.targetSdkVersion = ai.targetSdkVersion;
                runtime.settings.processName = processName;
                runtime.settings.name = ai.className;
                runtime.settings.dataDir = ai.dataDir;
                runtime.settings.sourceDir = info.apkPath;
                runtime.settings.nativeLibDir = ai.nativeLibraryDir;

                runtime.classLoader = createClassLoader(info.apkPath, ai.nativeLibraryDir);
                runtime.parentClassLoader = runtime.classLoader;
                // A new AssetManager holding only the plug-in APK, combined with the host's
                // display metrics and configuration, gives the plug-in its own resources.
                AssetManager assets = new AssetManager();
                assets.addAssetPath(info.apkPath);
                Resources host = context.getResources();
                runtime.assets = assets;
                runtime.resources = new PandoraResources(assets, host.getDisplayMetrics(), host.getConfiguration());
                runtime.contentResolver = new PandoraContentResolver(context);
                runtime.serviceDispatcher = new PandoraServiceDispatcher();
                runtime.pluginContext = new ComponentHook(runtime, ai.theme);

                // Without an application class in the manifest, a plain Application is used.
                // attach is Application's hidden method, called by reflection with the plug-in
                // Context as its base.
                Class<?> appClass = ai.className != null ? runtime.classLoader.loadClass(ai.className) : Application.class;
                Application app = (Application) appClass.newInstance();
                Method attach = Application.class.getDeclaredMethod("attach", Context.class);
                attach.setAccessible(true);
                attach.invoke(app, runtime.pluginContext);
                runtime.application = app;
                // The runtime is stored before onCreate, so lookups by this path made while the
                // application is being created return it instead of loading again.
                runtimes.put(info.apkPath, runtime);
                app.onCreate();
                return runtime;
            } catch (Exception e) {
                LogHelper.error("cannot load " + info.apkPath + ": " + e);
                return null;
            }
        }
    }

    /**
     * A dex loader on Android; on a JVM (the Robolectric host) the APK carries JVM classes.
     */
    private ClassLoader createClassLoader(String apkPath, String libPath) throws Exception {
        ClassLoader parent = PluginManager.class.getClassLoader();
        // ART also reports a Dalvik VM name, so this branch covers devices. Optimized dex goes to
        // the host's private pandora_dex directory.
        if (System.getProperty("java.vm.name", "").startsWith("Dalvik")) {
            String odex = context.getDir("pandora_dex", Context.MODE_PRIVATE).getPath();
            return new DexClassLoader(apkPath, odex, libPath, parent);
        }
        return new URLClassLoader(new URL[] { new File(apkPath).toURI().toURL() }, parent);
    }

    /**
     * Drops the runtime of a plug-in, given its APK path or its package name.
     */
    public void releasePlugin(String apkPathOrPackage) {
        // Only the first runtime that matches by path or by package is removed. Its connections
        // are disconnected after the lock is released.
        PluginRuntime removed = null;
        synchronized (runtimes) {
            for (PluginRuntime runtime : runtimes.values()) {
                if (runtime.apkPath.equals(apkPathOrPackage) || runtime.pluginPackageName.equals(apkPathOrPackage)) {
                    removed = runtimes.remove(runtime.apkPath);
                    break;
                }
            }
        }
        if (removed != null) {
            removed.serviceDispatcher.disconnectAll();
        }
    }

    /**
     * Installs the plug-in's provider for this authority in this process (once) and publishes
     * its binder to the core.
     */
    public IBinder getBinder(String apkPath, String authority) {
        PluginRuntime runtime = findOrLoadByPath(apkPath);
        if (runtime == null || runtime.packageInfo.providers == null) {
            return null;
        }
        IBinder binder;
        // Under the runtime's provider lock, each authority gets one ContentProvider instance, and
        // later calls reuse its binder.
        synchronized (runtime.providerRecords) {
            PluginRuntime.ProviderRecord record = runtime.providerRecords.get(authority);
            if (record == null) {
                ProviderInfo info = null;
                for (ProviderInfo p : runtime.packageInfo.providers) {
                    // ProviderInfo.authority may list several authorities separated by semicolons;
                    // for example, "a.b;a.c" matches a request for a.c. When several providers
                    // match, the last one wins.
                    for (String auth : p.authority.split(";")) {
                        if (auth.equals(authority)) {
                            info = p;
                        }
                    }
                }
                if (info == null) {
                    return null;
                }
                try {
                    ContentProvider provider = (ContentProvider) runtime.classLoader.loadClass(info.name).newInstance();
                    // attachInfo gives the provider the plug-in Context and its ProviderInfo
                    // before its binder is taken.
                    provider.attachInfo(runtime.pluginContext, info);
                    record = new PluginRuntime.ProviderRecord();
                    record.provider = provider;
                    record.providerBinder = provider.getIContentProvider().asBinder();
                    runtime.providerRecords.put(authority, record);
                } catch (Exception e) {
                    LogHelper.error("cannot install provider " + info.name + ": " + e);
                    return null;
                }
            }
            binder = record.providerBinder;
        }
        try {
            // The binder is published on every call, new or cached, and is still returned when
            // publishing fails.
            core.publishBinder(apkPath, authority, binder);
        } catch (RemoteException e) {
            LogHelper.error("publishBinder: " + e);
        }
        return binder;
    }

    /**
     * The class name of the apk's component of this type (1 activity, 2 service, 4 receiver) whose
     * intent filter matches the intent, or null.
     */
    public static String findFilterComponent(PandoraApkInfo apk, Intent intent, int type) {
        if (apk == null || intent == null) {
            return null;
        }
        // Filters are tried in list order, and the first one of the requested type whose
        // IntentFilter.match result is not negative wins. The last argument is only a log tag.
        for (PandoraIntentFilter f : apk.packageInfo.intentFilters) {
            if (f.type == type && f.filter != null && f.info != null && f.filter.match(intent.getAction(), intent.getType(),
                    intent.getScheme(), intent.getData(), intent.getCategories(), "PandoraFilter") >= 0) {
                return f.info.name;
            }
        }
        return null;
    }

    /**
     * The intent that carries a broadcast to the slot of the apk.
     */
    public Intent buildViewIntent(Intent original, String apkPath) throws RemoteException {
        // The action is the fixed prefix followed by the core's path for the APK, and setPackage
        // keeps the broadcast inside the host app. The original intent and the APK path ride along
        // as extras.
        Intent intent = new Intent("com.daldato.action.PANDORA.VIEW" + core.getPluginPath(apkPath));
        intent.addCategory("com.daldato.category.PANDORA");
        intent.setPackage(context.getPackageName());
        intent.putExtra("pandora_action", "pandora.svc.action.DISPATCH_SYSTEM_INTENT");
        intent.putExtra("origin_intent", original);
        intent.putExtra("apk_package_path", apkPath);
        return intent;
    }

    public PandoraApkInfo buildApkInfo(String apkPath, int parseFlag, int componentSelectFlag, String[] libraryPaths)
            throws ApkParser.ApkParseException, ApkParser.ApkVerifyException {
        File apk = new File(apkPath);
        // Paths in the parsed package are updated for the APK path and the host's data directory.
        // Both times come from the file's modification time.
        PandoraPackageInfo packageInfo = ApkParser.parse(apk, parseFlag);
        packageInfo.updatePaths(apkPath, context.getApplicationInfo().dataDir);
        return new PandoraApkInfo(apkPath, packageInfo, apk.lastModified(), apk.lastModified());
    }

    public void unbindRemoteService(IPandoraServiceConnection connection) {
        try {
            core.setConnection(connection);
        } catch (RemoteException e) {
            LogHelper.error("unbind: " + e);
        }
    }

    /**
     * The slot name of this process, once it registered.
     */
    public String getProcessName() {
        // Null until registerSlots has run for a slot in this process.
        return processName;
    }
}
