package com.daldato.pandora.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.daldato.library.dxbase.DxLog;

import java.util.HashMap;
import java.util.Stack;

/**
 * Process-wide pool of Binder wrappers. Each wrapper forwards to a target Binder; a freed wrapper
 * is never reused, since a remote client may still hold it. The maps have no locking, so callers
 * must not use them from several threads at once.
 */
public final class BinderWrapperPool {
    private static final BinderWrapperPool instance = new BinderWrapperPool();

    public static BinderWrapperPool getInstance() {
        return instance;
    }

    private final HashMap<IBinder, BinderWrapper> wrappers = new HashMap<IBinder, BinderWrapper>();
    private final Stack<BinderWrapper> pool = new Stack<BinderWrapper>();


    private final class BinderWrapper extends Binder {
        public Binder target;

        public BinderWrapper(Binder binder) {
            target = binder;
        }

        @Override
        public void attachInterface(IInterface owner, String descriptor) {
            if (target != null) {
                target.attachInterface(owner, descriptor);
            }
        }

        @Override
        public String getInterfaceDescriptor() {
            return target != null ? target.getInterfaceDescriptor() : null;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return target != null ? target.queryLocalInterface(descriptor) : null;
        }

        /**
         * Forwards each call to the target. Once released, the target is null and every
         * transaction returns false.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // read once: release may clear it on another thread meanwhile
            Binder t = target;
            return t != null ? t.transact(code, data, reply, flags) : false;
        }
    }

    /**
     * Returns the same wrapper for a binder that is already wrapped. Anything that is not a local
     * Binder gives null.
     */
    public final IBinder wrap(IBinder binder) {
        BinderWrapper ibw;
        if (binder instanceof Binder) {
            ibw = wrappers.get(binder);
            if (ibw == null) {
                if (pool.isEmpty()) {
                    ibw = new BinderWrapper((Binder) binder);
                } else {
                    ibw = pool.pop();
                    ibw.target = (Binder) binder;
                }
                wrappers.put(binder, ibw);
            }
        } else {
            DxLog.log("iBinder is not instance of Binder");
            ibw = null;
        }
        return ibw;
    }

    /**
     * Clears the target, so a released wrapper no longer reaches its old Binder; it is not put
     * back in the pool. Unknown or already released wrappers are only logged.
     */
    public final void release(IBinder binder) {
        if (binder instanceof BinderWrapper) {
            BinderWrapper ibw = (BinderWrapper) binder;
            if (wrappers.remove(ibw.target) == null) {
                DxLog.log("ibw.iBinder is not in mBinderWrapperMap");
            } else {
                ibw.target = null;
            }
        } else {
            DxLog.log("iBinder is not BinderWrapper");
        }
    }
}
