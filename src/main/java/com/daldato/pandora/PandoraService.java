/*
 * Hosts plugin Service objects inside this real Service and exposes their lifecycle through the
 * IPandoraService binder. Binder calls check their arguments while holding this object's monitor,
 * build or find a ServiceRecord, and post a numbered message to serviceHandler. The handler then
 * runs the plugin's onCreate, onStartCommand, onBind, onUnbind and onDestroy on the looper thread.
 * The serviceRecords list is shared by binder threads, TaskRunner jobs and the handler, so every
 * access synchronizes on it. Intents delivered to onStartCommand are routed by dispatchAction, and
 * the action is retried every 50 ms until PluginManager reports ready.
 */
package com.daldato.pandora;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;

import com.daldato.library.dxbase.LogHelper;
import com.daldato.library.dxbase.TaskRunner;
import com.daldato.pandora.core.BinderWrapperPool;
import com.daldato.pandora.core.ComponentHook;
import com.daldato.pandora.core.IntentSenderConstants;
import com.daldato.pandora.core.PandoraIntentFilter;
import com.daldato.pandora.core.PluginManager;
import com.daldato.pandora.core.PluginRuntime;
import com.daldato.pandora.reflect.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PandoraService extends Service {
    /**
     * 代理Service对象
     * 
     */
    public final class ServiceRecord {

        public PluginRuntime pluginInfo;
        public String apkPath;
        public String className;

        public ComponentHook pluginContext;

        public Intent intent;
        /**
         * Passed in the flags position of onStartCommand; it is set to 0 for every new record.
         */
        public int startId;

        /**
         * Starts at 0 and is increased once for each later start of the same plugin class. It is
         * passed in the startId position of onStartCommand and compared with the id in
         * requestDestroyService.
         */
        public int startCount;
        /**
         * Snapshot of startCount taken when the binder is created; unbind destroys the service
         * only if no start has happened since then.
         */
        public int startCountAtBind;

        /**
         * Flags of the request that created the record. Records created by a BIND_AUTO_CREATE bind
         * are never removed by releaseIfIdle or releaseIfNoConnections.
         */
        public int bindFlags;

        /**
         * Binders of connected clients, compared by identity. bindClient adds each binder once,
         * and the last removal triggers onUnbind.
         */
        public ArrayList<IBinder> connections = new ArrayList<IBinder>();
        /**
         * Holds the last onUnbind result; when true, the next bind calls onRebind before onBind.
         */
        public boolean rebindAllowed;

        /**
         * Wrapped result of onBind from BinderWrapperPool. Null means no binder is currently held,
         * so the next bind calls onBind again.
         */
        public IBinder serviceBinder;

        public Service instance;

        public ComponentName componentName;
    }

    /**
     * Runs record work on its looper thread by message code: 1 launches or re-starts, 2 and 3
     * release an idle record, 4 binds, 5 unbinds, 6 retries a pending intent, and 7 resolves a
     * provider binder.
     */
    private final class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    launchServiceRecord((ServiceConnectionRequest) msg.obj);
                    break;
                case 2:
                    releaseIfIdle((ServiceRecord) msg.obj);
                    break;
                case 3:
                    releaseIfNoConnections((ServiceRecord) msg.obj);
                    break;
                case 4:
                    bindClient((ServiceConnectionRequest) msg.obj);
                    break;
                case 5:
                    unbindServiceConnection((ServiceConnectionRequest) msg.obj);
                    break;
                case 6:
                    // 如果不是ready，重新发送消息
                    if (PluginManager.getInstance().isReady()) {
                        dispatchAction((Intent) msg.obj);
                    } else {
                        // The handled message is recycled once handleMessage returns, so a copy is
                        // what gets re-posted; it keeps retrying every 50 ms with no limit.
                        msg = Message.obtain(msg);
                        serviceHandler.sendMessageDelayed(msg, 50);
                    }
                    break;
                case 7:
                    ProviderInstallRequest providerObj = (ProviderInstallRequest) msg.obj;
                    // 没做什么，只是需要它读取的时候将provider安装一下
                    PluginManager.getInstance().getBinder(providerObj.apkPath, providerObj.authName);
            }
        }

    };

    /**
     * Pairs a record with a client connection binder. The connection is null for plain starts, and
     * then no bind follows the launch.
     */
    private final class ServiceConnectionRequest {
        public ServiceRecord record;
        public IBinder connection;

        public ServiceConnectionRequest(ServiceRecord record, IBinder connection) {
            this.record = record;
            this.connection = connection;
        }
    };

    /**
     * Carries the plugin path and authority for message code 7.
     */
    private final class ProviderInstallRequest {
        public String apkPath;
        public String authName;

        public ProviderInstallRequest(String apk, String auth) {
            apkPath = apk;
            authName = auth;
        }
    };

    /*
     * service record pool
     */
    private ArrayList<ServiceRecord> serviceRecords = new ArrayList<ServiceRecord>();
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs this
     * service, so all plugin lifecycle callbacks posted here run on that thread.
     */
    private final ServiceHandler serviceHandler = new ServiceHandler();

    /**
     * Go by the delegations, not the method names. getIntentType stops a service, publishService
     * requests a destroy by start id, and registerConnection unbinds a client.
     */
    IPandoraService binder = new IPandoraService.Stub() {

        @Override
        public ComponentName startService(Intent intent) throws RemoteException {
            return startProxyService(intent, null, 0);
        }

        @Override
        public int getIntentType(Intent intent) throws RemoteException {
            return requestStopService(intent);
        }

        @Override
        public boolean publishService(ComponentName cn, IBinder server, int id) throws RemoteException {
            return requestDestroyService(cn, id);
        }

        @Override
        public boolean bindService(Intent intent, IPandoraServiceConnection con, int flags) throws RemoteException {
            // The connection's binder is the key later stored in connections and searched for by
            // unbindClient.
            return bindProxyService(intent, con.asBinder(), flags);
        }

        @Override
        public void registerConnection(IPandoraServiceConnection con) throws RemoteException {
            unbindClient(con.asBinder());
        }

        @Override
        public void dispatchIntent(Intent intent) throws RemoteException {
            dispatchBroadcastAsync(intent);
        }

        @Override
        public IBinder getService(String apkPath, String name) throws RemoteException {
            return PluginManager.getInstance().getBinder(apkPath, name);
        }

        @Override
        public void removeService(String apkPath) throws RemoteException {
            PluginManager.getInstance().releasePlugin(apkPath);
            synchronized (serviceRecords) {
                int count = serviceRecords.size();
                BinderWrapperPool pool = BinderWrapperPool.getInstance();
                // only the services of this plug-in; others in the slot keep running
                for (int i = count - 1; i >= 0; --i) {
                    ServiceRecord rec = serviceRecords.get(i);
                    if (!rec.apkPath.equals(apkPath)) {
                        continue;
                    }
                    // onUnbind is called only for records that currently hold a binder, while
                    // onDestroy runs for every matching record.
                    if (rec.serviceBinder != null) {
                        pool.release(rec.serviceBinder);
                        rec.instance.onUnbind(rec.intent);
                    }
                    rec.instance.onDestroy();
                    rec.serviceBinder = null;
                    serviceRecords.remove(i);
                }
            }
        }

        @Override
        public boolean hasService(String path) throws RemoteException {
            // Reports true whenever the plugin is loaded with assets, whether or not any service
            // record exists.
            PluginRuntime plugin = PluginManager.getInstance().getPluginByPath(path);
            // 权且算service对象存在
            return (plugin != null && plugin.assets != null);
        }

    };

    /**
     * Destroys the record only when it has no clients, its last onUnbind did not request
     * rebinding, and it was not created by a BIND_AUTO_CREATE bind. For example, a record started
     * with flags 0 and no clients is destroyed, while an auto-created one stays.
     */
    private void releaseIfIdle(ServiceRecord rec) {
        synchronized (serviceRecords) {
            if (rec.connections.size() == 0 && !rec.rebindAllowed && ((rec.bindFlags & Context.BIND_AUTO_CREATE) != Context.BIND_AUTO_CREATE)) {
                rec.instance.onDestroy();
                serviceRecords.remove(rec);
            }
        }
    }

    /**
     * Applies the same test as releaseIfIdle and is reached through code 3 from
     * requestDestroyService.
     */
    private void releaseIfNoConnections(ServiceRecord rec) {
        synchronized (serviceRecords) {
            if (rec.connections.size() <= 0 && !rec.rebindAllowed && ((rec.bindFlags & Context.BIND_AUTO_CREATE) != Context.BIND_AUTO_CREATE)) {
                rec.instance.onDestroy();
                serviceRecords.remove(rec);
            }
        }
    }

    /**
     * Runs on the handler thread. A record for the same plugin path and class that is already
     * running absorbs the request: a start increments its startCount and calls onStartCommand
     * again, and an auto-create bind attaches the new connection to it. The new record is then
     * discarded without being added.
     */
    private void launchServiceRecord(ServiceConnectionRequest req) {
        if (req == null) {
            return;
        }
        ServiceRecord record = req.record;

        // 判断是否已经执行了
        synchronized (serviceRecords) {
            for (ServiceRecord rec : serviceRecords) {
                if (rec != null && rec.apkPath.equals(record.apkPath) && rec.className.equals(record.className)) {
                    if (rec != null) {
                        // The start-or-bind choice uses the flags of the incoming request, not
                        // those of the stored record.
                        if ((record.bindFlags & Context.BIND_AUTO_CREATE) != Context.BIND_AUTO_CREATE) {
                            rec.startCount += 1;
                            rec.instance.onStartCommand(record.intent, rec.startId, rec.startCount);
                        } else {
                            if (req.connection != null) {
                                req.record = rec;
                                bindClient(req);
                            }
                        }
                    }
                    return;
                }
            }
        }
        try {
            // A failure here abandons the launch without adding a record, even though the caller
            // has already received the component name.
            record.pluginContext = new ComponentHook(record.pluginInfo, record.pluginInfo.packageInfo.applicationInfo.theme);
        } catch (Exception e) {
            return;
        }

        // 载入插件的Service类
        Object pluginInst = null;
        try {
            ClassLoader pcl = record.pluginContext.getClassLoader();
            // Loaded through the plugin's class loader and instantiated with its no-argument
            // constructor. A class that is not a Service ends the launch.
            pluginInst = pcl.loadClass(record.className).newInstance();
            if (pluginInst instanceof Service) {
                record.instance = ((Service) pluginInst);
            } else {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // 环境设定
        Service proxy = (Service) pluginInst;

        // 拷贝当前Service中的所有字段至插件Service中
        ReflectionUtils.copyFields(Service.class, PandoraService.this, proxy);
        // 代理插件的ContextWrapper
        ComponentHook ctx = record.pluginContext;
        Class<?> ctxClass = ctx.getClass();

        // 将mBase字段设置为插件的Context
        for (Class<?> serviceCls = proxy.getClass(); serviceCls != null; serviceCls = serviceCls.getSuperclass()) {
            try {
                Field field = serviceCls.getDeclaredField("mBase");
                field.setAccessible(true);
                Class<?> baseType = field.getType();
                if (baseType.isAssignableFrom(ctxClass)) {
                    field.set(proxy, ctx);
                }
            } catch (Exception e) {
                continue;
            }
        }

        // mApplication变量
        Application app = record.pluginInfo.application;
        // If the field is not found or cannot be set, it keeps the value left by copyFields.
        Field mApplicationField = ReflectionUtils.findFieldOrNull(Service.class, "mApplication");
        if (mApplicationField != null) {
            try {
                mApplicationField.setAccessible(true);
                mApplicationField.set(proxy, app);
            } catch (Exception e) {
            }
        }

        // mClassName变量
        String clsName = record.className;
        Field mClassNameField = ReflectionUtils.findFieldOrNull(Service.class, "mClassName");
        if (mClassNameField != null) {
            try {
                mClassNameField.setAccessible(true);
                mClassNameField.set(proxy, clsName);
            } catch (Exception e) {
            }
        }

        // 执行插件的oncreate
        proxy.onCreate();

        // a bind with BIND_AUTO_CREATE only creates the service, it does not start it
        if ((record.bindFlags & Context.BIND_AUTO_CREATE) != Context.BIND_AUTO_CREATE) {
            proxy.onStartCommand(record.intent, record.startId, record.startCount);
        }

        synchronized (serviceRecords) {
            serviceRecords.add(record);
        }

        // A new auto-created service is bound to its first client right after creation, through
        // the same bindClient used for existing records.
        if ((record.bindFlags & Context.BIND_AUTO_CREATE) == Context.BIND_AUTO_CREATE && req.connection != null) {
            bindClient(req);
        }
    }

    /**
     * 删除一个绑定的ServiceConnection，同时在适宜的时候停止该Service对象
     */
    private void unbindServiceConnection(ServiceConnectionRequest req) {
        if (req == null) {
            return;
        }

        ServiceRecord record = req.record;
        synchronized (serviceRecords) {
            // Removing a connection that is not in the list leaves it unchanged, but a list that
            // is already empty still goes through the onUnbind branch again.
            record.connections.remove(req.connection);

            if (record.connections.size() == 0) {
                // onUnbind only once the last client is gone
                boolean allowRebind = record.instance.onUnbind(record.intent);
                record.rebindAllowed = allowRebind;

                // Releasing and clearing the binder makes the next bindClient call onBind again,
                // preceded by onRebind if allowRebind was true.
                BinderWrapperPool.getInstance().release(record.serviceBinder);
                record.serviceBinder = null;

                // Stays alive if any start came after the bind. For example, bound when startCount
                // was 0 and then started once makes startCount 1, which is not equal to 0.
                if (!allowRebind && record.startCountAtBind == record.startCount) {
                    record.instance.onDestroy();
                    serviceRecords.remove(record);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients of this host service always receive the IPandoraService stub, regardless of the
        // intent.
        return binder.asBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // register this slot with the core, which reaches it through binder from then on
        PluginManager.getInstance().attachSlot(this, binder.asBinder());
    }

    /**
     * dispatch timely distributed events
     */
    private void dispatchAction(final Intent intent) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                String pandoraAction = intent.getStringExtra("pandora_action");
                LogHelper.info("pandoraAction=" + pandoraAction);
                if ("pandora.svc.action.DISPATCH_SYSTEM_INTENT".equals(pandoraAction)) {
                    dispatchBroadcast(intent);
                } else if ("pandora.svc.action.DISPATCH_PENDING_INTENT".equals(pandoraAction)) {
                    dispatchPendingIntents(intent);
                } else if ("pandora.svc.action.START_ACTIVITY".equals(pandoraAction)) {
                    Intent originIntent = intent.getParcelableExtra("origin_intent");
                    String path = originIntent.getStringExtra("apk_package_path");
                    PluginRuntime instance = PluginManager.getInstance().findOrLoadByPath(path);
                    if (instance != null) {
                        originIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PandoraService.this.startActivity(originIntent);
                    }
                } else if ("pandora.svc.action.START_SERVICE".equals(pandoraAction)) {
                    Intent originIntent = intent.getParcelableExtra("origin_intent");
                    String path = originIntent.getStringExtra("apk_package_path");
                    PluginRuntime instance = PluginManager.getInstance().findOrLoadByPath(path);
                    if (instance != null) {
                        PandoraService.this.startProxyService(originIntent, null, 0);
                    }
                } else if ("pandora.svc.action.INSTALL_PROVIDER".equals(pandoraAction)) {
                    String path = intent.getStringExtra("apk_package_path");
                    PluginRuntime instance = PluginManager.getInstance().findOrLoadByPath(path);
                    if (instance != null) {
                        String authName = intent.getStringExtra("auth_name");
                        ProviderInstallRequest req = new ProviderInstallRequest(path, authName);
                        Message msg = Message.obtain();
                        msg.what = 7;
                        msg.obj = req;
                        serviceHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored. Otherwise the action runs now if PluginManager is ready, or is
        // retried through message code 6.
        if (intent != null) {
            if (PluginManager.getInstance().isReady()) {
                dispatchAction(intent);
            } else {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = intent;
                msg.arg1 = flags;
                msg.arg2 = startId;
                serviceHandler.sendMessageDelayed(msg, 50);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind on this host service when clients bind
        // again after all of them have unbound.
        return true;
    }

    /**
     * Checks the extras, loads the plugin if needed, and finds the declared ServiceInfo by exact
     * class name. It then posts code 1 with a new record and returns the component name before the
     * plugin instance exists. Returns null when an extra, the plugin or the service declaration is
     * missing.
     */
    protected synchronized final ComponentName startProxyService(Intent in, IBinder conn, int flags) {
        ComponentName ret = null;

        final String path = in.getStringExtra("apk_package_path");
        final String serviceName = in.getStringExtra("component_class");
        final Intent originIntent = (Intent) in.getParcelableExtra("origin_intent");

        // check args
        if (path == null || serviceName == null || originIntent == null) {
            return null;
        }

        // fetch runtime
        PluginRuntime instance = PluginManager.getInstance().findOrLoadByPath(path);
        // A plugin that declares no services cannot host a start.
        if (instance == null || instance.packageInfo.services == null) {
            return null;
        }

        // find serviceinfo
        ServiceInfo serviceInfo = null;
        for (ServiceInfo si : instance.packageInfo.services) {
            if (si.name.equals(serviceName)) {
                serviceInfo = si;
                break;
            }
        }

        if (serviceInfo == null) {
            return ret;
        }

        // 在队列当中放入一个记录
        ServiceRecord record = new ServiceRecord();
        record.pluginInfo = instance;
        record.apkPath = path;
        record.className = serviceName;

        record.intent = originIntent;
        // Each request builds a fresh record with counters at 0. When the class is already
        // running, launchServiceRecord bumps the existing record instead.
        record.startId = 0;
        record.startCount = 0;

        record.bindFlags = flags;
        record.rebindAllowed = false;
        record.serviceBinder = null;

        // Built from the plugin's package name and the class name; requestStopService matches
        // against it.
        record.componentName = new ComponentName(instance.packageInfo.packageName, serviceName);

        ret = record.componentName;

        // post message
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = new ServiceConnectionRequest(record, conn);
        serviceHandler.sendMessage(msg);

        return ret;
    }

    /**
     * Returns 1 after posting code 2 for the first matching record, otherwise 0. The plugin must
     * already be loaded, because getPluginByPath does not load it.
     */
    protected synchronized final int requestStopService(Intent intent) {
        int ret = 0;
        String path = intent.getStringExtra("apk_package_path");
        String component = intent.getStringExtra("component_package");
        String cls = intent.getStringExtra("component_class");

        if (PluginManager.getInstance().getPluginByPath(path) == null) {
            return ret;
        }

        ComponentName cn = new ComponentName(component, cls);

        // check existence
        synchronized (serviceRecords) {
            for (ServiceRecord serviceRecord : serviceRecords) {
                if (serviceRecord != null && serviceRecord.apkPath.equals(path) && serviceRecord.className.equals(cls)) {
                    // Besides path and class, the component_package extra must equal the package
                    // stored in the record's component name.
                    if (serviceRecord.componentName.equals(cn)) {

                        // post message
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = serviceRecord;
                        serviceHandler.sendMessage(msg);

                        ret = 1;
                        break;
                    }
                }
            }

        }

        return ret;
    }

    /**
     * An id of -1 matches any record; otherwise the id must equal startCount. For example, after
     * three starts startCount is 2, so id 2 posts code 3 and id 1 returns false.
     */
    private synchronized boolean requestDestroyService(ComponentName name, int id) {
        boolean isRecordExist = false;

        String className = name.getClassName();
        String packName = name.getPackageName();

        // check existence
        synchronized (serviceRecords) {
            for (ServiceRecord serviceRecord : serviceRecords) {
                if (serviceRecord != null && serviceRecord.className.equals(className) && serviceRecord.pluginInfo.packageInfo.packageName.equals(packName)) {
                    if (id == -1 || id == serviceRecord.startCount) {
                        // post message
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.obj = serviceRecord;
                        serviceHandler.sendMessage(msg);

                        isRecordExist = true;
                        break;
                    }
                }
            }
        }

        return isRecordExist;
    }

    protected synchronized final boolean bindProxyService(Intent in, IBinder conn, int flags) {
        LogHelper.debug("intent=" + in + ", connection=" + conn);
        boolean ret = false;
        // BIND_AUTO_CREATE has the value 1, so comparing the masked flags with 1 tests that bit.
        boolean needAutoCreate = (flags & Context.BIND_AUTO_CREATE) == 1;

        if (needAutoCreate) {
            // Carries the connection and flags into the launch message, and launchServiceRecord
            // then either creates the service and binds it or binds the running one.
            ComponentName componentName = startProxyService(in, conn, flags);
            if (componentName == null) {
                LogHelper.error("startClientService cn == null");
                ret = false;
            } else {
                ret = true;
            }
            return ret;
        } else {
            // Without auto-create, only a record that is already running can be bound, matched by
            // class and plugin package name; with no match it returns false.
            String className = in.getStringExtra("component_class");
            String packageName = in.getStringExtra("component_package");
            Intent intent = in.getParcelableExtra("origin_intent");
            // check existence
            synchronized (serviceRecords) {
                for (ServiceRecord serviceRecord : serviceRecords) {
                    if (serviceRecord != null && serviceRecord.className.equals(className) && serviceRecord.pluginInfo.packageInfo.packageName.equals(packageName)) {
                        if (serviceRecord.instance == null) {
                            LogHelper.error("instance == null");
                            return ret;
                        }

                        // 更新intent
                        serviceRecord.intent = intent;

                        // post message
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = new ServiceConnectionRequest(serviceRecord, conn);
                        serviceHandler.sendMessage(msg);

                        ret = true;
                        break;
                    }
                }
            }

        }

        if (!ret) {
            LogHelper.error("not found");
        }

        return ret;
    }

    /**
     * Every client of a bound period receives the same wrapped binder; onBind runs only when
     * serviceBinder is null.
     */
    private void bindClient(ServiceConnectionRequest req) {
        if (req != null) {
            ServiceRecord record = req.record;

            LogHelper.debug("connection=" + req.connection);

            synchronized (serviceRecords) {
                Service inst = record.instance;
                if (record.serviceBinder == null) {
                    if (record.rebindAllowed) {
                        inst.onRebind(record.intent);
                    }

                    record.serviceBinder = BinderWrapperPool.getInstance().wrap(inst.onBind(record.intent));
                    record.startCountAtBind = record.startCount;
                }

                try {
                    // The client is notified first and recorded only if that call does not throw
                    // RemoteException, so a failed delivery leaves no connection to unbind later.
                    IPandoraServiceConnection.Stub.asInterface(req.connection).onServiceConnected(record.componentName, record.serviceBinder);
                    if (!record.connections.contains(req.connection)) {
                        record.connections.add(req.connection);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Posts code 5 for each record holding this connection. A matching record with a null instance
     * ends the whole scan.
     */
    protected synchronized final void unbindClient(IBinder connection) {
        LogHelper.debug("connection=" + connection);

        synchronized (serviceRecords) {
            for (ServiceRecord rec : serviceRecords) {
                if (rec != null && rec.connections.contains(connection)) {
                    if (rec.instance == null) {
                        return;
                    }

                    // post message
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = new ServiceConnectionRequest(rec, connection);
                    serviceHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * dispatch asynchronous broadcast
     */
    protected final void dispatchBroadcastAsync(final Intent intent) {
        // Moves broadcast matching and receiver loading off the calling binder thread.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                dispatchBroadcast(intent);
            }
        });
    }

    /**
     * dispatch broadcast to plugin
     */
    @SuppressWarnings("unchecked")
    protected final void dispatchBroadcast(Intent target) {
        // Without an origin_intent extra nothing is dispatched.
        Intent in = (Intent) target.getParcelableExtra("origin_intent");
        if (in != null) {
            String path = target.getStringExtra("apk_package_path");
            PluginRuntime runtime = PluginManager.getInstance().findOrLoadByPath(path);
            if (runtime != null) {
                for (PandoraIntentFilter piFilter : runtime.apkInfo.packageInfo.intentFilters) {
                    // Only filters whose type is 4 are tested against the intent.
                    if (piFilter.type == 4) {
                        // IntentFilter.match returns a negative value when the intent does not
                        // match; "PIF" is only the log tag passed to it.
                        int match = piFilter.filter.match(in.getAction(), in.getType(), in.getScheme(), in.getData(), in.getCategories(),
                                "PIF");
                        if (match >= 0) {
                            final Class<? extends BroadcastReceiver> clazz = (Class<? extends BroadcastReceiver>) ReflectionUtils.loadClassByName(
                                    runtime.parentClassLoader, piFilter.info.name);
                            if (clazz != null) {
                                final Context context = runtime.application;
                                if (context != null) {
                                    final Intent receiverIntent = new Intent(in);
                                    receiverIntent.setClass(runtime.application, clazz);
                                    // Each match gets a new receiver instance posted through
                                    // TaskRunner.post. Exceptions from construction or onReceive
                                    // are printed and do not stop other matches.
                                    if (BroadcastReceiver.class.isAssignableFrom(clazz)) {
                                        TaskRunner.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                try {
                                                    ((BroadcastReceiver) clazz.newInstance()).onReceive(context, receiverIntent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * dispatch pending intents
     */
    protected final void dispatchPendingIntents(Intent intent) {
        // The plugin is resolved by package name and loaded if needed. The intent array must then
        // be non-null, and each Intent element is started or sent through this host's context
        // while other element types are skipped.
        String component = intent.getStringExtra("component_package");
        int pendingType = intent.getIntExtra("pending_intent_type", 0);
        Parcelable[] intentData = intent.getParcelableArrayExtra("pending_intent_intents_data");

        PluginRuntime runtime = PluginManager.getInstance().findOrLoadByPackage(component);
        if (runtime != null) {
            int length = intentData.length;
            if (pendingType == IntentSenderConstants.activitySender) {
                for (int i = 0; i < length; ++i) {
                    if (intentData[i] instanceof Intent) {
                        ((Intent) intentData[i]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity((Intent) intentData[i]);
                    }
                }
            } else if (pendingType == IntentSenderConstants.serviceSender) {
                for (int i = 0; i < length; ++i) {
                    if (intentData[i] instanceof Intent) {
                        startService((Intent) intentData[i]);
                    }
                }
            } else if (pendingType == IntentSenderConstants.broadcastSender) {
                for (int i = 0; i < length; ++i) {
                    if (intentData[i] instanceof Intent) {
                        sendBroadcast((Intent) intentData[i]);
                    }
                }
            } else if (pendingType == IntentSenderConstants.activityResultSender) {
                for (int i = 0; i < length; ++i) {
                    if (intentData[i] instanceof Intent) {
                        // The first Intent of an activity-result sender throws, and no element
                        // after it is processed.
                        throw new RuntimeException("action not supported");
                    }
                }
            }
        }
    }
}
