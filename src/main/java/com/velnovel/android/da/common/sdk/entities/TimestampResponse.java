package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable reply carrying one timestamp (epoch milliseconds), paired with its request by guid.
 */
public class TimestampResponse implements Parcelable
{
    private String mGuid;
    private TimestampResponseTypeEnum mContentType;
    private UsageCategoryEnum mUsageCategory;
    private long mTimestamp;

    public TimestampResponse()
    {
    }

    public TimestampResponse(Parcel in)
    {
        readFromParcel(in);
    }

    public void setGuid(String guid)
    {
        mGuid = guid;
    }

    public void setContentType(TimestampResponseTypeEnum contentType)
    {
        mContentType = contentType;
    }

    public void setUsageCategory(UsageCategoryEnum usageCategory)
    {
        mUsageCategory = usageCategory;
    }

    public void setTimestamp(long timestamp)
    {
        mTimestamp = timestamp;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mGuid);
        dest.writeParcelable(mContentType, 0);
        dest.writeParcelable(mUsageCategory, 0);
        dest.writeLong(mTimestamp);
    }

    private void readFromParcel(Parcel in)
    {
        mGuid = in.readString();
        mContentType = in.readParcelable(TimestampResponseTypeEnum.class.getClassLoader());
        mUsageCategory = in.readParcelable(UsageCategoryEnum.class.getClassLoader());
        mTimestamp = in.readLong();
    }

    public static final Parcelable.Creator<TimestampResponse> CREATOR = new Parcelable.Creator<TimestampResponse>()
    {
        @Override
        public TimestampResponse createFromParcel(Parcel in)
        {
            return new TimestampResponse(in);
        }

        @Override
        public TimestampResponse[] newArray(int size)
        {
            return new TimestampResponse[size];
        }
    };
}
