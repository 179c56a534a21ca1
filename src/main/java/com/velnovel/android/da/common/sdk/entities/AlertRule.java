package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class represents a rule that when triggered, alerts the user that a threshold has been reached and
 * optionally disables data.
 */
@DatabaseTable(tableName = "alert_rule")
public class AlertRule implements Parcelable, IAlertRule
{
    /**
     * Zero means the row has not been saved yet. The database assigns the real id on insert, and
     * equals() falls back to comparing fields while either id is still 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int                  mId = 0;
    @DatabaseField(columnName = "name")
    private String               mRuleName;
    /**
     * Saving a rule also inserts its PlanConfig if that has no row yet. Loading a rule fills in
     * the PlanConfig's fields, not just its id.
     */
    @DatabaseField(columnName = "plan_config_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private PlanConfig           mPlanConfig;
    @DatabaseField(columnName = "enabled")
    private boolean              mEnabled;
    @DatabaseField(columnName = "interval_count")
    private int                  mIntervalCount;
    @DatabaseField(columnName = "interval_type")
    private IntervalTypeEnum     mIntervalType;
    @DatabaseField(columnName = "threshold")
    private long                 mThreshold;
    @DatabaseField(columnName = "disable_data")
    private boolean              mDisableData;
    @DatabaseField(columnName = "rule_type")
    private RuleTypeEnum         mRuleType;
    @DatabaseField(columnName = "is_aligned_to_plan")
    private boolean              mIsAlignedToPlan;
    
    /**
     * Constructor
     */
    public AlertRule()
    {
    }

    /**
     * Copies the values from the specified Alert Rule into this Alert Rule
     * @param rule AlertRule object to copy values from
     */
    public void copyFrom(AlertRule rule)
    {
        // Every persisted field except mId is copied, so this rule keeps its own identity. The
        // PlanConfig reference is shared with the source rule, not duplicated.
        mRuleName = rule.mRuleName;
        mPlanConfig = rule.mPlanConfig;
        mEnabled = rule.mEnabled;
        mIntervalCount = rule.mIntervalCount;
        mIntervalType = rule.mIntervalType;
        mThreshold = rule.mThreshold;
        mDisableData = rule.mDisableData;
        mRuleType = rule.mRuleType;
        mIsAlignedToPlan = rule.mIsAlignedToPlan;
    }
    
    /**
     * Constructor
     * @param in Parcel to construct from
     */
    public AlertRule(Parcel in)
    {
        readFromParcel(in);
    }

    /**
     * @return value of mId
     */
    @Override
    public int getId()
    {
        return mId;
    }
    
    /**
     * Returns the key to uniquely identify an alert rule among all other alert rules.
     * The key is simply a String combining the rule's hashed subscriber IMSI,
     * plan mode type, and rule name.
     * 
     * @return String representing this Alert Rule. This is not necessarily English
     */
    @Override
    public String getKey()
    {
        // The plan config and its subscriber must be set. With either one null, building the key
        // throws NullPointerException.
        IPlanConfig planConfig = getPlanConfig();
        return String.format("%s/%s/%s", planConfig.getSubscriber().getHashedIMSI(), planConfig.getPlanModeType().name(), getRuleName());
    }

    /**
     * @param id value for mId
     */
    @Override
    public void setId(int id)
    {
        mId = id;
    }

    /**
     * @return value of mRuleName
     */
    @Override
    public String getRuleName()
    {
        return mRuleName;
    }

    /**
     * @param ruleName value for mRuleName
     */
    @Override
    public void setRuleName(String ruleName)
    {
        mRuleName = ruleName;
    }

    /**
     * @return value of mPlanConfig
     */
    @Override
    public IPlanConfig getPlanConfig()
    {
        return mPlanConfig;
    }

    /**
     * @param planConfig value for mPlanConfig
     */
    @Override
    public void setPlanConfig(IPlanConfig planConfig)
    {
        // Only PlanConfig instances are accepted. Any other IPlanConfig implementation throws
        // ClassCastException here.
        mPlanConfig = (PlanConfig)planConfig;
    }

    /**
     * @return value of mEnabled
     */
    @Override
    public boolean getEnabled()
    {
        return mEnabled;
    }

    /**
     * @param enabled value for mEnabled
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    /**
     * @return value of mIntervalCount
     */
    @Override
    public int getInterval()
    {
        return mIntervalCount;
    }

    /**
     * @param intervalCount value for mIntervalCount
     */
    @Override
    public void setInterval(int intervalCount)
    {
        mIntervalCount = intervalCount;
    }

    /**
     * @return value of mIntervalType
     */
    @Override
    public IntervalTypeEnum getIntervalType()
    {
        return mIntervalType;
    }

    /**
     * This method will set the interval type to use with this Alert Rule
     * 
     * @param intervalType What interval type to use with this Alert Rule
     */
    @Override
    public void setIntervalType(IntervalTypeEnum intervalType)
    {
        mIntervalType = intervalType;
    }

    /**
     * @return value of mThreshold
     */
    @Override
    public long getThreshold()
    {
        return mThreshold;
    }

    /**
     * @param threshold value for mThreshold
     */
    @Override
    public void setThreshold(long threshold)
    {
        mThreshold = threshold;
    }

    /**
     * @return value of mDisableData
     */
    @Override
    public boolean getDisableData()
    {
        return mDisableData;
    }

    /**
     * @param disableData value for mDisableData
     */
    @Override
    public void setDisableData(boolean disableData)
    {
        mDisableData = disableData;
    }

    /**
     * @return value of mRuleType
     */
    @Override
    public RuleTypeEnum getRuleType()
    {
        return mRuleType;
    }

    /**
     * @param ruleType value for mRuleType
     */
    @Override
    public void setRuleType(RuleTypeEnum ruleType)
    {
        mRuleType = ruleType;
    }

    /**
     * @return value of mIsAlignedToPlan
     */
    @Override
    public boolean getIsAlignedToPlan()
    {
        return mIsAlignedToPlan;
    }

    /**
     * @param isAlignedToPlan value for mIsAlignedToPlan
     */
    @Override
    public void setIsAlignedToPlan(boolean isAlignedToPlan)
    {
        mIsAlignedToPlan = isAlignedToPlan;
    }
    
    /**
     * This method will determine if this Alert Rule is active at the given time (enabled, above a threshold
     * of 0 and its Plan Config active)
     * 
     * @return True if this Alert Rule is enabled, above a threshold of 0 and its Plan Config is active, False otherwise
     */
    @Override
    public boolean isActiveAtTime(Date theDate)
    {
        // The check uses the byte count, not the raw threshold. A percentage rule on a plan with
        // no usage limit therefore counts as 0 bytes and is never active.
        boolean ruleIsActive = false;
        
        // Ensure this Alert Rule is enabled
        if (getEnabled())
        {
            // Ensure the value of this Alert Rule is above 0 bytes
            if (getThresholdAsByteCount() > 0)
            {
                // Ensure that the Plan Config is active
                ruleIsActive = getPlanConfig().isActiveAtTime(theDate);
            }
        }
        
        return ruleIsActive;
    }
    
    /**
     * Return the date which is adjusted to the beginning or end based on this AlertRule's properties
     * 
     * @param time Date from which to derive the date range clamped boundary; the current time is used if null
     * @param boundaryType Identifies the boundary type to use for clamping the range (BoundaryTypeEnum.StartBoundary
     *        or BoundaryTypeEnum.EndBoundary)
     * @return Date Date object of the beginning or end of this AlertRule's interval. Depends on the
     *         specified BoundaryTypeEnum.
     */
    @Override
    public Date clampToPeriodBoundary(Date time, BoundaryTypeEnum boundaryType)
    {
        // Ensure that we have a Date to adjust!
        if (time == null)
        {
            time = new Date();
        }

        // An aligned rule takes its interval type and count from the plan. The start date always
        // comes from the plan, so the rule's periods are anchored to the plan's start either way.
        return TimeUtils.clampDateToIntervalBoundary(
                time,
                mIsAlignedToPlan ? mPlanConfig.getIntervalType() : getIntervalType(),
                mIsAlignedToPlan ? mPlanConfig.getIntervalCount() : getInterval(),
                mPlanConfig.getStartDate(),
                boundaryType);
    }
    
    /**
     * Returns the plan adjustment value at the given time if this rule's period matches the plan's
     * period, or 0 otherwise.
     * 
     * @param theTime Date of the time to use to determine the plan adjustment value
     * @return long representing the plan adjustment value at the given time, or 0
     */
    @Override
    public long getAssociatedPlanAdjustmentValueAtTime(Date theTime)
    {
        // Both boundaries are derived from the same instant, so they describe one period.
        Date startDate = clampToPeriodBoundary(theTime, BoundaryTypeEnum.StartBoundary);
        Date endDate =  clampToPeriodBoundary(theTime, BoundaryTypeEnum.EndBoundary);
        
        // Only when the rule's period boundaries match the plan's are the plan's adjustments applied
        return startDate.equals(mPlanConfig.clampToPeriodBoundary(theTime, BoundaryTypeEnum.StartBoundary)) &&
               endDate.equals(mPlanConfig.clampToPeriodBoundary(theTime, BoundaryTypeEnum.EndBoundary))? 
                   mPlanConfig.getPlanAdjustmentValueAtTime(theTime) :
                   0;
    }
    
    /**
     * Returns the value of the threshold (in bytes). 
     * <p><b>NOTE</b>: This method only considers AbsoluteThreshold 
     *     and PercentageThreshold rules; other rule types return 0.
     * 
     * @return long defined as the number of bytes comprising the value of this rule 
     */
    @Override
    public long getThresholdAsByteCount()
    {
        long returnThresholdValue = 0;
        
        // mRuleType must be set. Switching on a null enum throws NullPointerException.
        switch (mRuleType)
        {
            case AbsoluteThreshold:
                returnThresholdValue = mThreshold;
                break;
            case PercentageThreshold:
                // A usage limit of -1 means no limit
                if (mPlanConfig.getUsageLimit() != -1L)
                {
                    // mThreshold is a percentage of the plan's usage limit. For example, 80 of
                    // 2,000,000 gives 0.8 * 2,000,000 = 1,600,000 bytes. The product is computed
                    // in float, so large limits keep only about seven significant digits, and the
                    // cast truncates toward zero.
                    returnThresholdValue = (long)((mThreshold / (float)100) * mPlanConfig.getUsageLimit());
                }
                break;
            default:
                break;
        }
        
        return returnThresholdValue;
    }

    /**
     * During migration, rules match on plan config id and rule name alone. A null rule name here
     * throws NullPointerException.
     */
    public boolean isEquivalentForDatabaseMigration(AlertRule rule)
    {
        return mPlanConfig.getId() == rule.getPlanConfig().getId() &&
                mRuleName.equals(rule.getRuleName());
    }
    
    /***********************************************************************************************
     * Parcelable implementation
     **********************************************************************************************/

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match readFromParcel field for field. Adding, removing or
        // reordering a write here without the matching read shifts every later value.
        dest.writeInt(mId);
        dest.writeString(mRuleName);
        dest.writeParcelable(mPlanConfig, flags);
        // Booleans travel as one byte, and the reader treats only 1 as true.
        dest.writeByte((byte) (mEnabled ? 1 : 0));
        dest.writeInt(mIntervalCount);
        dest.writeParcelable(mIntervalType, flags);
        dest.writeLong(mThreshold);
        dest.writeByte((byte) (mDisableData ? 1 : 0));
        dest.writeParcelable(mRuleType, flags);
        dest.writeByte((byte) (mIsAlignedToPlan ? 1 : 0));
    }

    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        mRuleName = in.readString();
        // Nested parcelables are read with their own class loaders so they can be rebuilt in
        // another process.
        mPlanConfig = in.readParcelable(PlanConfig.class.getClassLoader());
        mEnabled = (in.readByte() == 1);
        mIntervalCount = in.readInt();
        mIntervalType = in.readParcelable(IntervalTypeEnum.class.getClassLoader());
        mThreshold = in.readLong();
        mDisableData = (in.readByte() == 1);
        mRuleType = in.readParcelable(RuleTypeEnum.class.getClassLoader());
        mIsAlignedToPlan = (in.readByte() == 1);
    }

    public static final Parcelable.Creator<AlertRule> CREATOR = new Parcelable.Creator<AlertRule>()
    {
        @Override
        public AlertRule createFromParcel(Parcel in)
        {
            return new AlertRule(in);
        }

        @Override
        public AlertRule[] newArray(int size)
        {
            return new AlertRule[size];
        }
    };

    /***********************************************************************************************
     * Object overrides
     **********************************************************************************************/

    private List<String> getFields()
    {
        List<String> values = new ArrayList<String>();
        // mPlanConfig, mIntervalType and mRuleType must be non-null, or toString() throws.
        values.add(Log.format("mId [%d]", mId));
        values.add(Log.format("mRuleName [%s]", mRuleName));
        values.add(Log.format("mPlanConfig[%d]", mPlanConfig.getId()));
        values.add(Log.format("mEnabled [%s]", String.valueOf(mEnabled)));
        values.add(Log.format("mIntervalCount [%d]", mIntervalCount));
        values.add(Log.format("mIntervalType [%s]", mIntervalType.name()));
        values.add(Log.format("mThreshold [%d]", mThreshold));
        values.add(Log.format("mDisabledData [%s]", String.valueOf(mDisableData)));
        values.add(Log.format("mRuleType [%s]", mRuleType.name()));
        values.add(Log.format("mIsAlignedToPLan [%s]", String.valueOf(mIsAlignedToPlan)));
        return values;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean returnVal = false;
        if ((o != null) && (o instanceof AlertRule))
        {
            AlertRule rule = (AlertRule) o;
            // While either rule is unsaved, ids cannot tell the two apart, so equality is decided
            // by content.
            if ((mId == 0) || (rule.getId() == 0))
            {
                // If either 'this' rule or the other rule have an id of 0, compare all fields 
                if (mRuleName.equals(rule.getRuleName()) &&
                    mPlanConfig.equals(rule.getPlanConfig()) &&
                    (mEnabled == rule.getEnabled()) &&
                    (mIntervalCount == rule.getInterval()) &&
                    mIntervalType.equals(rule.getIntervalType()) &&
                    (mThreshold == rule.getThreshold()) &&
                    (mDisableData == rule.getDisableData()) &&
                    (mIsAlignedToPlan == rule.getIsAlignedToPlan()) &&
                    mRuleType.equals(rule.getRuleType()))
                {
                    returnVal = true;
                }
            }
            else
            {
                // If both 'this' rule and the other rule have a non-zero ID, compare IDs
                return (mId == rule.getId());
            }
        }
        return returnVal;
    }

    @Override
    public String toString()
    {
        return StringUtil.join(getFields(), ",");
    }
}
