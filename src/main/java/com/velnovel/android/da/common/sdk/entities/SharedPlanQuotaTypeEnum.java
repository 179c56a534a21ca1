package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled by ordinal.
 */
public enum SharedPlanQuotaTypeEnum implements Parcelable
{
    Unknown,
    Relative,
    Absolute;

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

    public static final Creator<SharedPlanQuotaTypeEnum> CREATOR = new Creator<SharedPlanQuotaTypeEnum>()
    {
        @Override
        public SharedPlanQuotaTypeEnum createFromParcel(Parcel source)
        {
            return SharedPlanQuotaTypeEnum.values()[source.readInt()];
        }

        @Override
        public SharedPlanQuotaTypeEnum[] newArray(int size)
        {
            return new SharedPlanQuotaTypeEnum[size];
        }
    };
}
