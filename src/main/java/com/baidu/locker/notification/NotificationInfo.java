package com.baidu.locker.notification;

import android.app.Notification;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public final class NotificationInfo {

	public Notification notification;
    public int notifyId;
    public String packageName;
    public String title;
    public String text;
    public long postTime;

    /**
     * Orders notifications newest first, with null entries ranked before non-null ones.
     */
    public static final class NotificationComparator implements Comparator {
        Collator CHINA = Collator.getInstance(Locale.CHINA);

        @Override
        public final int compare(Object lhs, Object rhs) {
            NotificationInfo openInfo = (NotificationInfo)lhs;
            NotificationInfo openInfo2 = (NotificationInfo)rhs;
            if (openInfo2 == null) {
                return 1;
            }
            if (openInfo == null) {
                return -1;
            }
            long postTime1 = openInfo.postTime;
            long postTime2 = openInfo2.postTime;
            if (postTime2 > postTime1) {
                return 1;
            } else if (postTime2 <= postTime1) {
                return -1;
            } else {
                return CHINA.compare(openInfo.title, openInfo2.title);
            }
        }
    }
}
