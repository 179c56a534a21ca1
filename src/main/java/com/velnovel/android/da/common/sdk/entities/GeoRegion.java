package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A latitude/longitude box, in the same integer units as Location's coordinates. The bounds are
 * inclusive.
 */
public class GeoRegion implements Parcelable
{
    private int mMinLatitude;
    private int mMaxLatitude;
    private int mMinLongitude;
    private int mMaxLongitude;

    public GeoRegion(int minLatitude, int maxLatitude, int minLongitude, int maxLongitude)
    {
        mMinLatitude = minLatitude;
        mMaxLatitude = maxLatitude;
        mMinLongitude = minLongitude;
        mMaxLongitude = maxLongitude;
    }

    public GeoRegion(Parcel in)
    {
        readFromParcel(in);
    }

    public boolean contains(int latitude, int longitude)
    {
        return latitude >= mMinLatitude && latitude <= mMaxLatitude
                && longitude >= mMinLongitude && longitude <= mMaxLongitude;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mMinLatitude);
        dest.writeInt(mMaxLatitude);
        dest.writeInt(mMinLongitude);
        dest.writeInt(mMaxLongitude);
    }

    private void readFromParcel(Parcel in)
    {
        mMinLatitude = in.readInt();
        mMaxLatitude = in.readInt();
        mMinLongitude = in.readInt();
        mMaxLongitude = in.readInt();
    }

    public static final Parcelable.Creator<GeoRegion> CREATOR = new Parcelable.Creator<GeoRegion>()
    {
        @Override
        public GeoRegion createFromParcel(Parcel in)
        {
            return new GeoRegion(in);
        }

        @Override
        public GeoRegion[] newArray(int size)
        {
            return new GeoRegion[size];
        }
    };
}
