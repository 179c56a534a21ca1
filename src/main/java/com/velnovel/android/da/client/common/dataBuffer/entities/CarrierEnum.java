package com.velnovel.android.da.client.common.dataBuffer.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enumeration specifying the mobile carrier reported from a mobile device.
 *
 */
public enum CarrierEnum implements Parcelable
    {
    /**
     * Signifies the device is connected to a China Unicom carrier.
     */
    ChinaUnicom,

    ChinaTelecom,

    ChinaMobile;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // Only the ordinal is written, so reordering or inserting constants changes which carrier
        // an already parcelled value reads back as.
        dest.writeInt( ordinal() );
    }

    public static final Parcelable.Creator<CarrierEnum> CREATOR = new Parcelable.Creator<CarrierEnum>()
    {
        @Override
        public CarrierEnum createFromParcel( Parcel source )
        {
            // An int outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
            return CarrierEnum.values()[source.readInt()];
        }

        @Override
        public CarrierEnum[] newArray( int size )
        {
            return new CarrierEnum[size];
        }
    };
    }
