/*
 * Stores a region as an ORMLite row with a generated id, a code and a name, and parcels those
 * three values in a fixed order. It can be built from a planRecommender Region by copying that
 * region's code and name. Equality and hashing use the name and the code but never the id, and the
 * natural order sorts by name.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Region;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "available_region")
public class AvailableRegion implements Parcelable, Comparable<AvailableRegion>
{
    
    private static final String TAG = "AvailableRegion";

    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;

    @DatabaseField(columnName = "region_code")
    private String mRegionCode;

    @DatabaseField(columnName = "name")
    private String mName;

    public static final Creator<AvailableRegion> CREATOR = new Creator<AvailableRegion>()
    {

        @Override
        public AvailableRegion[] newArray(int size)
        {
            return new AvailableRegion[size];
        }

        @Override
        public AvailableRegion createFromParcel(Parcel source)
        {
            return new AvailableRegion(source);
        }

    };

    public AvailableRegion()
    {
    }

    /**
     * Only the code and name are copied. The id stays 0 until ORMLite assigns it when the row is
     * created.
     */
    public AvailableRegion(Region aRegion)
    {
        mRegionCode = aRegion.getCode();
        mName = aRegion.getName();
    }

    public AvailableRegion(Parcel in)
    {
        readFromParcel(in);
    }

    public int getId()
    {
        return mId;
    }

    public String getRegionCode()
    {
        return mRegionCode;
    }

    public void setRegionCode(String aRegionCode)
    {
        mRegionCode = aRegionCode;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String aName)
    {
        mName = aName;
    }

    /**
     * The key is the name alone, so two regions that differ only in code share a key.
     */
    public String getAvailableRegionKey()
    {
        return mName;
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Must stay in the same order as readFromParcel: id, code, name.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        dest.writeString(mRegionCode);
        dest.writeString(mName);
    }

    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        mRegionCode = in.readString();
        mName = in.readString();
    }

    private List<String> getFields()
    {
        List<String> lStrings = new ArrayList<String>();
        lStrings.add(Log.format("mId [%d]", mId));
        lStrings.add(Log.format("mRegionCode [%s]", mRegionCode));
        lStrings.add(Log.format("mName [%s]", mName));
        return lStrings;
    }

    @Override
    public String toString()
    {
        return StringUtil.join(getFields(), ",");
    }

    @Override
    public boolean equals(Object o)
    {
        boolean lResult = false;
        AvailableRegion other = null;

        if (o == null)
        {
            return lResult;
        }

        try
        {
            other = (AvailableRegion) o;
        }
        catch (ClassCastException e)
        {
            Log.e(TAG, "Can't cast to AvailableRegion");
            return lResult;
        }

        // When this name is null, the result depends only on whether the other name is also null.
        // The codes are not compared, so {null, "A"} equals {null, "B"}, and hashCode returns 0
        // for both.
        if (this.mName == null)
        {
            lResult = (other.mName == null);
        }
        else if (this.mName.equals(other.mName))
        {
            if (this.mRegionCode == null)
            {
                lResult = (other.mRegionCode == null);
            }
            else
            {
                lResult = this.mRegionCode.equals(other.mRegionCode);
            }
        }
        return lResult;
    }

    @Override
    public int hashCode()
    {
        if (mName == null)
        {
            return 0;
        }
        // Matches equals: the name and the code both feed the hash, and a null code adds 0.
        return 31 * mName.hashCode() + (mRegionCode == null ? 0 : mRegionCode.hashCode());
    }

    @Override
    public int compareTo(AvailableRegion another)
    {
        // Both names must be non-null. String.compareTo is case-sensitive, so "b" sorts after "Z".
        return getName().compareTo(another.getName());
    }

}
