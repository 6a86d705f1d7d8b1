/*
 * Tests the lock-type settings flow. In these tests type 0 is no lock, 1 is PIN and 2 is pattern,
 * and PINs and patterns are stored as md5 strings. The chooser starts ValidNumberPsw with an
 * "mValidFor" mode, and a confirmed PIN applies that mode's change. Typing uses the type helper
 * from NumberLockSettingTest, and next reads each activity's next started intent from its shadow.
 */
package com.baidu.locker.unlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.locker.LockerSettingActivity;
import com.baidu.locker.R;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.baidu.locker.unlock.NumberLockSettingTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the lock type: home screen -> chooser -> ValidNumberPsw (-> NumberLockSetting). */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {
    LockerPreferences prefs;

    @Before
    public void setUp() {
        prefs = new LockerPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call returns a newer start.
     */
    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void chooserSwitchesTheLockTypeThroughValidNumberPsw() {
        // Both secrets are set so the chooser can switch to either type without asking for a new
        // one.
        prefs.setNumberPsw(Md5Util.md5String("1234"));
        prefs.setGesturePsw(Md5Util.md5String("12369"));
        prefs.setLockType(1);
        LockerSettingActivity home = Robolectric.buildActivity(LockerSettingActivity.class).setup().get();
        assertEquals("PIN", ((TextView) home.findViewById(R.id.unlocker_style_tv)).getText().toString());
        home.findViewById(R.id.unlocker_rl).performClick();
        Intent chooserIntent = next(home);
        assertEquals(UnlockTypeActivity.class.getName(), chooserIntent.getComponent().getClassName());

        UnlockTypeActivity chooser = Robolectric.buildActivity(UnlockTypeActivity.class, chooserIntent).setup().get();
        // The current type (PIN) is preselected.
        assertTrue(chooser.findViewById(R.id.type_number).isSelected());
        chooser.findViewById(R.id.type_gesture).performClick();
        Intent valid = next(chooser);
        // Mode 7 is the switch to pattern.
        assertEquals(7, valid.getIntExtra("mValidFor", -1));

        ValidNumberPsw confirm = Robolectric.buildActivity(ValidNumberPsw.class, valid).setup().get();
        // A wrong PIN leaves the type at 1 and shows the type_result error row; the right one
        // switches to 2 and closes the screen.
        type(confirm, "9999");
        assertEquals(1, prefs.getLockType());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.type_result).getVisibility());
        type(confirm, "1234");
        assertEquals(2, prefs.getLockType());
        assertTrue(confirm.isFinishing());

        // with the pattern on, the PIN row closes it (mode 6) and the "off" row turns the lock off
        chooser.findViewById(R.id.type_number).performClick();
        // The same chooser instance is reused; each click queues a new ValidNumberPsw intent.
        confirm = Robolectric.buildActivity(ValidNumberPsw.class, next(chooser)).setup().get();
        type(confirm, "1234");
        assertEquals(1, prefs.getLockType());
        chooser.findViewById(R.id.type_none).performClick();
        confirm = Robolectric.buildActivity(ValidNumberPsw.class, next(chooser)).setup().get();
        type(confirm, "1234");
        assertEquals(0, prefs.getLockType());
        // Turning the lock off also clears both stored secrets.
        assertEquals("", prefs.getNumberPsw());
        assertEquals("", prefs.getGesturePsw());
    }

    @Test
    public void withoutAPinTheChooserSetsOneFirst() {
        UnlockTypeActivity chooser = Robolectric.buildActivity(UnlockTypeActivity.class).setup().get();
        chooser.findViewById(R.id.type_gesture).performClick();
        // With no PIN stored, the gesture row starts NumberLockSetting instead of ValidNumberPsw.
        assertEquals(NumberLockSetting.class.getName(), next(chooser).getComponent().getClassName());
    }

    @Test
    public void changingThePinConfirmsTheOldOneFirst() {
        prefs.setNumberPsw(Md5Util.md5String("1234"));
        prefs.setLockType(2);
        ValidNumberPsw confirm = Robolectric.buildActivity(ValidNumberPsw.class,
                new Intent().putExtra("mValidFor", 0)).setup().get();
        type(confirm, "1234");
        Intent reset = next(confirm);
        assertEquals(NumberLockSetting.class.getName(), reset.getComponent().getClassName());
        NumberLockSetting setting = Robolectric.buildActivity(NumberLockSetting.class, reset).setup().get();
        type(setting, "4321");
        type(setting, "4321");
        assertEquals(Md5Util.md5String("4321"), prefs.getNumberPsw());
        // a change keeps the current lock type
        assertEquals(2, prefs.getLockType());
    }
}
