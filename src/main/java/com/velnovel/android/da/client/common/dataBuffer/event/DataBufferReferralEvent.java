/*
 * Result of a referral operation, carrying a referral code, a count of referrals and a
 * PendingPoints reward. After the base success byte the Parcel layout is code, count, reward.
 * readFromParcel reads the same sequence and rebuilds the reward with the PendingPoints class
 * loader.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

public class DataBufferReferralEvent extends DataBufferEvent implements Parcelable
{
    /**
     * Referral count
     */
    public int referralCount = 0;

    /**
     * Referral code
     */
    public String referralCode;

    /**
     * Reward received for referral
     */
    public PendingPoints referralReward;

    public DataBufferReferralEvent()
    {
        // no op
    }

    public DataBufferReferralEvent( Parcel source )
    {
        readFromParcel( source );
    }

    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        dest.writeString( referralCode );
        dest.writeInt( referralCount );
        // A null reward is written as null and reads back as null, so readers must not assume
        // referralReward is set.
        dest.writeParcelable( referralReward, 0 );
    }

    @Override
    protected void readFromParcel( Parcel source )
    {
        super.readFromParcel( source );
        referralCode = source.readString();
        referralCount = source.readInt();
        referralReward = source.readParcelable( PendingPoints.class.getClassLoader() );
    }

    public static final Creator<DataBufferReferralEvent> CREATOR = new Creator<DataBufferReferralEvent>()
    {
        public DataBufferReferralEvent createFromParcel( Parcel source )
        {
            return new DataBufferReferralEvent( source );
        }

        public DataBufferReferralEvent[] newArray( int size )
        {
            return new DataBufferReferralEvent[size];
        }
    };
}
