/*
 * Routes bound-service callbacks to the ServiceConnection a plugin supplied. Each Context and
 * ServiceConnection pair gets one ServiceDispatcher, whose callback binder is created through
 * BinderWrapperPool and handed out by obtainConnection. Connect notices are posted to the
 * dispatcher's Handler, or run on the calling thread when there is none. Each connected service
 * binder is linked to death, so its loss becomes onServiceDisconnected. removeConnection and
 * disconnectAll detach dispatchers and unlink their death watches; the outer map is guarded by its
 * own monitor, while each dispatcher locks on itself.
 */
package com.daldato.pandora.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.daldato.pandora.IPandoraServiceConnection;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class PandoraServiceDispatcher {
    private final HashMap<Context, HashMap<ServiceConnection, ServiceDispatcher>> dispatchers = new HashMap<Context, HashMap<ServiceConnection, ServiceDispatcher>>();

    /**
     * Keeps the death recipient next to the binder it was linked to, so the same pair can be
     * unlinked later.
     */
    private static final class ConnectionRecord {
        IBinder binder;
        IBinder.DeathRecipient recipient;
    }

    static final class ServiceDispatcher {
        private final ServiceConnection serviceConnection;
        private final Context context;
        private final Handler handler;
        private final IPandoraServiceConnection connection;
        private final int flags;

        private boolean disposed;

        /**
         * One record per component; a component with no live connection has no entry.
         */
        private final HashMap<ComponentName, ConnectionRecord> deathRecords = new HashMap<ComponentName, ConnectionRecord>();

        /**
         * Holds the dispatcher only weakly, so a remote process holding this binder does not keep
         * the dispatcher and the user's ServiceConnection alive; once the dispatcher is collected,
         * callbacks are dropped.
         */
        private static class InnerConnection extends IPandoraServiceConnection.Stub {
            final WeakReference<ServiceDispatcher> dispatcherRef;

            InnerConnection(ServiceDispatcher sd) {
                dispatcherRef = new WeakReference<ServiceDispatcher>(sd);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
                    throws RemoteException {
                ServiceDispatcher sd = dispatcherRef.get();
                if (sd != null) {
                    sd.connected(name, service);
                }
            }
        }

        ServiceDispatcher(ServiceConnection conn, Context context,
                          Handler activityThread, int flags) {
            serviceConnection = conn;
            this.context = context;
            handler = activityThread;
            this.flags = flags;
            // The callback is wrapped through BinderWrapperPool before the interface is taken from
            // it.
            connection = IPandoraServiceConnection.Stub.asInterface(BinderWrapperPool.getInstance().wrap(new InnerConnection(this)));
        }

        /**
         * One ServiceConnection may be reused only with the Context and Handler it was first
         * registered with; the comparison is by identity, so an equal but distinct Handler still
         * throws.
         */
        final void checkCompatible(Context context, Handler activityThread) {
            if (this.context != context) {
                throw new RuntimeException(
                        "ServiceConnection " + serviceConnection
                                + " registered with differing Context (was "
                                + this.context + " now " + context + ")");
            }
            if (this.handler != activityThread) {
                throw new RuntimeException(
                        "ServiceConnection " + serviceConnection
                                + " registered with differing handler (was "
                                + this.handler + " now " + activityThread + ")");
            }
        }

        /**
         * Unlinks every death watch and marks the dispatcher disposed, so doConnected ignores any
         * later connect notice.
         */
        final void unlinkAll() {
            synchronized (this) {
                for (Map.Entry<ComponentName, ConnectionRecord> e : deathRecords
                        .entrySet()) {
                    ConnectionRecord old = e.getValue();
                    old.binder.unlinkToDeath(old.recipient, 0);
                }
                deathRecords.clear();
                disposed = true;
            }
        }

        final IPandoraServiceConnection getConnection() {
            return connection;
        }

        /**
         * Called on a Binder thread by InnerConnection; when a Handler is set, the work moves to
         * the Handler's thread.
         */
        public void connected(ComponentName name, IBinder service) {
            if (handler != null) {
                handler.post(new ConnectionTask(name, service, 0));
            } else {
                doConnected(name, service);
            }
        }

        public void died(ComponentName name, IBinder service) {
            ConnectionRecord old;

            synchronized (this) {
                old = deathRecords.remove(name);
                // Ignores a death notice whose binder is not the one currently recorded for name.
                if (old == null || old.binder != service) {
                    return;
                }
                old.binder.unlinkToDeath(old.recipient, 0);
            }

            if (handler != null) {
                handler.post(new ConnectionTask(name, service, 1));
            } else {
                doDisconnected(name);
            }
        }

        /**
         * Compares the incoming binder with the one recorded for name. For example, if binder A is
         * recorded and B arrives, B is linked to death and stored, A is unlinked, and then
         * onServiceDisconnected and onServiceConnected(B) are called in that order. A null service
         * only removes the record and reports the disconnect.
         */
        public void doConnected(ComponentName name, IBinder service) {
            ConnectionRecord old;

            synchronized (this) {
                if (disposed) {
                    return;
                }

                old = deathRecords.get(name);
                // A repeated notice for the same binder produces no callbacks.
                if (old != null && old.binder == service) {
                    return; // Already hold service
                }

                if (service != null) {
                    // A new service is being connected... set it all up.
                    ConnectionRecord info = new ConnectionRecord();
                    info.binder = service;
                    info.recipient = new DeathMonitor(name, service);
                    // linkToDeath throws RemoteException when the binder is already dead; in that
                    // case no record is kept and no callback is made.
                    try {
                        service.linkToDeath(info.recipient, 0);
                        deathRecords.put(name, info);
                    } catch (RemoteException e) {
                        deathRecords.remove(name);
                        return;
                    }
                } else {
                    deathRecords.remove(name);
                }

                if (old != null) {
                    old.binder.unlinkToDeath(old.recipient, 0);
                }
            }

            // User callbacks run after the lock is released, so the dispatcher's monitor is not
            // held while user code runs.
            if (old != null) {
                serviceConnection.onServiceDisconnected(name);
            }

            if (service != null) {
                serviceConnection.onServiceConnected(name, service);
            }
        }

        public void doDisconnected(ComponentName name) {
            serviceConnection.onServiceDisconnected(name);
        }

        private final class ConnectionTask implements Runnable {
            final ComponentName name;
            final IBinder binder;
            final int kind;

            ConnectionTask(ComponentName name, IBinder binder, int kind) {
                this.name = name;
                this.binder = binder;
                this.kind = kind;
            }

            public void run() {
                // Kind 0 replays a connect and 1 a disconnect; any other value does nothing.
                if (kind == 0) {
                    doConnected(name, binder);
                } else if (kind == 1) {
                    doDisconnected(name);
                }
            }
        }

        private final class DeathMonitor implements IBinder.DeathRecipient {
            final ComponentName name;
            final IBinder binder;

            DeathMonitor(ComponentName name, IBinder binder) {
                this.name = name;
                this.binder = binder;
            }

            public void binderDied() {
                // Passes the binder this monitor was linked to, so died can tell a stale notice
                // from a current one.
                died(name, binder);
            }
        }
    }

    /**
     * The same Context and ServiceConnection pair always gets the same connection object. A new
     * dispatcher is built only for a pair not yet seen; an existing one is first checked against
     * context and handler.
     */
    public final IPandoraServiceConnection obtainConnection(ServiceConnection conn, Context context,
                                                            Handler handler, int flags) {
        synchronized (dispatchers) {
            ServiceDispatcher sd = null;
            HashMap<ServiceConnection, ServiceDispatcher> map = dispatchers.get(context);
            if (map != null) {
                sd = map.get(conn);
            }
            if (sd == null) {
                sd = new ServiceDispatcher(conn, context, handler, flags);
                if (map == null) {
                    map = new HashMap<ServiceConnection, ServiceDispatcher>();
                    dispatchers.put(context, map);
                }
                map.put(conn, sd);
            } else {
                sd.checkCompatible(context, handler);
            }
            return sd.getConnection();
        }
    }

    /**
     * Returns null when the pair is unknown. Otherwise the dispatcher is unregistered and its
     * death watches are removed before its connection is returned, and the Context entry is
     * dropped once its last connection is gone.
     */
    public final IPandoraServiceConnection removeConnection(Context context,
                                                            ServiceConnection conn) {
        synchronized (dispatchers) {
            IPandoraServiceConnection connection = null;
            HashMap<ServiceConnection, ServiceDispatcher> map = dispatchers.get(context);
            if (map != null) {
                ServiceDispatcher sd = map.get(conn);
                if (sd != null) {
                    map.remove(conn);
                    sd.unlinkAll();
                    if (map.size() == 0) {
                        dispatchers.remove(context);
                    }
                    connection = sd.getConnection();
                }
            }

            return connection;
        }
    }

    public static void recycleBinder(IPandoraServiceConnection connection) {
        BinderWrapperPool.getInstance().release(connection.asBinder());
    }

    /**
     * For each dispatcher, the remote service is unbound first, and only then are its death
     * watches removed and its binder released; afterwards every map is emptied.
     */
    public final void disconnectAll() {
        synchronized (dispatchers) {
            for (Map.Entry<Context, HashMap<ServiceConnection, ServiceDispatcher>> entry : dispatchers.entrySet()) {
                HashMap<ServiceConnection, ServiceDispatcher> map = entry.getValue();
                PluginManager pluginManager = PluginManager.getInstance();

                for (Map.Entry<ServiceConnection, ServiceDispatcher> e : map.entrySet()) {
                    ServiceDispatcher sd = e.getValue();
                    IPandoraServiceConnection connection = sd.getConnection();
                    pluginManager.unbindRemoteService(connection);
                    sd.unlinkAll();
                    recycleBinder(connection);
                }

                map.clear();
            }

            dispatchers.clear();
        }
    }
}
