package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A Date that can cross the service boundary. It travels as epoch milliseconds.
 */
public class MdmDate extends Date implements Parcelable
{
    private static final long serialVersionUID = 1L;

    public MdmDate(long time)
    {
        super(time);
    }

    public MdmDate(Parcel in)
    {
        super(in.readLong());
    }

    /**
     * Returns null for a null date.
     */
    public static MdmDate fromDate(Date date)
    {
        return date == null ? null : new MdmDate(date.getTime());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(getTime());
    }

    public static final Parcelable.Creator<MdmDate> CREATOR = new Parcelable.Creator<MdmDate>()
    {
        @Override
        public MdmDate createFromParcel(Parcel in)
        {
            return new MdmDate(in);
        }

        @Override
        public MdmDate[] newArray(int size)
        {
            return new MdmDate[size];
        }
    };
}
