/*
 * Tests how a notification widget style is chosen: the select screen starts
 * SmartNotificationSlideActivity with a "style" extra, and the slide screen's use button stores
 * that style only while the accessibility service is enabled. Without the service, the button
 * shows a dialog whose button opens accessibility settings and then UserGuideFloatWindow, while
 * the style waits in the static pendingStyle field. The stored value should appear once the
 * activity resumes and finds the service switched on. The service's on/off state is faked by
 * writing the secure ENABLED_ACCESSIBILITY_SERVICES setting.
 */
package com.baidu.locker.notification;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.baidu.locker.R;
import com.baidu.locker.UserGuideFloatWindow;
import com.baidu.locker.util.LockerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartNotificationSlideActivityTest {

    /**
     * Fully qualified class name, joined with the package into the "package/class" form that the
     * secure setting lists.
     */
    private static final String SERVICE = "com.baidu.locker.service.NotificationAccessibilityService";

    private static void setAccessibilityService(boolean on) {
        // An empty string means no accessibility service is enabled.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                on ? RuntimeEnvironment.getApplication().getPackageName() + "/" + SERVICE : "");
    }

    private static ActivityController<SmartNotificationSlideActivity> open(int style) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartNotificationSlideActivity.class)
                .putExtra("style", style);
        // setup runs create, start and resume, so the activity's views are ready to click.
        return Robolectric.buildActivity(SmartNotificationSlideActivity.class, intent).setup();
    }

    @Test
    public void theSelectScreenOpensTheSlidesAtTheTappedStyle() {
        SmartNotificationSelectActivity select = Robolectric.setupActivity(SmartNotificationSelectActivity.class);
        // The third style background should open the slides at style 2.
        select.findViewById(R.id.widget_sel_bg3).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(SmartNotificationSlideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("style", -1));
    }

    @Test
    public void aChosenStyleIsStoredWhenTheServiceIsOn() {
        setAccessibilityService(true);
        SmartNotificationSlideActivity activity = open(2).get();
        activity.findViewById(R.id.use_time_widget).performClick();
        // lets ButterKnife's click debouncer (static, JVM-wide) turn itself back on
        shadowOf(Looper.getMainLooper()).idle();
        // The service is on, so the tapped style is stored at once.
        assertEquals(2, new LockerPreferences(activity).getNotifyWidgetType());
    }

    @Test
    public void withoutThePermissionTheGuideOpensAndTheStyleIsStoredOnReturn() throws Exception {
        setAccessibilityService(false);
        // The field is static and outlives a single test, so it is reset before the test relies on
        // it.
        SmartNotificationSlideActivity.pendingStyle = -1;
        ActivityController<SmartNotificationSlideActivity> controller = open(1);
        SmartNotificationSlideActivity activity = controller.get();
        activity.findViewById(R.id.use_time_widget).performClick();
        // Still the default 0: without the service nothing is stored at the tap.
        assertEquals(0, new LockerPreferences(activity).getNotifyWidgetType());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btn_mid).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        Intent guide = null;
        // The guide starts some time after the settings screen, so it is polled up to 100 times,
        // 20 ms apart (about two seconds), instead of being read once.
        for (int i = 0; i < 100 && guide == null; i++) {
            Thread.sleep(20);
            guide = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(UserGuideFloatWindow.class.getName(), guide.getComponent().getClassName());
        assertEquals(1, guide.getIntExtra("type", -1));

        // the user switches the service on and comes back
        setAccessibilityService(true);
        // Pause then resume runs the resume-time check; idling the main looper lets any posted
        // work store the style.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new LockerPreferences(activity).getNotifyWidgetType());
        // Once stored, the pending style is cleared back to -1 so a later resume does not apply it
        // again.
        assertEquals(-1, SmartNotificationSlideActivity.pendingStyle);
    }
}
