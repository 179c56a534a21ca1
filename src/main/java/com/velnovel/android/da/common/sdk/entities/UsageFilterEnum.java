package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled by ordinal.
 */
public enum UsageFilterEnum implements Parcelable
{
    All,
    NonZeroRatedOnly,
    ZeroRatedOnly,
    NonZeroRatedWithUsagePermission;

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

    public static final Creator<UsageFilterEnum> CREATOR = new Creator<UsageFilterEnum>()
    {
        @Override
        public UsageFilterEnum createFromParcel(Parcel source)
        {
            return UsageFilterEnum.values()[source.readInt()];
        }

        @Override
        public UsageFilterEnum[] newArray(int size)
        {
            return new UsageFilterEnum[size];
        }
    };
}
