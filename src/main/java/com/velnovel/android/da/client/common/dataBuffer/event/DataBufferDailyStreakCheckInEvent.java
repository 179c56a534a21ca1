/*
 * Result of a daily streak check-in: the streak day, a private id shared by the check-in and its
 * reward, a reward as PendingPoints, the streak count and a rewarded flag. After the base success
 * byte the Parcel holds the id, day, reward, count and flag. readFromParcel reads that order back
 * and uses the PendingPoints class loader to rebuild the nested reward.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

public class DataBufferDailyStreakCheckInEvent extends DataBufferEvent implements Parcelable
{
    /**
     * Check in day of the streak
     */
    public int streakDay = 0;

    /**
     * Id of check in and reward
     */
    private String streakId;

    /**
     * Reward received for the check in
     */
    public PendingPoints pendingPoints;

    /**
     * Current streak count
     */
    public int streakCount;

    /**
     * Was a reward received for this check in
     */
    public boolean rewarded;

    public DataBufferDailyStreakCheckInEvent()
    {
        // no op
    }

    public DataBufferDailyStreakCheckInEvent( Parcel source )
    {
        readFromParcel( source );
    }

    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        dest.writeString( streakId );
        dest.writeInt( streakDay );
        // writeParcelable records the reward's class name before its contents; a null reward is
        // written as null and reads back as null.
        dest.writeParcelable( pendingPoints, 0 );
        dest.writeInt( streakCount );
        // The flag is one byte, and only 1 reads back as true.
        dest.writeByte( ( byte ) ( rewarded ? 1 : 0 ) );
    }

    @Override
    protected void readFromParcel( Parcel source )
    {
        super.readFromParcel( source );
        streakId = source.readString();
        streakDay = source.readInt();
        pendingPoints = source.readParcelable( PendingPoints.class.getClassLoader() );
        streakCount = source.readInt();
        rewarded = source.readByte() == 1;
    }

    public static final Creator<DataBufferDailyStreakCheckInEvent> CREATOR = new Creator<DataBufferDailyStreakCheckInEvent>()
    {
        public DataBufferDailyStreakCheckInEvent createFromParcel( Parcel source )
        {
            return new DataBufferDailyStreakCheckInEvent( source );
        }

        public DataBufferDailyStreakCheckInEvent[] newArray( int size )
        {
            return new DataBufferDailyStreakCheckInEvent[size];
        }
    };
}
