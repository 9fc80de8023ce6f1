/*
 * Converts between Joda DateTime values and strings. It parses a fixed space-separated pattern and
 * ISO 8601 text, prints ISO 8601 in UTC, and builds locale-aware display strings through the Joda
 * Android DateUtils helper.
 */
package com.alsatia.android.sdk.utils;

import android.content.Context;

import java.text.DateFormatSymbols;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateUtils {

    /**
     * Shared printer whose withZoneUTC setting makes every printed value come out in UTC, whatever
     * zone the DateTime carries.
     */
    static DateTimeFormatter sISODateTimeFormat = ISODateTimeFormat.dateTime().withZoneUTC();

    public static DateTime parseEventDate(String time) {
        if (time == null){
            return null;
        }
        // The pattern has no zone, so the text is read in the default time zone; text in another
        // shape, such as one with a T separator, throws IllegalArgumentException.
        return DateTime.parse(time, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public static DateTime getDateFromIso8601(String date) {
        if (date == null){
            return null;
        }
        // Accepts date-only forms as well as forms with a time and offset; malformed text throws
        // IllegalArgumentException.
        DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
        return parser.parseDateTime(date);
    }

    public static String getStringFromIso8601(DateTime dt) {
        return sISODateTimeFormat.print(dt);
    }

    public static String getZeroTimeIso8601() {
        // Epoch millisecond zero goes through the UTC printer, so the result does not depend on
        // the default zone.
        return DateUtils.getStringFromIso8601(new DateTime(0));
    }

    public static String getAbbreviatedMonth(int monthOfYear) {
        // The index is zero-based into the short month names of the default locale; an index
        // outside the array throws ArrayIndexOutOfBoundsException.
        return DateFormatSymbols.getInstance().getShortMonths()[monthOfYear];
    }

    public static String getTimeString(Context context, DateTime time) {
        if (time == null){
            return "";
        }

        // show time
        return net.danlew.android.joda.DateUtils.formatDateTime(context, time, 1);
    }

    /**
     * Unlike getTimeString there is no null check; the date goes straight to the helper.
     */
    public static String getBasicTextualDate(Context context, DateTime date) {
        // show date and year
        return net.danlew.android.joda.DateUtils.formatDateTime(context, date, 20);
    }

    public static String getOrderDateString(Context context, DateTime orderDate) {
        // show date, weekday and time
        return DateUtils.getOrderDateString(context, orderDate, 19);
    }

    public static String getOrderDateString(Context context, DateTime orderDate, int formatFlags) {
        return net.danlew.android.joda.DateUtils.formatDateTime(context, orderDate, formatFlags);
    }
    
}
