package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a TimestampResponse carries. Parcelled by ordinal.
 */
public enum TimestampResponseTypeEnum implements Parcelable
{
    EarliestUsageDate;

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

    public static final Creator<TimestampResponseTypeEnum> CREATOR = new Creator<TimestampResponseTypeEnum>()
    {
        @Override
        public TimestampResponseTypeEnum createFromParcel(Parcel source)
        {
            return TimestampResponseTypeEnum.values()[source.readInt()];
        }

        @Override
        public TimestampResponseTypeEnum[] newArray(int size)
        {
            return new TimestampResponseTypeEnum[size];
        }
    };
}
