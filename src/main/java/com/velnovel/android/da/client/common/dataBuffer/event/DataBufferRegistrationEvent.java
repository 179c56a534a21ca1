/*
 * Carries a registration outcome (device id, status code, registered flag, email and password) as
 * a Parcelable event. writeToParcel and readFromParcel must keep the same field order, after the
 * base DataBufferEvent fields, because a Parcel is read back strictly in sequence. The write order
 * differs from the field declaration order, and only the write order matters.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DataBufferRegistrationEvent extends DataBufferEvent implements Parcelable {
    public String deviceId;
    public int status = 0;
    public boolean registered;
    public String password;
    public String email;

    public static final Parcelable.Creator<DataBufferRegistrationEvent> CREATOR = new Parcelable.Creator<DataBufferRegistrationEvent>() {
        public DataBufferRegistrationEvent createFromParcel(Parcel source) {
            return new DataBufferRegistrationEvent(source);
        }

        public DataBufferRegistrationEvent[] newArray(int size) {
            return new DataBufferRegistrationEvent[size];
        }
    };

    public DataBufferRegistrationEvent() {
        super();
    }

    public DataBufferRegistrationEvent(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.deviceId);
        dest.writeInt(this.status);
        dest.writeString(this.password);
        dest.writeString(this.email);
        // The flag travels as one byte: true is written as 1, and on read only a byte of 1 gives
        // true.
        dest.writeByte((byte) (this.registered ? 1 : 0));
    }

    @Override
    protected final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.deviceId = in.readString();
        this.status = in.readInt();
        this.password = in.readString();
        this.email = in.readString();
        this.registered = in.readByte() == 1;
    }
}
