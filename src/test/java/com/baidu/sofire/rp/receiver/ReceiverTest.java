/*
 * Checks the report receiver's scheduling. A poll broadcast moves the next-run time stored under
 * re_nu_t forward by the hour count in re_net_hr and sets an alarm for it. Boot completion stores
 * a next time at least three hours from now and sets the same alarm. pollAlarm finds the alarm by
 * its intent action, since app start may have set others.
 */
package com.baidu.sofire.rp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("re_po_rt", 0);

    /** The poll's alarm, among those the app start set too. */
    private ShadowAlarmManager.ScheduledAlarm pollAlarm() {
        // Fails if no alarm matches, and requires the matching alarm to fire a broadcast rather
        // than start an activity or service.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("com.baidu.root.report.poll".equals(intent.getAction())) {
                assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
                return alarm;
            }
        }
        throw new AssertionError("no poll alarm");
    }

    @Test
    public void pollAdvancesTheNextTimeAndSchedulesIt() {
        long next = System.currentTimeMillis() + 60000;
        // commit writes at once, so both values are in place before onReceive runs.
        prefs.edit().putLong("re_nu_t", next).putInt("re_net_hr", 2).commit();

        new Receiver().onReceive(app, new Intent("com.baidu.root.report.poll"));

        // With re_net_hr = 2 the new time is next + 2 x 3,600,000 ms, that is next + 7,200,000,
        // and the alarm must trigger at that same instant.
        assertEquals(next + 2 * 3600000L, prefs.getLong("re_nu_t", 0L));
        assertEquals(next + 2 * 3600000L, pollAlarm().getTriggerAtMs());
    }

    @Test
    public void bootSchedulesThePollFromNow() {
        long before = System.currentTimeMillis();
        new Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        long next = prefs.getLong("re_nu_t", 0L);
        // before is read ahead of the call, so it is a lower bound: the stored time must be at
        // least 10,800,000 ms after it.
        assertTrue(next >= before + 3 * 3600000L);
        assertEquals(next, pollAlarm().getTriggerAtMs());
    }
}
