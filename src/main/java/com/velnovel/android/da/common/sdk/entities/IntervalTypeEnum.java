package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled and stored by ordinal, so the declaration order is the stored format.
 */
public enum IntervalTypeEnum implements Parcelable
{
    Hourly,
    Daily,
    Weekly,
    Monthly,
    Unknown;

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

    public static final Creator<IntervalTypeEnum> CREATOR = new Creator<IntervalTypeEnum>()
    {
        @Override
        public IntervalTypeEnum createFromParcel(Parcel source)
        {
            return IntervalTypeEnum.values()[source.readInt()];
        }

        @Override
        public IntervalTypeEnum[] newArray(int size)
        {
            return new IntervalTypeEnum[size];
        }
    };
}
