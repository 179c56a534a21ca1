package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled by ordinal.
 */
public enum RuleTypeEnum implements Parcelable
{
    AbsoluteThreshold,
    PercentageThreshold,
    Time;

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

    public static final Creator<RuleTypeEnum> CREATOR = new Creator<RuleTypeEnum>()
    {
        @Override
        public RuleTypeEnum createFromParcel(Parcel source)
        {
            return RuleTypeEnum.values()[source.readInt()];
        }

        @Override
        public RuleTypeEnum[] newArray(int size)
        {
            return new RuleTypeEnum[size];
        }
    };
}
