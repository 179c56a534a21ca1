package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *         The ZeroRatedTimeSlot entity
 *
 */
@DatabaseTable(tableName = "zero_rated_time_slot")
public class ZeroRatedTimeSlot implements Parcelable
{
    //region Member Variables

    /**
     * Id
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * The plan associated with this time slot
     */
    @DatabaseField(columnName = "plan_config_id", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true, canBeNull = false)
    private PlanConfig mPlanConfig;

    /**
     * start time in seconds since midnight
     */
    @DatabaseField(columnName = "start_time")
    private int mStartTime;

    /**
     * duration in second
     */
    @DatabaseField(columnName = "duration")
    private int mDuration;

    /**
     * bitmask of days (Sunday/Monday/Tuesday/Wednesday/Thursday/Friday/Saturday)
     */
    @DatabaseField(columnName = "days")
    private int mDays;

    /**
     * Derived from start time and duration and not stored in the database or the parcel. Only the
     * two setters and readFromParcel keep it in sync.
     */
    private boolean mIsRollOver;

    //endregion

    //region Constructor

    public ZeroRatedTimeSlot()
    {

    }

    public ZeroRatedTimeSlot(Parcel source)
    {
        this.readFromParcel(source);
    }

    //endregion

    //region Public Methods

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    /**
     * @return The plan that is linked to this rule
     */
    public PlanConfig getPlanConfig()
    {
        return mPlanConfig;
    }

    public void setPlanConfig(PlanConfig planConfig)
    {
        this.mPlanConfig = planConfig;
    }

    /**
     * Sets the start time of the zero rated time slot.  Also checks for roll over.
     *
     * @param startTime The start time in seconds since midnight.
     */
    public void setStartTime(int startTime) {
        mStartTime = startTime;
        checkForRollOver();
    }

    /**
     * @return The start time of the zero rated time slot in seconds since midnight.
     */
    public int getStartTime() {
        return mStartTime;
    }

    /**
     * @return The end time of the zero rated time slot in seconds since midnight.
     */
    public int getEndTime() {
        // Can exceed 86400 when the slot crosses midnight. For example, a start of 82800 (23:00)
        // plus a duration of 7200 gives an end of 90000.
        return mStartTime + mDuration;
    }

    /**
     * Sets the duration of the zero rated time slot.  Is used to check for roll over.
     *
     * @param duration The duration of the zero rated time slot in seconds.
     */
    public void setDuration(int duration) {
        mDuration = duration;
        checkForRollOver();
    }

    public int getDuration() { return mDuration; }

    /* Sets the day on which this rule is applied.
     * @param days bitmask of set days
     */
    public void setDays(int days)
    {
        mDays = days;
    }

    public int getDays()
    {
        return mDays;
    }

    /**
     * Returns true if the Date dt is inside the timeslot specified in this object. It only uses the
     * DOW to compare. Does not check for roll over period.
     *
     * @param dt
     * @return true if date is inside timeslot.
     */
    public boolean getIsTimeInSlot(Date dt)
    {
        // Maps a 1-based day number to its bit: 1 becomes 1 (SUNDAY) and 7 becomes 64 (SATURDAY).
        int crtDow = 1 << (TimeUtils.getDayOfWeek(dt) - 1);
        // Whole seconds since midnight; the milliseconds are dropped.
        long crtTime = TimeUtils.getMillisSinceMidnight(dt) / 1000L;
        return getIsInTimeSlot(crtDow, crtTime);
    }

    public boolean getIsInTimeSlot(int dow, long timeSecs)
    {
        // The interval is half-open, so a time equal to the end time is outside the slot.
        return isDay(dow) && timeSecs >= getStartTime() && timeSecs < getEndTime();
    }

