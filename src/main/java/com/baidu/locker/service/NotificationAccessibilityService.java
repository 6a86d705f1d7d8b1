package com.baidu.locker.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.baidu.locker.notification.NotificationStore;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;

/**
 * Feeds the lock-screen notification store from notification accessibility events: one row per
 * notification (style 1) or one row per app with a count (style 2); nothing when the style is 0.
 */
public class NotificationAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                || event.getPackageName() == null) {
            return;
        }
        Parcelable data = event.getParcelableData();
        // Toasts raise this event type too but carry no Notification, so they are dropped here.
        if (!(data instanceof Notification)) {
            return;
        }
        Notification notification = (Notification) data;
        String pkg = event.getPackageName().toString();
        NotificationStore store = NotificationStore.getInstance(this);
        // The style is read on every event, so a change in settings applies from the next
        // notification.
        int type = new LockerPreferences(this).getNotifyWidgetType();
        LockerLog.debug("notification from " + pkg + ", type " + type);
        if (type == 1) {
            // the row shows its time as HH:mm: wall-clock time, not the event's uptime
            long postTime = notification.when != 0 ? notification.when : System.currentTimeMillis();
            store.addInfo(postTime, event.getText(), pkg, notification);
        } else if (type == 2) {
            // Style 2 passes only the package and the notification; the per-app count is the
            // store's.
            store.addNotification(pkg, notification);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
