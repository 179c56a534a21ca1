/*
 * Result of a redemption, carrying the redeemed code and point count. After the base success byte
 * the Parcel holds the code and then the points, and readFromParcel reads them in the same order.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DataBufferRedeemEvent extends DataBufferEvent implements Parcelable
{
    /**
     * Redeem points marked for redemption
     */
    public int redeemPoints = 0;

    /**
     * Redeem code to be redeemed
     */
    public String redeemCode;

    public DataBufferRedeemEvent()
    {
        // no op
    }

    public DataBufferRedeemEvent( Parcel source )
    {
        readFromParcel( source );
    }

    /**
     * Example: success true, code "ABC" and points 100 are written as byte 1, string "ABC", int
     * 100.
     */
    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        dest.writeString( redeemCode );
        dest.writeInt( redeemPoints );
    }

    @Override
    protected void readFromParcel( Parcel source )
    {
        super.readFromParcel( source );
        redeemCode = source.readString();
        redeemPoints = source.readInt();
    }

    public static final Creator<DataBufferRedeemEvent> CREATOR = new Creator<DataBufferRedeemEvent>()
    {
        public DataBufferRedeemEvent createFromParcel( Parcel source )
        {
            return new DataBufferRedeemEvent( source );
        }

        public DataBufferRedeemEvent[] newArray( int size )
        {
            return new DataBufferRedeemEvent[size];
        }
    };
}
