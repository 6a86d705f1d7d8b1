/*
 * Holds one posted notification with its app, title, text, post time and a count. Identity uses
 * only app, title and text, so reposts of the same content collapse into one entry in hashed
 * collections. The nested comparator puts null entries first, then orders entries newest first,
 * and breaks equal times by title using Chinese collation.
 */
package com.baidu.locker.notification;

import android.app.Notification;
import android.text.TextUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public final class NotificationInfo {

	public Notification notification;
    public int count;
    public String packageName;
    public String title;
    public String text;
    public long postTime;

    /** The same app, title and text: one notification, however often it is posted. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotificationInfo)) {
            return false;
        }
        NotificationInfo other = (NotificationInfo) o;
        return TextUtils.equals(packageName, other.packageName) && TextUtils.equals(title, other.title)
                && TextUtils.equals(text, other.text);
    }

    /**
     * Built from the same three fields as equals, so equal entries hash alike. A null field
     * becomes the text "null" in the key, which matches how TextUtils.equals treats two nulls as
     * equal.
     */
    @Override
    public int hashCode() {
        return (packageName + "|" + title + "|" + text).hashCode();
    }

    public static final class NotificationComparator implements Comparator {
        Collator CHINA = Collator.getInstance(Locale.CHINA);

        @Override
        public final int compare(Object lhs, Object rhs) {
            NotificationInfo openInfo = (NotificationInfo)lhs;
            NotificationInfo openInfo2 = (NotificationInfo)rhs;
            // A null right side with a non-null left returns 1, and a null left returns -1, so
            // nulls sort ahead of real entries.
            if (openInfo2 == null) {
                return openInfo == null ? 0 : 1;
            }
            if (openInfo == null) {
                return -1;
            }
            long postTime1 = openInfo.postTime;
            long postTime2 = openInfo2.postTime;
            // Newer entries sort first. For example, with lhs at 100 and rhs at 200, postTime2 >
            // postTime1, so this returns 1 and the older lhs moves after rhs.
            if (postTime2 > postTime1) {
                return 1;
            } else if (postTime2 < postTime1) {
                return -1;
            } else {
                return CHINA.compare(openInfo.title, openInfo2.title);
            }
        }
    }
}
