/*
 * Holds the figures for one usage series in a widget: visibility, an ordered list of plan configs,
 * triggered alerts, and total, forecast and rollover usage. The first plan config counts as the
 * base one. getUsageLimit adds the rollover adjustment to the base config's limit, and
 * getIsInOverage compares total usage against that sum. The object travels as a Parcelable,
 * writing both lists with writeList and reading them back with the interface class loaders. For
 * that reason, the field order in writeToParcel and readFromParcel must match.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetSeries implements Parcelable {

    private boolean mIsVisible;

    private List<IPlanConfig> mPlanConfigs;

    private List<ITriggeredAlert> mTriggeredAlerts;

    private long                  mTotalUsage;

    private long                  mForecastUsage;

    /**
     * Added to the base plan's limit in getUsageLimit; a negative value lowers the limit.
     */
    private long                  mRolloverAdjustment;

    public static final Parcelable.Creator<WidgetSeries> CREATOR = new Parcelable.Creator<WidgetSeries>() {

                                                                     @Override
                                                                     public WidgetSeries createFromParcel(
                                                                             final Parcel source) {
                                                                         return new WidgetSeries(
                                                                                 source);
                                                                     }

                                                                     @Override
                                                                     public WidgetSeries[] newArray(
                                                                             final int size) {
                                                                         return new WidgetSeries[size];
                                                                     }
                                                                 };

    /**
     * Both lists start empty so addPlanConfig and the size checks work on a new instance.
     */
    public WidgetSeries() {
        mPlanConfigs = new ArrayList<IPlanConfig>();
        mTriggeredAlerts = new ArrayList<ITriggeredAlert>();
    }

    public WidgetSeries(final Parcel in) {
        readFromParcel(in);
    }

    public boolean getIsVisible() {
        return mIsVisible;
    }

    public void setIsVisible(final boolean isVisible) {
        mIsVisible = isVisible;
    }

    /**
     * The getters return the live lists. The setters store the caller's list reference itself, so
     * the caller and this object then share it.
     */
    public List<IPlanConfig> getPlanConfigs() {
        return mPlanConfigs;
    }

    public void setPlanConfigs(final List<IPlanConfig> planConfigs) {
        mPlanConfigs = planConfigs;
    }

    public List<ITriggeredAlert> getTriggeredAlerts() {
        return mTriggeredAlerts;
    }

    public void setTriggeredAlerts(final List<ITriggeredAlert> triggeredAlerts) {
        mTriggeredAlerts = triggeredAlerts;
    }

    public long getTotalUsage() {
        return mTotalUsage;
    }

    public void setTotalUsage(final long totalUsage) {
        mTotalUsage = totalUsage;
    }

    public long getForecastUsage() {
        return mForecastUsage;
    }

    public void setForecastUsage(final long forecastUsage) {
        mForecastUsage = forecastUsage;
    }

    public long getRolloverAdjustment() {
        return mRolloverAdjustment;
    }

    public void setRolloverAdjustment(final long rolloverAdjustment) {
        mRolloverAdjustment = rolloverAdjustment;
    }

    public void addPlanConfig(final IPlanConfig planConfig) {
        mPlanConfigs.add(planConfig);
    }

    /**
     * The base config is the first list entry. It is null when the list is null or empty.
     */
    public IPlanConfig getBasePlanConfig() {
        return (mPlanConfigs != null && mPlanConfigs.size() > 0) ? mPlanConfigs.get(0) : null;
    }

    /**
     * Example: base limit 1000 plus rollover 200 gives 1200; total 1300 is overage, and total 1200
     * is not, because the test is strict. A limit of 0 or below never counts as overage.
     */
    public boolean getIsInOverage() {
        long usageLimit = getUsageLimit();
        return (usageLimit > 0L) && (mTotalUsage > usageLimit);
    }

    public boolean getHasUnacknowledgedAlerts() {
        // Any entry in the list counts. The method checks only the size, not each alert.
        return mTriggeredAlerts.size() > 0;
    }

    public long getUsageLimit() {
        // Requires a base plan config, because the result of getBasePlanConfig is used without a
        // null check.
        return getBasePlanConfig().getUsageLimit() + mRolloverAdjustment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out,
            final int flags) {
        // The visibility flag is written as one byte, 1 for true.
        out.writeByte((byte)(mIsVisible ? 1 : 0));
        // writeList writes each element through the Parcel's generic value writer, so every list
        // element must be a type a Parcel can write.
        out.writeList(mPlanConfigs);
        out.writeList(mTriggeredAlerts);
        out.writeLong(mTotalUsage);
        out.writeLong(mForecastUsage);
        out.writeLong(mRolloverAdjustment);
    }

    @SuppressWarnings("unchecked")
    private void readFromParcel(final Parcel in) {
        // Fresh lists are needed because readList appends into the list it is given.
        mPlanConfigs = new ArrayList<IPlanConfig>();
        mTriggeredAlerts = new ArrayList<ITriggeredAlert>();

        mIsVisible = (in.readByte() == 1);
        // The interface class loaders let the Parcel locate the concrete classes written for each
        // element.
        in.readList(mPlanConfigs, IPlanConfig.class.getClassLoader());
        in.readList(mTriggeredAlerts, ITriggeredAlert.class.getClassLoader());
        mTotalUsage = in.readLong();
        mForecastUsage = in.readLong();
        mRolloverAdjustment = in.readLong();
    }

    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();

        fields.add(Log.format("mIsVisible [%s]", String.valueOf(mIsVisible)));
        // The list sizes come first, followed by one entry for each plan config id and each alert
        // id.
        fields.add(Log.format("mPlanConfigs [%d]", mPlanConfigs.size()));
        fields.add(Log.format("mTriggeredAlerts [%d]", mTriggeredAlerts.size()));
        fields.add(Log.format("mTotalUsage [%d]", mTotalUsage));
        fields.add(Log.format("mForecastUsage [%d]", mForecastUsage));
        fields.add(Log.format("mRolloverAdjustment [%d]", mRolloverAdjustment));

        for (IPlanConfig planConfig : mPlanConfigs) {
            fields.add(Log.format("PlanConfig [%s]", planConfig.getId()));
        }

        for (ITriggeredAlert triggeredAlert : mTriggeredAlerts) {
            fields.add(Log.format("TriggeredAlert [%d]", triggeredAlert.getId()));
        }

        return fields;
    }

    @Override
    public String toString() {
        return StringUtil.join(getFields(), ",");
    }
}
