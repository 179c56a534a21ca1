/*
 * Result of collecting a pending item named by pendingId, which also carries a code, a type and
 * points. After the base success byte the Parcel holds the id, code, type and points in that
 * order, and readFromParcel reads them back the same way.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DataBufferCollectPendingEvent extends DataBufferEvent implements Parcelable
{
    /**
     * Item type marked for collection
     */
    public int pendingType = 0;

    /**
     * Item points marked for collection
     */
    public int pendingPoints = 0;

    /**
     * Item id to be collected
     */
    public String pendingId;

    /**
     * Pending code
     */
    private String pendingCode;

    public DataBufferCollectPendingEvent()
    {
        // no op
    }

    /**
     * Sets only the id. Type and points keep their 0 defaults, the code stays null and success
     * stays false.
     */
    public DataBufferCollectPendingEvent( String _id )
    {
        pendingId = _id;
    }

    public DataBufferCollectPendingEvent( Parcel source )
    {
        readFromParcel( source );
    }

    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        dest.writeString( pendingId );
        // pendingCode is private but still written, so its value survives a round trip between
        // components.
        dest.writeString( pendingCode );
        dest.writeInt( pendingType );
        dest.writeInt( pendingPoints );
    }

    @Override
    protected void readFromParcel( Parcel source )
    {
        super.readFromParcel( source );
        pendingId = source.readString();
        pendingCode = source.readString();
        pendingType = source.readInt();
        pendingPoints = source.readInt();
    }

    public static final Creator<DataBufferCollectPendingEvent> CREATOR = new Creator<DataBufferCollectPendingEvent>()
    {
        public DataBufferCollectPendingEvent createFromParcel( Parcel source )
        {
            return new DataBufferCollectPendingEvent( source );
        }

        public DataBufferCollectPendingEvent[] newArray( int size )
        {
            return new DataBufferCollectPendingEvent[size];
        }
    };
}
