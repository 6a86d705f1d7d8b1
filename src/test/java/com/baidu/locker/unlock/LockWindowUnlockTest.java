/*
 * Tests the PIN pad in the lock window. Setup stores PIN 1234 as an md5 with lock type 1, shows
 * the window, and slides right to reveal the pad. enter clicks the digit buttons num0 to num9,
 * looked up by resource name, and then idles so the check after the last digit can finish.
 */
package com.baidu.locker.unlock;

import android.view.View;

import com.baidu.locker.LockScreenManager;
import com.baidu.locker.LockTestSupport;
import com.baidu.locker.R;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The PIN pad inside the lock window: the window goes on a right PIN and freezes after wrong ones. */
@RunWith(RobolectricTestRunner.class)
public class LockWindowUnlockTest {
    LockerPreferences prefs;
    LockScreenManager manager;
    View root;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.reset();
        // Resets the unlock panel singleton so a panel from an earlier test is not reused.
        UnlockPanelTest.resetSingleton();
        prefs = new LockerPreferences(RuntimeEnvironment.getApplication());
        prefs.setNumberPsw(Md5Util.md5String("1234"));
        prefs.setLockType(1);
        manager = LockScreenManager.getInstance(RuntimeEnvironment.getApplication());
        manager.showLockView();
        LockTestSupport.idle(100);
        root = LockTestSupport.lockWindow();
        // slide right to reveal the unlock panel
        LockTestSupport.slideRight(root);
        // Gives the slide animation time to finish before the pad is checked.
        LockTestSupport.idle(1200);
        assertEquals(View.VISIBLE, root.findViewById(R.id.number_pad).getVisibility());
    }

    void enter(String pin) {
        for (char c : pin.toCharArray()) {
            // Digit buttons are found by name, for example "num5", through getIdentifier.
            root.findViewById(root.getResources().getIdentifier("num" + c, "id",
                    RuntimeEnvironment.getApplication().getPackageName())).performClick();
        }
        // Lets the check after the fourth digit, and any clearing of the pad, run before the next
        // entry.
        LockTestSupport.idle(1500);
    }

    @Test
    public void rightPinUnlocksTheWindowAndAWrongOneDoesNot() {
        enter("1235");
        assertNotNull(LockTestSupport.lockWindow());
        enter("1234");
        assertNull(LockTestSupport.lockWindow());
        assertTrue(manager.isUnlocked());
    }

    @Test
    public void fiveDistinctWrongPinsFreezeTheWindow() {
        // Four wrong entries, each a different PIN, leave the window unfrozen; the fifth freezes
        // it and shows frozen_frame.
        for (String pin : new String[] {"0001", "0002", "0003", "0004"}) {
            enter(pin);
        }
        assertFalse(manager.isFrozen());
        enter("0005");
        assertTrue(manager.isFrozen());
        assertEquals(View.VISIBLE, root.findViewById(R.id.frozen_frame).getVisibility());
    }
}
