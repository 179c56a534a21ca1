/*
 * Carries a snapshot for drawing a widget: a timestamp, three connectivity flags and one
 * WidgetSeries per PlanModeTypeEnum. It moves between Android components as a Parcelable.
 * getSeries creates and stores an empty series on first lookup, and the overage and alert checks
 * ask each stored series in turn. The map keys are not parcelled: writeToParcel writes only the
 * series list. readFromParcel rebuilds the map by keying each series on its base plan config's
 * plan mode type, so it needs every series to have a base plan config.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetData implements Parcelable {

    private long                            mTimestamp;

    private boolean                         mIsMobileDataDisabled;

    private boolean                         mCurrentlyRoaming;

    private boolean                         mIsWifiAlignedToPlan;

    /**
     * HashMap keeps no order, so the parcel and toString list series in an arbitrary order.
     */
    private HashMap<PlanModeTypeEnum, WidgetSeries> mSeries;

    public static final Parcelable.Creator<WidgetData> CREATOR = new Parcelable.Creator<WidgetData>() {

                                                                   @Override
                                                                   public WidgetData createFromParcel(
                                                                           final Parcel source) {
                                                                       return new WidgetData(source);
                                                                   }

                                                                   @Override
                                                                   public WidgetData[] newArray(
                                                                           final int size) {
                                                                       return new WidgetData[size];
                                                                   }
                                                               };

    /**
     * Only this constructor creates the map up front; the Parcel constructor creates it inside
     * readFromParcel.
     */
    public WidgetData() {
        mSeries = new HashMap<PlanModeTypeEnum, WidgetSeries>();
    }

    public WidgetData(final Parcel in) {
        readFromParcel(in);
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(final long timestamp) {
        mTimestamp = timestamp;
    }

    public boolean getIsMobileDataDisabled() {
        return mIsMobileDataDisabled;
    }

    public void setIsMobileDataDisabled(final boolean isMobileDataDisabled) {
        mIsMobileDataDisabled = isMobileDataDisabled;
    }

    public boolean getCurrentlyRoaming() {
        return mCurrentlyRoaming;
    }

    public void setCurrentlyRoaming(final boolean currentlyRoaming) {
        mCurrentlyRoaming = currentlyRoaming;
    }

    public boolean getIsWifiAlignedToPlan() {
        return mIsWifiAlignedToPlan;
    }

    public void setIsWifiAlignedToPlan(final boolean isWifiAlignedToPlan) {
        mIsWifiAlignedToPlan = isWifiAlignedToPlan;
    }

    /**
     * Returns the live map, so changes made through it change this object directly.
     */
    public Map<PlanModeTypeEnum, WidgetSeries> getSeriesMap() {
        return mSeries;
    }

    /**
     * Never returns null. A missing plan mode gets a new empty series that is stored, so a lookup
     * alone adds an entry that later appears in the parcel and in the overage check.
     */
    public WidgetSeries getSeries(final PlanModeTypeEnum planModeType) {
        WidgetSeries series = mSeries.get(planModeType);

        if (series == null) {
            series = new WidgetSeries();
            addSeries(planModeType, series);
        }

        return series;
    }

    /**
     * put replaces any series already stored for the same plan mode type.
     */
    public void addSeries(final PlanModeTypeEnum planModeType,
            final WidgetSeries series) {
        mSeries.put(planModeType, series);
    }

    /**
     * True as soon as any single series reports overage; an empty map gives false.
     */
    public boolean getIsInOverage() {
        for (WidgetSeries series : mSeries.values()) {
            if (series.getIsInOverage()) return true;
        }
        return false;
    }

    /**
     * Same pattern as getIsInOverage: any one series with alerts makes this true, and an empty map
     * gives false.
     */
    public boolean getHasUnacknowledgedAlerts() {
        for (WidgetSeries series : mSeries.values()) {
            if (series.getHasUnacknowledgedAlerts()) return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out,
            final int flags) {
        out.writeLong(mTimestamp);
        // Each boolean takes one byte, 1 for true and 0 for false; readFromParcel treats only 1 as
        // true.
        out.writeByte((byte)(mIsMobileDataDisabled ? 1 : 0));
        out.writeByte((byte)(mCurrentlyRoaming ? 1 : 0));
        out.writeByte((byte)(mIsWifiAlignedToPlan ? 1 : 0));

        // Only the values are collected; the keys are rebuilt from each series when the parcel is
        // read.
        List<WidgetSeries> series = new ArrayList<WidgetSeries>();
        for (Map.Entry<PlanModeTypeEnum, WidgetSeries> entry : mSeries.entrySet()) {
            series.add(entry.getValue());
        }
        out.writeList(series);
    }

    @SuppressWarnings("unchecked")
    private void readFromParcel(final Parcel in) {
        // Reads follow exactly the write order: long, three flag bytes, then the series list.
        List<WidgetSeries> series = new ArrayList<WidgetSeries>();
        mSeries = new HashMap<PlanModeTypeEnum, WidgetSeries>();

        mTimestamp = in.readLong();
        mIsMobileDataDisabled = (in.readByte() == 1);
        mCurrentlyRoaming = (in.readByte() == 1);
        mIsWifiAlignedToPlan = (in.readByte() == 1);

        // The WidgetSeries class loader lets the Parcel find the CREATOR of each parcelled series.
        in.readList(series, WidgetSeries.class.getClassLoader());

        // Series are keyed by the plan mode type of their base plan config
        for (WidgetSeries widgetSeries : series) {
            // If two series share the same base plan mode type, the later one in the list replaces
            // the earlier.
            mSeries.put(widgetSeries.getBasePlanConfig().getPlanModeType(), widgetSeries);
        }
    }

    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();

        // The timestamp is not listed. The entry count comes first, then one entry per series,
        // e.g. mSeries [2] followed by two PlanModeType lines.
        fields.add(Log.format("mIsMobileDataDisabled [%s]", String.valueOf(mIsMobileDataDisabled)));
        fields.add(Log.format("mCurrentlyRoaming [%s]", String.valueOf(mCurrentlyRoaming)));
        fields.add(Log.format("mIsWifiAlignedToPlan [%s]", String.valueOf(mIsWifiAlignedToPlan)));

        fields.add(Log.format("mSeries [%d]", mSeries.size()));
        for (Map.Entry<PlanModeTypeEnum, WidgetSeries> entry : mSeries.entrySet()) {
            fields.add(Log.format("PlanModeType [%s], Series [%s]",
                                  entry.getKey().name(),
                                  entry.getValue().toString()));
        }

        return fields;
    }

    @Override
    public String toString() {
        return StringUtil.join(getFields(), ",");
    }
}
