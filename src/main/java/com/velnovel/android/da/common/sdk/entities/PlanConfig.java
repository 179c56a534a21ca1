/*
 * Holds one plan's settings, persisted by ORMLite in the plan_config table, passed between
 * components as a Parcel, and also Serializable. These settings are usage, text and voice limits,
 * a one-period adjustment, the billing interval with its start date, and the configured,
 * recurring, roaming and rollover flags. Period math goes through TimeUtils: clampToPeriodBoundary
 * picks the interval and anchor, and isActiveAtTime, getPlanAdjustmentValueAtTime and
 * getExpirationDate build on it or call TimeUtils directly. The static copy moves every field
 * between any two IPlanConfig objects. equals uses the database id alone, while isStateEqual
 * compares the stored contents.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IGroup;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@DatabaseTable(tableName = "plan_config")
public class PlanConfig implements Parcelable, IPlanConfig, Serializable
{
    private static final boolean IS_SHARED = false;

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    /**
     * ORMLite stores only the subscriber's key in this column; foreignAutoCreate inserts a
     * subscriber row that has no id yet, and foreignAutoRefresh loads its fields whenever this
     * config is queried.
     */
    @DatabaseField(columnName = "mobile_subscriber_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private MobileSubscriber mSubscriber;    
    @DatabaseField(columnName = "plan_mode_type")
    private PlanModeTypeEnum mPlanModeType;
    @DatabaseField(columnName = "usage_category")
    private UsageCategoryEnum mUsageCategory;
    @DatabaseField(columnName = "usage_limit")
    private long mUsageLimit;
    @DatabaseField(columnName = "text_limit")
    private int mTextLimit;
    @DatabaseField(columnName = "voice_limit")
    private int mVoiceLimit;
    @DatabaseField(columnName = "usage_limit_adjustment")
    private long mUsageLimitAdjustment;
    /**
     * DATE_LONG stores epoch milliseconds, and a null date is allowed here.
     */
    @DatabaseField(columnName = "usage_limit_adjustment_date", dataType = DataType.DATE_LONG, canBeNull = true)
    private Date mUsageLimitAdjustmentDate;
    /**
     * ENUM_INTEGER stores the constant's ordinal, so reordering IntervalTypeEnum would change the
     * meaning of rows already stored.
     */
    @DatabaseField(columnName = "interval_type", dataType = DataType.ENUM_INTEGER)
    private IntervalTypeEnum mIntervalType;    
    @DatabaseField(columnName = "interval_count")
    private int mIntervalCount;
    @DatabaseField(columnName = "is_recurring")
    private boolean mIsRecurring;
    @DatabaseField(columnName = "start_date", dataType = DataType.DATE_LONG, canBeNull = true)
    private Date mStartDate;
    @DatabaseField(columnName = "is_configured")
    private boolean mIsConfigured;
    @DatabaseField(columnName = "is_roaming")
    private boolean mIsRoaming;
    @DatabaseField(columnName = "is_rollover")
    private boolean mIsRollover;
    @DatabaseField(columnName = "cost")
    private float mCost;

    public PlanConfig()
    {        
    }

    public PlanConfig(PlanConfig planConfig)
    {
        copyFrom(planConfig);
    }

    /**
     * Restores the fields in the exact order writeToParcel wrote them; CREATOR uses this
     * constructor.
     */
    public PlanConfig(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public boolean getIsShared()
    {
        return false;
    }

    public int getId()
    {
        return mId;
    }
 
    public void setId(int id)
    {
        mId = id;
    }

    /**
     * Returns null for every instance, so callers that go through IGroup must handle a missing
     * group.
     */
    public IGroup getGroup()
    {
        return null;
    }

    public MobileSubscriber getSubscriber()
    {
        return mSubscriber;
    }

    public void setSubscriber(MobileSubscriber subscriber)
    {
        mSubscriber = subscriber;
    }

    public PlanModeTypeEnum getPlanModeType()
    {
        return mPlanModeType;
    }

    public void setPlanModeType(PlanModeTypeEnum planModeTypeEnum)
    {
        mPlanModeType = planModeTypeEnum;
    }

    public UsageCategoryEnum getUsageCategory()
    {
        return mUsageCategory;
    }

    public void setUsageCategory(UsageCategoryEnum usageCategoryEnum)
    {
        mUsageCategory = usageCategoryEnum;
    }

    public long getUsageLimit()
    {
        return mUsageLimit;
    }

    public void setUsageLimit(long usageLimit)
    {
        mUsageLimit = usageLimit;
    }

    public long getUsageLimitAdjustment()
    {
        return mUsageLimitAdjustment;
    }

    public void setUsageLimitAdjustment(long usageLimitAdjustment)
    {
        mUsageLimitAdjustment = usageLimitAdjustment;
    }

    public Date getUsageLimitAdjustmentDate()
    {
        return mUsageLimitAdjustmentDate;
    }

    public void setUsageLimitAdjustmentDate(Date usageLimitAdjustmentDate)
    {
        mUsageLimitAdjustmentDate = usageLimitAdjustmentDate;
    }

    public IntervalTypeEnum getIntervalType()
    {
        return mIntervalType;
    }

    public void setIntervalType(IntervalTypeEnum intervalTypeEnum)
    {
        mIntervalType = intervalTypeEnum;
    }

    public int getIntervalCount()
    {
        return mIntervalCount;
    }

    public void setIntervalCount(int intervalCount)
    {
        mIntervalCount = intervalCount;
    }

    public boolean getIsRecurring()
    {
        return mIsRecurring;
    }

    public void setIsRecurring(boolean isRecurring)
    {
        mIsRecurring = isRecurring;
    }

    public Date getStartDate()
    {
        return mStartDate;
    }

    public void setStartDate(Date startDate)
    {
        mStartDate = startDate;
    }

    public boolean getIsConfigured()
    {
        return mIsConfigured;
    }

    public void setIsConfigured(boolean isConfigured)
    {
        mIsConfigured = isConfigured;
    }

    public boolean getIsRoaming()
    {
        return mIsRoaming;
    }

    public void setIsRoaming(boolean isRoaming)
    {
        mIsRoaming = isRoaming;
    }

    public boolean getIsRollover()
    {
        return mIsRollover;
    }
    
    public void setIsRollover(boolean isRollover)
    {
        mIsRollover = isRollover;
    }

    public int getVoiceLimit()
    {
        return mVoiceLimit;
    }

    public void setVoiceLimit(int mVoiceLimit)
    {
        this.mVoiceLimit = mVoiceLimit;
    }

    public int getTextLimit()
    {
        return mTextLimit;
    }

    public void setTextLimit(int mTextLimit)
    {
        this.mTextLimit = mTextLimit;
    }

    public float getCost()
    {
        return mCost;
    }

    public void setCost(float mCost)
    {
        this.mCost = mCost;
    }

    @Override
    public IPlanConfig copy()
    {
        // Builds a new instance through copyFrom, so the copy gets its own Date objects but shares
        // the subscriber and enum references.
        return new PlanConfig(this);
    }

    public void copyFrom(PlanConfig planConfig)
    {
        copy(planConfig, this);
    }

    /**
     * Copies every field, id included, so the target takes over the source's database identity and
     * equals will treat the two as the same row.
     */
    public static void copy(IPlanConfig planConfigSource, IPlanConfig planConfigTarget)
    {
        planConfigTarget.setId(planConfigSource.getId());
        planConfigTarget.setSubscriber(planConfigSource.getSubscriber());
        planConfigTarget.setPlanModeType(planConfigSource.getPlanModeType());
        planConfigTarget.setUsageCategory(planConfigSource.getUsageCategory());
        planConfigTarget.setUsageLimit(planConfigSource.getUsageLimit());
        planConfigTarget.setUsageLimitAdjustment(planConfigSource.getUsageLimitAdjustment());
        planConfigTarget.setTextLimit(planConfigSource.getTextLimit());
        planConfigTarget.setVoiceLimit(planConfigSource.getVoiceLimit());
        // Dates are mutable, so a fresh Date is made; changing the source's date later won't move
        // the target's. A null date stays null.
        if (planConfigSource.getUsageLimitAdjustmentDate() == null)
        {
            planConfigTarget.setUsageLimitAdjustmentDate(null);
        }
        else
        {
            planConfigTarget.setUsageLimitAdjustmentDate(new Date(planConfigSource.getUsageLimitAdjustmentDate().getTime()));
        }                
        planConfigTarget.setIntervalType(planConfigSource.getIntervalType());
        planConfigTarget.setIntervalCount(planConfigSource.getIntervalCount());
        planConfigTarget.setIsRecurring(planConfigSource.getIsRecurring());
        if (planConfigSource.getStartDate() == null)
        {
        	planConfigTarget.setStartDate(null);	
        }
        else
        {
        	planConfigTarget.setStartDate(new Date(planConfigSource.getStartDate().getTime()));
        }        
        planConfigTarget.setIsConfigured(planConfigSource.getIsConfigured());
        planConfigTarget.setIsRoaming(planConfigSource.getIsRoaming());
        planConfigTarget.setIsRollover(planConfigSource.getIsRollover());
        planConfigTarget.setCost(planConfigSource.getCost());
    }

    /**
     * Tells whether two plans are in the same billing period right now. Both must be configured
     * and non-Wifi, and must agree on recurrence, interval type and interval count; otherwise the
     * answer is false.
     */
    @Override
    public boolean isBillingPeriodEquivalentTo(IPlanConfig otherPlanConfig)
    {
        // Only relevant if both are configured and aren't Wifi plans.
        //
        if (otherPlanConfig == null || this.getIsConfigured() == false || otherPlanConfig.getIsConfigured() == false || this.getIsRecurring() != otherPlanConfig.getIsRecurring() || this.getIntervalType() != otherPlanConfig.getIntervalType() || this.getIntervalCount() != otherPlanConfig.getIntervalCount() || this.getPlanModeType() == PlanModeTypeEnum.Wifi || otherPlanConfig.getPlanModeType() == PlanModeTypeEnum.Wifi)
        {
            return false;
        }

        Date currentPeriodStartDate1 = null;
        Date currentPeriodStartDate2 = null;
        // One shared reference instant, so both plans are clamped against the same moment rather
        // than two slightly different calls to new Date().
        Date referenceDate = new Date();
        if (this.getIsRecurring())
        {
            // For recurring plans, each side clamps now to the start of its own current period
            // using its own start date as anchor, so plans with equal intervals but different
            // anchors can give different starts.
            currentPeriodStartDate1 = TimeUtils.clampDateToIntervalBoundary(referenceDate, this.getIntervalType(), this.getIntervalCount(), this.getStartDate(), BoundaryTypeEnum.StartBoundary);
            currentPeriodStartDate2 = TimeUtils.clampDateToIntervalBoundary(referenceDate, otherPlanConfig.getIntervalType(), otherPlanConfig.getIntervalCount(), otherPlanConfig.getStartDate(), BoundaryTypeEnum.StartBoundary);
        }
        else
        {
            // Non-recurring plans have a single period, so only their start dates are compared,
            // after clampDateToHour, which lets starts that map to the same hour count as one.
            currentPeriodStartDate1 = TimeUtils.clampDateToHour(this.getStartDate());
            currentPeriodStartDate2 = TimeUtils.clampDateToHour(otherPlanConfig.getStartDate());
        }

        // Compares to the millisecond; a one-millisecond difference in the clamped starts makes
        // the periods differ.
        return currentPeriodStartDate1.getTime() == currentPeriodStartDate2.getTime();
    }

    @Override
    public Date clampToPeriodBoundary(Date date, BoundaryTypeEnum boundaryTypeEnum)
    {
        return clampToPeriodBoundary(date, boundaryTypeEnum, false);
    }

    @Override
    public Date clampToPeriodBoundary(Date date, BoundaryTypeEnum boundaryTypeEnum, boolean ignorePlanFlagsForDates)
    {
        // Defaults are a one-month interval with no anchor date; they are used when the plan isn't
        // configured and the caller doesn't force the plan's own dates.
        IntervalTypeEnum intervalType = IntervalTypeEnum.Monthly;
        int intervalCount = 1;
        Date effectiveStartDate = null;

        //------------------------------------------
        // Use the plan data if configured.
        // Otherwise fall back to the current month.
        //------------------------------------------
        if (getIsConfigured() || ignorePlanFlagsForDates)
        {
            intervalType = getIntervalType();
            intervalCount = getIntervalCount();
            effectiveStartDate = getStartDate();

            // A date before the plan starts is moved to the start, and a non-recurring plan always
            // uses its start. For example, with a recurring plan starting on the 10th and a date
            // on the 1st, the clamp works from the 10th, so a non-recurring plan has one period
            // for any input.
            if (effectiveStartDate.after(date) || getIsRecurring() == false)
            {
                date = effectiveStartDate;
            }
        }

        return TimeUtils.clampDateToIntervalBoundary(date, intervalType, intervalCount, effectiveStartDate, boundaryTypeEnum);
    }

    public boolean isActive()
    {
        return isActiveAtTime(null);
    }

    /**
     * A null date means now. Without configuration the answer is false. A recurring plan is active
     * from its start date onward with no end, while a non-recurring one is active in the half-open
     * range from start up to but not including getExpirationDate.
     */
    public boolean isActiveAtTime(Date date)
    {
        if (getIsConfigured())
        {
            if (date == null)
            {
                date = new Date();
            }

            if (getIsRecurring())
            {
                if (date.getTime() >= getStartDate().getTime())
                {
                    return true;
                }
            }
            else
            {
                if (date.getTime() >= getStartDate().getTime() && date.getTime() < getExpirationDate().getTime())
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the usage limit adjustment only when the given time (now if null) and the adjustment
     * date fall in the same period. Otherwise it returns 0, as it also does when no adjustment
     * date is set or the plan isn't configured.
     */
    @Override
    public long getPlanAdjustmentValueAtTime(Date date)
    {
        Date usageLimitAdjustmentDate = getUsageLimitAdjustmentDate();

        // See if we have an adjustment date set.
        //
        if (usageLimitAdjustmentDate  != null && getIsConfigured())
        {
            if (date == null)
            {
                date = new Date();
            }

            // Clamp the date so they both begin at the very start of the usage period.
            //
            long compareDate1 = clampToPeriodBoundary(date, BoundaryTypeEnum.StartBoundary).getTime();

            long compareDate2 = clampToPeriodBoundary(usageLimitAdjustmentDate, BoundaryTypeEnum.StartBoundary).getTime();

            // Return the adjustment if we are in the same period.
            // If not, return a value indicating there is no adjustment.
            //
            if (compareDate1 == compareDate2)
            {
                return getUsageLimitAdjustment();
            }
        }

        return 0;
    }

    @Override
    public Date getExpirationDate()
    {
        // Only a configured non-recurring plan expires: the end boundary of the single period that
        // begins at its start date. Otherwise it returns null.
        return !getIsRecurring() && getIsConfigured() ? TimeUtils.clampDateToIntervalBoundary(getStartDate(), getIntervalType(), getIntervalCount(), getStartDate(), BoundaryTypeEnum.EndBoundary) : null;
    }

    @Override
    public long getPlanPeriodDuration()
    {
        long planPeriodDurationMilliseconds = getIntervalCount();

        // Estimate the interval length for month intervals.
        //
        switch (getIntervalType())
        {
            case Hourly:
                planPeriodDurationMilliseconds *= TimeUnit.HOURS.toMillis(1);
                break;
            case Daily:
                planPeriodDurationMilliseconds *= TimeUnit.DAYS.toMillis(1);
                break;
            case Weekly:
                planPeriodDurationMilliseconds *= TimeUnit.DAYS.toMillis(7);
                break;
            case Monthly:
                planPeriodDurationMilliseconds *= TimeUnit.DAYS.toMillis(31);
                break;
        }
        
        return planPeriodDurationMilliseconds;
    }
    
    /**
     * Matches plans by their subscriber's hashed IMSI, their plan mode and their roaming flag
     * only; ids, limits and dates are ignored.
     */
    public boolean isEquivalentForDatabaseMigration(PlanConfig planConfig)
    {
    	return this.mSubscriber.getHashedIMSI().equals(planConfig.getSubscriber().getHashedIMSI())
    			&& this.mPlanModeType.equals(planConfig.getPlanModeType())
    			&& this.mIsRoaming == planConfig.getIsRoaming();
    }

    //------------------
    // Parcelable Api
    //------------------
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR to rebuild instances and
     * typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<PlanConfig> CREATOR = new Parcelable.Creator<PlanConfig>()
    {
        public PlanConfig createFromParcel(Parcel in)
        {
            return new PlanConfig(in);
        }

        public PlanConfig[] newArray(int size)
        {
            return new PlanConfig[size];
        }
    };

    /**
     * The write order here must match readFromParcel field for field; adding a field means adding
     * it at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        dest.writeParcelable(mSubscriber, flags);
        dest.writeParcelable(mPlanModeType, flags);
        dest.writeParcelable(mUsageCategory, flags);
        dest.writeLong(mUsageLimit);
        dest.writeInt(mTextLimit);
        dest.writeInt(mVoiceLimit);
        dest.writeLong(mUsageLimitAdjustment);
        // A null adjustment date is written as 0, and readFromParcel turns 0 back into null, so a
        // date of exactly epoch zero also comes back as null.
        dest.writeLong(mUsageLimitAdjustmentDate == null ? 0 : mUsageLimitAdjustmentDate.getTime());
        // Writing enums with writeParcelable requires these enum types to implement Parcelable.
        dest.writeParcelable(mIntervalType, flags);
        dest.writeInt(mIntervalCount);
        // Booleans travel as a byte, 1 or 0, and readFromParcel treats only 1 as true.
        dest.writeByte((byte) (mIsRecurring ? 1 : 0));
        dest.writeLong(mStartDate.getTime());
        dest.writeByte((byte) (mIsConfigured ? 1 : 0));
        dest.writeByte((byte) (mIsRoaming ? 1 : 0));
        dest.writeByte((byte) (mIsRollover ? 1 : 0));
        dest.writeFloat(mCost);
    }

    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        mSubscriber = in.readParcelable(MobileSubscriber.class.getClassLoader());
        mPlanModeType = in.readParcelable(PlanModeTypeEnum.class.getClassLoader());
        mUsageCategory = in.readParcelable(UsageCategoryEnum.class.getClassLoader());
        mUsageLimit = in.readLong();
        mTextLimit = in.readInt();
        mVoiceLimit = in.readInt();
        mUsageLimitAdjustment = in.readLong();
        long date = in.readLong();
        // 0 marks a missing adjustment date, mirroring writeToParcel.
        mUsageLimitAdjustmentDate = date == 0 ? null : new Date(date);
        mIntervalType = (IntervalTypeEnum) in.readParcelable(IntervalTypeEnum.class.getClassLoader());
        mIntervalCount = in.readInt();
        mIsRecurring = in.readByte() == 1;
        mStartDate = (new Date(in.readLong()));
        mIsConfigured = (in.readByte() == 1);
        mIsRoaming = (in.readByte() == 1);
        mIsRollover = (in.readByte() == 1);
        mCost = in.readFloat();
    }

    /**
     * Formats each field as "name [value]" through Log.format. Dates are shown as epoch
     * milliseconds, with 0 for null, and the subscriber is shown by its id.
     */
    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        fields.add(Log.format("mId [%d]", mId));
        fields.add(Log.format("mSubscriber [%d]", mSubscriber.getId()));
        fields.add(Log.format("mPlanModeType [%s]", mPlanModeType.name()));
        fields.add(Log.format("mUsageCategory [%s]", mUsageCategory.name()));
        fields.add(Log.format("mUsageLimit [%d]", mUsageLimit));
        fields.add(Log.format("mTextLimit [%d]", mTextLimit));
        fields.add(Log.format("mVoiceLimit [%d]", mVoiceLimit));
        fields.add(Log.format("mUsageLimitAdjustment [%d]", mUsageLimitAdjustment));
        fields.add(Log.format("mUsageLimitAdjustmentDate [%d]", mUsageLimitAdjustmentDate == null ? 0 : mUsageLimitAdjustmentDate.getTime()));
        fields.add(Log.format("mIntervalType [%s]", mIntervalType.name()));
        fields.add(Log.format("mIntervalCount [%d]", mIntervalCount));
        fields.add(Log.format("mIsRecurring [%s]", String.valueOf(mIsRecurring)));        
        fields.add(Log.format("mStartDate [%d]", mStartDate != null ? mStartDate.getTime() : 0));
        fields.add(Log.format("mIsConfigured [%s]", String.valueOf(mIsConfigured)));
        fields.add(Log.format("mIsRoaming [%s]", String.valueOf(mIsRoaming)));
        fields.add(Log.format("mIsRollover [%s]", String.valueOf(mIsRollover)));
        fields.add(Log.format("mCost [%f]", mCost));
        return fields;
    }

    @Override
    public String toString()
    {
        // Joins the fields from getFields with commas, one entry per field.
        return StringUtil.join(getFields(), ",");
    }

    /**
     * Identity is the database id alone, so two configs with the same id are equal even if every
     * other field differs. Two configs not yet saved both have id 0 and compare equal.
     */
    @Override
    public boolean equals(Object object)
    {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;

        PlanConfig planConfig = (PlanConfig) object;

        if (mId != planConfig.mId)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the id, matching equals, so equal objects always share a hash code.
        return mId;
    }

    /**
     * Gives true only when equals holds (same class and id) and every stored field except the
     * subscriber also matches. Dates are compared by millisecond value, null only with null, and
     * cost with exact float equality.
     */
    @Override
    public boolean isStateEqual(IPlanConfig planConfig)
    {
        boolean areEqual = false;
        if (this.equals(planConfig))
        {
            PlanConfig that = (PlanConfig) planConfig;

            //------------------
            // Serialize
            //------------------
            String stringThis = this.toString();
            String stringThat = that.toString();

            String format = String.format(Locale.ENGLISH, "This: %s \n That: %s", stringThis, stringThat);
            
            // this == that?
            areEqual = mPlanModeType.equals(that.mPlanModeType)
                    && mUsageCategory.equals(that.mUsageCategory)
                    && mUsageLimit == that.mUsageLimit
                    && mTextLimit == that.mTextLimit
                    && mVoiceLimit == that.mVoiceLimit
                    && mUsageLimitAdjustment == that.mUsageLimitAdjustment
                    && (mUsageLimitAdjustmentDate == null ? that.mUsageLimitAdjustmentDate == null : mUsageLimitAdjustmentDate.equals(that.mUsageLimitAdjustmentDate))
                    && mIntervalType.equals(that.mIntervalType)
                    && mIntervalCount == that.mIntervalCount
                    && mIsRecurring == that.mIsRecurring                    
                    && (mStartDate == null ? that.mStartDate == null : mStartDate.equals(that.mStartDate))
                    && mIsConfigured == that.mIsConfigured
                    && mIsRoaming == that.mIsRoaming
                    && mIsRollover == that.mIsRollover
                    && mCost == that.mCost;
        }
        return areEqual;
    }
}
