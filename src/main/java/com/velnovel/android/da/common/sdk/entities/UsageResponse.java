package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable reply to a usage request, paired with its request by guid. The content type tells
 * which payload is set: a total, per-app buckets, combined buckets or location usage.
 */
public class UsageResponse implements Parcelable
{
    private String mGuid;
    private UsageResponseTypeEnum mContentType;
    private UsageFilterEnum mFilterType;
    private UsageCategoryEnum mUsageCategory;
    private long mTotalUsage;
    private BucketedAppUsage mAppUsage;
    private BucketedUsage mUsage;
    private List<Usage> mLocationUsage;
    private SharedPlanDevice mDevice;

    public UsageResponse()
    {
    }

    public UsageResponse(Parcel in)
    {
        readFromParcel(in);
    }

    public String getGuid()
    {
        return mGuid;
    }

    public void setGuid(String guid)
    {
        mGuid = guid;
    }

    public UsageResponseTypeEnum getContentType()
    {
        return mContentType;
    }

    public void setContentType(UsageResponseTypeEnum contentType)
    {
        mContentType = contentType;
    }

    public UsageFilterEnum getFilterType()
    {
        return mFilterType;
    }

    public void setFilterType(UsageFilterEnum filterType)
    {
        mFilterType = filterType;
    }

    public UsageCategoryEnum getUsageCategory()
    {
        return mUsageCategory;
    }

    public void setUsageCategory(UsageCategoryEnum usageCategory)
    {
        mUsageCategory = usageCategory;
    }

    public long getTotalUsage()
    {
        return mTotalUsage;
    }

    public void setTotalUsage(long totalUsage)
    {
        mTotalUsage = totalUsage;
    }

    public BucketedAppUsage getAppUsage()
    {
        return mAppUsage;
    }

    public void setAppUsage(BucketedAppUsage appUsage)
    {
        mAppUsage = appUsage;
    }

    public BucketedUsage getUsage()
    {
        return mUsage;
    }

    public void setUsage(BucketedUsage usage)
    {
        mUsage = usage;
    }

    public List<Usage> getLocationUsage()
    {
        return mLocationUsage;
    }

    public void setLocationUsage(List<Usage> locationUsage)
    {
        mLocationUsage = locationUsage;
    }

    public SharedPlanDevice getDevice()
    {
        return mDevice;
    }

    public void setDevice(SharedPlanDevice device)
    {
        mDevice = device;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The order must match readFromParcel. A null location list comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mGuid);
        dest.writeParcelable(mContentType, 0);
        dest.writeParcelable(mFilterType, 0);
        dest.writeParcelable(mUsageCategory, 0);
        dest.writeLong(mTotalUsage);
        dest.writeParcelable(mAppUsage, 0);
        dest.writeParcelable(mUsage, 0);
        dest.writeTypedList(mLocationUsage);
        dest.writeParcelable(mDevice, 0);
    }

    private void readFromParcel(Parcel in)
    {
        mGuid = in.readString();
        mContentType = in.readParcelable(UsageResponseTypeEnum.class.getClassLoader());
        mFilterType = in.readParcelable(UsageFilterEnum.class.getClassLoader());
        mUsageCategory = in.readParcelable(UsageCategoryEnum.class.getClassLoader());
        mTotalUsage = in.readLong();
        mAppUsage = in.readParcelable(BucketedAppUsage.class.getClassLoader());
        mUsage = in.readParcelable(BucketedUsage.class.getClassLoader());
        mLocationUsage = in.createTypedArrayList(Usage.CREATOR);
        mDevice = in.readParcelable(SharedPlanDevice.class.getClassLoader());
    }

    public static final Parcelable.Creator<UsageResponse> CREATOR = new Parcelable.Creator<UsageResponse>()
    {
        @Override
        public UsageResponse createFromParcel(Parcel in)
        {
            return new UsageResponse(in);
        }

        @Override
        public UsageResponse[] newArray(int size)
        {
            return new UsageResponse[size];
        }
    };
}
