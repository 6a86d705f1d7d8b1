/*
 * Turns dates into strings with a pattern the caller gives, in the default locale or in English,
 * and maps a date to a localized weekday name from string resources. Each formatter builds its own
 * SimpleDateFormat on every call, so no formatter object is shared between threads.
 */
package com.baidu.locker.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.locker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转换帮助函数。
 * 
 * 
 */
public final class DateUtils {

    /** 注意：由于format非线程安全，格式化部分请在使用处使用new的方式初始化 */

    /**
     * Date转String
     *
     * @param date
     * @param fmtstring
     *            格式 如:yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date, String fmtstring) {
        // A null date gives null without the pattern being looked at.
        if (date == null) {
            return null;
        }
        String datestr = null;
        try {
            // 线程不安全的类，每次使用必须重新初始化一次
            SimpleDateFormat sdf = new SimpleDateFormat(fmtstring);

            // An invalid or null pattern makes the SimpleDateFormat constructor throw; the
            // exception is caught and printed, and the method returns null.
            datestr = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return datestr;
    }

    /**
     * Date转String (english format)
     *
     * @param date
     * @param fmtstring
     *            格式 如:yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateEnglish(Date date, String fmtstring) {
        if (date == null) {
            return null;
        }
        String datestr = null;
        try {
            // 线程不安全的类，每次使用必须重新初始化一次
            SimpleDateFormat sdf = new SimpleDateFormat(fmtstring, Locale.ENGLISH);
            // Locale.ENGLISH fixes month and weekday names, so pattern letters such as "EEE" or
            // "MMM" give English words like "Wed" or "Jan" whatever the device language.
            datestr = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return datestr;
    }


    /**
     * Date转String
     *
     * @param date
     * @param fmtstring
     *            格式 如:yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateDefault(Date date, String fmtstring) {
        if (date == null) {
            return null;
        }
        String datestr = null;
        try {
            // 线程不安全的类，每次使用必须重新初始化一次
            SimpleDateFormat sdf = new SimpleDateFormat(fmtstring);

            // Behaves like formatDate: default locale, and null for a null date or a bad pattern.
            datestr = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return datestr;
    }


    public static String getWeekdayName(Context context, Date date) {
        String weekdayName = null;
        int weekday;
        Calendar cal = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, so the weekday is the one the date
        // falls on in the device's zone.
        cal.setTime(date);
        // Calendar numbers days from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to
        // 6; a Wednesday gives 4 - 1 = 3 and picks week_wednesday.
        weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;

        switch (weekday) {
            case 0:
                weekdayName = context.getString(R.string.week_sunday);
                break;
            case 1:
                weekdayName = context.getString(R.string.week_monday);
                break;
            case 2:
                weekdayName = context.getString(R.string.week_tuesday);
                break;
            case 3:
                weekdayName = context.getString(R.string.week_wednesday);
                break;
            case 4:
                weekdayName = context.getString(R.string.week_thursday);
                break;
            case 5:
                weekdayName = context.getString(R.string.week_friday);
                break;
            case 6:
                weekdayName = context.getString(R.string.week_saturday);
                break;
        }

        return weekdayName;
    }

}
