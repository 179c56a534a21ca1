package com.velnovel.android.da.client.common.dataBuffer.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enumeration specifying the gate state for a given feature.
 *
 */
public enum GateStateEnum implements Parcelable
    {
    /**
     * Signifies this feature is available.
     */
    Available,

    /**
     * Signifies this feature is gated.
     */
    Gated,

    /**
     * Signifies this feature is unsupported.
     */
    Unsupported;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // The ordinal is the wire form: Available is 0, Gated is 1 and Unsupported is 2, so the
        // declaration order must not change.
        dest.writeInt( ordinal() );
    }

    public static final Parcelable.Creator<GateStateEnum> CREATOR = new Parcelable.Creator<GateStateEnum>()
    {
        @Override
        public GateStateEnum createFromParcel( Parcel source )
        {
            // Any value other than 0, 1 or 2 throws ArrayIndexOutOfBoundsException.
            return GateStateEnum.values()[source.readInt()];
        }

        @Override
        public GateStateEnum[] newArray( int size )
        {
            return new GateStateEnum[size];
        }
    };
    }
