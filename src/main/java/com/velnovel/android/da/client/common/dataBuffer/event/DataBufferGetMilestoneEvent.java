/*
 * Result of fetching a milestone, carrying its type, id and points, where the points are a
 * PendingPoints object rather than the plain int used by the collect event. After the base success
 * byte the Parcel holds the type, the id and then the nested PendingPoints. readFromParcel reads
 * them in that order with the PendingPoints class loader.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

public class DataBufferGetMilestoneEvent extends DataBufferEvent implements Parcelable
{
    /**
     * Milestone type marked for collection
     */
    public int milestoneType = 0;

    /**
     * Milestone points to be collected
     */
    public PendingPoints milestonePoints;

    /**
     * Milestone Id to be collected
     */
    public String milestoneId;

    public DataBufferGetMilestoneEvent()
    {
        // no op
    }

    public DataBufferGetMilestoneEvent( Parcel source )
    {
        readFromParcel( source );
    }

    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        dest.writeInt( milestoneType );
        dest.writeString( milestoneId );
        // A null milestonePoints is written as null and reads back as null.
        dest.writeParcelable( milestonePoints, 0 );
    }

    @Override
    protected void readFromParcel( Parcel source )
    {
        super.readFromParcel( source );
        milestoneType = source.readInt();
        milestoneId = source.readString();
        milestonePoints = source.readParcelable( PendingPoints.class.getClassLoader() );
    }

    public static final Creator<DataBufferGetMilestoneEvent> CREATOR = new Creator<DataBufferGetMilestoneEvent>()
    {
        public DataBufferGetMilestoneEvent createFromParcel( Parcel source )
        {
            return new DataBufferGetMilestoneEvent( source );
        }

        public DataBufferGetMilestoneEvent[] newArray( int size )
        {
            return new DataBufferGetMilestoneEvent[size];
        }
    };
}
