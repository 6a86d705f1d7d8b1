/*
 * Checks that TimeWidgetManager fills the hour and minute views of an inflated lock layout with
 * the current time as two-digit strings, for each of clock styles 0 to 3. It then moves the clock
 * 61 minutes ahead and checks that a TIME_TICK broadcast updates the layout bound last.
 */
package com.baidu.locker;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.locker.util.LockerPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeWidgetManagerTest {

    private Application app;

    @Before
    public void setUp() {
        // LockTestSupport.reset() runs before each test and before the application is looked up.
        LockTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static String twoDigits(int n) {
        // Pads 0 to 9 with a leading zero: 7 gives "07", while 12 stays "12".
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    @Test
    public void clockShowsTheTimeAndFollowsTimeTicks() {
        for (int style = 0; style < 4; style++) {
            // Each style is stored before a new lock layout is inflated and bound for it.
            new LockerPreferences(app).setTimeWidgetType(style);
            View lockRoot = LayoutInflater.from(app).inflate(R.layout.locker_view, null);
            TimeWidgetManager.getInstance(app).bindView(lockRoot);

            Calendar now = Calendar.getInstance();
            assertEquals(twoDigits(now.get(Calendar.HOUR_OF_DAY)), text(lockRoot, R.id.tv_hour));
            assertEquals(twoDigits(now.get(Calendar.MINUTE)), text(lockRoot, R.id.tv_minute));
        }
        View lockRoot = LayoutInflater.from(app).inflate(R.layout.locker_view, null);
        TimeWidgetManager.getInstance(app).bindView(lockRoot);

        // Advancing 61 minutes changes both the hour and the minute, so a view left unrefreshed
        // cannot match by chance. For example, 10:59 becomes 12:00.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling the main looper for 50 ms lets the tick's receiver update the views before they
        // are read.
        LockTestSupport.idle(50);

        Calendar later = Calendar.getInstance();
        assertEquals(twoDigits(later.get(Calendar.HOUR_OF_DAY)), text(lockRoot, R.id.tv_hour));
        assertEquals(twoDigits(later.get(Calendar.MINUTE)), text(lockRoot, R.id.tv_minute));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
