/*
 * Abstract ContentResolver base for plugins that prepares what subclasses need to acquire and
 * release providers through the host's ActivityThread. When the class loads, it looks up the
 * provider methods of ActivityThread reflectively in three signature families: plain, with a
 * boolean flag, and with an int and a flag. It also looks up the calls for reading the current
 * user id. Each instance reads the host resolver's main thread and creates its own ProviderCache.
 */
package com.daldato.pandora.core;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;
import android.os.IBinder;

import com.daldato.pandora.reflect.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

abstract class PluginContentResolver extends ContentResolver {
    /**
     * Each of these is looked up once, when the class loads, and shared by every instance.
     */
    protected static Method acquireProviderMethod =
            ReflectionUtils.findMethodOrNull(ActivityThread.class, "acquireProvider",
                    Context.class, String.class);
    protected static Method acquireExistingProviderMethod =
            ReflectionUtils.findMethodOrNull(ActivityThread.class, "acquireExistingProvider",
                    Context.class, String.class);
    protected static Method releaseProviderMethod = ReflectionUtils.findMethodOrNull(
            ActivityThread.class, "releaseProvider", IContentProvider.class);

    protected static Method acquireProviderWithFlagMethod =
            ReflectionUtils.findMethodOrNull(ActivityThread.class, "acquireProvider",
                    Context.class, String.class, boolean.class);
    protected static Method acquireExistingProviderWithFlagMethod =
            ReflectionUtils.findMethodOrNull(ActivityThread.class, "acquireExistingProvider",
                    Context.class, String.class, boolean.class);
    protected static Method releaseProviderWithFlagMethod =
            ReflectionUtils.findMethodOrNull(ActivityThread.class, "releaseProvider",
                    IContentProvider.class, boolean.class);

    protected static Method acquireProviderWithUserMethod =
            ReflectionUtils.findMethodOrNull(ActivityThread.class, "acquireProvider",
                    Context.class, String.class, int.class, boolean.class);
    protected static Method acquireExistingProviderWithUserMethod =
            ReflectionUtils.findMethodOrNull(ActivityThread.class, "acquireExistingProvider",
                    Context.class, String.class, int.class, boolean.class);
    protected static Method releaseProviderWithUserMethod =
            ReflectionUtils.findMethodOrNull(ActivityThread.class, "releaseProvider",
                    IContentProvider.class, boolean.class);

    protected static Method handleUnstableProviderDiedMethod =
            ReflectionUtils.findMethodOrNull(ActivityThread.class, "handleUnstableProviderDied",
                    IBinder.class, boolean.class);

    /**
     * Returns the current UserHandle; getIdentifierMethod below reads the id from it.
     */
    protected static Method myUserHandleMethod =
            ReflectionUtils.findMethodOrNull(android.os.Process.class, "myUserHandle");

    protected static Method getIdentifierMethod;

    static {
        try {
            // UserHandle is loaded by name through the class loader of Process; if loading or
            // lookup throws, getIdentifierMethod stays null.
            Class<?> userHandleClazz = android.os.Process.class.getClassLoader().loadClass(
                    "android.os.UserHandle");
            getIdentifierMethod = ReflectionUtils.findMethodOrNull(userHandleClazz, "getIdentifier");
        } catch (Exception e) {
            // Do nothing
        }
    }

    protected ActivityThread activityThread;
    protected ProviderCache providerCache;

    public PluginContentResolver(Context context) {
        super(context);
        ContentResolver cr = context.getContentResolver();

        // The main thread comes from the host resolver's mMainThread field; if the field is
        // missing or reading it throws, activityThread stays null and the error is only printed.
        Field activityThreadField = ReflectionUtils.findFieldOrNull(cr.getClass(), "mMainThread");
        if (activityThreadField != null) {
            try {
                activityThreadField.setAccessible(true);
                activityThread = (ActivityThread) activityThreadField.get(cr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each resolver gets its own cache, not shared with other instances.
        providerCache = new ProviderCache();
    }

    /**
     * Calling this base version throws AbstractMethodError, so each concrete subclass has to
     * override both acquire methods.
     */
    protected IContentProvider acquireProvider(Context context, String auth) {
        throw new AbstractMethodError();
    }

    protected IContentProvider acquireUnstableProvider(Context context, String auth) {
        throw new AbstractMethodError();
    }
}
