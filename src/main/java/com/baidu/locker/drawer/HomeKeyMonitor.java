/*
 * Process-wide singleton that watches ACTION_CLOSE_SYSTEM_DIALOGS broadcasts. When the reason is
 * the home, recent-apps or assist key, it asks ScreenLockService to show the lock view, but only
 * if LockScreenManager reports the view hidden and the state not unlocked while a non-zero lock
 * type is saved. turnOff registers the receiver and turnOn unregisters it, and the registered flag
 * makes repeated calls harmless. Both methods are synchronized on the monitor. turnOn also makes
 * the same lock-view check and finishes TransparentActivity, but only while that activity is
 * alive.
 */
package com.baidu.locker.drawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.locker.LockScreenManager;
import com.baidu.locker.service.ScreenLockService;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;

/**
 * 监听home键操作；包括自动关闭状态，亮屏锁屏状态key down
 *
 */
public final class HomeKeyMonitor implements TorchControl {
    /**
     * Created lazily by getInstance; only the first caller's context is used, reduced to its
     * application context.
     */
    private static HomeKeyMonitor instance;
    private Context appContext;
    /**
     * True between turnOff and turnOn; it prevents registering the receiver twice and
     * unregistering one that was never registered.
     */
    private boolean registered = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LockerLog.debugWithTag("lpf", "StackCheckKeyDownImpl action:" + action);
            // The filter holds only this action. The reason extra tells which key dismissed the
            // system dialogs; any other reason, or none, is ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (TextUtils.equals(reason,
                        "homekey") ||
                        TextUtils.equals(reason,
                                "recentapps") ||
                        TextUtils.equals(reason,
                                "assist")) {
                    boolean isLockViewShown = LockScreenManager.getInstance(
                            appContext)
                            .isLockViewShown();
                    int current = new LockerPreferences(appContext)
                            .getLockType();
                    boolean isUlocked =
                            LockScreenManager.getInstance(appContext)
                                    .isUnlocked();
                    if (!isLockViewShown
                            && current != 0 && !isUlocked) {
                        // A still-running TransparentActivity is finished and its static reference
                        // cleared before the lock view is requested.
                        if (TransparentActivity.instance != null
                                && !TransparentActivity.instance.isFinishing()) {
                            LockerLog.debugWithTag("haha", "stop home");
                            TransparentActivity.instance.finish();
                            TransparentActivity.instance = null;
                        }
                        appContext.startService(new Intent(appContext,
                                ScreenLockService.class)
                                .setAction("action_show_lock_view_by_special"));
                    }
                }
            }
        }
    };

    private HomeKeyMonitor(Context context) {
        // Holding the application context keeps the singleton from retaining the caller, such as
        // an Activity.
        this.appContext = context.getApplicationContext();

    }

    public static synchronized HomeKeyMonitor getInstance(Context context) {

        if (instance == null) {
            instance = new HomeKeyMonitor(context);
        }
        return instance;
    }


    @Override
    public synchronized void turnOff() {
        // A repeated turnOff does nothing while the receiver is registered.
        if (!registered) {
            LockerLog.debugWithTag("lpf", "StackCheckKeyDownImpl start");
            if (appContext != null) {
                appContext
                        .registerReceiver(receiver,
                                new IntentFilter(
                                        Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
            registered = true;
        }
    }

    @Override
    public synchronized void turnOn() {
        LockerLog.debugWithTag("lpf", "StackCheckKeyDownImpl stop");
        if (appContext != null) {
            // The lock-view check and the finish run only while the receiver is registered and
            // TransparentActivity is alive. Unregistering happens whenever registered is true.
            if (registered) {
                if (TransparentActivity.instance != null && !TransparentActivity.instance.isFinishing()) {
                    LockerLog.debugWithTag("haha", "stop stop");

                    boolean isLockViewShown = LockScreenManager.getInstance(
                            appContext)
                            .isLockViewShown();
                    int current = new LockerPreferences(appContext)
                            .getLockType();
                    boolean isUlocked = LockScreenManager.getInstance(
                            appContext).isUnlocked();
                    // Like the receiver, this path asks for the lock view when it is not
                    // showing while a lock type is set and the state is not unlocked.
                    if (!isLockViewShown
                            && current != 0 && !isUlocked) {
                        appContext.startService(new Intent(
                                appContext, ScreenLockService.class)
                                .setAction("action_show_lock_view_by_special"));
                    }

                    TransparentActivity.instance.finish();
                    TransparentActivity.instance = null;
                }
                appContext.unregisterReceiver(receiver);
            }
        }

        // Cleared unconditionally, so the next turnOff registers again.
        registered = false;

    }


}
