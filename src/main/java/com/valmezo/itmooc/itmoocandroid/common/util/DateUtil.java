package com.valmezo.itmooc.itmoocandroid.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns epoch-millisecond stamps and second counts into display text. Dates use the device time
 * zone.
 */
public class DateUtil {

    /**
     * A day, for example 0 gives "1970-01-01" in UTC.
     */
    public static String stampToTime(long stamp) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(stamp));
    }

    /**
     * A day and time to the second, for example "2020-03-01 14:05:09".
     */
    public static String stampToDate(long stamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(stamp));
    }

    /**
     * A countdown of seconds as " mm:ss", always six characters: a leading space, then minutes
     * and seconds with two digits each (330 gives " 05:30"). The live room splits the text into
     * characters and shows the digits at indexes 1, 2, 4 and 5. Negative values show " 00:00" and
     * anything above 99:59 shows " 99:59".
     */
    public static String formatTime(int seconds) {
        int s = Math.max(0, Math.min(seconds, 99 * 60 + 59));
        return String.format(Locale.US, " %02d:%02d", s / 60, s % 60);
    }
}
