/*
 * Robolectric tests of the settings home screen. Its three circles start the quick-operation,
 * notification and clock-style screens, and its menu has one removable item. The first run clears
 * the first-enter flag at once, then seeds five inactive quick switches and the default share
 * words, which the test polls for. Choosing a clock style stores it, and a lock clock built
 * afterwards takes that style's layout. The FasterDatabase singleton is cleared before each test.
 */
package com.baidu.locker;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.locker.faster.FasterDatabase;
import com.baidu.locker.notification.SmartNotificationSelectActivity;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.view.TimeWidgetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsHomeTest {

    @Before
    public void freshDatabase() throws Exception {
        // Nulling the static instance makes getInstance build a new database for this test's
        // application.
        Field instance = FasterDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theCirclesOpenTheirScreens() {
        LockerSettingActivity home = Robolectric.setupActivity(LockerSettingActivity.class);
        int[] circles = {R.id.faster_rl, R.id.notification_rl, R.id.locker_rl};
        Class<?>[] screens = {FasterOperationActivity.class, SmartNotificationSelectActivity.class,
                TimeWidgetSlideActivity.class};
        // circles[i] must start screens[i]. The started intent is popped after each click, so each
        // check sees only its own.
        for (int i = 0; i < circles.length; i++) {
            home.findViewById(circles[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void theMoreMenuCanBeRemovedAndAMissingFlagGivesItsDefault() {
        LockerSettingActivity home = Robolectric.setupActivity(LockerSettingActivity.class);
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.menu_view);
        assertEquals(1, menu.getChildCount());
        home.titleView.removeMenuItem(0);
        assertEquals(0, menu.getChildCount());

        // The activity was started without a reSetPsw extra, so the default true comes back.
        assertTrue(home.getIntentFlag("reSetPsw", true));
    }

    @Test
    public void theFirstRunSeedsTheQuickSwitchesAndTheShareWords() throws Exception {
        LockerSettingActivity home = Robolectric.setupActivity(LockerSettingActivity.class);
        // isFirstEnterApp is already false when setup returns, while the seeding checked below
        // finishes later and is polled for.
        assertFalse(new LockerPreferences(home).isFirstEnterApp());
        FasterDatabase database = FasterDatabase.getInstance(home);
        // Up to 250 waits of 20 ms, about five seconds. If the switches never arrive, the
        // assertion after the loop reports it as a count mismatch.
        for (int i = 0; i < 250 && database.getInactiveSwitches().size() < 5; i++) {
            Thread.sleep(20);
        }
        assertEquals(5, database.getInactiveSwitches().size());
        LockerPreferences settings = new LockerPreferences(home);
        for (int i = 0; i < 250 && !settings.isSharedDefaultInit(); i++) {
            Thread.sleep(20);
        }
        // Once the share defaults are marked as initialised, the top word for the key face equals
        // share_face_default.
        assertEquals(home.getString(R.string.share_face_default), settings.getShareTopWord("face"));
    }

    @Test
    public void aChosenClockStyleIsStoredAndTheLockClockUsesIt() {
        TimeWidgetSlideActivity activity = Robolectric.setupActivity(TimeWidgetSlideActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        activity.findViewById(R.id.use_time_widget).performClick();
        assertEquals(2, new LockerPreferences(activity).getTimeWidgetType());
        // The chosen page then shows its check box and hides its use button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widget_checkbox).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.use_time_widget).getVisibility());
        // the lock screen's clock takes the third style's layout, right-aligned
        TimeWidgetView clock = new TimeWidgetView(activity);
        // The clock is built after the type was stored, so its first child carries style 2's
        // ALIGN_PARENT_RIGHT rule.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clock.getChildAt(0).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
    }
}
