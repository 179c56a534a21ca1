package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which payload a UsageResponse carries. Parcelled by ordinal.
 */
public enum UsageResponseTypeEnum implements Parcelable
{
    Empty,
    TotalUsage,
    ApplicationUsage,
    LocationUsage,
    CombinedUsage;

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

    public static final Creator<UsageResponseTypeEnum> CREATOR = new Creator<UsageResponseTypeEnum>()
    {
        @Override
        public UsageResponseTypeEnum createFromParcel(Parcel source)
        {
            return UsageResponseTypeEnum.values()[source.readInt()];
        }

        @Override
        public UsageResponseTypeEnum[] newArray(int size)
        {
            return new UsageResponseTypeEnum[size];
        }
    };
}
