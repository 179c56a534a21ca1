package com.velnovel.android.da.client.common.remoteConfiguration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields are written and read as ints in the same order, so the two constructors and
 * writeToParcel must change together. All default to 0.
 */
public class RemoteConfig implements Parcelable {
    public int pollInterval = 0;
    public int retryLimit = 0;
    /**
     * 1 disables the plans widget and the persistent notification.
     */
    public int configType = 0;
    /**
     * 1 and 2 pick the alternate welcome layouts.
     */
    public int welcomeScreenType = 0;
    /**
     * 1 turns the data management menu entry into an About entry.
     */
    public int menuMode = 0;

    public RemoteConfig() {
    }

    public RemoteConfig(Parcel in) {
        pollInterval = in.readInt();
        retryLimit = in.readInt();
        configType = in.readInt();
        welcomeScreenType = in.readInt();
        menuMode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pollInterval);
        dest.writeInt(retryLimit);
        dest.writeInt(configType);
        dest.writeInt(welcomeScreenType);
        dest.writeInt(menuMode);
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
