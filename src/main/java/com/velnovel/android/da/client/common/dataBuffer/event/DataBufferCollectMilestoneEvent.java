/*
 * Result of collecting a milestone, carrying its type, points and id. The Parcel order differs
 * from the field order: after the base success byte it holds type, then id, then points.
 * readFromParcel follows that same order, so both methods must change together.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DataBufferCollectMilestoneEvent extends DataBufferEvent implements Parcelable
{
    /**
     * Milestone type marked for collection
     */
    public int milestoneType = 0;

    /**
     * Milestone points to be collected
     */
    public int milestonePoints = 0;

    /**
     * Milestone Id to be collected
     */
    public String milestoneId;

    public DataBufferCollectMilestoneEvent()
    {
        // no op
    }

    public DataBufferCollectMilestoneEvent( Parcel source )
    {
        readFromParcel( source );
    }

    /**
     * Example: type 2, id "m1" and points 50 are written as the success byte, int 2, string "m1",
     * int 50.
     */
    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        dest.writeInt( milestoneType );
        dest.writeString( milestoneId );
        dest.writeInt( milestonePoints );
    }

    @Override
    protected void readFromParcel( Parcel source )
    {
        super.readFromParcel( source );
        milestoneType = source.readInt();
        milestoneId = source.readString();
        milestonePoints = source.readInt();
    }

    public static final Creator<DataBufferCollectMilestoneEvent> CREATOR = new Creator<DataBufferCollectMilestoneEvent>()
    {
        public DataBufferCollectMilestoneEvent createFromParcel( Parcel source )
        {
            return new DataBufferCollectMilestoneEvent( source );
        }

        public DataBufferCollectMilestoneEvent[] newArray( int size )
        {
            return new DataBufferCollectMilestoneEvent[size];
        }
    };
}
