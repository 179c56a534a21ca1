package com.velnovel.android.da.client.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.velnovel.android.da.R;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class to format zero rated time slots
 */
public final class ZeroRatedTimeFormatter
{
    public String hoursLabel;
    private String weekendsLabel;
    private String weekdaysLabel;
    private String dailyLabel;

    public DecimalFormat decimalFormat;
    private SimpleDateFormat timeFormat = null;
    private boolean is24HourFormat = false;

    /**
     * <p><b>Purpose:</b> Constructor for the zero rated time format class.</p>
     * @param context Used to read the labels and the 24-hour setting.
     */
    public ZeroRatedTimeFormatter(Context context)
    {
        Resources resources = context.getResources();
        hoursLabel = resources.getString(R.string.ZeroRatedTime_Hours);
        weekendsLabel = resources.getString(R.string.ZeroRatedTime_Weekends);
        weekdaysLabel = resources.getString(R.string.ZeroRatedTime_Weekdays);
        dailyLabel = resources.getString(R.string.ZeroRatedTime_Daily);

        is24HourFormat = DateFormat.is24HourFormat(context);
    }

    /**
     * <p><b>Purpose:</b> Accessor for the UTC time format, built on first use.</p>
     * 
     * @return The time format.
     */
    public SimpleDateFormat getTimeFormat()
    {
        // Built once, so the 24-hour setting read in the constructor stays fixed for this
        // instance.
        if (timeFormat == null)
        {
            // Build the format
            timeFormat = new SimpleDateFormat();
            // UTC, so values are printed without any shift into the device's time zone.
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The "hh" means 01-12, "HH" means 00-23
            if (is24HourFormat)
                timeFormat.applyPattern("HH:mm");
            else
                timeFormat.applyPattern("hh:mm a");
        }

        return timeFormat;
    }

    /**
     * <p><b>Purpose:</b> Helper to format the day selection from a zero rated time slot.</p>
     * 
     * @param slot The zero rated time slot.
     * @return The formatted day selection.
     */
    public String formatDays(ZeroRatedTimeSlot slot)
    {
        // Day bits follow the isDay calls below: Sunday 1, Monday 2, Tuesday 4, Wednesday 8,
        // Thursday 16, Friday 32 and Saturday 64. So 62 (2+4+8+16+32) is Monday to Friday, 65
        // (64+1) is the weekend, and 127 is every day.
        int flags = slot.getDays();

        if (flags == 62)
            return weekdaysLabel;
        if (flags == 65)
            return weekendsLabel;
        if (flags == 127)
            return dailyLabel;

        // Any other combination lists the short day names in the default locale, Monday first and
        // Sunday last.
        Calendar cal = Calendar.getInstance();
        ArrayList<String> days = new ArrayList<String>();

        if (slot.isDay(2))
            addDayName(days, cal, Calendar.MONDAY);
        if (slot.isDay(4))
            addDayName(days, cal, Calendar.TUESDAY);
        if (slot.isDay(8))
            addDayName(days, cal, Calendar.WEDNESDAY);
        if (slot.isDay(16))
            addDayName(days, cal, Calendar.THURSDAY);
        if (slot.isDay(32))
            addDayName(days, cal, Calendar.FRIDAY);
        if (slot.isDay(64))
            addDayName(days, cal, Calendar.SATURDAY);
        if (slot.isDay(1))
            addDayName(days, cal, Calendar.SUNDAY);

        return StringUtil.join(days, ", ");
    }

    /**
     * One Calendar is reused; setting DAY_OF_WEEK only selects which name is read back.
     */
    private static void addDayName(List<String> days, Calendar cal, int day)
    {
        cal.set(Calendar.DAY_OF_WEEK, day);
        days.add(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
    }
}
