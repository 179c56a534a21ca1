/*
 * Result event holding the check-in days of a daily streak as a private int array, written after
 * the base success byte.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DataBufferDailyStreakTrackEvent extends DataBufferEvent implements Parcelable
{
    /**
     * List of daily streak check in days
     */
    private int[] streakDays;

    public DataBufferDailyStreakTrackEvent()
    {
        // no op
    }

    public DataBufferDailyStreakTrackEvent( Parcel source )
    {
        readFromParcel( source );
    }

    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        // writeIntArray stores the length and then the values, so {1, 2, 5} becomes 3, 1, 2, 5; a
        // null array is stored as length -1.
        dest.writeIntArray( streakDays );
    }

    @Override
    protected void readFromParcel( Parcel source )
    {
        super.readFromParcel( source );
        // createIntArray allocates a new array of the stored length, and returns null when null
        // was written.
        streakDays = source.createIntArray();
    }

    public static final Creator<DataBufferDailyStreakTrackEvent> CREATOR = new Creator<DataBufferDailyStreakTrackEvent>()
    {
        public DataBufferDailyStreakTrackEvent createFromParcel( Parcel source )
        {
            return new DataBufferDailyStreakTrackEvent( source );
        }

        public DataBufferDailyStreakTrackEvent[] newArray( int size )
        {
            return new DataBufferDailyStreakTrackEvent[size];
        }
    };
}
