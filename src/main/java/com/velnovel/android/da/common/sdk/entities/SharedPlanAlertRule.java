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
 * Represents a record in the shared plan alert rule database table.
 */
@DatabaseTable(tableName = "shared_plan_alert_rule")
public class SharedPlanAlertRule implements Parcelable, IAlertRule{

    /**
     * Column name and field name for mId
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    /**
     * Column name and field name for mRuleName
     */
    @DatabaseField(columnName = "name")
    private String mRuleName;
    /**
     * Column name and field name for mEnabled
     */
    @DatabaseField(columnName = "enabled")
    private boolean mEnabled;
    /**
     * Column name and field name for mIntervalCount
     */
    @DatabaseField(columnName = "interval_count")
    private int mIntervalCount;
    /**
     * Column name and field name for mIntervalType
     */
    @DatabaseField(columnName = "interval_type")
    private IntervalTypeEnum mIntervalType;
    /**
     * Column name and field name for mThreshold
     */
    @DatabaseField(columnName = "threshold")
    private long mThreshold;
    /**
     * Column name and field name for mDisableData
     */
    @DatabaseField(columnName = "disable_data")
    private boolean mDisableData;
    /**
     * Column name and field name for mRuleType
     */
    @DatabaseField(columnName = "rule_type")
    private RuleTypeEnum mRuleType;
    /**
     * Column name and field name for mIsAlignedToPlan
     */
    @DatabaseField(columnName = "is_aligned_to_plan")
    private boolean mIsAlignedToPlan;
    /**
     * Column name and field name for mSharedPlanPlanConfig
     */
    @DatabaseField(columnName = "shared_plan_plan_config_id", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private SharedPlanPlanConfig mSharedPlanPlanConfig;

    /**
     * Ensure that ORMLite always has a constructor
     */
    public SharedPlanAlertRule() { }
    
    /**
     * Constructor.  Creates a SharedPlanAlertRule from a Parcel.
     * @param aParcel - The Parcel containing the alert rule of interest.
     */
    public SharedPlanAlertRule(Parcel aParcel) {
        readFromParcel(aParcel);
    }

    /**
     * Constructor.  Creates a SharedPlanAlertRule for the given plan config,
     * copying the settings of another alert rule.
     * @param aSharedPlanPlanConfig - the plan config the new rule belongs to
     * @param aSharedPlanAlertRule - the alert rule whose settings are copied
     */
    public SharedPlanAlertRule(SharedPlanPlanConfig aSharedPlanPlanConfig,
            IAlertRule aSharedPlanAlertRule) {
        // An id of 0 marks the copy as unsaved. ORMLite then generates a fresh id on create, and
        // equals falls back to field comparison.
        mId = 0;
        mSharedPlanPlanConfig = aSharedPlanPlanConfig;
        mDisableData = aSharedPlanAlertRule.getDisableData();
        mEnabled = aSharedPlanAlertRule.getEnabled();
        mIntervalCount = aSharedPlanAlertRule.getInterval();
        mIntervalType = aSharedPlanAlertRule.getIntervalType();
        mRuleName = aSharedPlanAlertRule.getRuleName();
        mRuleType = aSharedPlanAlertRule.getRuleType();
        mThreshold = aSharedPlanAlertRule.getThreshold();
        mIsAlignedToPlan = aSharedPlanAlertRule.getIsAlignedToPlan();
    }

    public int getId() {
        return mId;
    }
    @Override
    public void setId(int aId) {
        mId = aId;
    }
    @Override
    public String getKey() {
        IPlanConfig aPlanConfig = getPlanConfig();
        // Requires a plan config with a subscriber. Produces "hashedIMSI/planMode/ruleName", for
        // example "abc/Mobile/Warning".
        return String.format("%s/%s/%s", aPlanConfig.getSubscriber().getHashedIMSI(), aPlanConfig.getPlanModeType().name(), getRuleName());
    }
    public String getRuleName() {
        return mRuleName;
    }
    public void setRuleName(String aRuleName) {
        mRuleName = aRuleName;
    }
    public IPlanConfig getPlanConfig() {
        return mSharedPlanPlanConfig;
    }
    public void setPlanConfig(IPlanConfig aPlanConfig) {
        // Only a SharedPlanPlanConfig can be stored; any other IPlanConfig throws
        // ClassCastException here.
        mSharedPlanPlanConfig = (SharedPlanPlanConfig)aPlanConfig;
    }
    public boolean getEnabled() {
        return mEnabled;
    }
    public void setEnabled(boolean aEnabled) {
        mEnabled = aEnabled;
    }
    @Override
    public int getInterval() {
        return mIntervalCount;
    }
    @Override
    public void setInterval(int aInterval) {
        mIntervalCount = aInterval;
    }
    public IntervalTypeEnum getIntervalType() {
        return mIntervalType;
    }
    public void setIntervalType(IntervalTypeEnum aIntervalType) {
        mIntervalType = aIntervalType;
    }
    @Override
    public long getThreshold() {
        return mThreshold;
    }
    @Override
    public void setThreshold(long aThreshold) {
        mThreshold = aThreshold;
    }
    @Override
    public boolean getDisableData() {
        return mDisableData;
    }
    public void setDisableData(boolean aDisableData) {
        mDisableData = aDisableData;
    }
    public RuleTypeEnum getRuleType() {
        return mRuleType;
    }
    public void setRuleType(RuleTypeEnum aRuleType) {
        mRuleType = aRuleType;
    }
    @Override
    public boolean getIsAlignedToPlan() {
        return mIsAlignedToPlan;
    }
    @Override
    public void setIsAlignedToPlan(boolean aIsAlignedToPlan) {
        mIsAlignedToPlan = aIsAlignedToPlan;
    }
    @Override
    public boolean isActiveAtTime(Date aDate) {
        // A rule is inactive when disabled or when its threshold resolves to 0 bytes, for example
        // a percentage rule whose plan has no limit. Otherwise the plan config decides, so it must
        // be non-null on this path.
        return (getEnabled() && (getThresholdAsByteCount() > 0)) ? getPlanConfig().isActiveAtTime(aDate) : false;
    }

    @Override
    public Date clampToPeriodBoundary(Date aDate, BoundaryTypeEnum aBoundaryType) {
        // A null date means "now".
        if (aDate == null) {
            aDate = new Date();
        }
        // When the rule is aligned to a plan that is present, the plan's interval type and count
        // define the period. The anchor is the plan's start date if a plan exists, otherwise the
        // date itself.
        return TimeUtils.clampDateToIntervalBoundary(
                aDate,
                (mIsAlignedToPlan && (mSharedPlanPlanConfig != null)) ? mSharedPlanPlanConfig.getIntervalType() : getIntervalType(),
                (mIsAlignedToPlan && (mSharedPlanPlanConfig != null)) ? mSharedPlanPlanConfig.getIntervalCount() : getInterval(),
                (mSharedPlanPlanConfig != null) ? mSharedPlanPlanConfig.getStartDate() : aDate,
                aBoundaryType);
    }


    @Override
    public long getAssociatedPlanAdjustmentValueAtTime(Date aDate) {
        // The plan's adjustment only applies when this rule's period has the same start and end
        // boundaries as the plan's period for the same date. Any mismatch, or no plan, yields 0.
        return ((mSharedPlanPlanConfig != null) &&
                (clampToPeriodBoundary(aDate, BoundaryTypeEnum.StartBoundary).equals(mSharedPlanPlanConfig.clampToPeriodBoundary(aDate, BoundaryTypeEnum.StartBoundary)) &&
                (clampToPeriodBoundary(aDate, BoundaryTypeEnum.EndBoundary).equals(mSharedPlanPlanConfig.clampToPeriodBoundary(aDate, BoundaryTypeEnum.EndBoundary))))) ?
                mSharedPlanPlanConfig.getPlanAdjustmentValueAtTime(aDate) : 0;
    }

    @Override
    public long getThresholdAsByteCount() {
        long result = 0;
        
        // mRuleType must be non-null, since a switch on a null enum throws. Rule types other than
        // the two handled give 0.
        switch (mRuleType) {
        case PercentageThreshold:
            // Threshold is a percentage, so calculate an absolute value.
            if (mSharedPlanPlanConfig != null && mSharedPlanPlanConfig.getUsageLimit() != -1) {
                result = (long)((mThreshold / 100.0f) * mSharedPlanPlanConfig.getUsageLimit());
            }
            break;
        case AbsoluteThreshold:
            // The threshold is an absolute value.
            result = mThreshold;
        }
        
        return result;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        // The write order must match readFromParcel exactly. Booleans are sent as a single byte, 1
        // or 0, and the enums are sent as Parcelables.
        aDest.writeInt(mId);
        aDest.writeString(mRuleName);
        aDest.writeParcelable(mSharedPlanPlanConfig, aFlags);
        aDest.writeByte((byte)(mEnabled ? 1 : 0));
        aDest.writeInt(mIntervalCount);
        aDest.writeParcelable(mIntervalType, aFlags);
        aDest.writeLong(mThreshold);
        aDest.writeByte((byte)(mDisableData ? 1 : 0));
        aDest.writeParcelable(mRuleType, aFlags);
        aDest.writeByte((byte)(mIsAlignedToPlan ? 1 : 0));
    }
    
    private void readFromParcel(Parcel aSource) {
        mId = aSource.readInt();
        mRuleName = aSource.readString();
        // Each nested Parcelable is read with its own class's loader so the unmarshalled type can
        // be resolved.
        mSharedPlanPlanConfig = aSource.readParcelable(SharedPlanPlanConfig.class.getClassLoader());
        mEnabled = aSource.readByte() == 1;
        mIntervalCount = aSource.readInt();
        mIntervalType = aSource.readParcelable(IntervalTypeEnum.class.getClassLoader());
        mThreshold = aSource.readLong();
        mDisableData = aSource.readByte() == 1;
        mRuleType = aSource.readParcelable(RuleTypeEnum.class.getClassLoader());
        mIsAlignedToPlan = aSource.readByte() == 1;
    }

    public static final Parcelable.Creator<SharedPlanAlertRule> CREATOR = new Parcelable.Creator<SharedPlanAlertRule>() {
        @Override
        public SharedPlanAlertRule createFromParcel(Parcel aSource) {
            return new SharedPlanAlertRule(aSource);
        }

        @Override
        public SharedPlanAlertRule[] newArray(int aSize) {
            return new SharedPlanAlertRule[aSize];
        }
    };

    /**
     * Returns a list of fields to use in the toString() implementation.
     * 
     * @return a list of fields and their values.
     */
    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(Log.format("mId [%d]", mId));
        fields.add(Log.format("mRuleName [%s]", mRuleName));
        fields.add(Log.format("mSharedPlanPlanConfig[%d]", (mSharedPlanPlanConfig == null) ? -1 : mSharedPlanPlanConfig.getId()));
        fields.add(Log.format("mEnabled [%s]", String.valueOf(mEnabled)));
        fields.add(Log.format("mIntervalCount [%d]", mIntervalCount));
        // Interval type and rule type are dereferenced, so both must be set before toString.
        fields.add(Log.format("mIntervalType [%s]", mIntervalType.name()));
        fields.add(Log.format("mThreshold [%d]", mThreshold));
        fields.add(Log.format("mDisabledData [%s]", String.valueOf(mDisableData)));
        fields.add(Log.format("mRuleType [%s]", mRuleType.name()));
        fields.add(Log.format("mIsAlignedToPLan [%s]", String.valueOf(mIsAlignedToPlan)));
        return fields;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if ((o == null) || !(o instanceof SharedPlanAlertRule)) {
            return result;
        }
        
        SharedPlanAlertRule other = (SharedPlanAlertRule)o;
        
        // Once both rules are saved, the id alone decides equality, even if other fields differ.
        if ((mId != 0) && (other.getId() != 0)) {
            // If the Id of both objects is populated (non-zero), use the Id for equality
            result = (mId == other.getId());
        } else {
            // As one of the two objects is new (has not been saved to the data store),
            // perform comparison of all fields
            result = (mRuleName.equals(other.getRuleName())) &&
                ((mSharedPlanPlanConfig == null) ? other.getPlanConfig() == null : mSharedPlanPlanConfig.equals(other.getPlanConfig())) &&
                (mEnabled == other.getEnabled()) &&
                (mIntervalCount == other.getInterval()) &&
                (mIntervalType.equals(other.getIntervalType())) &&
                (mThreshold == other.getThreshold()) &&
                (mIsAlignedToPlan == other.getIsAlignedToPlan()) &&
                (mDisableData == other.getDisableData()) &&
                (mRuleType.equals(other.getRuleType()));
        }

        return result;
    }

    @Override
    public int hashCode() {
        // equals compares by id or by fields depending on saved state, so no single field is
        // shared by all equal instances; a constant keeps hashCode consistent with equals.
        return SharedPlanAlertRule.class.getName().hashCode();
    }

    @Override
    public String toString() {
        return StringUtil.join(getFields(), ",");
    }
}
