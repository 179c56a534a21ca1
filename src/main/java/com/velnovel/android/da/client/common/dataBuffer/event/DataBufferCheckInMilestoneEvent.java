/*
 * Result event holding a list of check-in milestone items, written after the base success byte.
 * writeList records each element by class, and readFromParcel rebuilds the elements with the
 * milestone item's class loader so that custom type can be found while unmarshalling.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.persistentStore.entities.CheckInMilestoneItem;

import java.util.ArrayList;
import java.util.List;

public class DataBufferCheckInMilestoneEvent extends DataBufferEvent implements Parcelable
{
    /**
     * Check in milestones
     */
    public List<CheckInMilestoneItem> milestones;

    public DataBufferCheckInMilestoneEvent()
    {
        // no op
    }

    public DataBufferCheckInMilestoneEvent( Parcel source )
    {
        readFromParcel( source );
    }

    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        dest.writeList( milestones );
    }

    @Override
    protected void readFromParcel( Parcel source )
    {
        super.readFromParcel( source );
        // A fresh list is created before readList because readList only appends to the list it is
        // given; this also makes milestones non-null after reading.
        milestones = new ArrayList<>();
        source.readList( milestones, CheckInMilestoneItem.class.getClassLoader() );
    }

    public static final Creator<DataBufferCheckInMilestoneEvent> CREATOR = new Creator<DataBufferCheckInMilestoneEvent>()
    {
        public DataBufferCheckInMilestoneEvent createFromParcel( Parcel source )
        {
            return new DataBufferCheckInMilestoneEvent( source );
        }

        public DataBufferCheckInMilestoneEvent[] newArray( int size )
        {
            return new DataBufferCheckInMilestoneEvent[size];
        }
    };
}
