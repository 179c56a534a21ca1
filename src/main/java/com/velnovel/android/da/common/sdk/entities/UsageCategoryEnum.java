package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled and stored by ordinal (raw SQL compares ordinal()), so Data must stay first and
 * the declaration order is the stored format.
 */
public enum UsageCategoryEnum implements Parcelable
{
    Data,
    Voice,
    Message,
    Sms,
    Mms,
    FaceTime;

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

    public static final Creator<UsageCategoryEnum> CREATOR = new Creator<UsageCategoryEnum>()
    {
        @Override
        public UsageCategoryEnum createFromParcel(Parcel source)
        {
            return UsageCategoryEnum.values()[source.readInt()];
        }

        @Override
        public UsageCategoryEnum[] newArray(int size)
        {
            return new UsageCategoryEnum[size];
        }
    };
}
