/*
 * Shows an invisible activity holding a bare TextView that, when it resumes a second time, asks
 * ScreenLockService to show the lock view and then finishes. The first resume only advances
 * launchCount, so the check runs only after the activity has left the foreground and come back.
 * The back key finishes it at any time, and the static instance field keeps the most recently
 * created activity.
 */
package com.baidu.locker.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.locker.service.ScreenLockService;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;

public class TransparentActivity extends Activity {
    public static TransparentActivity instance;
    /**
     * Starts at 1; the first resume raises it to 2, and every later resume takes the
     * check-and-finish branch.
     */
    private int launchCount = 1;

    protected void onCreate(Bundle savedInstanceState) {
        LockerLog.debugWithTag("haha", "onCreate");
        setContentView(new TextView(this));
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // to support press back to finish
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        LockerLog.debugWithTag("haha", "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        LockerLog.debugWithTag("haha", "onResume");
        // Skips the check while the activity is already closing, for example after a back press.
        if (!isFinishing()) {
            if (launchCount == 1) {
                LockerLog.debugWithTag("haha", "++");
                launchCount++;
            } else {
                LockerLog.debugWithTag("haha", "--");
                boolean isLockViewShown = com.baidu.locker.LockScreenManager
                        .getInstance(this).isLockViewShown();

                int lockerType = new LockerPreferences(this).getLockType();

                boolean isUnLocked = com.baidu.locker.LockScreenManager
                        .getInstance(this).isUnlocked();
                // Asks the service to show the lock view only if it is not already shown, a lock
                // type is set, and the screen is not unlocked.
                if (!isLockViewShown && lockerType != 0 && !isUnLocked) {
                    startService(new Intent(this, ScreenLockService.class)
                            .setAction("action_show_lock_view_by_special"));
                }

                // Finishes whether or not the service was asked to show the lock view.
                finish();
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly before handing the event to the default back handling.
        finish();
        super.onBackPressed();
    }
}
