/*
 * Schedules the daily-work action of LockerService with AlarmManager, due one period after the
 * last recorded run.
 */
package com.baidu.locker.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.locker.service.LockerService;

public final class DailyWorkScheduler {
    @SuppressLint({ "InlinedApi" })
    private static PendingIntent createDailyWorkIntent(Context ctx) {
        Intent intent = new Intent(ctx, LockerService.class);
        intent.setAction("com.baidu.locker.dailywork");
        return PendingIntent.getService(ctx, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @SuppressLint({ "InlinedApi" })
    public static void scheduleDailyWork(Context ctx) {
        AlarmManager am = (AlarmManager) ctx
                .getSystemService(Context.ALARM_SERVICE);
        // In milliseconds: five minutes in debug builds, twelve hours otherwise.
        long period = AppConfig.debug ? 300000L : 43200000L;
        long lastTime = new LockerPreferences(ctx).getDailyWorkLastTime();

        long deliverTime = lastTime + period;
        // A last time of 0, meaning none recorded, or a time in the future makes the alarm fire
        // now. Otherwise a last run at time t gives t + 43200000, or t + 300000 in debug builds.
        if (lastTime == 0L || lastTime > System.currentTimeMillis()) {
            deliverTime = System.currentTimeMillis();
        }

        am.cancel(createDailyWorkIntent(ctx));
        try {
            am.set(AlarmManager.RTC_WAKEUP, deliverTime,
                    createDailyWorkIntent(ctx));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
