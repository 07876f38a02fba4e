/*
 * Static date helpers. Each method wraps a Date, or separate year, month, day, hour, minute and
 * second integers, in one of the imported zb types. It then formats the value with a pattern
 * constant, shifts it by a calendar unit, compares it, or checks a string against
 * DATE_TIME_FORMAT. No state is kept beyond the constants. Methods taking a Date mostly return
 * null or "" when it is null, while those taking Integer parts unbox them and throw
 * NullPointerException on a null part.
 */
package date;

import android.text.TextUtils;

import java.util.Date;

import ec.while__2;

import zb.else__2;
import zb.import__2;
import zb.protected__2;
import zb.return__2;

public class DateUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm:ss";

    /**
     * Composes to "yyyy-MM-dd HH:mm:ss", the single pattern shared by formatting, parsing and
     * validation of full date-times.
     */
    public static final String DATE_TIME_FORMAT = DATE_FORMAT + " " + TIME_FORMAT;

    public static boolean isBetween(Date d, Date min, Date max) {
        // Any null argument leaves the result false rather than throwing.
        boolean between = false;
        if (d != null && min != null && max != null) {
            ac.protected__2 dateRange = new protected__2(d);
            // Both checks must hold, each given the bound's epoch milliseconds from getTime(); the
            // second runs only when the first is true.
            between = dateRange.case__3(min.getTime()) && dateRange.return__3(max.getTime());
        }
        return between;
    }

    public static String getCurrentTime() {
        protected__2 wrapper = new protected__2();
        return wrapper.U(TIME_FORMAT);
    }

    public static boolean isEmptyOrInvalid(String dateTime) {
        // Null and "" both count as empty, so they are reported invalid without being checked
        // against the pattern.
        if (TextUtils.isEmpty(dateTime)) {
            return true;
        }
        return !isValidDateTime(dateTime);
    }

    public static boolean isInvalidDate(Date date) {
        if (date == null) {
            return true;
        }
        // Validates by round trip: the date is formatted with DATE_TIME_FORMAT and that string
        // goes through isValidDateTime.
        String dateTime = formatDateTime(date);
        return !isValidDateTime(dateTime);
    }

    public static Date addDays(Date date, Integer days) {
        if (date == null) {
            return null;
        }
        // A null count becomes 0, so the date still passes through the wrap, shift and chained g()
        // call with no shift requested; addHours, addMonths, addYears, addMinutes and addSeconds
        // follow this same pattern.
        if (days == null) {
            days = 0;
        }
        protected__2 dateTime = new protected__2(date);
        return dateTime.F0(days).g();
    }

    public static String formatDate(Date date, String format) {
        if (date == null) {
            // A null date yields "" instead of a formatted value; the format string is passed
            // through unchecked.
            return "";
        }
        return new protected__2(date).U(format);
    }

    public static String formatYearMonthDay(Integer year, Integer month, Integer day) {
        // Unboxing with intValue() throws NullPointerException if any part is null, and no range
        // check happens here.
        return new import__2(year.intValue(), month.intValue(), day.intValue()).U(DATE_FORMAT);
    }

    public static String getCurrentWeekday() {
        protected__2 wrapper = new protected__2();
        // Stays null when the weekday value falls outside 1 to 7, so callers can receive null.
        String week = null;
        int weekday = wrapper.s();
        // 1 is Monday, 7 is Sunday
        switch (weekday) {
            case 1:
                week = "星期一";
                break;
            case 2:
                week = "星期二";
                break;
            case 3:
                week = "星期三";
                break;
            case 4:
                week = "星期四";
                break;
            case 5:
                week = "星期五";
                break;
            case 6:
                week = "星期六";
                break;
            case 7:
                week = "星期日";
                break;
            default:
                break;
        }
        return week;
    }

    public static Date addHours(Date date, Integer hours) {
        if (date == null) {
            return null;
        }
        if (hours == null) {
            hours = 0;
        }
        protected__2 dateTime = new protected__2(date);
        return dateTime.I0(hours).g();
    }

    public static String formatTimeOf(Integer hour, Integer minute, Integer second) {
        return new return__2(hour.intValue(), minute.intValue(), second.intValue()).U(TIME_FORMAT);
    }

    public static String getWeekdayOf(Integer year, Integer month, Integer day) {
        import__2 dateYmd = new import__2(year.intValue(), month.intValue(), day.intValue());
        // Same mapping as getCurrentWeekday, but the weekday comes from the given year, month and
        // day rather than a no-argument wrapper.
        int weekday = dateYmd.s();
        String week = null;
        // 1 is Monday, 7 is Sunday
        switch (weekday) {
            case 1:
                week = "星期一";
                break;
            case 2:
                week = "星期二";
                break;
            case 3:
                week = "星期三";
                break;
            case 4:
                week = "星期四";
                break;
            case 5:
                week = "星期五";
                break;
            case 6:
                week = "星期六";
                break;
            case 7:
                week = "星期日";
                break;
            default:
                break;
        }
        return week;
    }

    public static String formatDateTimeOf(Integer year, Integer month, Integer day, Integer hour, Integer minute, Integer second) {
        // All six parts are unboxed first, so a null in any of them throws before any formatting
        // happens.
        protected__2 wrapper = new protected__2(year.intValue(), month.intValue(), day.intValue(), hour.intValue(),
                minute.intValue(), second.intValue());
        return wrapper.U(DATE_TIME_FORMAT);
    }

    public static Date addMonths(Date date, Integer months) {
        if (date == null) {
            return null;
        }
        if (months == null) {
            months = 0;
        }
        protected__2 dateTime = new protected__2(date);
        return dateTime.b1(months).g();
    }

    public static Date addYears(Date date, Integer years) {
        if (date == null) {
            return null;
        }
        if (years == null) {
            years = 0;
        }
        protected__2 dateTime = new protected__2(date);
        return dateTime.c1(years).g();
    }

    public static String getCurrentDate() {
        protected__2 wrapper = new protected__2();
        return wrapper.U(DATE_FORMAT);
    }

    public static Integer daysBetween(Date start, Date end) {
        // Returns null, not zero, when either end is missing, so callers must check before
        // unboxing.
        if (start == null || end == null) {
            return null;
        }
        protected__2 sd = new protected__2(start);
        protected__2 ed = new protected__2(end);
        // Math.abs drops the sign of the value from v0() before it is boxed to Integer.
        return Math.abs(else__2.r0(sd, ed).v0());
    }

    public static Date parseDateTime(String dateTime) {
        // No null or empty check is made here. isEmptyOrInvalid tests a string against the same
        // pattern without producing a Date.
        return while__2.for__4(DATE_TIME_FORMAT)
                .catch__3(dateTime).g();
    }

    public static Date addMinutes(Date date, Integer minutes) {
        if (date == null) {
            return null;
        }
        if (minutes == null) {
            minutes = 0;
        }
        protected__2 dateTime = new protected__2(date);
        return dateTime.J0(minutes).g();
    }

    public static boolean isValidDateTime(String dateTime) {
        // Checks the string against a formatter built from DATE_TIME_FORMAT, the pattern
        // parseDateTime and formatDateTime also use.
        return protected__2.U0(dateTime, while__2.for__4(DATE_TIME_FORMAT)).transient__3();
    }

    public static Date addSeconds(Date date, Integer seconds) {
        if (date == null) {
            return null;
        }
        if (seconds == null) {
            seconds = 0;
        }
        protected__2 dateTime = new protected__2(date);
        return dateTime.Y0(seconds).g();
    }

    public static String getCurrentDateTime() {
        protected__2 wrapper = new protected__2();
        return wrapper.U(DATE_TIME_FORMAT);
    }

    public static String formatDateTime(Date date) {
        if (date == null) {
            return "";
        }
        return new protected__2(date)
                .U(DATE_TIME_FORMAT);
    }
}
