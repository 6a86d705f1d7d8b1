// Stand-in for the security-report SDK's report manager (vendor code that can't be had). What the
// vendor reports is unknown: start schedules the poll, report only logs.
package com.baidu.sofire.rp.util;

import android.content.Context;

public final class ReportManager {

    private final Context context;

    private ReportManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** It holds nothing but the context, so each call may hand out a new one. */
    public static ReportManager getInstance(Context context) {
        return new ReportManager(context);
    }

    /** At boot the alarms are gone: the next poll is counted from now and scheduled again. */
    public void start(boolean fromBoot) {
        PollScheduler.schedule(context, fromBoot);
    }

    public void report() {
        Logger.log("rm", "report");
    }
}
