/*
 * Tests the daily work LockerService does when its alarm fires: applying the fetched config (share
 * words, the QR code file, the widget style), fetching splash wallpapers, and scheduling the next
 * run 12 hours after the recorded run time. Each run is started from the intent of the earliest
 * scheduled alarm, so a run only happens if one is already scheduled. The work finishes
 * asynchronously, and tests wait until getDailyWorkLastTime changes. The tests expect no splashes
 * after network(true, false), seven after network(true, true), and nothing stored when the request
 * signing key is wrong. A further test checks through EventBus SignalEvents that a new splash is
 * picked when the stored splash day is old.
 */
package com.baidu.locker.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.locker.LockerApplication;
import com.baidu.locker.WallpaperTestEnv;
import com.baidu.locker.event.SignalEvent;
import com.baidu.locker.remote.WallpaperFetcher;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.Md5Util;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.view.LockWallpaperManager;
import com.baidu.locker.wallpaper.WallpaperDatabase;
import com.baidu.locker.wallpaper.WallpaperInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

    private LockerApplication app;
    private LockerPreferences prefs;
    /**
     * The application's alarm service, used to find the alarm that starts the next run.
     */
    private AlarmManager alarms;
    /** the alarm service as the last run of the service sees it */
    private AlarmManager serviceAlarms;

    @Before
    public void setUp() throws Exception {
        // Returns the application used by every helper below.
        app = WallpaperTestEnv.start();
        prefs = new LockerPreferences(app);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** Runs the daily work as its alarm starts it, and waits until it has recorded the run. */
    private long runDailyWork() throws Exception {
        // The previous run time is captured so the wait below can tell when this run has recorded
        // itself.
        final long before = prefs.getDailyWorkLastTime();
        // Relies on an alarm already being scheduled; peek returns the earliest one without
        // removing it.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LockerService.class.getName(), intent.getComponent().getClassName());
        // Mirrors a system start: onCreate, then onStartCommand with flags 0 and startId 1.
        LockerService service = Robolectric.buildService(LockerService.class, intent).create().startCommand(0, 1).get();
        // Kept so the test can check the alarm this run schedules from its own context.
        serviceAlarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        // The work runs off the calling thread, so the test waits for the recorded time to change
        // instead of returning at once.
        WallpaperTestEnv.await("the daily work", () -> prefs.getDailyWorkLastTime() != before);
        return prefs.getDailyWorkLastTime();
    }

    private List<WallpaperInfo> splashes() {
        return WallpaperDatabase.getInstance(app).getLocalWallpapers("");
    }

    @Test
    public void dailyWorkAppliesTheConfigFetchesSplashesOnWifiOnlyAndSchedulesTheNextRun() throws Exception {
        WallpaperTestEnv.network(true, false);
        long last = runDailyWork();
        assertEquals("My new lock screen", prefs.getShareTopWord("wall_paper"));
        assertEquals("Scan to get Locker", prefs.getShareBaseWord());
        assertEquals(1, prefs.getNotifyWidgetType());
        assertTrue(app.getFileStreamPath(Md5Util.md5String(prefs.getShareBaseQrcodeUrl())).length() > 0);
        // Without the second network flag no splashes are fetched, though the config is still
        // applied.
        assertEquals(0, splashes().size());
        // the next run: 12 hours on
        WallpaperTestEnv.await("the next run", () -> {
            boolean scheduled = false;
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(serviceAlarms).getScheduledAlarms()) {
                // 12 * 3600 * 1000L is 43,200,000 ms; any alarm matching both that time and
                // ACTION_DAILY_WORK counts, and the check is polled because scheduling can finish
                // after the run time is recorded.
                scheduled |= alarm.triggerAtTime == last + 12 * 3600 * 1000L
                        && LockerService.ACTION_DAILY_WORK.equals(shadowOf(alarm.operation).getSavedIntent().getAction());
            }
            return scheduled;
        });

        WallpaperTestEnv.network(true, true);
        runDailyWork();
        // up to seven splash wallpapers are kept, each under the md5 of its url
        assertEquals(7, splashes().size());
    }

    @Test
    public void aBadSignIsRefusedAndNothingIsStored() throws Exception {
        WallpaperTestEnv.network(true, true);
        // Replaces the "seckey" metadata value, so signed requests are refused: fetchWallpapers
        // returns null and the daily run keeps every default.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("seckey", "not-the-secret");
        assertNull(new WallpaperFetcher(app, null).fetchWallpapers(0));
        runDailyWork();
        assertEquals("", prefs.getShareTopWord("wall_paper"));
        assertEquals(0, prefs.getNotifyWidgetType());
        assertEquals(0, splashes().size());
    }

    /**
     * Public and static with a public onEvent method so EventBus can find and call the handler.
     */
    public static class SplashSubscriber {
        final List<SignalEvent> events = new ArrayList<SignalEvent>();

        public void onEvent(SignalEvent event) {
            events.add(event);
        }
    }

    @Test
    public void theSplashWallpaperChangesWithTheDay() throws Exception {
        WallpaperTestEnv.network(true, true);
        runDailyWork();
        SplashSubscriber subscriber = new SplashSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            // Expects 1 and then 2 events, because the subscriber stays registered across both
            // calls.
            String first = splashOfANewDay(subscriber, 1);
            String second = splashOfANewDay(subscriber, 2);
            assertNotEquals(first, second);
            // After picking, the splash day is stored as today in the same format
            // NetworkUtils.getToday returns.
            assertEquals(NetworkUtils.getToday(), prefs.getSplashDay());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** The process starts on a later day than the stored splash: a new random splash is picked. */
    private String splashOfANewDay(final SplashSubscriber subscriber, final int events) throws Exception {
        // A splash day in the past makes the next start treat today as a new day.
        prefs.setSplashDay("20000101");
        WallpaperTestEnv.start();
        // Reading the wallpaper is what triggers the splash choice, which then posts a
        // SignalEvent.
        LockWallpaperManager.getInstance(app).getWallpaperBitmap();
        WallpaperTestEnv.await("the splash", () -> subscriber.events.size() == events);
        String splash = prefs.getSplashTodayKey();
        boolean stored = false;
        // The chosen key must match the imagePath of one of the stored splashes.
        for (WallpaperInfo info : splashes()) {
            stored |= info.imagePath.equals(splash);
        }
        assertTrue(stored);
        return splash;
    }
}
