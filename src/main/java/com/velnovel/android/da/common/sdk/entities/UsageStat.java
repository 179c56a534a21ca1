/*
 * Persists one usage-statistics row per interval through ORMLite. Each row holds foreign
 * references to a plan config and an app version, the interval's start, end and last-used times,
 * the foreground time, the launch count, the last event and the interval type. The accessors only
 * hold values; ORMLite fills and reads the annotated fields directly. It stores the three dates as
 * epoch milliseconds and the interval type as its enum ordinal. equals compares the two foreign
 * references and every value column except the id and the interval type. hashCode mixes only the
 * value columns among those, so equal objects hash alike.
 */
package com.velnovel.android.da.common.sdk.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable (
        tableName = "usage_stat")
public class UsageStat {

    // generatedId lets the database assign the key on insert, so a new object holds 0 here until
    // it has been created.
    @DatabaseField (
            columnName = "id",
            generatedId = true)
    private int                      mId;

    // Both foreign columns use the same indexName, so ORMLite builds one combined index over plan
    // config and app version rather than two separate ones.
    @DatabaseField (
            columnName = "plan_config_id",
            foreign = true,
            indexName = "usagestat_index")
    private PlanConfig               mPlanConfig;

    @DatabaseField (
            columnName = "app_version_id",
            foreign = true,
            indexName = "usagestat_index")
    private AppVersion               mAppVersion;

    // DATE_LONG stores the date as milliseconds since the epoch in a numeric column, so the date
    // columns compare and sort as plain numbers.
    @DatabaseField (
            columnName = "start_time",
            dataType = DataType.DATE_LONG)
    private Date                     mStartTime;

    @DatabaseField (
            columnName = "end_time",
            dataType = DataType.DATE_LONG)
    private Date                     mEndTime;

    @DatabaseField (
            columnName = "last_time_used",
            dataType = DataType.DATE_LONG)
    private Date                     mLastUsedTime;

    @DatabaseField (
            columnName = "time_in_foreground")
    private long                     mTimeInForeground;

    // ENUM_INTEGER stores the constant's ordinal, so reordering the IntervalTypeEnum constants
    // would change the meaning of rows already saved.
    @DatabaseField (
            columnName = "interval_type",
            dataType = DataType.ENUM_INTEGER)
    private IntervalTypeEnum         mIntervalType;

    @DatabaseField (
            columnName = "launch_count")
    private int                      mLaunchCount;

    @DatabaseField (
            columnName = "last_event")
    private int                      mLastEvent;

    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
    }

    public PlanConfig getPlanConfig() {
        return mPlanConfig;
    }

    public void setPlanConfig(final PlanConfig planConfig) {
        mPlanConfig = planConfig;
    }

    public AppVersion getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(AppVersion appVersion) {
        mAppVersion = appVersion;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(final Date startTime) {
        mStartTime = startTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(final Date endTime) {
        mEndTime = endTime;
    }

    public Date getLastUsedTime() {
        return mLastUsedTime;
    }

    public void setlastUsedTime(final Date lastUsedTime) {
        mLastUsedTime = lastUsedTime;
    }

    public long getTimeInForeground() {
        return mTimeInForeground;
    }

    public void setTimeInForeground(final long timeInForeground) {
        mTimeInForeground = timeInForeground;
    }

    public IntervalTypeEnum getIntervalType() {
        return mIntervalType;
    }

    public void setIntervalType(final IntervalTypeEnum intervalType) {
        mIntervalType = intervalType;
    }

    public int getLaunchCount() {
        return mLaunchCount;
    }

    public void setLaunchCount(final int launchCount) {
        mLaunchCount = launchCount;
    }

    public int getLastEvent() {
        return mLastEvent;
    }

    public void setLastEvent(final int lastEvent) {
        mLastEvent = lastEvent;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // result starts true so the identity case, this == o, skips every check and returns true.
        boolean result = true;

        if (this != o) {
            // Comparing getClass rather than using instanceof means a subclass instance never
            // equals a UsageStat, which keeps equals symmetric.
            if ((o == null) || (getClass() != o.getClass())) {
                result = false;
            }
            else {
                UsageStat usageStatObj = (UsageStat)o;
                // Each reference field is compared null-safely: two nulls match, and a null
                // against a non-null does not; otherwise the field's own equals decides. The first
                // mismatch sets false and skips the remaining branches.
                if (mPlanConfig != null ? !mPlanConfig.equals(usageStatObj.mPlanConfig)
                        : usageStatObj.mPlanConfig != null) {
                    result = false;
                }
                else if (mAppVersion != null ? !mAppVersion.equals(usageStatObj.mAppVersion)
                        : usageStatObj.mAppVersion != null) {
                    result = false;
                }
                else if (mStartTime != null ? !mStartTime.equals(usageStatObj.mStartTime)
                        : usageStatObj.mStartTime != null) {
                    result = false;
                }
                else if (mEndTime != null ? !mEndTime.equals(usageStatObj.mEndTime)
                        : usageStatObj.mEndTime != null) {
                    result = false;
                }
                else if (mLastUsedTime != null ? !mLastUsedTime.equals(usageStatObj.mLastUsedTime)
                        : usageStatObj.mLastUsedTime != null) {
                    result = false;
                }
                else if (mTimeInForeground != usageStatObj.mTimeInForeground) {
                    result = false;
                }
                else if (mLaunchCount != usageStatObj.mLaunchCount) {
                    result = false;
                }
                else if (mLastEvent != usageStatObj.mLastEvent) {
                    result = false;
                }
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses only value fields compared in equals, so equal instances always hash alike.
        int result = mStartTime != null ? mStartTime.hashCode() : 0;
        // Each step multiplies the running value by 31 and adds the next field's hash, so field
        // order matters and int overflow simply wraps. Example: all dates null, foreground 0,
        // launch count 2, last event 3 gives 0, 0, 0, 0, then 2, then 31*2+3 = 65.
        result = 31 * result + (mEndTime != null ? mEndTime.hashCode() : 0);
        result = 31 * result + (mLastUsedTime != null ? mLastUsedTime.hashCode() : 0);
        // Folds the 64-bit value into an int by XORing its high and low halves. For example, 5
        // gives 5, and 1L<<32 gives 1.
        result = 31 * result + (int)(mTimeInForeground ^ (mTimeInForeground >>> 32));
        result = 31 * result + mLaunchCount;
        result = 31 * result + mLastEvent;
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Unlike equals, this also prints the id and interval type, and it prints the foreign
        // objects through their own toString.
        return "UsageStat{" + "mId=" + mId + ", mPlanConfig=" + mPlanConfig + ", mAppVersion="
                + mAppVersion + ", mStartTime=" + mStartTime + ", mEndTime=" + mEndTime
                + ", mLastUsedTime=" + mLastUsedTime + ", mTimeInForeground=" + mTimeInForeground
                + ", mIntervalType=" + mIntervalType + ", mLaunchCount=" + mLaunchCount
                + ", mLastEvent=" + mLastEvent + "}";
    }
}
