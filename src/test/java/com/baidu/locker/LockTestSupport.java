package com.baidu.locker;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.baidu.locker.drawer.HomeKeyMonitor;
import com.baidu.locker.drawer.LockerDrawer;
import com.baidu.locker.drawer.TransparentActivity;
import com.baidu.locker.faster.FasterDatabase;
import com.baidu.locker.notification.NotificationPanel;
import com.baidu.locker.notification.NotificationStore;
import com.baidu.locker.view.LockWallpaperManager;
import com.baidu.locker.wallpaper.WallpaperDatabase;

import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the app's singletons, windows and animations outlive a test in Robolectric's sandbox, so each
 * test starts them afresh.
 */
public final class LockTestSupport {

    /**
     * Each class keeps its singleton in either "sInstance" or "instance". Only a field that exists
     * is cleared, and the missing name is skipped.
     */
    public static void reset() {
        Class<?>[] singletons = {LockScreenManager.class, LockerDrawer.class, TimeWidgetManager.class,
                NotificationPanel.class, NotificationStore.class, HomeKeyMonitor.class,
                LockWallpaperManager.class, FasterDatabase.class, WallpaperDatabase.class};
        for (Class<?> c : singletons) {
            for (String name : new String[] {"sInstance", "instance"}) {
                try {
                    c.getDeclaredField(name);
                    ReflectionHelpers.setStaticField(c, name, null);
                } catch (NoSuchFieldException e) {
                    // the other name
                }
            }
        }
        // The screen bitmaps are static and would otherwise carry over into the next test.
        ReflectionHelpers.setStaticField(LockWallpaperManager.class, "screenBitmap", null);
        ReflectionHelpers.setStaticField(LockWallpaperManager.class, "blurredScreenBitmap", null);
        // A new default EventBus drops subscribers registered by earlier tests.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        TransparentActivity.instance = null;
        // its running-animation lists are static, but the frame message that drives them is gone
        ValueAnimator.clearAllAnimations();
        // Removes every window still attached, immediately, so lockWindow() only finds ones the
        // current test added.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManagerGlobal.getInstance().removeView(v, true);
        }
    }

    /** The lock window on screen, or null. */
    public static View lockWindow() {
        // The lock window is the one whose tree holds my_lock_view.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.findViewById(R.id.my_lock_view) != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Advances in 50 ms steps so timers and animation frames run in order. The time is rounded up
     * to a step: idle(100) is 2 steps, idle(120) is 3.
     */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A short tap sent through a window's root view at the centre of one of its views. */
    public static void tapCentre(View root, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Coordinates are in window space because the events go through the root view.
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger slide to the right over most of the lock window. */
    public static void slideRight(View root) {
        int w = root.getWidth();
        float y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at 10% of the width, then 8 moves 40 ms apart in 10% steps (i = 8 gives 90%), then
        // up at 90% after 400 ms.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, y, 0));
        for (int i = 1; i <= 8; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, w * (0.1f + i * 0.1f), y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, w * 0.9f, y, 0));
    }
}
