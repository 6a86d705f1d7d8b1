/*
 * Delivers messages to a target held only weakly, so queued messages do not keep it alive.
 * onMessageReceived runs only if the target still exists; for a support Fragment or an Activity,
 * its activity must also be present and not finishing. The Fragment class and its getActivity are
 * looked up once by reflection.
 */
package com.baidu.locker.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> reference;

    private static Class<?> fragmentClass;
    private static Method getActivityMethod;

    // Opt-out fragment handling
    static {
        try {
            final ClassLoader cl = Thread.currentThread()
                                         .getContextClassLoader();
            // initialize=false loads the class without running its static setup; if the lookup
            // fails, both fields become null and fragment targets are treated like any other
            // object.
            fragmentClass = Class.forName("android.support.v4.app.Fragment", false, cl);
            getActivityMethod = fragmentClass.getDeclaredMethod(
                    "getActivity");
        } catch (final Exception ignored) {
            // Oh well, no fragment support
            fragmentClass = null;
            getActivityMethod = null;
        }
    }

    public WeakHandler(T t) {
        this.reference = new WeakReference<T>(t);
    }

    @Override
    public void handleMessage(final Message msg) {
        final T referent = reference.get();
        if (null != referent) {
            Activity activity = null;

            // Check for activity / fragment not being available
            if (fragmentClass != null
                && fragmentClass.isInstance(referent)) {
                // If getActivity throws, activity stays null and the message is still delivered.
                try {
                    activity = (Activity) getActivityMethod
                                        .invoke(referent);
                    if (null == activity) {
                        // Fragment no longer attached, let's drop this msg
                        return;
                    }
                } catch (final Exception ignored) {
                    // Something went wrong, eat the error
                }
            } else if (referent instanceof Activity) {
                activity = (Activity) referent;
            }

            // Check for activity finishing
            if (null == activity || !activity.isFinishing()) {
                // Targets that are neither fragments nor activities leave activity null and still
                // get the message.
                onMessageReceived(referent, msg);
            }
        }
    }

    protected abstract void onMessageReceived(T referent, Message msg);
}
