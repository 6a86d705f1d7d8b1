package com.baidu.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.baidu.locker.util.LockerLog;
import com.baidu.locker.view.TimeWidgetView;

/**
 * Keeps the clock of the lock view current: binds the TimeWidgetView of each new lock view, updates
 * it at once and on every time tick, time or time zone change, and shows or hides it for the drawer.
 */
public final class TimeWidgetManager {

    /**
     * One instance per process. Its receiver is registered once, in the constructor, on the
     * application context.
     */
    private static TimeWidgetManager sInstance = null;

    private final Context mAppContext;

    private TimeWidgetView mTimeWidget;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LockerLog.debug("time changed:" + intent.getAction());
            // Null until a lock view is bound; ticks before then are ignored.
            if (mTimeWidget != null) {
                mTimeWidget.updateTime();
            }
        }
    };

    private TimeWidgetManager(Context context) {
        // The application context, so the singleton and its receiver hold no activity.
        mAppContext = context.getApplicationContext();
        // ACTION_TIME_TICK is only delivered to receivers registered in code
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mAppContext.registerReceiver(mTimeReceiver, filter);
    }

    /**
     * Synchronized so two first callers cannot create two instances and register the receiver
     * twice.
     */
    public static synchronized TimeWidgetManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TimeWidgetManager(context);
        }
        return sInstance;
    }

    /**
     * Takes the clock of a freshly inflated lock view; its style was read from the preferences when
     * it was inflated.
     */
    public final void bindView(View lockRoot) {
        // Replaces any earlier widget, so ticks update only the last bound view. The lock view
        // must contain time_widget_style for updateTime to run.
        mTimeWidget = (TimeWidgetView) lockRoot.findViewById(R.id.time_widget_style);
        mTimeWidget.updateTime();
    }

    public final void setWidgetVisible(boolean visible) {
        // Ignored before the first bindView.
        if (mTimeWidget != null) {
            mTimeWidget.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
