// Stand-in for the security-report SDK's poll scheduler (vendor code that can't be had): an alarm
// that broadcasts com.baidu.root.report.poll to the Receiver at the stored next time "re_nu_t".
package com.baidu.sofire.rp.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.locker.util.ReportPreferences;
import com.baidu.sofire.rp.receiver.Receiver;

public final class PollScheduler {

    /**
     * fromNow (or no stored time): the next time becomes now + "re_net_hr" hours (default 3) and is
     * stored first.
     */
    public static void schedule(Context context, boolean fromNow) {
        ReportPreferences prefs = new ReportPreferences(context);
        long next = prefs.preferences.getLong("re_nu_t", 0L);
        if (fromNow || next == 0L) {
            next = System.currentTimeMillis() + prefs.preferences.getInt("re_net_hr", 3) * 3600000L;
            prefs.editor.putLong("re_nu_t", next);
            prefs.editor.commit();
        }
        Intent poll = new Intent(context, Receiver.class).setAction("com.baidu.root.report.poll");
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, poll, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, next, operation);
    }
}
