package com.wdullaer.materialdatetimepicker.time;

/**
 * Stand-in for the material date/time picker's time of day (the library is not served): hour,
 * minute and second, ordered by time.
 */
public class Timepoint implements Comparable<Timepoint>
{
    private final int hour;
    private final int minute;
    private final int second;

    public Timepoint(int hour, int minute, int second)
    {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getHour()
    {
        return hour;
    }

    public int getMinute()
    {
        return minute;
    }

    private int toSeconds()
    {
        return hour * 3600 + minute * 60 + second;
    }

    @Override
    public int compareTo(Timepoint other)
    {
        return toSeconds() - other.toSeconds();
    }
}
