/*
 * Formats times for display: relative phrases through one shared PrettyTime instance, and
 * durations as M:SS or H:MM:SS, built on conversions between milliseconds, seconds and minutes.
 */
package com.alsatia.encore.utils;

import org.joda.time.DateTime;
import org.ocpsoft.prettytime.PrettyTime;

public class TimeUtils {

    /**
     * Returned instead of a duration when the input is negative.
     */
    public static String INVALID_TIME = "-:--";

    /**
     * Created on the first call to getPrettyTimeInstance and reused after that.
     */
    private static PrettyTime sPrettyTime;

    public static PrettyTime getPrettyTimeInstance() {
        if (sPrettyTime == null) {
            sPrettyTime = new PrettyTime();
        }

        return sPrettyTime;
    }

    /**
     * With preventFutureTime set, a date later than now is replaced by one three seconds ago, so
     * the text reads as a past time.
     */
    public static String getTimeAgo(DateTime date, boolean preventFutureTime) {
        if (preventFutureTime && date.isAfterNow()) {
            date = DateTime.now().minusSeconds(3);
        }

        return getPrettyTimeInstance().format(date.toDate());
    }

    /**
     * Generates a duration representation in H:MM:SS (hours omitted when zero)
     */
    public static String getTimeStringFromSeconds(int duration) {
        return getTimeStringFromMillis(getMsFromSeconds(duration));
    }

    /**
     * Generates a duration representation in H:MM:SS (hours omitted when zero)
     */
    public static String getTimeStringFromMillis(long ms) {
        if (ms < 0) {
            return INVALID_TIME;
        }

        StringBuilder b = new StringBuilder();

        // Example: 3,725,000 ms gives 62 floored minutes with 5 seconds left over, then 1 hour and
        // 2 minutes, producing 1:02:05; 65,000 ms gives 1:05, since minutes are not padded when
        // there are no hours.
        int minutes = getMinutesFlooredFromMs(ms);
        int hours = 0;

        int seconds = getSecondsFromMs(ms - getMsFromMinutes(minutes));

        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = (int) (minutes % 60f);
        }

        if (hours != 0) {
            b.append(hours).append(minutes < 10 ? ":0" : ":");
        }

        b.append(minutes).append(seconds < 10 ? ":0" : ":").append(seconds);

        return b.toString();
    }

    public static long getMsFromMinutes(int minutes) {
        return minutes * 60 * 1000;
    }

    public static long getMsFromSeconds(int seconds) {
        return seconds * 1000;
    }

    /**
     * For 61 seconds the floored value is 1 and the ceiled value is 2.
     */
    public static int getMinutesFlooredFromSeconds(int seconds) {
        return (int) Math.floor(seconds / 60.0);
    }

    public static int getMinutesCeiledFromSeconds(int seconds) {
        return (int) Math.ceil(seconds / 60.0);
    }

    public static int getMinutesFlooredFromMs(long ms) {
        return (int) Math.floor(ms / 60000.0);
    }

    public static int getMinutesCeiledFromMs(long ms) {
        return (int) Math.ceil(ms / 60000.0);
    }

    public static int getSecondsFromMinutes(int minutes) {
        return minutes * 60;
    }

    /**
     * Truncates, so 1,999 ms gives 1.
     */
    public static int getSecondsFromMs(long ms) {
        return (int) (ms / 1000.0);
    }
}
