/*
 * Result event for a metadata operation that adds no fields of its own, so its Parcel holds only
 * the base success byte.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DataBufferMetadataEvent extends DataBufferEvent implements Parcelable
{
    public DataBufferMetadataEvent()
    {
        // no op
    }

    public DataBufferMetadataEvent( Parcel source )
    {
        // Calls the base reader directly; the override below only delegates to super, so the
        // effect is the same as calling readFromParcel.
        super.readFromParcel( source );
    }

    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
    }

    protected void readFromParcel( Parcel source )
    {
        super.readFromParcel( source );
    }

    public static final Creator<DataBufferMetadataEvent> CREATOR = new Creator<DataBufferMetadataEvent>()
    {
        public DataBufferMetadataEvent createFromParcel( Parcel source )
        {
            return new DataBufferMetadataEvent( source );
        }

        public DataBufferMetadataEvent[] newArray( int size )
        {
            return new DataBufferMetadataEvent[size];
        }
    };
}
