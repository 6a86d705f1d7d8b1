/*
 * Routes content-provider lookups for plug-ins. An authority is first looked up in the provider
 * cache and then asked of the core. Only when neither yields a provider do the lookups fall back
 * to ActivityThread's own acquire methods, called by reflection. Plug-in providers are
 * reference-counted in ProviderData entries, so release and death calls check the cache by binder
 * before handing a provider to the system's matching methods. The stable and unstable variants
 * differ only in the flag passed on to the system path.
 */
package com.daldato.pandora.core;

import android.content.ContentProviderNative;
import android.content.Context;
import android.content.IContentProvider;
import android.os.IBinder;
import android.os.RemoteException;

import com.daldato.library.dxbase.LogHelper;

/**
 * The plug-in's ContentResolver: a plug-in's authority is answered through the core (the
 * provider's binder, or installed in this process when it runs in this slot); any other
 * authority goes to the system as usual, through ActivityThread.
 */
public class PandoraContentResolver extends PluginContentResolver {
    /**
     * One cached plug-in provider: its authority, its binder and interface, and how many
     * acquisitions are outstanding.
     */
    static final class ProviderData {
        String authority;
        IContentProvider provider;
        IBinder binder;
        int refCount;
    }

    public PandoraContentResolver(Context context) {
        super(context);
    }

    @Override
    protected IContentProvider acquireProvider(Context context, String auth) {
        IContentProvider provider = acquirePluginProvider(auth);
        return provider != null ? provider : acquireSystemProvider(context, auth, true);
    }

    @Override
    protected IContentProvider acquireUnstableProvider(Context context, String auth) {
        IContentProvider provider = acquirePluginProvider(auth);
        return provider != null ? provider : acquireSystemProvider(context, auth, false);
    }

    @Override
    public boolean releaseProvider(IContentProvider provider) {
        return releaseProvider(provider, true);
    }

    @Override
    public boolean releaseUnstableProvider(IContentProvider provider) {
        return releaseProvider(provider, false);
    }

    @Override
    public void unstableProviderDied(IContentProvider provider) {
        // A dead plug-in provider is dropped from the cache and the core is asked about its
        // authority; any other provider goes to ActivityThread's handler.
        ProviderData data = providerCache.get(provider.asBinder());
        if (data != null) {
            providerCache.remove(data);
            try {
                PluginManager.getInstance().core.isPluginRunning(data.authority);
            } catch (RemoteException e) {
                LogHelper.error("removeProvider: " + e);
            }
            return;
        }
        invoke(handleUnstableProviderDiedMethod, provider.asBinder(), true);
    }

    private IContentProvider acquirePluginProvider(String auth) {
        ProviderData data = providerCache.get(auth);
        if (data == null) {
            IPandoraCoreService core = PluginManager.getInstance().core;
            try {
                PandoraProviderHolder holder = core != null ? core.getProviderHolder(auth) : null;
                if (holder == null) {
                    return null;
                }
                IBinder binder = holder.binder;
                // Installing through getBinder also publishes the new binder to the core.
                if (binder == null && holder.providerInfo != null) {
                    // the provider's slot is this process: install it here
                    binder = PluginManager.getInstance().getBinder(holder.providerInfo.applicationInfo.sourceDir, auth);
                }
                if (binder == null) {
                    return null;
                }
                data = new ProviderData();
                data.authority = auth;
                data.binder = binder;
                data.provider = ContentProviderNative.asInterface(binder);
                // Only a provider with a binder is cached. A null holder, a null binder or a
                // remote failure returns null, so the caller falls back to the system.
                providerCache.put(data);
            } catch (RemoteException e) {
                return null;
            }
        }
        // The count rises on every acquisition, cached or new, under the entry's own lock.
        synchronized (data) {
            data.refCount++;
        }
        return data.provider;
    }

    private boolean releaseProvider(IContentProvider provider, boolean stable) {
        ProviderData data = providerCache.get(provider.asBinder());
        // For a plug-in provider, release only lowers the count and reports true without
        // contacting the system.
        if (data != null) {
            synchronized (data) {
                data.refCount--;
            }
            return true;
        }
        Object r = invoke(releaseProviderWithFlagMethod, provider, stable);
        // invoke returns null when releaseProviderWithFlagMethod is missing, so the older
        // one-argument release is tried instead.
        if (releaseProviderWithFlagMethod == null) {
            r = invoke(releaseProviderMethod, provider);
        }
        return Boolean.TRUE.equals(r);
    }

    private IContentProvider acquireSystemProvider(Context context, String auth, boolean stable) {
        // Prefers the per-user acquire, then the form with the stable flag, then the plain one. A
        // failure reading the current user id falls back to user 0.
        if (acquireProviderWithUserMethod != null) {
            int user = 0;
            try {
                user = (Integer) getIdentifierMethod.invoke(myUserHandleMethod.invoke(null));
            } catch (Exception e) {
                user = 0;
            }
            return (IContentProvider) invoke(acquireProviderWithUserMethod, context, auth, user, stable);
        }
        if (acquireProviderWithFlagMethod != null) {
            return (IContentProvider) invoke(acquireProviderWithFlagMethod, context, auth, stable);
        }
        return (IContentProvider) invoke(acquireProviderMethod, context, auth);
    }

    private Object invoke(java.lang.reflect.Method method, Object... args) {
        // Returns null without calling when the method or the ActivityThread is unavailable, and
        // logs and returns null if the call throws.
        if (method == null || activityThread == null) {
            return null;
        }
        try {
            return method.invoke(activityThread, args);
        } catch (Exception e) {
            LogHelper.error(method.getName() + ": " + e);
            return null;
        }
    }
}