    public boolean getIsInTimeSlot(int dow, long timeSecs, boolean checkRollOver)
    {
        // Check roll over
        checkForRollOver();
        if (mIsRollOver && checkRollOver)
        {
            // A time before the start is treated as the tail of the previous day's slot. For
            // example, a MONDAY slot from 23:00 for 2h: Tuesday 00:30 (1800) becomes 88200 and
            // TUESDAY (4) becomes MONDAY (2), which falls inside 82800 to 90000.
            if (timeSecs < getStartTime())
            {
                // Check for roll over
                timeSecs += 86400;
                // This expects a single day bit. Shifting moves the day back one, and SUNDAY (1)
                // shifts to 0, so it wraps to SATURDAY.
                dow >>= 1;
                if (dow == 0)
                    dow = (1 << 6); // SATURDAY
            }
        }

        return getIsInTimeSlot(dow, timeSecs);
    }

    /**
     * Checks to see if the time slot rolls over day.
     */
    private void checkForRollOver()
    {
        // Checks for rollover i.e. if the slot goes over into the next day
        mIsRollOver = mStartTime+mDuration > (24*60*60);
    }

    /**
     * Enable or disable the day flags set/unset Monday/Tuesday/...
     *
     * @param day
     *            bitmask of day
     * @param enable
     *            true to add the day flag, false to remove it
     */
    public void toggleDays(int day, boolean enable)
    {
        // Clearing uses (day ^ mDays) & mDays, which equals mDays & ~day and leaves other bits
        // untouched. For example, mDays 6 with day 2 gives 4.
        if (enable)
        {
            // Enable the bit
            mDays |= day;
        }
        else
        {
            // Disable the bit/clear the bit
            mDays = (day ^ mDays) & mDays;
        }

    }

    public void toggleDays(int day)
    {
        // A pure XOR flips every bit in day, setting the ones that were clear and clearing the
        // ones that were set.
        mDays = day ^ mDays;
    }

    /**
     * Test if a day is enabled given a particular day mask
     *
     * @param day
     *            the day to test
     * @return true if the day is active, else false
     */
    public boolean isDay(int day)
    {
        // True if any bit of day is set in the mask, so a multi-day argument matches when it
        // shares at least one day.
        return (mDays & day) > 0;
    }

    //endregion

    //region Static Members

    public static final int SUNDAY    = 1;
    public static final int MONDAY    = 2;
    public static final int TUESDAY   = 4;
    public static final int WEDNESDAY = 8;
    public static final int THURSDAY  = 16;
    public static final int FRIDAY    = 32;
    public static final int SATURDAY  = 64;

    //endregion

    //region Parcelable Members

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match readFromParcel. The rollover flag is not written.
        dest.writeInt(this.mId);
        dest.writeParcelable(this.mPlanConfig, flags);
        dest.writeInt(this.mStartTime);
        dest.writeInt(this.mDuration);
        dest.writeInt(this.mDays);
    }

    private void readFromParcel(Parcel source)
    {
        mId = source.readInt();
        mPlanConfig = source.readParcelable(PlanConfig.class.getClassLoader());
        mStartTime = source.readInt();
        mDuration = source.readInt();
        mDays = source.readInt();
        // The fields are assigned directly here, bypassing the setters, so the rollover flag must
        // be recomputed after reading.
        this.checkForRollOver();
    }

    public static final Creator<ZeroRatedTimeSlot> CREATOR = new Creator<ZeroRatedTimeSlot>()
    {
        @Override
        public ZeroRatedTimeSlot createFromParcel(Parcel source)
        {
            return new ZeroRatedTimeSlot(source);
        }

        @Override
        public ZeroRatedTimeSlot[] newArray(int size)
        {
            return new ZeroRatedTimeSlot[size];
        }
    };

    //endregion

    //region Internal Methods

    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        fields.add(Log.format("mId [%d]", mId));
        fields.add(Log.format("mStartTime [%d]", mStartTime));
        fields.add(Log.format("mDuration [%d]", mDuration));
        fields.add(Log.format("mDays [%d]", mDays));
        return fields;
    }

    @Override
    public String toString()
    {
        return StringUtil.join(this.getFields(), ",");
    }

    //endregion
}
