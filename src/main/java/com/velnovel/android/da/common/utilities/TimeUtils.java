/*
 * Static date and time helpers that work in the device's default zone unless a method names UTC or
 * takes a zone. Their core is clampDateToIntervalBoundary, which snaps a Date to the start or end
 * of an hour, day, week or month, either by plain calendar fields or by counting periods from an
 * anchor date. The clampDateTo* and getCurrent* wrappers call that core, and the core uses the
 * setTimeTo* methods, which change the Calendar they are passed. Plan-cycle helpers pass the work
 * to IPlanConfig when a plan is configured or active, and otherwise use the calendar month. No
 * state is shared between calls: each call builds its own Calendar or SimpleDateFormat.
 */
package com.velnovel.android.da.common.utilities;

import com.velnovel.android.da.common.sdk.entities.HistoricalUsageInterval;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    /**
     * Log tag used when convertDurationString cannot parse its number.
     */
    private static final String TAG = "TimeUtils";
    private static final int THIRTY = 30;
    /**
     * Weeks always start on this weekday in setTimeToBeginningOfWeek and the Weekly clamps,
     * whatever first day of week the calendar's locale uses.
     */
    private static final int MDM_START_OF_WEEK = Calendar.MONDAY;

    /**
     * Zone ID set on every SimpleDateFormat below, so timestamp strings are written and read as
     * UTC whatever the device zone is.
     */
    private static final String UTC = "UTC";

    public static String getMonth(int month) {
        // Takes a 1-based month, so 1 reads index 0, the first month name in the default locale; a
        // month below 1 throws ArrayIndexOutOfBoundsException.
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    public static String getMonthDayForDate(Date date, boolean uppercase) {
        // Uses the default locale and zone, so a date on the 5th of March gives "March 5", or
        // "MARCH 5" when uppercase is set.
        String month = new SimpleDateFormat("MMMM").format(date);
        if (uppercase) {
            month = month.toUpperCase();
        }
        String day = new SimpleDateFormat("d").format(date);
        return month + " " + day;
    }

    static int getDaysForMonthInDate(Date d1) {
        Calendar c = Calendar.getInstance();
        c.setTime(d1);
        // Gives the length of d1's own month in the default zone, for example 29 for a February in
        // a leap year.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    static int getDaysForMonthsCountAndDate(Date d1, int month_count, boolean backwards) {
        Calendar c = Calendar.getInstance();
        c.setTime(d1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The loop runs month_count - 1 times, so a count of 3 from January forward ends on March
        // and returns 31; a count of 0 or 1 returns the length of d1's own month.
        for (int i = 0; i < (month_count - 1); i++) {
            if (backwards)
                c.add(Calendar.MONTH, -1);
            else
                c.add(Calendar.MONTH, 1);
            days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        return days;
    }

    public static int getDayOfWeek(Date d1) {
        Calendar c = Calendar.getInstance();
        c.setTime(d1);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static long getMillisSinceMidnight(Date d1) {
        Calendar c = Calendar.getInstance();

        c.setTime(d1);
        // Moves the copy to local midnight while d1 itself stays as it is, so the subtraction
        // below gives elapsed milliseconds; 01:30 gives 5,400,000.
        setTimeToBeginningOfDay(c);

        long midnight = c.getTimeInMillis();
        long millisSince = d1.getTime() - midnight;
        return millisSince;
    }

    public static String getCycleEndForPlan(IPlanConfig planConfig, boolean uppercase) {
        Date endDate = getCycleEndForPlan(planConfig);
        // Formats the cycle end for the current time in the default locale, for example "March
        // 31".
        String result = new SimpleDateFormat("MMMM d").format(endDate);
        return uppercase ? result.toUpperCase() : result;
    }

    public static void setTimeToBeginningOfMonth(Calendar c) {
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    public static void setTimeToBeginningOfWeek(Calendar c) {
        // Get the current day-of-week of 'c'
        int firstDayOfWeek = c.getFirstDayOfWeek();
        int currentDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // relativeDayOfWeek turns both weekdays into a 0..6 offset from the calendar's first day
        // of week, so the two can be compared in week order.
        int currentDayRelativeToFirst = relativeDayOfWeek(currentDayOfWeek, firstDayOfWeek);
        int startDayRelativeToFirst = relativeDayOfWeek(MDM_START_OF_WEEK, firstDayOfWeek);
        // If the currentDayOfWeek is before the mdm start-of-week
        if (startDayRelativeToFirst > currentDayRelativeToFirst) {
            // Roll the date back 7 days
            c.add(Calendar.DATE, -7);
        }

        // set(DAY_OF_WEEK) picks that weekday inside the calendar's current week. With
        // Sunday-first weeks a Sunday would move forward to the next day, so the step back of 7
        // days above sends it to the Monday before instead.
        c.set(Calendar.DAY_OF_WEEK, MDM_START_OF_WEEK);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    public static void setTimeToBeginningOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    public static void setTimeToBeginningOfHour(Calendar c) {
        int startMillis, endMillis;
        // Save the daylight savings offset
        startMillis = c.get(Calendar.DST_OFFSET);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Compare the saved daylight savings offset with the new one
        endMillis = c.get(Calendar.DST_OFFSET);
        // When the two offsets differ, the difference is added back, so the instant stays lined up
        // with the wall-clock hour that the clearing picked.
        if (startMillis != endMillis) {
            // Time was 'clipped' across a daylight savings change, so
            // adjust date/time by the difference in offset
            c.add(Calendar.MILLISECOND, endMillis - startMillis);
        }
    }

    public static void setTimeToEndOfMonth(Calendar c) {
        // The last day comes from getActualMaximum, so February gets 28 or 29 and April gets 30,
        // always with the last millisecond of that day.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
    }

    public static void setTimeToEndOfWeek(Calendar c) {
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    public static void setTimeToEndOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
    }

    public static void setTimeToEndOfHour(Calendar c) {
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
    }

    public static long getMilliesUntilPlanStarts(Date startDate) {
        Date now = new Date();
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);

        // Milliseconds from now until startDate; the value is negative once startDate has passed.
        long diff = (startCal.getTimeInMillis() - nowCal.getTimeInMillis());
        return diff;
    }

    public static Date getEndOfMonthForDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The time of day is kept and only the day changes to the last day of the same month.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    public static Date getCycleStartForPlan(IPlanConfig planConfig, Date referenceTime) {
        Date result;

        // Either flag is enough to hand boundary finding to the plan config. Only when both are
        // false does the code fall back to the calendar month of referenceTime.
        if (planConfig.getIsConfigured() || planConfig.isActiveAtTime(referenceTime)) {
            result = planConfig.clampToPeriodBoundary(referenceTime,
                    BoundaryTypeEnum.StartBoundary);
        }
        // there is no cycle, return the first day of the month
        else {
            // Grab a fresh calendar
            Calendar c = Calendar.getInstance();
            c.setTime(referenceTime);
            // The first day of referenceTime's month at 00:00:00.000 local time.
            c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
            setTimeToBeginningOfDay(c);
            result = c.getTime();
        }
        return result;
    }

    public static Date getCycleStartForPlan(IPlanConfig planConfig) {
        return getCycleStartForPlan(planConfig, new Date());
    }

    public static Date getCycleEndForPlan(IPlanConfig planConfig, Date referenceTime) {
        Date result;

        if (planConfig.getIsConfigured() || planConfig.isActiveAtTime(referenceTime)) {
            result = planConfig.clampToPeriodBoundary(referenceTime, BoundaryTypeEnum.EndBoundary);
        } else {
            // This fallback builds its calendar from the current clock, not from referenceTime. It
            // moves to the last day of the current month and keeps the current time of day.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            result = c.getTime();
        }
        return result;
    }

    public static Date getCycleEndForPlan(IPlanConfig planConfig) {
        return getCycleEndForPlan(planConfig, new Date());
    }

    /*
     * Counts the whole days from the earlier to the later date; the result is
     * negative when startDate is not before endDate.
     */
    public static int daysBetween(Calendar startDate, Calendar endDate) {
        Calendar date;
        Calendar end;
        int sign;
        if (startDate.before(endDate)) {
            // Works on clones so that the add calls in the loop do not change the caller's
            // calendars.
            date = (Calendar) startDate.clone();
            end = (Calendar) endDate.clone();
            sign = 1;
        } else {
            date = (Calendar) endDate.clone();
            end = (Calendar) startDate.clone();
            sign = -1;
        }

        int days = 0;
        while (true) {
            // Steps one day at a time and counts only steps that do not go past end. From the 1st
            // at 10:00 to the 3rd at 09:00 the second step overshoots, so the result is 1. The
            // same instant on both sides counts 0.
            date.add(Calendar.DATE, 1);
            if (date.after(end))
                break;
            days++;
        }
        return sign * days;
    }

    /*
     * Counts the days in the whole months from the earlier to the later date;
     * the number of those months is added to months[0]. The result is
     * negative when startDate is not before endDate.
     */
    public static int daysBetweenAndMonths(Calendar startDate, Calendar endDate, int[] months) {
        // months must have at least one element, and the caller must zero months[0], because this
        // method only adds to it.
        Calendar date;
        Calendar end;
        int sign;
        if (startDate.before(endDate)) {
            date = (Calendar) startDate.clone();
            end = (Calendar) endDate.clone();
            sign = 1;
        } else {
            date = (Calendar) endDate.clone();
            end = (Calendar) startDate.clone();
            sign = -1;
        }

        int days = 0;
        while (true) {
            // The length of the month is read before the add, so each whole month that fits adds
            // its own length. From the 15th of January to the 20th of March that adds 31 + 28
            // (non-leap year) = 59 days and months[0] grows by 2.
            int cur_month_days = date.getActualMaximum(Calendar.DAY_OF_MONTH);
            date.add(Calendar.MONTH, 1);
            if (date.after(end))
                break;
            else {
                (months[0])++;
                days += cur_month_days;
            }
        }
        return sign * days;
    }

    public static int getDaysLeftInPlan(PlanConfig config) {
        Calendar currentCycleStart = Calendar.getInstance();
        // Both ends are moved to 23:59:59.999, so only calendar days count. A plan that ends on
        // the 31st, seen on the 10th, gives 21.
        setTimeToEndOfDay(currentCycleStart);
        Calendar nextCycleStart = Calendar.getInstance();
        // The cycle end is taken at the current time from the plan config, or from the month
        // fallback in getCycleEndForPlan.
        nextCycleStart.setTime(getCycleEndForPlan(config));
        setTimeToEndOfDay(nextCycleStart);
        int daysInCycle = daysBetween(currentCycleStart, nextCycleStart);
        return daysInCycle;
    }

    public static long getMillisecondsLeftInPlan(Date dateInMonth, PlanConfig config) {
        Date planEnd = getCycleEndForPlan(config);
        // The result is negative when dateInMonth lies after the current cycle end.
        long diff = planEnd.getTime() - dateInMonth.getTime();
        return diff;
    }

    public static boolean isLeapYear(int year) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // A year with 366 days in the default calendar counts as a leap year.
        int numDays = c.getActualMaximum(Calendar.DAY_OF_YEAR);
        return numDays > 365;
    }

    /*
     * Moves aDate by the given number of intervals and clamps the result to
     * the requested boundary of its interval.
     */
    public static Date clampDateToIntervalBoundaryWithoutReferenceDate(Date aDate, IntervalTypeEnum inc_type,
            int count, BoundaryTypeEnum bType) {
        new StringBuilder("clampDateToIntervalBoundaryWithoutReferenceDate. [").append(aDate).append(", ")
                .append(inc_type).append(",").append(count).append(", ").append(bType).append("]");
        Calendar c = Calendar.getInstance();
        // Moves aDate by count intervals first. A Weekly count is turned into days (count * 7),
        // and a negative count moves backward.
        c.setTime(aDate);
        switch (inc_type) {
            case Hourly:
                c.add(Calendar.HOUR, count);
                break;
            case Daily:
                c.add(Calendar.DAY_OF_MONTH, count);
                break;
            case Weekly:
                c.add(Calendar.DAY_OF_MONTH, count * 7);
                break;
            case Monthly:
                c.add(Calendar.MONTH, count);
                break;
            default:
                break;
        }
        // Clamps with no anchor date, so calendar boundaries apply and the period of 1 has no
        // effect. Daily, -1, StartBoundary at 14:30 on the 5th gives 00:00 on the 4th.
        Date result = clampDateToIntervalBoundary(c.getTime(), inc_type, 1, null, bType);
        new StringBuilder("  result: ").append(result);
        return result;
    }

    /*
     * Clamps aDate to the start or end boundary of its interval. Without a
     * definite_date the calendar boundaries are used; otherwise the intervals
     * are counted from definite_date.
     */
    public static Date clampDateToIntervalBoundary(
            Date aDate, IntervalTypeEnum inc_type, int period, Date definite_date,
            BoundaryTypeEnum bType) {

        Date result = null;
        Calendar c = Calendar.getInstance();

        c.setTime(aDate); // Initialize with aDate

        // The DST offset is read before any clamping, so the anchored branch can compare the
        // wall-clock times of aDate and definite_date.
        int daylightSavingsOffset_cur = c.get(Calendar.DST_OFFSET);

        // Calendar mode. period is ignored here, and an interval type other than the four gives
        // back aDate as it is.
        if (definite_date == null) {
            switch (bType) {
                case StartBoundary:
                    switch (inc_type) {
                        case Hourly:
                            setTimeToBeginningOfHour(c);
                            break;

                        case Daily:
                            setTimeToBeginningOfDay(c);
                            break;

                        case Weekly:
                            setTimeToBeginningOfWeek(c);
                            break;

                        case Monthly:
                            setTimeToBeginningOfMonth(c);
                            break;

                        default:
                            break;
                    }
                    break;

                // The end boundary is the start of the next interval, an exclusive end. Daily at
                // 14:30 on the 5th gives 00:00 on the 6th, and Monthly gives the 1st of the next
                // month at midnight.
                case EndBoundary:
                    switch (inc_type) {
                        case Hourly:
                            c.add(Calendar.HOUR, 1);
                            setTimeToBeginningOfHour(c);
                            break;

                        case Daily:
                            c.add(Calendar.DAY_OF_MONTH, 1);
                            setTimeToBeginningOfDay(c);
                            break;

                        case Weekly:
                            c.add(Calendar.DAY_OF_MONTH, 7);
                            setTimeToBeginningOfWeek(c);
                            break;

                        case Monthly:
                            c.add(Calendar.MONTH, 1);
                            setTimeToBeginningOfMonth(c);
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
            result = c.getTime();
        } else {
            // In anchored mode, a period of zero or less counts as a single period.
            if (period <= 0) {
                period = 1;
            }

            Calendar definite_date_cal = Calendar.getInstance();
            definite_date_cal.setTime(definite_date);

            int daylightSavingsOffset_def = definite_date_cal.get(Calendar.DST_OFFSET);
            // The difference is in milliseconds: positive when aDate is in DST and the anchor is
            // not.
            int daylightSavingsDiff = daylightSavingsOffset_cur - daylightSavingsOffset_def;

            // Both times drop minutes and smaller fields, so every anchored result starts on the
            // anchor's hour.
            setTimeToBeginningOfHour(c);
            setTimeToBeginningOfHour(definite_date_cal);

            Calendar normalized_def_date = Calendar.getInstance();
            normalized_def_date.setTime(definite_date_cal.getTime());

            // monthesOut only receives the month count from daysBetweenAndMonths; the code below
            // never reads it.
            int[] monthesOut = new int[1];
            monthesOut[0] = 0;
            int seconds_in_increment;

            // Seconds per increment
            switch (inc_type) {
                case Hourly:
                    seconds_in_increment = period * 3600;
                    break;
                case Daily:
                    seconds_in_increment = 24 * 60 * 60 * period;
                    break;
                case Weekly:
                    seconds_in_increment = 24 * 60 * 60 * 7 * period;
                    break;
                case Monthly:
                    // For Monthly the increment is the total length, in seconds, of the whole
                    // months between the anchor and aDate; period plays no part in it. With less
                    // than one whole month it is 0.
                    seconds_in_increment = daysBetweenAndMonths(definite_date_cal, c, monthesOut) * (60 * 60 * 24);
                    break;
                default:
                    seconds_in_increment = 0;
                    break;
            }

            // find the difference between the 2 dates in seconds
            int datesDiffInSec;
            // Hourly periods use elapsed time. For longer periods the DST difference is added, so
            // the gap is measured in wall-clock time and midnight still lines up after a DST
            // change.
            if (inc_type == IntervalTypeEnum.Hourly) {
                datesDiffInSec = (int) ((c.getTime().getTime() - definite_date_cal.getTime().getTime()) / 1000L);
            } else {
                datesDiffInSec = (int) ((c.getTime().getTime() - definite_date_cal.getTime().getTime()
                        + daylightSavingsDiff) / 1000L);
            }

            // number of whole periods in the difference
            int intervals = 0;
            // The integer division cuts toward zero. An increment of 0 (Monthly with under one
            // whole month, or an unknown type) leaves intervals at 0.
            if (seconds_in_increment != 0) {
                intervals = datesDiffInSec / seconds_in_increment;
            }

            // The Monthly branches below compare the anchor's month, day and hour with aDate's,
            // using 0-based months (0 = January, 1 = February, 2 = March).
            int def_month = definite_date_cal.get(Calendar.MONTH);
            int def_day = definite_date_cal.get(Calendar.DAY_OF_MONTH);
            int def_hour = definite_date_cal.get(Calendar.HOUR_OF_DAY);
            int cur_year = c.get(Calendar.YEAR);
            int cur_month = c.get(Calendar.MONTH);
            int cur_day = c.get(Calendar.DAY_OF_MONTH);
            int cur_hour = c.get(Calendar.HOUR_OF_DAY);

            switch (bType) {
                case StartBoundary:
                    // A result of zero or more means aDate is on or after the anchor, counted in
                    // whole periods.
                    if (intervals >= 0) {
                        switch (inc_type) {
                            case Hourly:
                                // Anchor at 10:00 with period 3, aDate at 17:30: the gap is 25,200
                                // s, so intervals = 25200 / 10800 = 2 and the start is 16:00.
                                normalized_def_date.add(Calendar.SECOND, seconds_in_increment * intervals);
                                break;
                            case Monthly: {
                                // Only single-month cycles are handled; any other period throws.
                                if (period != 1) {
                                    throw new UnsupportedOperationException(
                                            "Multi-month clamping not supported");
                                }
                                // The result keeps the anchor's day and hour. The steps below pick
                                // only the year and month that hold the cycle start.
                                normalized_def_date.set(Calendar.YEAR, cur_year);
                                // The case of an anchor late in January (the 29th in a non-leap
                                // year, or the 30th or later), today being the 1st of March and
                                // the anchor hour still ahead: the month is left at the anchor's
                                // January in the current year.
                                if (def_month == 0
                                        && (def_day == 29 && !isLeapYear(cur_year) || def_day >= 30)
                                        && def_hour > cur_hour && cur_month == 2 && cur_day == 1) {
                                    break;
                                }
                                Calendar temp_def_date = Calendar.getInstance();
                                temp_def_date.setTime(aDate);
                                // aDate with its month set one back. cur_day is 1 whenever the
                                // next test can pass, so this is the 1st of the previous month,
                                // and its length tells whether that month has 30 days.
                                temp_def_date.set(Calendar.MONTH, cur_month - 1);
                                // An anchor on the 31st, with today the 1st of a 31-day month that
                                // follows a 30-day month and the anchor hour still ahead: the
                                // start goes back two months.
                                if (def_day == 31 && def_hour > cur_hour
                                        && definite_date_cal.getActualMaximum(Calendar.DAY_OF_MONTH) == 31
                                        && c.getActualMaximum(Calendar.DAY_OF_MONTH) == 31
                                        && temp_def_date.getActualMaximum(Calendar.DAY_OF_MONTH) == 30
                                        && cur_day == 1) {
                                    normalized_def_date.set(Calendar.MONTH, cur_month - 2);
                                    break;
                                }
                                // Packs day and hour into one number so one comparison orders
                                // them. Day 15 at 08:00 gives 1508 and day 10 at 12:00 gives 1012;
                                // 1508 is larger, so the cycle began in the previous month.
                                if (def_day * 100 + def_hour > cur_day * 100 + cur_hour) {
                                    // In March, an anchor day of 30 or more has no match in
                                    // February, so the start is set to the 1st of March.
                                    if (cur_month == 2 && def_day >= 30) {
                                        normalized_def_date.set(Calendar.MONTH, 2);
                                        normalized_def_date.set(Calendar.DAY_OF_MONTH, 1);
                                        break;
                                    }
                                    // set(MONTH) does not adjust the day, and the default lenient
                                    // calendar rolls a missing day into the next month, so day 31
                                    // set into April gives the 1st of May.
                                    normalized_def_date.set(Calendar.MONTH, cur_month - 1);
                                    break;
                                }
                                // otherwise - just put the same month
                                normalized_def_date.set(Calendar.MONTH, cur_month);
                                break;
                            }
                            default:
                                normalized_def_date.add(Calendar.SECOND, seconds_in_increment * intervals);
                                // compensate for a daylight savings change
                                normalized_def_date.add(Calendar.SECOND,
                                        (normalized_def_date.get(Calendar.DST_OFFSET) - daylightSavingsOffset_def)
                                                * -1 / 1000);
                                break;
                        }
                        break;
                    }
                    // a negative difference goes back one more period
                    intervals--;
                    // The truncated negative count is moved one more period back. Daily with the
                    // anchor at 00:00 on the 10th and aDate at 12:00 on the 8th: -129,600 / 86,400
                    // = -1, then -2, giving 00:00 on the 8th.
                    normalized_def_date.add(Calendar.SECOND, seconds_in_increment * intervals);
                    break;

                case EndBoundary:
                    // An end boundary can only be taken when aDate is not before the anchor.
                    if (intervals < 0) {
                        throw new UnsupportedOperationException("Should not be here!");
                    }
                    switch (inc_type) {
                        case Hourly:
                            // The end is the start of the next period: anchor 10:00, period 3 and
                            // aDate 17:30 give intervals 2 + 1 = 3 and an end of 19:00.
                            intervals++;
                            normalized_def_date.add(Calendar.SECOND, seconds_in_increment * intervals);
                            break;
                        case Monthly: {
                            if (period != 1) {
                                throw new UnsupportedOperationException(
                                        "Multi-month clamping not supported");
                            }
                            normalized_def_date.set(Calendar.YEAR, cur_year);
                            // The same late-January case as in the start branch; here the end is
                            // the 1st of March.
                            if (def_month == 0
                                    && (def_day == 29 && !isLeapYear(cur_year) || def_day >= 30)
                                    && def_hour > cur_hour && cur_month == 2 && cur_day == 1) {
                                normalized_def_date.set(Calendar.MONTH, cur_month);
                                normalized_def_date.set(Calendar.DAY_OF_MONTH, cur_day);
                                break;
                            }
                            // As in the start branch, this is the 1st of the previous month, used
                            // to check whether that month has 30 days.
                            Calendar temp_def_date = Calendar.getInstance();
                            temp_def_date.setTime(aDate);
                            temp_def_date.set(Calendar.MONTH, cur_month - 1);
                            if (def_day == 31 && def_hour > cur_hour
                                    && definite_date_cal.getActualMaximum(Calendar.DAY_OF_MONTH) == 31
                                    && c.getActualMaximum(Calendar.DAY_OF_MONTH) == 31
                                    && temp_def_date.getActualMaximum(Calendar.DAY_OF_MONTH) == 30
                                    && cur_day == 1) {
                                // The end for an anchor on the 31st after a 30-day month is the
                                // 1st of the current month, taken from the anchor's hour.
                                normalized_def_date.set(Calendar.MONTH, cur_month);
                                normalized_def_date.set(Calendar.DAY_OF_MONTH, 1);
                                break;
                            }
                            // When the anchor day and hour have already come this month, the cycle
                            // ends next month.
                            if (def_day * 100 + def_hour <= cur_day * 100 + cur_hour) {
                                // In late January, with a late-January anchor, next month cannot
                                // hold the anchor day, so the end is set to the 1st of March.
                                if (def_month == 0
                                        && (def_day == 29 && !isLeapYear(cur_year) || def_day >= 30)
                                        && cur_month == 0 && cur_day >= 30) {
                                    normalized_def_date.set(Calendar.MONTH, 2);
                                    normalized_def_date.set(Calendar.DAY_OF_MONTH, 1);
                                    break;
                                }
                                normalized_def_date.set(Calendar.MONTH, cur_month + 1);
                                break;
                            }
                            // When the anchor day and hour are still ahead in February and the
                            // anchor day is 30 or more, February has no such day, so the end
                            // becomes the 1st of March.
                            if (cur_month == 1 && def_day >= 30) {
                                normalized_def_date.set(Calendar.MONTH, 2);
                                normalized_def_date.set(Calendar.DAY_OF_MONTH, 1);
                                break;
                            }
                            normalized_def_date.set(Calendar.MONTH, cur_month);
                            break;
                        }
                        default:
                            intervals++;
                            normalized_def_date.add(Calendar.SECOND, seconds_in_increment * intervals);
                            // compensate for a daylight savings change
                            normalized_def_date.add(Calendar.SECOND,
                                    (normalized_def_date.get(Calendar.DST_OFFSET) - daylightSavingsOffset_def)
                                            * -1 / 1000);
                            break;
                    }
                    break;

                default:
                    break;
            }

            // Every anchored result is the normalized anchor after the moves above. An interval
            // type other than the four leaves it at the anchor's hour.
            result = normalized_def_date.getTime();
        }

        return result;
    }

    /**
     * Clamps the current date to the beginning of the current month.
     */
    public static Date getCurrentMonth() {
        return clampDateToIntervalBoundary(new Date(), IntervalTypeEnum.Monthly, 1, null,
                BoundaryTypeEnum.StartBoundary);
    }

    /**
     * Clamps the current date and sets the time to the beginning of the current
     * hour.
     */
    public static Date getCurrentHour() {
        return clampDateToHour(new Date());
    }

    /**
     * Clamps the current date and sets the time to the first minute in the
     * current day.
     */
    public static Date getCurrentDay() {
        return clampDateToStartOfDay(new Date());
    }

    public static Date clampDateToHour(Date _date) {
        return clampDateToIntervalBoundary(_date, IntervalTypeEnum.Hourly, 1, null,
                BoundaryTypeEnum.StartBoundary);
    }

    public static Date clampDateToStartOfDay(Date _date) {
        return clampDateToIntervalBoundary(_date, IntervalTypeEnum.Daily, 1, null,
                BoundaryTypeEnum.StartBoundary);
    }

    public static Date clampDateToStartOfWeek(Date _date) {
        return clampDateToIntervalBoundary(_date, IntervalTypeEnum.Weekly, 1, null,
                BoundaryTypeEnum.StartBoundary);
    }

    public static Date clampDateToUtcStartOfDay(Date date) {
        long time = date.getTime();

        // Takes off the remainder within a UTC day of 86,400,000 ms, so the result is UTC
        // midnight, not local midnight. Before the epoch the remainder is negative, so the result
        // is the next UTC midnight.
        long clippedDateCalc = time - (time % 86400000L);
        Date clippedDate = new Date(clippedDateCalc);

        return clippedDate;
    }

    public static Date clampDateToEndOfDay(Date _date) {
        return clampDateToIntervalBoundary(_date, IntervalTypeEnum.Daily, 1, null,
                BoundaryTypeEnum.EndBoundary);
    }

    public static int mapIntervalTypeToCalendarInterval(IntervalTypeEnum interval) {
        // Any type other than Hourly, Weekly or Monthly maps to DAY_OF_YEAR, so Daily and unknown
        // types both step by days.
        int calendarInterval = 0;

        switch (interval) {
            case Hourly:
                calendarInterval = Calendar.HOUR;
                break;
            case Weekly:
                calendarInterval = Calendar.WEEK_OF_YEAR;
                break;
            case Monthly:
                calendarInterval = Calendar.MONTH;
                break;
            default:
                calendarInterval = Calendar.DAY_OF_YEAR;
                break;
        }

        return calendarInterval;
    }

    public static Calendar getUtcCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone(UTC));
    }

    public static Date getCurrentUtcTime() {
        // A Date holds only an instant, so this is the current time, the same as new Date(); UTC
        // only changes field values read from the calendar.
        return getUtcCalendar().getTime();
    }

    public static String getSqlTimestamp(Date date) {
        // UTC text with a single S field. Pattern letter S is milliseconds, so 5 ms is written as
        // ".5".
        return getTimestampWithMask(date, "yyyy-MM-dd HH:mm:ss.S");
    }

    public static Date getDateFromSqlTimestamp(String timestamp) {
        Date convertedDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone(UTC));
            // Reads the text as UTC. On a ParseException the exception is swallowed and the method
            // returns null.
            convertedDate = sdf.parse(timestamp);
        } catch (ParseException ex) {

        }
        return convertedDate;
    }

    public static String getNetworkTimestamp(Date date) {
        return getTimestampWithMask(date, "yyyyMMddHH");
    }

    public static Date getDateFromNetworkTimestamp(String timestamp) {
        Date convertedDate = null;
        // Only a 10-character string such as one from getNetworkTimestamp is parsed. Any other
        // length gives null, as does a null string.
        if (timestamp != null && timestamp.length() == 10) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone(UTC));
                // The format goes down only to the hour, so a round trip through
                // getNetworkTimestamp drops minutes and seconds.
                convertedDate = sdf.parse(timestamp);
            } catch (ParseException ex) {

            }
        }
        return convertedDate;
    }

    /**
     * Creates a Date object based on the timestamp string and mask passed in.
     * 
     * @param timestamp A string representing a date or a date/time.
     * @param mask The date or date/time mask for the passed in date/time
     *            string.
     * @returns A new Date representing the timestamp string and mask passed in.
     *          If the timestamp does not match the specified mask,
     *          null will be returned.
     */
    public static Date getDateFromStringWithMask(String timestamp, String mask) {
        Date convertedDate = null;
        // The length check is a quick filter: the string must be exactly as long as the mask, so
        // "yyyyMMdd" accepts only 8 characters. A null or mismatched string gives null.
        if (timestamp != null && timestamp.length() == mask.length()) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(mask, Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone(UTC));
                convertedDate = sdf.parse(timestamp);
            } catch (ParseException ex) {

            }
        }
        return convertedDate;
    }

    public static String getTimestampWithMask(Date date, String mask) {
        String timestamp = null;
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(mask, Locale.ENGLISH);
            // A null date gives a null string, not an exception.
            sdf.setTimeZone(TimeZone.getTimeZone(UTC));
            timestamp = sdf.format(date);
        }
        return timestamp;
    }

    /**
     * Gets the current timezone offset, in seconds.
     */
    public static int getTimeZoneOffset() {
        GregorianCalendar now = new GregorianCalendar();
        TimeZone tz = now.getTimeZone();
        // getOffset includes any DST in force now. A zone two hours ahead of UTC in summer gives
        // 7200.
        int rawOffset = (int) (tz.getOffset(now.getTime().getTime()) / 1000L);
        return rawOffset;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(date1);
        cal2.setTime(date2);
        // Compares year and day of year in the default zone.
        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        return sameDay;
    }

    /**
     * Returns true if both dates take place within the same <i>local</i> day;
     * typically dealing with UTC timestamps
     */
    public static boolean isSameDayLocal(long timestamp1, long timestamp2) {
        // The offset of the current moment is used for both timestamps. Each shifted value is then
        // truncated to a day number, so the two match when they fall on the same local day under
        // today's offset.
        long current_timezone_offset_millis = TimeUtils.getTimeZoneOffset() * 1000L;
        long date1 = TimeUnit.MILLISECONDS.toDays(timestamp1 + current_timezone_offset_millis);
        long date2 = TimeUnit.MILLISECONDS.toDays(timestamp2 + current_timezone_offset_millis);
        return date1 == date2;
    }

    /**
     * Returns the number of days spanned by two given dates for a specific time
     * zone
     */
    public static int daysSpanned(Date startDate, Date endDate, TimeZone tz) {
        // Each date is shifted by the offset in force at its own instant, so a DST change between
        // them does not move either day.
        long tzOffsetHereStart = tz.getOffset(startDate.getTime());
        long tzOffsetHereEnd = tz.getOffset(endDate.getTime());
        // The number of local days from the first to the last, counting both. 23:00 on one day and
        // 01:00 on the next give 1 + 1 = 2; the order of the arguments does not matter.
        int days_spanned = Math.abs(
                (int) ((startDate.getTime() + tzOffsetHereStart) / (TimeUnit.DAYS.toMillis(1))) -
                        (int) ((endDate.getTime()
                                + tzOffsetHereEnd) / (TimeUnit.DAYS.toMillis(1)))
                )
                + 1; // Add 1 so that both end days are counted

        return days_spanned;
    }

    public static boolean isDateInCurrentPlanCycle(IPlanConfig config, Date date) {

        boolean isInCurrentPlanRoller = false;

        if (date != null) {
            Date cycleStart = TimeUtils.getCycleStartForPlan(config);
            Date cycleEnd = TimeUtils.getCycleEndForPlan(config);
            if (date.getTime() >= cycleStart.getTime()
                    && date.getTime() < cycleEnd.getTime()) {
                isInCurrentPlanRoller = true;
            }
        }
        return isInCurrentPlanRoller;
    }

    public static Date getDateFarthestFromReference(Date date1, Date date2, Date referenceDate) {
        long d1DiffFromReference = Math.abs(date1.getTime() - referenceDate.getTime());
        long d2DiffFromReference = Math.abs(date2.getTime() - referenceDate.getTime());
        // On a tie, date1 is returned.
        return d1DiffFromReference >= d2DiffFromReference ? date1 : date2;
    }

    /**
     * Maps a time range to a local day. If the range lies within one local
     * day, returns clampToStartOfDay(date1); if it spans two days, returns
     * the start of the day of whichever date is farthest from
     * clampToStartOfDay(date2); otherwise returns
     * clampToStartOfDay(date1 + 1d).
     */
    public static Date mapTimeRangeToBestLocalDate(Date date1, Date date2) {
        Date correctedLocalAttributionDate = null;

        // Days are counted in the default zone, the same zone clampDateToStartOfDay uses.
        int days_spanned = TimeUtils.daysSpanned(date1, date2, TimeZone.getDefault());
        // Two-day example: date1 at 22:00 and date2 at 03:00 the next day. The reference is
        // midnight; date1 is 2 h from it and date2 3 h, so date2's day is returned, the day with
        // more of the range in it.
        if (days_spanned == 1) {
            // In this case, received date and local date would always map cleanly on the same day
            correctedLocalAttributionDate = TimeUtils.clampDateToStartOfDay(date1);
        } else if (days_spanned == 2) {
            // Date is spread over 2 days. Take the date farthest from
            // clampToStartOfDay(date2)
            correctedLocalAttributionDate = TimeUtils
                    .clampDateToStartOfDay(
                            TimeUtils.getDateFarthestFromReference(
                                    date1, date2, TimeUtils
                                            .clampDateToStartOfDay(date2)));
        } else {
            // Date extends over many different days. Use clampToStartOfDay(date1 + 1d)
            correctedLocalAttributionDate = TimeUtils.clampDateToStartOfDay(new Date(date1.getTime()
                    + TimeUnit.DAYS.toMillis(1)));
        }
        return correctedLocalAttributionDate;
    }

    public static HistoricalUsageInterval convertDurationString(String durationString) {
        HistoricalUsageInterval intervalObj = null;

        // The trimmed check turns away strings made only of whitespace.
        if (StringUtil.isNotEmpty(durationString) && StringUtil.isNotEmpty(durationString.trim())) {
            String cleanedDurationString = durationString.trim().toUpperCase();

            IntervalTypeEnum type;

            int indexOfLastChar = cleanedDurationString.length() - 1;
            // The last character gives the unit. A trailing digit means the whole string is a
            // number of days; D, W and M set the type and are cut off.
            char lastChar = cleanedDurationString.charAt(indexOfLastChar);
            boolean isDigit = Character.isDigit(lastChar);
            // A plain number is read as days, so "45" gives Daily 45.
            if (isDigit) {
                type = IntervalTypeEnum.Daily;
            } else {
                switch (lastChar) {
                    case 'D':
                        type = IntervalTypeEnum.Daily;
                        break;
                    case 'W':
                        type = IntervalTypeEnum.Weekly;
                        break;
                    case 'M':
                        type = IntervalTypeEnum.Monthly;
                        break;
                    default:
                        type = null;
                        break;
                }
                // The unit letter is removed even when it is unknown. With a null type no parse is
                // tried and the result is null.
                cleanedDurationString = cleanedDurationString.substring(0, indexOfLastChar);
            }

            if (type != null) {
                try {
                    // A letter with no number, such as "D", leaves an empty string.
                    // Integer.valueOf then throws NumberFormatException, which is logged, and the
                    // method returns null.
                    int count = Integer.valueOf(cleanedDurationString);

                    // Plain day counts that are multiples of 30 become months: "60" gives Monthly
                    // 2. Suffixed forms are never converted, so "60D" stays Daily 60.
                    if (isDigit && (count % 30) == 0) {
                        count = count / 30;
                        type = IntervalTypeEnum.Monthly;
                    }

                    // A count of zero gives null. "0" becomes Monthly 0 above and is turned away
                    // here.
                    if (count != 0) {
                        intervalObj = new HistoricalUsageInterval(type, count);
                    }
                } catch (NumberFormatException ex) {
                    Log.e(TAG,
                            "Caught a NumberFormatException while converting duration string. e: "
                                    + ex.getMessage());
                }
            }
        }
        return intervalObj;
    }

    public static int daysBetween(long d1, long d2) {
        // Elapsed whole days, cut toward zero: 36 hours gives 1 and -36 hours gives -1; calendar
        // days and DST are not considered.
        return (int) ((d2 - d1) / (1000 * 60 * 60 * 24));
    }

    public static int calBetween(long date1, long date2, int type) {
        // epoch converted to days
        int diff = daysBetween(date1, date2);
        // YEAR and MONTH use fixed 365- and 30-day lengths, DATE uses the day count, and any other
        // type gives 0. Negative results are raised to 0 at the end.
        int nlMonthsOrYears = 0;
        switch (type) {
            case Calendar.YEAR:
                // convert to years.
                nlMonthsOrYears = diff / 365;
                break;
            case Calendar.MONTH:
                // convert to months
                nlMonthsOrYears = diff / 30;
                break;
            case Calendar.DATE:
                // Get the days between two dates
                if (diff == 0) {
                    // Less than 24 hours apart can still cross midnight. 23:00 and 01:00 the next
                    // day have diff 0, but the day of month grows, so the result is 1.
                    Calendar cal1 = new GregorianCalendar();
                    Calendar cal2 = new GregorianCalendar();
                    cal1.setTimeInMillis(date1);
                    cal2.setTimeInMillis(date2);
                    int days1 = cal1.get(Calendar.DATE);
                    int days2 = cal2.get(Calendar.DATE);
                    nlMonthsOrYears = days2 > days1 ? 1 : 0;
                } else {
                    nlMonthsOrYears = diff;
                }
                break;
        }
        // But look for bad input values
        nlMonthsOrYears = Math.max(nlMonthsOrYears, 0);
        return nlMonthsOrYears;
    }

    private static int relativeDayOfWeek(int currentDay, int firstDay) {
        int relativeDay = currentDay - firstDay;
        // Turns a 1..7 weekday into its 0..6 place after firstDay. Monday with Sunday as first day
        // gives 1; Sunday with Monday as first day gives -1 + 7 = 6.
        return relativeDay < 0 ? relativeDay + 7 : relativeDay;
    }

}
