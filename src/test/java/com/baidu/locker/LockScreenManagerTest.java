/*
 * Tests the lock window as shown by LockScreenManager, using LockTestSupport to reset singletons
 * and windows, drive the main looper in 50 ms steps and send touch slides. show() calls
 * showLockView, idles 100 ms and returns the window root found by my_lock_view. The tests check
 * the lock type before a slide (0 unlocks and removes the window; 1 reveals unlock_main), back-key
 * handling, and a freeze countdown started by posting AnimationEvent(4) after setScreenFrozenTime.
 * The freeze must end even when an earlier countdown expired while the view was disabled.
 */
package com.baidu.locker;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.locker.event.AnimationEvent;
import com.baidu.locker.util.LockerPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockScreenManagerTest {

    private Application app;
    private LockerPreferences prefs;
    private LockScreenManager manager;

    @Before
    public void setUp() {
        // The reset must come before getInstance; otherwise the manager and EventBus left from a
        // previous test would be reused.
        LockTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = new LockerPreferences(app);
        manager = LockScreenManager.getInstance(app);
    }

    private View show() {
        manager.showLockView();
        // 100 ms of idling lets posted work attach the window; lockWindow returns null if none is
        // attached.
        LockTestSupport.idle(100);
        return LockTestSupport.lockWindow();
    }

    @Test
    public void fullSlideWithoutLockUnlocksAndRemovesTheWindow() {
        prefs.setLockType(0);
        View root = show();

        LockTestSupport.slideRight(root);
        // 1200 ms of idling in 50 ms steps gives the slide's animations time to finish before the
        // window is checked.
        LockTestSupport.idle(1200);

        assertNull(LockTestSupport.lockWindow());
        assertFalse(manager.isLockViewShown());
        assertTrue(manager.isUnlocked());
    }

    @Test
    public void slideWithLockRevealsThePanelAndBackReturnsToTheSlider() {
        prefs.setLockType(1);
        View root = show();

        LockTestSupport.slideRight(root);
        LockTestSupport.idle(1200);
        assertEquals(View.VISIBLE, root.findViewById(R.id.unlock_main).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.my_lock_view).getVisibility());
        assertNotNull(LockTestSupport.lockWindow());

        // The window gets focus first, so the back key events dispatched from the root reach the
        // lock view's handler.
        root.requestFocus();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, root.findViewById(R.id.unlock_main).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.my_lock_view).getVisibility());
    }

    @Test
    public void freezeCountsDownThenBringsThePanelBack() {
        prefs.setLockType(1);
        View root = show();

        // With frozen time 2, the countdown shows "00:01" 100 ms after the event. After 2.5 s
        // more, frozen_frame must be GONE, unlock_main VISIBLE and isFrozen false.
        prefs.setScreenFrozenTime(2);
        EventBus.getDefault().post(new AnimationEvent(4));
        LockTestSupport.idle(100);
        assertEquals(View.VISIBLE, root.findViewById(R.id.frozen_frame).getVisibility());
        assertEquals("00:01", ((TextView) root.findViewById(R.id.error_pswd_input_revert)).getText().toString());

        LockTestSupport.idle(2500);
        assertEquals(View.GONE, root.findViewById(R.id.frozen_frame).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.unlock_main).getVisibility());
        assertFalse(manager.isFrozen());
    }

    @Test
    public void freezeAfterACountdownThatEndedWhileHiddenStillEnds() {
        prefs.setLockType(1);
        show();
        prefs.setScreenFrozenTime(1);
        EventBus.getDefault().post(new AnimationEvent(4));
        // The first freeze runs out while the lock view is disabled. The second freeze, started
        // after the view is shown again, must still end within 2.5 s.
        manager.disableLockView();
        LockTestSupport.idle(2500);

        View root = show();
        prefs.setScreenFrozenTime(1);
        EventBus.getDefault().post(new AnimationEvent(4));
        LockTestSupport.idle(2500);

        assertEquals(View.GONE, root.findViewById(R.id.frozen_frame).getVisibility());
        assertFalse(manager.isFrozen());
    }
}
