package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The constant name is sent to the server as the pin operation. Parcelled by ordinal.
 */
public enum SharedPlanPinRequestTypeEnum implements Parcelable
{
    reset;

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

    public static final Creator<SharedPlanPinRequestTypeEnum> CREATOR = new Creator<SharedPlanPinRequestTypeEnum>()
    {
        @Override
        public SharedPlanPinRequestTypeEnum createFromParcel(Parcel source)
        {
            return SharedPlanPinRequestTypeEnum.values()[source.readInt()];
        }

        @Override
        public SharedPlanPinRequestTypeEnum[] newArray(int size)
        {
            return new SharedPlanPinRequestTypeEnum[size];
        }
    };
}
