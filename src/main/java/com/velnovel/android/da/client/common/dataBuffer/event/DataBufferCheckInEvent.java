/*
 * Result of a check-in that carries the streak day, check-in id, points and timestamp across
 * Parcels. The layout is the base success byte, then int streakDay, string checkInId, int points
 * and long timestamp, and readFromParcel reads that same sequence back.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DataBufferCheckInEvent extends DataBufferEvent implements Parcelable
{
    /**
     * Check in day of the streak
     */
    public int streakDay = 0;

    /**
     * Id of check in
     */
    public String checkInId;

    /**
     * Points earned
     */
    public int points;

    /**
     * Timestamp of the check in
     */
    public long timestamp;

    /**
     * Retry count, not parcelled
     */
    public int retryCount;

    public DataBufferCheckInEvent()
    {
        // no op
    }

    /**
     * retryCount has no slot in the Parcel, so an instance rebuilt here always starts with it at
     * 0.
     */
    public DataBufferCheckInEvent( Parcel source )
    {
        readFromParcel( source );
    }

    /**
     * Parcel reads go by position, so adding a field means appending its write here and the
     * matching read at the same position in readFromParcel.
     */
    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        dest.writeInt( streakDay );
        dest.writeString( checkInId );
        dest.writeInt( points );
        dest.writeLong( timestamp );
    }

    @Override
    protected void readFromParcel( Parcel source )
    {
        super.readFromParcel( source );
        streakDay = source.readInt();
        checkInId = source.readString();
        points = source.readInt();
        timestamp = source.readLong();
    }

    public static final Creator<DataBufferCheckInEvent> CREATOR = new Creator<DataBufferCheckInEvent>()
    {
        public DataBufferCheckInEvent createFromParcel( Parcel source )
        {
            return new DataBufferCheckInEvent( source );
        }

        public DataBufferCheckInEvent[] newArray( int size )
        {
            return new DataBufferCheckInEvent[size];
        }
    };
}
