/*
 * Result of claiming a daily streak reward, holding the reward day, a private reward id and the
 * reward itself as PendingPoints. After the base success byte the Parcel order is id, day, reward.
 * readFromParcel must keep that order, because Parcel reads go by position and a swap would
 * misread the fields that follow.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

public class DataBufferDailyStreakGetRewardEvent extends DataBufferEvent implements Parcelable
{
    /**
     * Streak day of the reward
     */
    public int rewardDay = 0;

    /**
     * Id of check in and reward
     */
    private String rewardId;

    /**
     * Reward received
     */
    public PendingPoints reward;

    public DataBufferDailyStreakGetRewardEvent()
    {
        // no op
    }

    public DataBufferDailyStreakGetRewardEvent( Parcel source )
    {
        readFromParcel( source );
    }

    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        dest.writeString( rewardId );
        dest.writeInt( rewardDay );
        dest.writeParcelable( reward, 0 );
    }

    @Override
    protected void readFromParcel( Parcel source )
    {
        super.readFromParcel( source );
        rewardId = source.readString();
        rewardDay = source.readInt();
        // The PendingPoints class loader lets readParcelable resolve the class name stored by
        // writeParcelable; a null reward comes back as null.
        reward = source.readParcelable( PendingPoints.class.getClassLoader() );
    }

    public static final Creator<DataBufferDailyStreakGetRewardEvent> CREATOR = new Creator<DataBufferDailyStreakGetRewardEvent>()
    {
        public DataBufferDailyStreakGetRewardEvent createFromParcel( Parcel source )
        {
            return new DataBufferDailyStreakGetRewardEvent( source );
        }

        public DataBufferDailyStreakGetRewardEvent[] newArray( int size )
        {
            return new DataBufferDailyStreakGetRewardEvent[size];
        }
    };
}
