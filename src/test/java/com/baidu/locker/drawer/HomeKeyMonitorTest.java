/*
 * Robolectric tests of the home-key monitor. Each step either sends a close-system-dialogs
 * broadcast or drives TransparentActivity, then reads the next service start recorded by the
 * shadow application to see whether ScreenLockService was asked to show the lock. setUp resets
 * shared lock state and drains earlier service starts, so each assertion sees only starts caused
 * by the step just before it.
 */
package com.baidu.locker.drawer;

import android.app.Application;
import android.content.Intent;

import com.baidu.locker.LockTestSupport;
import com.baidu.locker.service.ScreenLockService;
import com.baidu.locker.util.LockerPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyMonitorTest {

    private Application app;

    @Before
    public void setUp() {
        LockTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Without this, the first getNextStartedService call could return a start left over from
        // app startup or from another test.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS with the given "reason" extra, runs 50 ms of queued
     * work, and returns the next recorded service start, or null when nothing was started.
     */
    private Intent homeKey(String reason) {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        LockTestSupport.idle(50);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void homeKeyAsksForTheLockOnlyWithALockTypeAndWhileWatching() {
        HomeKeyMonitor monitor = HomeKeyMonitor.getInstance(app);
        monitor.turnOff();

        // With lock type 0, even the reason "homekey" starts no service.
        new LockerPreferences(app).setLockType(0);
        assertNull(homeKey("homekey"));

        new LockerPreferences(app).setLockType(1);
        // With lock type 1 the reason still decides: "dream" starts nothing, while "recentapps"
        // starts ScreenLockService with the special show action.
        assertNull(homeKey("dream"));
        Intent intent = homeKey("recentapps");
        assertEquals("action_show_lock_view_by_special", intent.getAction());
        assertEquals(ScreenLockService.class.getName(), intent.getComponent().getClassName());

        // Once the monitor is turned on, a "homekey" broadcast is expected to start no service.
        monitor.turnOn();
        assertNull(homeKey("homekey"));
    }

    /**
     * Reads the next recorded service start without sending anything first, and returns null when
     * there is none.
     */
    private String askedAction() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void lockIsAskedForAgainWhenTheLockViewIsGoneWhileStillLocked() {
        new LockerPreferences(app).setLockType(1);
        // Lock type 1 plus a started TransparentActivity give the locked state before the monitor
        // is cycled off and on.
        Robolectric.buildActivity(TransparentActivity.class).setup();
        HomeKeyMonitor monitor = HomeKeyMonitor.getInstance(app);
        monitor.turnOff();

        // Turning the monitor on while the placeholder activity is up is expected to ask for the
        // plain show action.
        monitor.turnOn();
        assertEquals(ScreenLockService.ACTION_SHOW_LOCK_VIEW, askedAction());

        // the placeholder coming back to the front asks the same
        Robolectric.buildActivity(TransparentActivity.class).setup().pause().resume();
        assertEquals(ScreenLockService.ACTION_SHOW_LOCK_VIEW, askedAction());
    }
}
