/*
 * Holds a snapshot of the user's status (tier, plan, account state, status code, level, active
 * flag and two times) as a Parcelable event. Fields are written and read in one fixed order after
 * the base event fields, and that order differs from the declaration order. Any new field must go
 * at the same position in both methods, or every later field is read from the wrong bytes.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DataBufferUserStatusEvent extends DataBufferEvent implements Parcelable {
    public int tier;
    public int planType;
    public int accountState;
    public int statusCode;
    public long timestamp;
    public int level;
    public boolean active;
    /**
     * Has no setter; it is assigned only when the event is read from a Parcel, but it is still
     * written so the sender's value survives the trip.
     */
    private long lastSyncTime;

    public static final Parcelable.Creator<DataBufferUserStatusEvent> CREATOR = new Parcelable.Creator<DataBufferUserStatusEvent>() {
        public DataBufferUserStatusEvent createFromParcel(Parcel source) {
            return new DataBufferUserStatusEvent(source);
        }

        public DataBufferUserStatusEvent[] newArray(int size) {
            return new DataBufferUserStatusEvent[size];
        }
    };

    public DataBufferUserStatusEvent() {
        super();
    }

    public DataBufferUserStatusEvent(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.statusCode);
        dest.writeInt(this.planType);
        dest.writeInt(this.accountState);
        dest.writeInt(this.tier);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.level);
        dest.writeLong(this.lastSyncTime);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    @Override
    protected final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.statusCode = in.readInt();
        this.planType = in.readInt();
        this.accountState = in.readInt();
        this.tier = in.readInt();
        this.timestamp = in.readLong();
        this.level = in.readInt();
        this.lastSyncTime = in.readLong();
        this.active = in.readByte() == 1;
    }
}
