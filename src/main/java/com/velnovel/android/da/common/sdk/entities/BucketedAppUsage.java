package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Per-app usage per bucket: each bucket start (epoch milliseconds) maps to the Usage of each app.
 */
public class BucketedAppUsage implements Parcelable
{
    private long mBucketEpoch;
    private IntervalTypeEnum mGroupingIntervalType;
    private int mGroupingIntervalCount;
    private HashMap<Long, List<Usage>> mUsage;

    public BucketedAppUsage()
    {
    }

    public BucketedAppUsage(Parcel in)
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

    public HashMap<Long, List<Usage>> getUsage()
    {
        return mUsage;
    }

    public void setUsage(HashMap<Long, List<Usage>> usage)
    {
        mUsage = usage;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The map is written as its size (-1 for null) followed by each key and its list, in the order
     * readFromParcel reads them. A null list comes back empty.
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
            for (HashMap.Entry<Long, List<Usage>> entry : mUsage.entrySet())
            {
                dest.writeLong(entry.getKey());
                dest.writeTypedList(entry.getValue());
            }
        }
    }

    private void readFromParcel(Parcel in)
    {
        mBucketEpoch = in.readLong();
        mGroupingIntervalType = in.readParcelable(IntervalTypeEnum.class.getClassLoader());
        mGroupingIntervalCount = in.readInt();
        int size = in.readInt();
        mUsage = size < 0 ? null : new HashMap<Long, List<Usage>>();
        for (int i = 0; i < size; i++)
        {
            long key = in.readLong();
            List<Usage> usages = new ArrayList<Usage>();
            in.readTypedList(usages, Usage.CREATOR);
            mUsage.put(key, usages);
        }
    }

    public static final Parcelable.Creator<BucketedAppUsage> CREATOR = new Parcelable.Creator<BucketedAppUsage>()
    {
        @Override
        public BucketedAppUsage createFromParcel(Parcel in)
        {
            return new BucketedAppUsage(in);
        }

        @Override
        public BucketedAppUsage[] newArray(int size)
        {
            return new BucketedAppUsage[size];
        }
    };
}
