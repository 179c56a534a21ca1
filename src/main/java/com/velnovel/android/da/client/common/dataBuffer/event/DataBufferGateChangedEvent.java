/*
 * Wraps one GateStateEnum so a gate change can be passed between components in a Parcel. Unlike
 * the other events it does not extend DataBufferEvent, so its Parcel holds no success byte, only
 * the nested enum.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;

public class DataBufferGateChangedEvent implements Parcelable
{
    /**
     * Gate state
     */
    private GateStateEnum gateState;

    public DataBufferGateChangedEvent( GateStateEnum _gateState )
    {
        super();
        gateState = _gateState;
    }

    protected DataBufferGateChangedEvent( Parcel in )
    {
        // readParcelable needs the enum's class loader to find its CREATOR, which maps the stored
        // ordinal back through values().
        gateState = in.readParcelable( GateStateEnum.class.getClassLoader() );
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // The enum writes only its ordinal, so reordering the GateStateEnum constants would decode
        // the same int to a different state.
        dest.writeParcelable( gateState, flags );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<DataBufferGateChangedEvent> CREATOR = new Creator<DataBufferGateChangedEvent>()
    {
        public DataBufferGateChangedEvent createFromParcel( Parcel source )
        {
            return new DataBufferGateChangedEvent( source );
        }

        public DataBufferGateChangedEvent[] newArray( int size )
        {
            return new DataBufferGateChangedEvent[size];
        }
    };
}
