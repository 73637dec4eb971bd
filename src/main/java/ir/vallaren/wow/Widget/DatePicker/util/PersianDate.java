/*
 * A Calendar holds the moment, and the Persian year, month and day derived from it are cached.
 * Every change ends in update, which counts days from 1 Farvardin 1300 and steps through whole
 * Persian years forward or back. setDate runs the same count the other way to find the Gregorian
 * day. Months 1-6 have 31 days, 7-11 have 30, and month 12 has 29 or 30.
 */
package ir.vallaren.wow.Widget.DatePicker.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A moment in the local time zone, read and set as a Persian (Jalali) date.
 * Leap years follow the 33-year cycle, which matches the calendar for the years in use.
 */
public class PersianDate {

    private static final long DAY = 86400000L;
    /** Epoch day of 1 Farvardin 1300, which is 21 March 1921. */
    private static final long FARVARDIN_1300 = epochDay(1921, 3, 21);

    private final Calendar calendar = Calendar.getInstance();
    private int year, month, day;

    public PersianDate() {
        update();
    }

    public void setTimeInMillis(long millis) {
        calendar.setTimeInMillis(millis);
        update();
    }

    /** Sets the Persian date (month 1-12), keeping the time of day. */
    public void setDate(int year, int month, int day) {
        // Months before 7 are 31 days each, so month 7 starts 186 days into the year: 1 Mehr,
        // month 7, adds 186 and 1 Aban, month 8, adds 216.
        long days = FARVARDIN_1300 + (month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1;
        for (int y = 1300; y < year; y++)
            days += yearLength(y);
        // Years before 1300 subtract their lengths, so earlier dates work too.
        for (int y = year; y < 1300; y++)
            days -= yearLength(y);
        // The day count becomes a UTC date, and only its year, month and day go into the local
        // calendar, so the time of day stays.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(days * DAY);
        calendar.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        update();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String getDateString() {
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }

    public String getTimeString() {
        return String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public static boolean isLeapYear(int year) {
        // Eight years in every 33 are leap: for 1399, 25 × 1399 + 11 = 34986, and 34986 mod 33 =
        // 6, below 8, so it is leap. Adding 33 keeps the remainder non-negative for negative
        // years.
        return ((25L * year + 11) % 33 + 33) % 33 < 8;
    }

    public static int monthLength(int year, int month) {
        return month <= 6 ? 31 : month <= 11 ? 30 : isLeapYear(year) ? 30 : 29;
    }

    private static int yearLength(int year) {
        return isLeapYear(year) ? 366 : 365;
    }

    private static long epochDay(int year, int month, int day) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear zeroes the time fields, so the result is midnight UTC and divides exactly by DAY.
        utc.clear();
        utc.set(year, month - 1, day);
        return utc.getTimeInMillis() / DAY;
    }

    private void update() {
        // The local date is read as a UTC date, so zone offsets and daylight shifts do not move
        // the day count.
        long days = epochDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)) - FARVARDIN_1300;
        int y = 1300;
        while (days < 0)
            days += yearLength(--y);
        while (days >= yearLength(y))
            days -= yearLength(y++);
        year = y;
        // Days 0-185 fall in the six 31-day months; day 200 gives 200 - 186 = 14, so month 7, day
        // 15.
        if (days < 186) {
            month = (int) (days / 31) + 1;
            day = (int) (days % 31) + 1;
        } else {
            month = (int) ((days - 186) / 30) + 7;
            day = (int) ((days - 186) % 30) + 1;
        }
    }
}
