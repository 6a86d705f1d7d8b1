/*
 * Resolves the platform's integer codes for the four intent-sender kinds by reading static int
 * fields reflectively when the class loads, trying IActivityManager first and ActivityManager
 * second. Each code stays -1 when it cannot be found, so callers should treat -1 as unsupported.
 */
package com.daldato.pandora.core;

import android.app.ActivityManager;
import android.app.IActivityManager;

import com.daldato.library.dxbase.DxLog;
import com.daldato.pandora.reflect.ReflectionUtils;

import java.lang.reflect.Field;

public final class IntentSenderConstants {
    public static int activitySender = -1;
    public static int serviceSender = -1;
    public static int broadcastSender = -1;
    public static int activityResultSender = -1;

    /**
     * Returns the static int named name on clazz, or -1 when the field is absent or reading it
     * throws; a real constant of -1 could not be told apart from a missing one.
     */
    private static int findStaticInt(Class<?> clazz, String name) {
        int value = -1;
        Field field = ReflectionUtils.findFieldOrNull(clazz, name);
        if (field != null) {
            try {
                field.setAccessible(true);
                value = field.getInt(null);
            } catch (Exception e) {
                // Do nothing
            }
        }

        return value;
    }

    static {
        activitySender = -1;
        serviceSender = -1;
        broadcastSender = -1;
        activityResultSender = -1;
        activitySender = findStaticInt(IActivityManager.class, "INTENT_SENDER_ACTIVITY");
        // The activity code decides which class is used, so all four codes come from the same
        // class.
        if (activitySender != -1) {
            serviceSender = findStaticInt(IActivityManager.class, "INTENT_SENDER_SERVICE");
            broadcastSender = findStaticInt(IActivityManager.class, "INTENT_SENDER_BROADCAST");
            activityResultSender = findStaticInt(IActivityManager.class,
                    "INTENT_SENDER_ACTIVITY_RESULT");
        } else {
            // Fall back to the constants on ActivityManager
            activitySender = findStaticInt(ActivityManager.class, "INTENT_SENDER_ACTIVITY");
            if (activitySender != -1) {
                serviceSender = findStaticInt(ActivityManager.class, "INTENT_SENDER_SERVICE");
                broadcastSender = findStaticInt(ActivityManager.class, "INTENT_SENDER_BROADCAST");
                activityResultSender = findStaticInt(ActivityManager.class,
                        "INTENT_SENDER_ACTIVITY_RESULT");
            } else {
                // All four codes remain -1 here.
                DxLog.log("can not find INTENT_SENDER_ACTIVITY, not support ???");
            }
        }
    }
}
