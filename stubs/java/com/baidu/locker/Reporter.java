package com.baidu.locker;

import com.baidu.locker.util.LockerLog;

/**
 * Stand-in for the usage-statistics reporter (an outside analytics service): it only logs the
 * event name.
 */
public final class Reporter {

    private Reporter() {
    }

    public static void report(String event) {
        LockerLog.debug("report: " + event);
    }
}
