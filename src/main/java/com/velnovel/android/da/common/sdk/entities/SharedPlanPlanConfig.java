/*
 * Holds one plan configuration that belongs to a shared plan group, stored through ORMLite and
 * passed between components as a Parcelable. It keeps limits, the billing interval, the start date
 * and the recurring and configured flags. It uses TimeUtils to work out period boundaries, whether
 * the plan is active, when it expires and how long a period lasts. The subscriber is always
 * reached through the group, and rollover is fixed at false. Identity (equals and hashCode) rests
 * on mId alone, while isStateEqual compares every stored value. writeToParcel and readFromParcel
 * must keep exactly the same field order.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = "shared_plan_plan_config")
public class SharedPlanPlanConfig implements Parcelable, IPlanConfig, Serializable {
    /**
     * Returned by getIsShared, so callers holding an IPlanConfig can tell that an instance of this
     * class is a shared plan.
     */
    private static final boolean IS_SHARED = true;
    
    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;
    /**
     * With foreignAutoRefresh, ORMLite loads the group's own columns when this row is read. With
     * foreignAutoCreate, it inserts a group that has not been stored yet. Because canBeNull is
     * false, a group must be set before the row is saved.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true, columnName = "shared_plan_group_id", canBeNull = false)
    private SharedPlanGroup mSharedPlanGroup;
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
     * DATE_LONG stores the date as epoch milliseconds; a null column is allowed for a config that
     * has no adjustment.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "usage_limit_adjustment_date", canBeNull = true)
    private Date mUsageLimitAdjustmentDate;
    /**
     * ENUM_INTEGER stores the enum's ordinal, so reordering IntervalTypeEnum constants changes how
     * existing rows are read.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER, columnName = "interval_type")
    private IntervalTypeEnum mIntervalType;
    @DatabaseField(columnName = "interval_count")
    private int mIntervalCount;
    @DatabaseField(columnName = "is_recurring")
    private boolean mIsRecurring;
    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "start_date", canBeNull = true)
    private Date mStartDate;
    @DatabaseField(columnName = "is_configured")
    private boolean mIsConfigured;
    @DatabaseField(columnName = "is_roaming")
    private boolean mIsRoaming;
    @DatabaseField(columnName = "cost")
    private float mCost;
    
    /**
     * ORMLite needs a no-argument constructor to build instances when it reads rows.
     */
    public SharedPlanPlanConfig() {
    }
    
    public SharedPlanPlanConfig(SharedPlanPlanConfig source) {
        copyFrom(source);
    }
    
    @Override
    public IPlanConfig copy() {
        return new SharedPlanPlanConfig(this);
    }
    
    /**
     * The group reference is assigned separately after PlanConfig.copy, so the copy points at the
     * same SharedPlanGroup object as the source.
     */
    public void copyFrom(SharedPlanPlanConfig source) {
        PlanConfig.copy(source, this);
        setSharedPlanGroup(source.getSharedPlanGroup());
    }
    
    public SharedPlanPlanConfig(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public boolean getIsShared() {
        return IS_SHARED;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void setId(int id) {
        mId = id;
    }

    @Override
    public IGroup getGroup() {
        return mSharedPlanGroup;
    }

    public SharedPlanGroup getSharedPlanGroup() {
        return mSharedPlanGroup;
    }

    public void setSharedPlanGroup(SharedPlanGroup sharedPlanGroup) {
        mSharedPlanGroup = sharedPlanGroup;
    }
    
    @Override
    public MobileSubscriber getSubscriber() {
        // Returns null when no group has been set yet, instead of dereferencing it.
        IGroup sharedPlanGroup = getGroup();
        return sharedPlanGroup == null ? null : sharedPlanGroup.getMobileSubscriber();
    }

    /**
     * This method is a NOP because SharedPlanPlanConfigs don't have a 
     * parent MobileSubscriber. The MobileSubscriber can be obtained
     * through the SharedPlanGroup.
     */
    @Override
    public void setSubscriber(MobileSubscriber subscriber) {
    }
    
    @Override
    public PlanModeTypeEnum getPlanModeType() {
        return mPlanModeType;
    }

    @Override
    public void setPlanModeType(PlanModeTypeEnum planModeType) {
        mPlanModeType = planModeType;
    }

    @Override
    public UsageCategoryEnum getUsageCategory() {
        return mUsageCategory;
    }

    @Override
    public void setUsageCategory(UsageCategoryEnum usageCategory) {
        mUsageCategory = usageCategory;
    }

    @Override
    public long getUsageLimit() {
        return mUsageLimit;
    }

    @Override
    public void setUsageLimit(long usageLimit) {
        mUsageLimit = usageLimit;
    }
    
    @Override
    public long getUsageLimitAdjustment() {
        return mUsageLimitAdjustment;
    }

    @Override
    public void setUsageLimitAdjustment(long usageLimitAdjustment) {
        mUsageLimitAdjustment = usageLimitAdjustment;
    }

    @Override
    public Date getUsageLimitAdjustmentDate() {
        return mUsageLimitAdjustmentDate;
    }

    @Override
    public void setUsageLimitAdjustmentDate(Date usageLimitAdjustmentDate) {
        mUsageLimitAdjustmentDate = usageLimitAdjustmentDate;
    }

    @Override
    public IntervalTypeEnum getIntervalType() {
        return mIntervalType;
    }

    @Override
    public void setIntervalType(IntervalTypeEnum intervalType) {
        mIntervalType = intervalType;
    }

    @Override
    public int getIntervalCount() {
        return mIntervalCount;
    }

    @Override
    public void setIntervalCount(int intervalCount) {
        mIntervalCount = intervalCount;
    }

    @Override
    public boolean getIsRecurring() {
        return mIsRecurring;
    }

    @Override
    public void setIsRecurring(boolean isRecurring) {
        mIsRecurring = isRecurring;
    }

    @Override
    public Date getStartDate() {
        return mStartDate;
    }

    @Override
    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }

    @Override
    public boolean getIsConfigured() {
        return mIsConfigured;
    }

    @Override
    public void setIsConfigured(boolean isConfigured) {
        mIsConfigured = isConfigured;
    }

    @Override
    public boolean getIsRoaming() {
        return mIsRoaming;
    }

    @Override
    public void setIsRoaming(boolean isRoaming) {
        mIsRoaming = isRoaming;
    }
    
    /**
     * Always false, whatever was passed to setIsRollover.
     */
    @Override
    public boolean getIsRollover() {
        // No such thing for Shared Plans
        return false;
    }
    
    @Override
    public void setIsRollover(boolean isRollover) {
        // No such thing for Shared Plans
    }

    @Override
    public int getVoiceLimit() {
        return mVoiceLimit;
    }

    @Override
    public int getTextLimit() {
        return mTextLimit;
    }
    
    @Override
    public float getCost() {
        return mCost;
    }
    
    @Override
    public void setTextLimit(int textLimit) {
        mTextLimit = textLimit;
    }

    @Override
    public void setVoiceLimit(int voiceLimit) {
        mVoiceLimit = voiceLimit;
    }

    @Override
    public void setCost(float cost) {
        mCost = cost;
    }

    /**
     * Returns true only if plan is non-null, both configs are configured, both share the recurring
     * flag, interval type and interval count, and neither is in Wifi mode. Only then are their
     * dates compared.
     */
    @Override
    public boolean isBillingPeriodEquivalentTo(IPlanConfig plan) {
        boolean equals = false;
        
        if (plan != null && 
            getIsConfigured() && plan.getIsConfigured() && getIsRecurring() == plan.getIsRecurring() && 
            getIntervalType() == plan.getIntervalType() && getIntervalCount() == plan.getIntervalCount() && 
            getPlanModeType() != PlanModeTypeEnum.Wifi && plan.getPlanModeType() != PlanModeTypeEnum.Wifi)
        {
            // Configuration is recurring, so we determine equalness by interval boundaries... 
            Date endDate = new Date();
            // otherDate starts as null but is always overwritten by one of the two branches below.
            Date thisDate, otherDate = null;
            if (getIsRecurring()) {
                // Both configs are clamped from the same current instant. Two plans with the same
                // interval but different anchor start dates can therefore still give different
                // start boundaries and be judged not equivalent.
                thisDate = TimeUtils.clampDateToIntervalBoundary(endDate, getIntervalType(), getIntervalCount(), getStartDate(), BoundaryTypeEnum.StartBoundary);
                otherDate = TimeUtils.clampDateToIntervalBoundary(endDate, plan.getIntervalType(), plan.getIntervalCount(), plan.getStartDate(), BoundaryTypeEnum.StartBoundary);
            }
            else { 
                // Configuration is not recurring (1 time only) so we determine equalness by totals...
                thisDate = TimeUtils.clampDateToHour(getStartDate());
                otherDate = TimeUtils.clampDateToHour(plan.getStartDate());
            }
            
            // Compares epoch milliseconds, so the two boundaries must match exactly.
            equals = thisDate.getTime() == otherDate.getTime();
        }
        
        return equals;
    }
    
    @Override
    public Date clampToPeriodBoundary (Date referenceDate, BoundaryTypeEnum boundaryType) {
        // Passes override as false, so an unconfigured plan falls back to the monthly default in
        // the three-argument version.
        return clampToPeriodBoundary(referenceDate, boundaryType, false);
    }
    
    /**
     * Returns a Date object representing the previous boundary edge on which this object
     * started or will start. If the configuration is not currently active, the most
     * recent boundary for the configuration. If the configuration is active then returns the boundary
     * that is the most recent boundary to the passed-in reference date for the active configuration.
     * @param referenceDate - The date to be used to calculate the previous boundary date.
     * @return A Date object representing the calculated boundary Date.
     */
    @Override
    public Date clampToPeriodBoundary (Date referenceDate, BoundaryTypeEnum boundaryType, boolean override) {
        Date ret = null, startDate = null;
        // These are the defaults used when the plan is unconfigured and override is false:
        // monthly, count 1, with a null start date passed to TimeUtils.
        IntervalTypeEnum intervalType = IntervalTypeEnum.Monthly;
        int intervalCount = 1;

        // Setting override to true forces the stored interval and start date to be used even when
        // mIsConfigured is false; a start date must then be present.
        if(getIsConfigured() || override ) {
            intervalType = getIntervalType();
            intervalCount = getIntervalCount();
            startDate = getStartDate();
        
            // A non-recurring plan has only one period, so its boundary is always measured from
            // the start date. A plan that starts tomorrow, with today as the reference date, is
            // also clamped from tomorrow's start date rather than from today.
            if (startDate.after(referenceDate) || !getIsRecurring() )
                // If the start date is in the future, the start date will be the boundary date.
                referenceDate = startDate;
        } 
        
        // Whichever case applied, one TimeUtils call produces the start or end boundary requested
        // by boundaryType.
        ret = TimeUtils.clampDateToIntervalBoundary(referenceDate, intervalType, intervalCount, startDate, boundaryType);
    
        return ret;
    }
    
    @Override
    public boolean isActive() {
        // A null reference date makes isActiveAtTime use the current time.
        return isActiveAtTime(null);
    }
    
    @Override
    public boolean isActiveAtTime(Date referenceDate) {
        boolean ret = false;
        
        // An unconfigured plan is never active, whatever the dates.
        if ( getIsConfigured()) {
            referenceDate = referenceDate != null ? referenceDate : new Date();
            
            // A recurring plan is active from its start date onward with no end. A one-time plan
            // is active in the half-open range from its start to its expiration, so a reference
            // exactly at expiration counts as inactive.
            if (getIsRecurring())
                ret = referenceDate.getTime() >= getStartDate().getTime();
            else
                ret = referenceDate.getTime() >= getStartDate().getTime() && referenceDate.getTime() < getExpirationDate().getTime(); 
        }
        
        return ret;
    }
    
    @Override
    public long getPlanAdjustmentValueAtTime(Date referenceDate) {

        // The adjustment is counted only when an adjustment date exists, the plan is configured,
        // and the reference date (or now, if null) falls in the same period. Both dates are
        // reduced to their period start boundaries and compared in milliseconds; every other case
        // returns 0.
        Date usageLimitAdjustmentDate = getUsageLimitAdjustmentDate();
        long ret = 0;
        if ( usageLimitAdjustmentDate != null && getIsConfigured() && clampToPeriodBoundary(referenceDate == null ? new Date() : referenceDate, BoundaryTypeEnum.StartBoundary).getTime() == clampToPeriodBoundary(usageLimitAdjustmentDate, BoundaryTypeEnum.StartBoundary).getTime() ) 
            // If the adjustment date falls in the current active plan period, ret becomes the adjustment amount
            ret = getUsageLimitAdjustment();
        return ret;
    }
    
    @Override
    public Date getExpirationDate() {
        // Recurring or unconfigured plans have no expiration and return null. Otherwise the result
        // is the end boundary of the single period anchored at the start date.
        Date ret = null;
        if (!getIsRecurring() && getIsConfigured())
            ret = TimeUtils.clampDateToIntervalBoundary(getStartDate(), getIntervalType(), getIntervalCount(), getStartDate(), BoundaryTypeEnum.EndBoundary);
        return ret;
    }
    
    @Override
    public long getPlanPeriodDuration() {
        // Gives the period length in milliseconds as count times a fixed unit, with a month taken
        // as 31 days (2678400000 = 31 × 86400000). For example, Daily with a count of 3 gives 3 ×
        // 86400000 = 259200000. Interval types not listed here leave the bare count unscaled.
        long ret = getIntervalCount();
        
        switch (getIntervalType()) {
        case Hourly:
            ret *= 3600000;
            break;
            
        case Daily:
            ret *= 86400000;
            break;
            
        case Weekly:
            ret *= 604800000;
            break;
            
        case Monthly:
            ret *= 2678400000L;
            break;
            
        default:
            break;
        }
        
        return ret;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SharedPlanPlanConfig> CREATOR = new Parcelable.Creator<SharedPlanPlanConfig>() {
        
        @Override
        public SharedPlanPlanConfig createFromParcel(Parcel source) {
            return new SharedPlanPlanConfig(source);
        }
        
        @Override
        public SharedPlanPlanConfig[] newArray(int size) {
            return new SharedPlanPlanConfig[size];
        }
    };
    
    /**
     * Values must be written in the same order readFromParcel reads them. A null date is written
     * as 0 and read back as null, so a Date at exactly epoch 0 also comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeParcelable(mSharedPlanGroup, flags);
        dest.writeParcelable(mPlanModeType, flags);
        dest.writeParcelable(mUsageCategory, flags);
        dest.writeLong(mUsageLimit);
        dest.writeInt(mTextLimit);
        dest.writeInt(mVoiceLimit);
        dest.writeLong(mUsageLimitAdjustment);
        dest.writeLong(mUsageLimitAdjustmentDate == null ? 0 : mUsageLimitAdjustmentDate.getTime());
        dest.writeParcelable(mIntervalType, flags);
        dest.writeInt(mIntervalCount);
        // Each boolean takes one byte, 1 for true and 0 for false, and is decoded by comparing
        // against 1.
        dest.writeByte((byte) (mIsRecurring ? 1 : 0));
        dest.writeLong(mStartDate != null ? mStartDate.getTime() : 0);
        dest.writeByte((byte) (mIsConfigured ? 1 : 0));
        dest.writeByte((byte) (mIsRoaming ? 1 : 0));
        dest.writeFloat((float)mCost);
    }
    
    /**
     * Field order must stay in step with writeToParcel; any change in one needs the same change in
     * the other.
     */
    private void readFromParcel(Parcel source) {
        mId = source.readInt();
        // Class loaders are passed so nested Parcelable values can be rebuilt from the app's
        // classes.
        mSharedPlanGroup = (SharedPlanGroup) source.readParcelable(SharedPlanGroup.class.getClassLoader());
        mPlanModeType = (PlanModeTypeEnum) source.readParcelable(PlanModeTypeEnum.class.getClassLoader());
        mUsageCategory = (UsageCategoryEnum) source.readParcelable(UsageCategoryEnum.class.getClassLoader());
        mUsageLimit = source.readLong();
        mTextLimit = source.readInt();
        mVoiceLimit = source.readInt();
        mUsageLimitAdjustment = source.readLong();
        long usageLimitAdjustmentDate = source.readLong();
        mUsageLimitAdjustmentDate = usageLimitAdjustmentDate == 0 ? null : new Date(usageLimitAdjustmentDate);
        mIntervalType = (IntervalTypeEnum) source.readParcelable(IntervalTypeEnum.class.getClassLoader());
        mIntervalCount = source.readInt();
        mIsRecurring = source.readByte() == 1;
        long startDate = source.readLong();
        mStartDate = startDate == 0 ? null : new Date(startDate);
        mIsConfigured = source.readByte() == 1;
        mIsRoaming = source.readByte() == 1;
        mCost= source.readFloat();
    }
    
    /**
     * Builds "name [value]" entries for toString. The group, plan mode type, usage category and
     * interval type are dereferenced directly, so all four must be non-null.
     */
    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(Log.format("mId [%d]", mId));
        fields.add(Log.format("mSharedPlanGroup [%d]", mSharedPlanGroup.getId()));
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
        fields.add(Log.format("mCost [%f]", mCost));
        return fields;
    }
    
    @Override
    public String toString() {
        return StringUtil.join(getFields(), ",");
    }

    /**
     * Equality depends only on the exact class and mId. Two configs that both still have id 0
     * compare equal even if every other field differs.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = true;
        
        if (this != o) {
            if ( o == null || getClass() != o.getClass() )
                equal = false;
            else {
                SharedPlanPlanConfig that = (SharedPlanPlanConfig)o;
                if ( mId != that.mId )
                    equal = false;
            }
        }
        
        return equal;
    }
    
    @Override
    public int hashCode() {
        return mId;
    }

    /**
     * First requires equals (same class and id), then compares every persisted field. Start dates
     * are compared by calendar day (year, month and day) in the default time zone, ignoring the
     * time of day.
     */
    @Override
    public boolean isStateEqual(IPlanConfig plan) {
        boolean ret = false;
        if ( equals(plan) ) {
            boolean startDateEqual = false;
            
            // The cast holds because equals already confirmed that plan has exactly this class.
            SharedPlanPlanConfig that = (SharedPlanPlanConfig)plan;
            
            String stringFormat = String.format(Locale.ENGLISH, "This: %s \n That: %s", toString(), that.toString());
            
            // When this start date is null, the dates match only if the other one is also null.
            // When this start date is set and the other is null, startDateEqual stays false.
            if ( mStartDate != null ) {
                if ( that.mStartDate != null ) {
                    // Calendar.getInstance uses the default time zone, so 10 March at 08:00 and 10
                    // March at 23:59 are the same day here, though that can change under a
                    // different zone.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mStartDate);
                    Calendar targetCalendar = Calendar.getInstance();
                    targetCalendar.setTime(that.mStartDate);
                    startDateEqual = calendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR) &&
                            calendar.get(Calendar.MONTH) == targetCalendar.get(Calendar.MONTH) &&
                            calendar.get(Calendar.DATE) == targetCalendar.get(Calendar.DATE);
                }
            } else {
                startDateEqual = mStartDate == that.mStartDate;
            }

            
            // The enums and the group are compared with equals on this object's side, so those
            // fields must be non-null here. Cost is compared with exact float equality.
            ret = mPlanModeType.equals(that.mPlanModeType) && mUsageCategory.equals(that.mUsageCategory) &&
                    mUsageLimit == that.mUsageLimit && mTextLimit == that.mTextLimit && mVoiceLimit == that.mVoiceLimit &&
                    mUsageLimitAdjustment == that.mUsageLimitAdjustment && 
                    (mUsageLimitAdjustmentDate == null ? that.mUsageLimitAdjustmentDate == null : mUsageLimitAdjustmentDate.equals(that.mUsageLimitAdjustmentDate)) &&
                    mIntervalType.equals(that.mIntervalType) && mIntervalCount ==  that.mIntervalCount &&
                    mIsRecurring == that.mIsRecurring && startDateEqual && mIsConfigured == that.mIsConfigured &&
                    mIsRoaming == that.mIsRoaming && mSharedPlanGroup.equals(that.mSharedPlanGroup) && mCost == that.mCost;
        }
        
        return ret;
    }
}
