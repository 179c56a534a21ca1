/*
 * Marks a user-account refresh as a Parcelable event that carries only the base DataBufferEvent
 * fields; it adds no data of its own, so both parcel methods just delegate to the superclass.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DataBufferUserAccountEvent extends DataBufferEvent implements Parcelable {
    public static final Parcelable.Creator<DataBufferUserAccountEvent> CREATOR = new Parcelable.Creator<DataBufferUserAccountEvent>() {
        public DataBufferUserAccountEvent createFromParcel(Parcel source) {
            return new DataBufferUserAccountEvent(source);
        }

        public DataBufferUserAccountEvent[] newArray(int size) {
            return new DataBufferUserAccountEvent[size];
        }
    };

    public DataBufferUserAccountEvent() {
        super();
    }

    public DataBufferUserAccountEvent(Parcel in) {
        // Calling the superclass reader directly has the same effect as readFromParcel, which only
        // delegates.
        super.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    protected final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }
}
