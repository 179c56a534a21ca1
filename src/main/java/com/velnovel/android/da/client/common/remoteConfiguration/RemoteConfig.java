package com.velnovel.android.da.client.common.remoteConfiguration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Both fields are written and read as two ints in the same order, so the two constructors and
 * writeToParcel must change together. Both default to 0.
 */
public class RemoteConfig implements Parcelable {
    public int pollInterval = 0;
    public int retryLimit = 0;

    public RemoteConfig() {
    }

    public RemoteConfig(Parcel in) {
        pollInterval = in.readInt();
        retryLimit = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pollInterval);
        dest.writeInt(retryLimit);
    }

    public static final Parcelable.Creator<RemoteConfig> CREATOR
            = new Parcelable.Creator<RemoteConfig>() {
        public RemoteConfig createFromParcel(Parcel in) {
            return new RemoteConfig(in);
        }

        public RemoteConfig[] newArray(int size) {
            return new RemoteConfig[size];
        }
    };
}
