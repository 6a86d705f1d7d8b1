/*
 * Robolectric test of the PIN setup screen. Two different PINs store nothing, show the mismatch
 * result and keep the screen open. The same PIN entered twice stores its MD5 hash, sets lock type
 * 1 and finishes the activity.
 */
package com.baidu.locker.unlock;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.baidu.locker.R;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Setting the PIN: entered twice, stored as its hash; the first setup turns the PIN lock on. */
@RunWith(RobolectricTestRunner.class)
public class NumberLockSettingTest {

    /** Presses the digit keys of a PIN screen. */
    static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // The view id is resolved at run time from the digit, so '7' clicks the view named
            // "num7". A character with no such view name makes getIdentifier return 0.
            activity.findViewById(activity.getResources().getIdentifier("num" + c, "id",
                    activity.getPackageName())).performClick();
            // Idling after each click lets work posted by that key press run before the next digit
            // arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra half second of looper time lets delayed work posted after the last digit run
        // before the caller continues or asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pinEnteredTwiceIsStoredAndAMismatchStoresNothing() {
        LockerPreferences prefs = new LockerPreferences(RuntimeEnvironment.getApplication());
        NumberLockSetting setting = Robolectric.buildActivity(NumberLockSetting.class).setup().get();
        type(setting, "1234");
        type(setting, "5678");
        // After the mismatch the stored PIN still reads as empty, so the first entry was not kept.
        assertEquals("", prefs.getNumberPsw());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.type_result).getVisibility());
        assertFalse(setting.isFinishing());
        type(setting, "1234");
        type(setting, "1234");
        assertEquals(Md5Util.md5String("1234"), prefs.getNumberPsw());
        assertEquals(1, prefs.getLockType());
        assertTrue(setting.isFinishing());
    }
}
