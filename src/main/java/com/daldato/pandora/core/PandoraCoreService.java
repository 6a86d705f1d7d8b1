/*
 * Runs a host service that keeps the registry of loaded plugin APKs and of the helper processes
 * that run them, and passes requests between callers and those processes over Binder. Loading goes
 * through LoadApkTask on its own thread, which fills apksByPath and apksByPackage and reports an
 * integer result by broadcast. Unloading and process death undo the same state through
 * releaseProcess. Each plugin process registers its binder under its pid through
 * MyCoreService.registerService, which also wakes any ServiceStartTask waiting for that process.
 * Service, binding, provider and broadcast requests look up the plugin's pid in ProcessSlots and
 * either forward to the live process binder or start the process slot with an intent whose action
 * ends in the process name.
 */
package com.daldato.pandora.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.daldato.library.dxbase.LogHelper;
import com.daldato.pandora.IPandoraService;
import com.daldato.pandora.IPandoraServiceConnection;
import com.daldato.pandora.IPandoraServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PandoraCoreService extends Service {
    /**
     * Permission attached to every broadcast sent through sendPandoraBroadcast; it is built in
     * onCreate from the package name, so it is null until onCreate runs.
     */
    private String internalPermission;
    /**
     * Name-to-binder registry served by MyServiceManager; serviceDeathRecipients holds, under the
     * same key, the recipient linked to that binder so it can be unlinked later. Every add and
     * every remove in this class touches both maps together.
     */
    private ConcurrentHashMap<String, IBinder> serviceBinders = new ConcurrentHashMap<String, IBinder>();
    private ConcurrentHashMap<String, ServiceDeathRecipient> serviceDeathRecipients = new ConcurrentHashMap<String, ServiceDeathRecipient>();
    /**
     * Binder of each plugin process, keyed by the pid it passed to registerService, with the
     * matching death recipient in processDeathRecipients. Pids read from ProcessSlots are used as
     * keys here.
     */
    private ConcurrentHashMap<Integer, IBinder> processBinders = new ConcurrentHashMap<Integer, IBinder>();
    private ConcurrentHashMap<Integer, ProcessDeathRecipient> processDeathRecipients = new ConcurrentHashMap<Integer, ProcessDeathRecipient>();

    /**
     * One loaded APK is indexed twice, by file path and by package name. LoadApkTask adds to both
     * and unloadApk removes from both, so the two maps must be changed in step.
     */
    private ConcurrentHashMap<String, PandoraApkInfo> apksByPath = new ConcurrentHashMap<String, PandoraApkInfo>();
    private ConcurrentHashMap<String, PandoraApkInfo> apksByPackage = new ConcurrentHashMap<String, PandoraApkInfo>();

    /**
     * For each client connection binder, the plugin process binders it was bound through.
     * setConnection consumes a connection's list, and releaseProcess strips a process binder out
     * of every list.
     */
    private ConcurrentHashMap<IBinder, ArrayList<IBinder>> connectionBinders = new ConcurrentHashMap<IBinder, ArrayList<IBinder>>();

    private String[] libraryPaths = null;

    /**
     * One monitor per process name. A ServiceStartTask waits on it until a process with that name
     * registers, and MyCoreService.registerService notifies and removes it.
     */
    private ConcurrentHashMap<String, Object> startLocks = new ConcurrentHashMap<String, Object>();

    /**
     * Both Binder objects are created with the service; onBind hands out one or the other, and
     * coreService is also given to PluginManager in onCreate.
     */
    private final IPandoraServiceManager serviceManager = new MyServiceManager();
    private final IPandoraCoreService coreService = new MyCoreService();

    /**
     * Created during construction, so it posts to the looper of the thread that instantiated the
     * service; dispatchBundle uses it to rethrow a plugin's exception there.
     */
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Only an intent whose action is exactly the service manager interface's class name gets
        // the registry. Any other bind, including one with no action, gets the core interface.
        if (IPandoraServiceManager.class.getName().equals(intent.getAction())) {
            return serviceManager.asBinder();
        }
        return coreService.asBinder();
    }

    @Override
    public void onCreate() {
        // Set before anything else in onCreate, so the permission is in place before PluginManager
        // receives the core binder and can call back into this service.
        this.internalPermission = getPackageName() + ".permission.INTERNAL_COMMON";
        super.onCreate();
        PluginManager.getInstance().attachCore(this, coreService);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts a sticky service, which the default
        // return value from super allows. Only intents carrying the dispatch action are handled;
        // the rest fall through to the default.
        if (intent != null) {
            String action = intent.getStringExtra("pandora_action");
            if ("pandora.svc.action.DISPATCH_BROADCAST_INTENT".equals(action)) {
                // The broadcast to deliver travels wrapped in the origin_intent extra and is
                // unwrapped here.
                Intent i = intent.getParcelableExtra("origin_intent");
                try {
                    dispatchBroadcastIntent(i);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Walks every loaded APK and, for each one with a component whose filter matches the intent
     * under type code 4, rebuilds the intent for that APK's path and delivers it. Several plugins
     * can match, and each matching one gets its own delivery. Delivery goes straight to the plugin
     * process when its binder is registered, otherwise through startService.
     */
    private void dispatchBroadcastIntent(Intent i) throws RemoteException {
        PluginManager pm = PluginManager.getInstance();
        for (Map.Entry<String, PandoraApkInfo> entry : apksByPath.entrySet()) {
            PandoraApkInfo apk = entry.getValue();
            String receiver = PluginManager.findFilterComponent(apk, i, 4);
            if (receiver == null) {
                continue;
            }

            Intent intent = pm.buildViewIntent(i, apk.apkPath);

            // A pid from ProcessSlots with no registered binder yet is handled like no process at
            // all: the intent goes out through startService.
            int pid = ProcessSlots.getInstance().getProcessPid(apk);
            IBinder pluginBinder = processBinders.get(pid);
            if (pluginBinder != null) {
                IPandoraService svc = IPandoraService.Stub.asInterface(pluginBinder);
                svc.dispatchIntent(intent);
            } else {
                startService(intent);
            }
        }
    }

    /**
     * Adds a named binder to the registry once. An empty name or a null binder is ignored, and a
     * name already present keeps its first binder. linkToDeath runs before the maps are written,
     * so a binder that is already dead throws RemoteException and nothing is stored.
     */
    protected final void registerService(String name, IBinder behavior) throws RemoteException {
        if (!TextUtils.isEmpty(name) && behavior != null) {
            if (serviceBinders.containsKey(name)) {
                return;
            } else {
                ServiceDeathRecipient recipient = new ServiceDeathRecipient(name, behavior);
                behavior.linkToDeath(recipient, 0);
                serviceBinders.put(name, behavior);
                serviceDeathRecipients.put(name, recipient);
                return;
            }
        }
    }

    /**
     * Maps an intent to one component of a loaded plugin and returns a new intent describing it in
     * extras, or null when nothing matches. An explicit component is checked by class name against
     * the plugin's activities for type 1 or services for type 2; for any other type an explicit
     * intent never resolves. An intent with neither component nor package is tried against every
     * plugin in map order, and the first match wins. A package-only intent is matched within that
     * one plugin.
     */
    protected final Intent resolveIntent(Intent intent, int type) {
        String component = null;
        PandoraApkInfo info = null;
        ComponentName cn = null;

        cn = intent.getComponent();
        String topackage = intent.getPackage();
        // An explicit component whose package is not a loaded plugin returns null at once, with no
        // filter matching. A component with an empty package falls through to the package checks
        // below.
        if (cn != null && !TextUtils.isEmpty(cn.getPackageName())) {
            String pkg = cn.getPackageName();
            String claz = cn.getClassName();
            info = apksByPackage.get(pkg);
            if (info == null) {
                return null;
            }
            ComponentInfo[] components = null;
            if (type == 1) {
                components = info.packageInfo.packageInfo.activities;
            } else if (type == 2) {
                components = info.packageInfo.packageInfo.services;
            }
            if (components != null) {
                for (ComponentInfo i : components) {
                    if (i.name.equals(claz)) {
                        component = claz;
                        break;
                    }
                }
            }
        } else if (topackage == null) {
            // try all plugins

            for (Map.Entry<String, PandoraApkInfo> entry : apksByPath.entrySet()) {
                PandoraApkInfo pai = entry.getValue();
                String match = PluginManager.findFilterComponent(pai, intent, type);
                if (match != null) {
                    component = match;
                    info = pai;
                    break;
                }
            }
        } else {
            info = apksByPackage.get(topackage);
            component = PluginManager.findFilterComponent(info, intent, type);
        }

        Intent requestIntent = null;

        // Both must be set: a known class in no plugin, or a plugin with no match, yields null.
        // The extras name the plugin by APK path and by package and carry the untouched original
        // intent.
        if (component != null && info != null) {
            requestIntent = new Intent();

            requestIntent.putExtra("apk_package_path", info.apkPath);
            requestIntent.putExtra("component_package", info.packageInfo.packageInfo.packageName);
            requestIntent.putExtra("component_class", component);
            requestIntent.putExtra("origin_intent", intent);
        }

        return requestIntent;
    }

    /**
     * Loads one APK off the binder thread and reports the outcome as an integer in a broadcast.
     * Every path through run ends in exactly one sendResult call: 1 already loaded, 2 empty path,
     * 3 not a readable file, 4 unknown parse flag, 5 to 7 for failures while building, 8 success.
     */
    private final class LoadApkTask implements Runnable {
        private final Context context;
        private final String apkPath;
        private final int flags;

        public LoadApkTask(Context context, String apkPath, int flags) {
            this.context = context;
            this.apkPath = apkPath;
            this.flags = flags;
        }

        /**
         * The broadcast is limited to this app's package and to holders of internalPermission, and
         * carries the path next to the code, so results of different loads can be told apart.
         */
        private void sendResult(int result) {
            Intent intent = new Intent();
            intent.setAction("com.dianxinxos.pandora.loadapk.result");
            intent.setPackage(context.getPackageName());
            intent.putExtra("loadapk.result", result);
            intent.putExtra("loadapk.path", apkPath);
            sendPandoraBroadcast(intent);
        }

        @Override
        public final void run() {
            // flags packs two values. The low byte picks how the APK is parsed, and the next byte
            // is passed on unshifted as the component selection. For flags 0x0203, pluginParseFlag
            // is 3 and componentSelectFlag is 0x0200; bits above 0xffff are dropped.
            int pluginParseFlag = flags & 0xff;
            int componentSelectFlag = flags & 0xff00;

            // apkPath must be non-null here because ConcurrentHashMap.get rejects null keys;
            // setVersion filters out empty paths before starting this task. A path already loaded
            // reports 1 without parsing the file again.
            PandoraApkInfo info = apksByPath.get(apkPath);
            if (info != null) {
                sendResult(1);
                return;
            }
            if (TextUtils.isEmpty(apkPath)) {
                sendResult(2);
                return;
            }
            File file = new File(apkPath);
            // isFile already implies exists; a missing, unreadable or non-regular path reports 3.
            if (!file.isFile() || !file.canRead() || !file.exists()) {
                sendResult(3);
                return;
            }

            // Only parse values 1, 2 and 3 go on. Zero or any other low byte reports 4 before any
            // parsing is done.
            switch (pluginParseFlag) {
                case 2:
                case 1:
                case 3:
                    break;
                default:
                    sendResult(4);
                    return;
            }

            try {
                // An exception from buildApkInfo leaves both maps untouched. The result is
                // published only after building succeeds.
                PandoraApkInfo apk = PluginManager.getInstance().buildApkInfo(apkPath, pluginParseFlag, componentSelectFlag, libraryPaths);

                PandoraCoreService.this.apksByPath.put(apkPath, apk);
                // A second APK with the same package but a different path replaces the package
                // entry, while both path entries remain.
                PandoraCoreService.this.apksByPackage.put(apk.packageInfo.packageInfo.packageName, apk);

                sendResult(8);
            } catch (Exception e) {
                // The exception type picks the code: 5 for a parse error, 6 for a verification
                // error, 7 for anything else, runtime exceptions included.
                if (e instanceof ApkParser.ApkParseException) {
                    sendResult(5);
                } else if (e instanceof ApkParser.ApkVerifyException) {
                    sendResult(6);
                } else {
                    sendResult(7);
                }
            }
        }
    }

    /**
     * Runs on its own thread from bindService when the plugin's process has no pid yet. It starts
     * the process slot, waits up to ten seconds for that process to register its binder, then
     * records the binding and forwards bindService to the process.
     */
    private final class ServiceStartTask implements Runnable {
        private final String apkPath;
        private final Intent intent;
        private final IPandoraServiceConnection connection;
        private final int flags;

        public ServiceStartTask(String apkPath, Intent intent, IPandoraServiceConnection connection, int flags) {
            super();
            this.apkPath = apkPath;
            this.intent = intent;
            this.connection = connection;
            this.flags = flags;
        }

        @Override
        public final void run() {
            PandoraApkInfo info = apksByPath.get(apkPath);
            String processName = ProcessSlots.getInstance().getProcessName(info);

            // The monitor is shared with MyCoreService.registerService through startLocks by
            // process name, and registerService notifies it when a process with this name
            // registers.
            Object lock = startLocks.get(processName);
            if (lock == null) {
                lock = new Object();
                startLocks.put(processName, lock);
            }
            synchronized (lock) {
                int pid = ProcessSlots.getInstance().getProcessPid(info);
                // A pid of zero or less means no process is recorded for this plugin, so the slot
                // has to be started. Otherwise the monitor is no longer needed and is dropped.
                if (pid <= 0) {
                    Intent serviceIntent = new Intent();

                    serviceIntent.setPackage(getPackageName());
                    serviceIntent.addCategory("com.daldato.category.PANDORA");
                    // no START_SERVICE: this only starts the slot, the bind below creates the service
                    serviceIntent.putExtra("origin_intent", intent);
                    // The same prefix plus the process name is built in startService2,
                    // getProviderHolder, resolveIntentFor and unloadApk, so all of them target the
                    // same process by name.
                    serviceIntent.setAction("com.daldato.action.PANDORA.VIEW" + processName);

                    getApplicationContext().startService(serviceIntent);

                    long start = SystemClock.currentThreadTimeMillis();
                    long remaining = 10000L;
                    long end = start + remaining;
                    // wait returns on notify, on timeout or spuriously, and each of these ends the
                    // loop. Only an interruption works out the time left and waits again. The loop
                    // test keeps remaining above zero, which matters because wait(0) would block
                    // with no timeout.
                    while (start < end) {
                        try {
                            lock.wait(remaining);
                            break;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            start = SystemClock.currentThreadTimeMillis();
                            remaining = end - start;
                        }
                    }
                    // The pid is read again however the wait ended. If there is still none, the
                    // bind is dropped with only a log line.
                    pid = ProcessSlots.getInstance().getProcessPid(info);
                    if (pid <= 0) {
                        LogHelper.error("BinderServiceRunnable start process error");

                        return;
                    }
                } else {
                    startLocks.remove(processName);
                }

                try {
                    // ProcessSlots gets its pid through notifyPlugin and processBinders gets its
                    // binder through registerService, two separate calls, so a pid can be known
                    // while its binder is missing; in that case nothing is bound.
                    IBinder binder = processBinders.get(pid);
                    if (binder != null) {
                        IBinder conn = connection.asBinder();
                        // Same bookkeeping as bindService: each process binder is added once per
                        // connection, so setConnection later reaches each process exactly once.
                        ArrayList<IBinder> binders = connectionBinders.get(conn);
                        if (binders == null) {
                            binders = new ArrayList<IBinder>();

                            connectionBinders.put(conn, binders);
                        }
                        if (!binders.contains(binder)) {
                            binders.add(binder);
                        }
                        IPandoraService.Stub.asInterface(binder).bindService(intent, connection, flags);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops what this service holds for every package ProcessSlots records under the pid. Provider
     * records are unlinked and cleared, every registry name that starts with the package name is
     * unlinked and removed, and the process binder is taken out of every connection list. The
     * entry in processBinders itself is left for the caller to remove.
     */
    private void releaseProcess(final int pid) throws RemoteException {
        ArrayList<String> packageNames = ProcessSlots.getInstance().getPackagesByPid(pid);
        int size = packageNames.size();

        // The registry names are read once and then matched against each package with startsWith.
        String[] names = serviceManager.listServices();
        int nsize = names.length;

        for (int i = 0; i < size; i ++) {
            String pn = packageNames.get(i);
            LogHelper.debug("packageName=" + pn);

            PandoraApkInfo info = apksByPackage.get(pn);
            if (info != null) {

                for (Map.Entry<String, ProviderRecord> entry : info.providerRecords.entrySet()) {
                    ProviderRecord pr = entry.getValue();
                    pr.unlinkDeathRecipient();
                }
                // Each record is unlinked before the map is cleared, so no death callback arrives
                // later for a record that is gone.
                info.providerRecords.clear();

                for (int k = 0; k < nsize; k ++) {
                    String svcname = names[k];

                    if (svcname.startsWith(pn)) {
                        IBinder binder = serviceBinders.get(svcname);
                        ServiceDeathRecipient recipient = serviceDeathRecipients.get(svcname);

                        binder.unlinkToDeath(recipient, 0);

                        serviceBinders.remove(svcname);
                        serviceDeathRecipients.remove(svcname);
                    }
                }
            }
        }

        // processBinder is null when the process never registered, and removing null then leaves
        // each list unchanged.
        IBinder processBinder = processBinders.get(pid);

        for (Map.Entry<IBinder, ArrayList<IBinder>> entry : connectionBinders.entrySet()) {
            ArrayList<IBinder> binders = entry.getValue();

            binders.remove(processBinder);
        }
    }

    /**
     * Tears down a loaded plugin by package name. It asks the running process to drop the APK,
     * releases the process's registrations, stops the slot service, kills the process and then
     * forgets the APK. A result broadcast with code 1 is sent in every case, including an empty or
     * unknown package name.
     */
    protected final void unloadApk(String packageName, boolean background) throws RemoteException {
        if (!TextUtils.isEmpty(packageName)) {
            PandoraApkInfo info = apksByPackage.get(packageName);
            unload:
            if (info != null) {
                ProcessSlots ps = ProcessSlots.getInstance();
                int pid = ps.getRunningPid(info);
                // With no running process (pid -1) the process steps are skipped, but the APK is
                // still removed from both maps below.
                if (pid == -1) {
                    break unload;
                }

                IBinder binder = processBinders.get(pid);
                if (binder != null) {
                    IPandoraService.Stub.asInterface(binder).removeService(info.apkPath);
                }

                // Releases every package recorded under this pid, not only the one being unloaded.
                releaseProcess(pid);

                String processName = ps.getRunningProcessName(info);
                if (processName != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.daldato.action.PANDORA.VIEW" + processName);
                    intent.addCategory("com.daldato.category.PANDORA");
                    intent.setPackage(getPackageName());
                    stopService(intent);
                }

                // The process binder and its recipient are forgotten only when killProcessOf
                // reports success. Otherwise they stay, and ProcessDeathRecipient still cleans up
                // if the process dies later.
                boolean r = ps.killProcessOf(info);
                if (r) {
                    processBinders.remove(pid);
                    processDeathRecipients.remove(pid);
                }
            }
            // removed after releaseProcess, which looks the package up to unlink its binders
            if (info != null) {
                apksByPackage.remove(packageName);
                apksByPath.remove(info.apkPath);
            }
        }

        Intent intent = new Intent();
        intent.setAction("com.dianxinxos.pandora.unloadapk.result");
        intent.setPackage(getPackageName());
        intent.putExtra("unloadapk.result", 1);
        intent.putExtra("unloadapk.pkgName", packageName);
        sendPandoraBroadcast(intent);
    }

    /**
     * Result broadcasts from LoadApkTask and unloadApk go through here, so only receivers holding
     * internalPermission get them.
     */
    protected final void sendPandoraBroadcast(Intent intent) {
        sendBroadcast(intent, internalPermission);
    }

    /**
     * Cleans up after a plugin process dies. It acts only while the binder it was made for is
     * still the one stored for its pid; a process that registered again under that pid has
     * replaced it, and the stale recipient then does nothing.
     */
    private final class ProcessDeathRecipient implements IBinder.DeathRecipient {
        private final int pid;
        private final IBinder binder;

        ProcessDeathRecipient(int pid, IBinder behavior) {
            this.pid = pid;
            this.binder = behavior;
        }

        @Override
        public final void binderDied() {
            IBinder binder = processBinders.get(pid);
            if (binder != this.binder) {
                return;
            }
            // releaseProcess runs while processBinders still holds this entry, because it looks
            // the binder up there to strip it from the connection lists; the entry is removed only
            // afterwards.
            this.binder.unlinkToDeath(this, 0);

            try {
                releaseProcess(pid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            processBinders.remove(pid);
            processDeathRecipients.remove(pid);

            ProcessSlots.getInstance().clearPid(pid);
        }
    }

    /**
     * Uses the same identity check as ProcessDeathRecipient. If releaseProcess has already removed
     * the name, the lookup fails and the callback does nothing.
     */
    private final class ServiceDeathRecipient implements IBinder.DeathRecipient {
        private final String name;
        private final IBinder binder;

        ServiceDeathRecipient(String name, IBinder behavior) {
            this.name = name;
            this.binder = behavior;
        }

        @Override
        public final void binderDied() {
            IBinder binder = serviceBinders.get(name);
            if (binder != this.binder) {
                return;
            }
            this.binder.unlinkToDeath(this, 0);
            serviceBinders.remove(name);
            serviceDeathRecipients.remove(name);
        }
    }

    /**
     * Binder implementation of the core interface. Calls that arrive over Binder run on
     * binder-pool threads, so state is shared only through the concurrent maps, ProcessSlots and
     * the lock objects.
     */
    private class MyCoreService extends IPandoraCoreService.Stub {
        @Override
        public final void registerService(int pid, String processName, IBinder binder)
                throws RemoteException {
            // Called by a plugin process once it is up. The death link comes first, so a process
            // that died before registering fails with RemoteException and is never stored. A
            // second registration for the same pid replaces the binder, and the earlier recipient
            // then finds a mismatch and ignores its death.
            ProcessDeathRecipient recipient = new ProcessDeathRecipient(pid, binder);
            binder.linkToDeath(recipient, 0);
            processBinders.put(pid, binder);
            processDeathRecipients.put(pid, recipient);

            // The wakeup happens only after the binder is stored, so a ServiceStartTask that wakes
            // finds it in processBinders. With no task waiting there is no lock, and nothing more
            // happens.
            Object lock = startLocks.get(processName);
            if (lock != null) {
                synchronized (lock) {
                    lock.notifyAll();
                }
                startLocks.remove(processName);
            }
        }

        @Override
        public final PandoraApkInfo getApkInfo(String apkPath) throws RemoteException {
            if (TextUtils.isEmpty(apkPath)) {
                return null;
            }
            return apksByPath.get(apkPath);
        }

        @Override
        public final PandoraApkInfo getInstalledApkInfo(String packageName) throws RemoteException {
            if (TextUtils.isEmpty(packageName)) {
                return null;
            }
            return apksByPackage.get(packageName);
        }

        /**
         * Returns the process name ProcessSlots gives the loaded APK, or null for an empty or
         * unknown path.
         */
        @Override
        public final String getPluginPath(String apkPath) throws RemoteException {
            if (TextUtils.isEmpty(apkPath)) {
                return null;
            }
            PandoraApkInfo info = apksByPath.get(apkPath);
            if (info == null) {
                return null;
            }
            return ProcessSlots.getInstance().getProcessName(info);
        }

        /**
         * A loaded APK counts only if its process is running, has a registered binder and confirms
         * through hasService. A loaded APK with no live process reports false.
         */
        @Override
        public final boolean isPluginInstalled(String apkPath) throws RemoteException {
            if (TextUtils.isEmpty(apkPath)) {
                return false;
            }
            ProcessSlots ps = ProcessSlots.getInstance();

            PandoraApkInfo info = apksByPath.get(apkPath);
            if (info != null) {
                int pid = ps.getRunningPid(info);
                if (pid > 0) {
                    IBinder binder = processBinders.get(pid);
                    if (binder != null) {
                        IPandoraService svc = IPandoraService.Stub.asInterface(binder);
                        return svc.hasService(apkPath);
                    }
                }
            }

            return false;
        }

        /**
         * Records the pid for a process name in ProcessSlots. The binder arrives separately in
         * registerService, so between the two calls a pid can be known without a binder.
         */
        @Override
        public final void notifyPlugin(int pid, String process) throws RemoteException {
            ProcessSlots.getInstance().setPid(pid, process);
        }

        /**
         * Starts a plugin service from a resolved intent carrying the apk_package_path and
         * component_class extras, as resolveIntent builds them. If the plugin's process is up and
         * already holds the APK, the start is forwarded there and its result returned. Otherwise
         * the class must be a declared service, and the slot is started with a START_SERVICE
         * request wrapping the intent; the ComponentName returned is built here.
         */
        @Override
        public final ComponentName startService2(Intent intent) throws RemoteException {
            String apkPath = intent.getStringExtra("apk_package_path");
            String serviceName = intent.getStringExtra("component_class");

            if (apkPath == null || serviceName == null) {
                return null;
            }

            PandoraApkInfo info = apksByPath.get(apkPath);
            if (info == null || info.packageInfo.packageInfo.services == null) {
                return null;
            }

            // A running process that does not hold the APK yet is handled like no process: the
            // start goes through the slot intent instead.
            int pid = ProcessSlots.getInstance().getProcessPid(info);
            if (pid > 0) {
                IBinder pbinder = processBinders.get(pid);
                if (pbinder != null) {
                    IPandoraService pluginBinder = IPandoraService.Stub.asInterface(pbinder);
                    if (pluginBinder.hasService(apkPath)) {
                        return pluginBinder.startService(intent);
                    }
                }
            }
            ComponentName cn = null;
            for (ServiceInfo svc : info.packageInfo.packageInfo.services) {
                if (svc.name.equals(serviceName)) {
                    cn = new ComponentName(info.packageInfo.packageInfo.packageName, serviceName);
                    break;
                }
            }
            if (cn == null) {
                return null;
            }

            String processName = ProcessSlots.getInstance().getProcessName(info);

            Intent serviceIntent = new Intent();
            serviceIntent.setPackage(getPackageName());
            serviceIntent.addCategory("com.daldato.category.PANDORA");
            serviceIntent.putExtra("pandora_action", "pandora.svc.action.START_SERVICE");
            serviceIntent.putExtra("origin_intent", intent);
            serviceIntent.setAction("com.daldato.action.PANDORA.VIEW" + processName);

            getApplicationContext().startService(serviceIntent);

            return cn;
        }

        @Override
        public final int getStartResult(Intent intent) throws RemoteException {
            // pid stays -1 when the path is empty or the APK is not loaded, and the lookup below
            // then uses -1. The result is 0 unless a registered process classifies the intent.
            int pid = -1;
            String apkPath = intent.getStringExtra("apk_package_path");
            if (TextUtils.isEmpty(apkPath)) {
                pid = -1;
            } else {
                PandoraApkInfo info = apksByPath.get(apkPath);
                if (info == null) {
                    pid = -1;
                } else {
                    pid = ProcessSlots.getInstance().getRunningPid(info);
                }
            }

            int type = 0;
            IBinder binder = processBinders.get(pid);
            if (binder != null) {
                IPandoraService svc = IPandoraService.Stub.asInterface(binder);
                type = svc.getIntentType(intent);
            }

            return type;
        }

        /**
         * Hands a published service binder for a plugin component to that plugin's running process
         * through publishService. Returns false when the package is empty or unknown or no process
         * binder is registered.
         */
        @Override
        public final boolean bindComponent(ComponentName component, IBinder binder, int flags)
                throws RemoteException {
            int pid = -1;
            String packageName = component.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                pid = -1;
            } else {
                PandoraApkInfo info = apksByPackage.get(packageName);
                if (info == null) {
                    pid = -1;
                } else {
                    pid = ProcessSlots.getInstance().getRunningPid(info);
                }
            }

            IBinder slotBinder = processBinders.get(pid);
            if (slotBinder != null) {
                IPandoraService svc = IPandoraService.Stub.asInterface(slotBinder);
                return svc.publishService(component, binder, flags);
            }
            return false;
        }

        /**
         * Binds a client connection to a plugin service. With a pid recorded, the call is
         * forwarded if the process binder is registered, and that binder is remembered under the
         * connection for setConnection. With no pid, BIND_AUTO_CREATE is required and the class
         * must be a declared service; a ServiceStartTask then finishes the bind on another thread
         * and true is returned at once.
         */
        @Override
        public final boolean bindService(Intent intent, IPandoraServiceConnection connection, int flags)
                throws RemoteException {

            String apkPath = intent.getStringExtra("apk_package_path");
            String serviceName = intent.getStringExtra("component_class");

            if (TextUtils.isEmpty(apkPath)) {
                return false;
            } else {
                PandoraApkInfo info = apksByPath.get(apkPath);
                if (info == null || info.packageInfo.packageInfo.services == null) {
                    return false;
                }

                int pid = ProcessSlots.getInstance().getProcessPid(info);
                if (pid > 0) {
                    IBinder binder = processBinders.get(pid);
                    if (binder != null) {
                        IBinder conn = connection.asBinder();
                        ArrayList<IBinder> binders = connectionBinders.get(conn);
                        if (binders == null) {
                            binders = new ArrayList<IBinder>();

                            connectionBinders.put(conn, binders);
                        }
                        if (!binders.contains(binder)) {
                            binders.add(binder);
                        }

                        IPandoraService svc = IPandoraService.Stub.asInterface(binder);
                        return svc.bindService(intent, connection, flags);
                    }
                } else {
                    // Without BIND_AUTO_CREATE a plugin whose process is not running is not
                    // started. For flags BIND_AUTO_CREATE | BIND_DEBUG_UNBIND the test passes; for
                    // BIND_DEBUG_UNBIND alone it returns false.
                    if ((flags & Context.BIND_AUTO_CREATE) != Context.BIND_AUTO_CREATE) {
                        return false;
                    }

                    ComponentName cn = null;
                    for (ServiceInfo svc : info.packageInfo.packageInfo.services) {
                        if (svc.name.equals(serviceName)) {
                            cn = new ComponentName(info.packageInfo.packageInfo.packageName, serviceName);
                            break;
                        }
                    }
                    if (cn == null) {
                        return false;
                    }

                    ServiceStartTask task = new ServiceStartTask(apkPath, intent, connection, flags);
                    // true here only reports that the start was scheduled, before the process
                    // exists.
                    new Thread(task).start();
                    return true;
                }
            }

            // Reached when a pid is recorded but no binder is registered for it yet.
            return false;
        }

        /**
         * Takes the connection's list of process binders out of connectionBinders and registers
         * the connection with each of those processes. A failure on one process is logged and the
         * others still get it. The entry is removed, so calling again with the same connection
         * does nothing until a later bind adds binders.
         */
        @Override
        public final void setConnection(IPandoraServiceConnection connection)
                throws RemoteException {
            IBinder conn = connection.asBinder();
            ArrayList<IBinder> binders = connectionBinders.remove(conn);

            if (binders == null) {
                return;
            }

            int size = binders.size();
            for (int i = 0; i < size; i ++) {
                IBinder b = binders.get(i);

                IPandoraService svc = IPandoraService.Stub.asInterface(b);

                try {
                    svc.registerConnection(connection);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Hands the intent to dispatchBroadcastIntent, which delivers it to every plugin with a
         * matching type-4 component.
         */
        @Override
        public final void stopService2(Intent intent) throws RemoteException {
            dispatchBroadcastIntent(intent);
        }

        /**
         * Finds the loaded APK that declares a provider for authName and returns a holder for it,
         * or null if none does. A caller running in that APK's process gets the ProviderInfo; any
         * other caller gets the provider binder, taken from the running process or, when that
         * process has no binder, by starting the slot with an INSTALL_PROVIDER request and waiting
         * up to ten seconds for publishBinder.
         */
        @Override
        public final PandoraProviderHolder getProviderHolder(String authName)
                throws RemoteException {
            PandoraApkInfo providerApk = null;
            ProviderInfo providerInfo = null;
            ProviderRecord pr = null;

            // Each APK's cached record is checked before its declared providers, and a live cached
            // binder is returned at once. When the loop breaks on a match, providerApk and pr hold
            // the declaring APK and its record.
            for (Map.Entry<String, PandoraApkInfo> entry : apksByPath.entrySet()) {
                PandoraApkInfo info = entry.getValue();

                providerApk = info;

                pr = info.providerRecords.get(authName);
                // A record whose binder is null or dead is not returned but is kept and reused
                // below rather than replaced.
                if (pr != null && pr.binder != null && pr.binder.isBinderAlive()) {
                    return new PandoraProviderHolder(null, pr.binder);
                }
                if (info.packageInfo.packageInfo.providers != null) {
                    for (ProviderInfo p : info.packageInfo.packageInfo.providers) {
                        if (p.authority.equals(authName)) {
                            providerInfo = p;
                            break;
                        }
                    }
                    if (providerInfo != null) {
                        break;
                    }
                }
            }

            PandoraProviderHolder holder = null;

            if (providerInfo != null) {
                int callingPid = getCallingPid();
                int pid = ProcessSlots.getInstance().getProcessPid(providerApk);
                // Only a caller that is the plugin's own process gets the ProviderInfo and no
                // binder.
                if (callingPid == pid) {
                    holder = new PandoraProviderHolder(providerInfo, null);
                } else {
                    // The record is stored before the slot is started so that publishBinder finds
                    // this same object and notifies the wait below.
                    if (pr == null) {
                        pr = new ProviderRecord(authName);
                        providerApk.providerRecords.put(authName, pr);
                    }

                    IBinder binder = processBinders.get(pid);
                    if (binder != null) {
                        pr.binder = IPandoraService.Stub.asInterface(binder)
                                .getService(providerApk.apkPath, authName);
                    } else {
                        Intent service = new Intent();
                        service.setPackage(getPackageName());
                        service.setAction(
                                "com.daldato.action.PANDORA.VIEW" + ProcessSlots.getInstance().getProcessName(providerApk));
                        service.addCategory("com.daldato.category.PANDORA");
                        service.putExtra("pandora_action", "pandora.svc.action.INSTALL_PROVIDER");
                        service.putExtra("apk_package_path", providerApk.apkPath);
                        service.putExtra("auth_name", authName);

                        // The wait happens only when startService found the slot. publishBinder
                        // sets pr.binder and notifies pr, which ends it; the loop keeps the
                        // timeout above zero as in ServiceStartTask.
                        ComponentName cn = getApplicationContext().startService(service);
                        if (cn != null) {
                            synchronized (pr) {
                                long start = SystemClock.currentThreadTimeMillis();
                                long remaining = 10000L;
                                long end = start + remaining;
                                while (start < end) {
                                    try {
                                        pr.wait(remaining);
                                        break;
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        start = SystemClock.currentThreadTimeMillis();
                                        remaining = end - start;
                                    }
                                }
                            }
                        }
                    }

                    // If no binder arrived, nothing is linked and the holder carries a null
                    // binder. If the binder is already dead, linking throws, the record is dropped
                    // and null is returned.
                    try {
                        pr.linkDeathRecipient();
                        holder = new PandoraProviderHolder(null, pr.binder);
                    } catch (RemoteException e) {
                        providerApk.providerRecords.remove(authName);
                    }
                }
            }

            return holder;

        }

        /**
         * Called from a plugin process when a provider binder is ready. A new record is stored
         * only after its death link succeeds. An existing record, possibly one getProviderHolder
         * is waiting on, gets the binder and a notify.
         */
        @Override
        public final void publishBinder(String apkPath, String authName, IBinder binder)
                throws RemoteException {
            LogHelper.debug("apkPath=" + apkPath + ", authName=" + authName);
            if (TextUtils.isEmpty(apkPath)) {
                return;
            }
            PandoraApkInfo info = apksByPath.get(apkPath);
            if (info == null) {
                return;
            }
            ProviderRecord pr = info.providerRecords.get(authName);
            if (pr == null) {
                pr = new ProviderRecord(authName);
                pr.binder = binder;
                try {
                    pr.linkDeathRecipient();
                    info.providerRecords.put(authName, pr);
                } catch (RemoteException e) {
                    return;
                }
            } else {
                pr.binder = binder;
                synchronized (pr) {
                    pr.notifyAll();
                }
            }
        }

        @Override
        public final void setVersion(String apkPath, int flags) throws RemoteException {
            if (TextUtils.isEmpty(apkPath)) {
                return;
            }

            // The load runs on a new thread and this call returns at once; the outcome arrives as
            // the LoadApkTask result broadcast.
            Runnable r = new LoadApkTask(getApplicationContext(), apkPath, flags);
            new Thread(r).start();
        }

        @Override
        public final void removeApk(String packageName) throws RemoteException {
            unloadApk(packageName, false);
        }

        @Override
        public final IBinder getServiceBinder(String name) throws RemoteException {
            // Same lookup as MyServiceManager.getService, reached through the core interface.
            return serviceManager.getService(name);
        }

        @Override
        public final Intent resolveIntent(Intent intent, int type) throws RemoteException {
            return PandoraCoreService.this.resolveIntent(intent, type);
        }

        /**
         * Like resolveIntent, but it builds a slot intent ready to start and has different
         * fallbacks. An explicit component of a loaded package is accepted by class name without
         * checking the APK declares it. The intent's own package wins over the packageName
         * argument. When nothing resolves, the original intent comes back unchanged instead of
         * null.
         */
        @Override
        public final Intent resolveIntentFor(Intent intent, String packageName, int type)
                throws RemoteException {
            if (intent == null) {
                return null;
            }

            String component = null;
            PandoraApkInfo info = null;
            ComponentName cn = null;

            cn = intent.getComponent();
            String topkgname = intent.getPackage();
            // An explicit component of a package that is not loaded leaves component and info
            // null, so the original intent is returned.
            if (cn != null) {
                String pkg = cn.getPackageName();

                if (pkg != null) {
                    info = apksByPackage.get(pkg);
                    if (info != null) {
                        component = cn.getClassName();
                    }
                }
            } else if (topkgname != null || packageName != null) {
                if (topkgname != null) {
                    info = apksByPackage.get(topkgname);
                } else {
                    info = apksByPackage.get(packageName);
                }
                if (info != null) {
                    component = PluginManager.findFilterComponent(info, intent, type);
                }
            } else {
                // try all plugins

                for (Map.Entry<String, PandoraApkInfo> entry : apksByPath.entrySet()) {
                    PandoraApkInfo pai = entry.getValue();
                    String match = PluginManager.findFilterComponent(pai, intent, type);
                    if (match != null) {
                        component = match;
                        info = pai;
                        break;
                    }
                }
            }

            Intent requestIntent = null;

            if (component != null && info != null) {
                requestIntent = new Intent();
                requestIntent.setPackage(getPackageName());
                requestIntent.setAction("com.daldato.action.PANDORA.VIEW" + ProcessSlots.getInstance().getProcessName(info));
                requestIntent.addCategory("com.daldato.category.PANDORA");
                requestIntent.putExtra("origin_intent", intent);
                requestIntent.putExtra("apk_package_path", info.apkPath);
                requestIntent.putExtra("component_package", info.packageInfo.packageInfo.packageName);
                if (component != null) {
                    requestIntent.putExtra("component_class", component);
                }
            } else {
                requestIntent = intent;
            }

            return requestIntent;
        }

        @Override
        public final void dispatchBundle(Bundle data) throws RemoteException {
            // Handles a crash report from a plugin process. The caller's pid is cleared from
            // ProcessSlots and the process is killed; the process binder stays until its death
            // recipient removes it. Any stored Throwable is then rethrown, wrapped in a
            // RuntimeException, on the handler's thread outside this binder call.
            if (data != null) {
                final Throwable exception = (Throwable) data.getSerializable("pandora.exception");
                int pid = getCallingPid();

                ProcessSlots.getInstance().clearPid(pid);

                Process.killProcess(pid);

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (exception != null) {
                            throw new RuntimeException(exception);
                        }
                    }
                });
            }
        }

        @Override
        public final boolean isPluginRunning(String authName) throws RemoteException {
            // Looks in each loaded APK for a record under authName. The first one found is removed
            // and unlinked and true is returned, even if its binder is null; false if no APK has
            // one.
            for (Map.Entry<String, PandoraApkInfo> entry : apksByPath.entrySet()) {
                PandoraApkInfo info = entry.getValue();

                ProviderRecord pr = info.providerRecords.get(authName);
                if (pr != null) {
                    info.providerRecords.remove(authName);
                    pr.unlinkDeathRecipient();

                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Name-to-binder registry handed out by onBind. getService and checkService do the same
     * lookup, and addService keeps the first binder given for a name.
     */
    private class MyServiceManager extends IPandoraServiceManager.Stub {

        @Override
        public final IBinder getService(String name) throws RemoteException {
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            return serviceBinders.get(name);
        }

        @Override
        public final void addService(String name, IBinder behavior) throws RemoteException {
            registerService(name, behavior);
        }

        @Override
        public final IBinder checkService(String name) throws RemoteException {
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            return serviceBinders.get(name);
        }

        @Override
        public final String[] listServices() throws RemoteException {
            // Copies the registered names into an array; releaseProcess uses this list to find a
            // package's services.
            Set<String> keys = serviceBinders.keySet();
            String[] names = new String[keys.size()];
            keys.toArray(names);
            return names;
        }

    }

    /**
     * Cached binder for one provider authority in one APK, with its death link. The record object
     * is also the monitor that getProviderHolder waits on and publishBinder notifies. Linking and
     * unlinking both run under that monitor and are no-ops when already done.
     */
    final class ProviderRecord {
        private ProviderDeathRecipient deathRecipient;
        public IBinder binder;

        public String authName;

        public ProviderRecord(String authName) {
            this.authName = authName;
        }

        public final void linkDeathRecipient() throws RemoteException {
            synchronized (this) {
                if (binder != null && deathRecipient == null) {
                    deathRecipient = new ProviderDeathRecipient(this);
                    binder.linkToDeath(deathRecipient, 0);
                }
            }
        }

        /**
         * Unlinking also clears binder, so a released record reads as having no provider binder.
         */
        public final void unlinkDeathRecipient() {
            synchronized (this) {
                if (binder != null && deathRecipient != null) {
                    binder.unlinkToDeath(deathRecipient, 0);
                    binder = null;
                    deathRecipient = null;
                }
            }
        }

        private final class ProviderDeathRecipient implements IBinder.DeathRecipient {
            private final ProviderRecord record;

            ProviderDeathRecipient(ProviderRecord record) {
                // binderDied dereferences record, so a null one is refused when the recipient is
                // built.
                if (record == null) {
                    throw new NullPointerException("pr == null");
                }
                this.record = record;
            }

            @Override
            public final void binderDied() {
                // Locks the record, as link and unlink do, so the binder and its recipient are
                // cleared together.
                synchronized(record) {
                    if (record.binder != null) {
                        record.binder.unlinkToDeath(this, 0);
                        record.binder = null;
                        // a provider published again is linked anew
                        record.deathRecipient = null;
                    }
                }
            }
        }
    }

}
