package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where an installed package came from. Stored and parcelled by ordinal, so Unknown must stay
 * first (the column default is 0) and the declaration order is the stored format.
 */
public enum AppMarketTypeEnum implements Parcelable
{
    Unknown("unknown"),
    Store("store"),
    SideLoaded("sideloaded"),
    System("system"),
    Oem("oem"),
    Pseudo("pseudo");

    /**
     * Label used for this market type in check-in reports.
     */
    private final String mReportingLabel;

    private AppMarketTypeEnum(String reportingLabel)
    {
        mReportingLabel = reportingLabel;
    }

    public final String getReportingLabel()
    {
        return mReportingLabel;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(ordinal());
    }

    public static final Creator<AppMarketTypeEnum> CREATOR = new Creator<AppMarketTypeEnum>()
    {
        @Override
        public AppMarketTypeEnum createFromParcel(Parcel source)
        {
            return AppMarketTypeEnum.values()[source.readInt()];
        }

        @Override
        public AppMarketTypeEnum[] newArray(int size)
        {
            return new AppMarketTypeEnum[size];
        }
    };
}
