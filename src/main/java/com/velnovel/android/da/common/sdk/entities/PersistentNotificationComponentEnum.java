package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parts of the persistent notification that can be switched on or off. Parcelled by ordinal.
 */
public enum PersistentNotificationComponentEnum implements Parcelable
{
    Notification,
    Wifi,
    Roaming,
    StatusIcon;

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

    public static final Creator<PersistentNotificationComponentEnum> CREATOR = new Creator<PersistentNotificationComponentEnum>()
    {
        @Override
        public PersistentNotificationComponentEnum createFromParcel(Parcel source)
        {
            return PersistentNotificationComponentEnum.values()[source.readInt()];
        }

        @Override
        public PersistentNotificationComponentEnum[] newArray(int size)
        {
            return new PersistentNotificationComponentEnum[size];
        }
    };
}
