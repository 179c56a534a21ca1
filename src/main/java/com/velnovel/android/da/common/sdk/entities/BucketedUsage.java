package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Combined usage per bucket: each bucket start (epoch milliseconds) maps to one Usage.
 */
public class BucketedUsage implements Parcelable
{
    private long mBucketEpoch;
    private IntervalTypeEnum mGroupingIntervalType;
    private int mGroupingIntervalCount;
    private HashMap<Long, Usage> mUsage;

    public BucketedUsage()
    {
    }

    public BucketedUsage(Parcel in)
    {
        readFromParcel(in);
    }

    public void setBucketEpoch(long bucketEpoch)
    {
        mBucketEpoch = bucketEpoch;
    }

    public void setGroupingIntervalType(IntervalTypeEnum groupingIntervalType)
    {
        mGroupingIntervalType = groupingIntervalType;
    }

    public void setGroupingIntervalCount(int groupingIntervalCount)
    {
        mGroupingIntervalCount = groupingIntervalCount;
    }

    public HashMap<Long, Usage> getUsage()
    {
        return mUsage;
    }

    public void setUsage(HashMap<Long, Usage> usage)
    {
        mUsage = usage;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The map is written as its size (-1 for null) followed by each key and Usage, in the order
     * readFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(mBucketEpoch);
        dest.writeParcelable(mGroupingIntervalType, flags);
        dest.writeInt(mGroupingIntervalCount);
        if (mUsage == null)
        {
            dest.writeInt(-1);
        }
        else
        {
            dest.writeInt(mUsage.size());
            for (HashMap.Entry<Long, Usage> entry : mUsage.entrySet())
            {
                dest.writeLong(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
    }

    private void readFromParcel(Parcel in)
    {
        mBucketEpoch = in.readLong();
        mGroupingIntervalType = in.readParcelable(IntervalTypeEnum.class.getClassLoader());
        mGroupingIntervalCount = in.readInt();
        int size = in.readInt();
        mUsage = size < 0 ? null : new HashMap<Long, Usage>();
        for (int i = 0; i < size; i++)
        {
            long key = in.readLong();
            Usage usage = in.readParcelable(Usage.class.getClassLoader());
            mUsage.put(key, usage);
        }
    }

    public static final Parcelable.Creator<BucketedUsage> CREATOR = new Parcelable.Creator<BucketedUsage>()
    {
        @Override
        public BucketedUsage createFromParcel(Parcel in)
        {
            return new BucketedUsage(in);
        }

        @Override
        public BucketedUsage[] newArray(int size)
        {
            return new BucketedUsage[size];
        }
    };
}
