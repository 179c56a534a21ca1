package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Coordinates are stored as ints. Accuracy lives only in memory, so instances loaded from the
 * table or read from a parcel come back with accuracy 0.
 */
@DatabaseTable (tableName = "location")
public class Location implements Parcelable, Serializable
{
    // Members
    @DatabaseField (columnName = "id", generatedId = true)
    private int mId;
    @DatabaseField (columnName = "latitude", canBeNull = false)
    private int mLatitude;
    @DatabaseField (columnName = "longitude", canBeNull = false)
    private int mLongitude;
    @DatabaseField (columnName = "granularity", canBeNull = false)
    private int mGranularity;

    /* Note: Accuracy is not saved in the database; it is only used to compare
     * location reports (see hasBetterAccuracy).
     */
    private float mAccuracy;

    private static final double MIRCROSECONDS = 1E6;
    
    // Constructors
    public Location() { }

    public Location(int latitude, int longitude, int granularity)
    {
        mLatitude = latitude;
        mLongitude = longitude;
        mGranularity = granularity;
    }

    public Location(Parcel in)
    {
        readFromParcel(in);
    }

    public int getId()
    {
        return mId;
    }

    public int getLatitude()
    {
        return mLatitude;
    }

    public void setLatitude(int latitude) {
        mLatitude = latitude;
    }

    public int getLongitude() {
        return mLongitude;
    }

    public void setLongitude(int longitude) {
        mLongitude = longitude;
    }

    public int getGranularity() {
        return mGranularity;
    }

    public void setGranularity(int granularity) {
        mGranularity = granularity;
    }
    
    public float getAccuracy() {
        return mAccuracy;
    }
    
    // In hasBetterAccuracy a lower value ranks as more accurate and 0 means unknown. For example,
    // 12.5 beats 30, and any value beats an old location left at 0.
    public void setAccuracy(float accuracy) {
        mAccuracy = accuracy;
    }
    
    /**
     * Compares the accuracy of this location with another one.
     * @param oldLocation
     * @return true if this has better accuracy than oldLocation.
     */
    public boolean hasBetterAccuracy(Location oldLocation) {
        // Definitely! the old location has not set an accuracy (unknown value, default = 0)
        // or the current location has a better accuracy
        return (oldLocation== null || 
                oldLocation.getAccuracy() == 0  ||
                (this.getAccuracy() != 0 && this.getAccuracy() < oldLocation.getAccuracy()));
    }


    /**
     * Equivalence checking method which can exclude certain members
     * for comparison not used in the main equals method
     *
     * @param comparator
     *            - Object to compare this to
     * @return True if latitude, longitude, granularity and accuracy are equal
     */
    public boolean isEquivalentForDatabaseMigration(Location comparator)
    {
        // This compares fields only and never mId, unlike equals. A null comparator throws
        // NullPointerException.
        return (mLatitude == comparator.getLatitude() &&
                mLongitude == comparator.getLongitude() &&
                mGranularity == comparator.getGranularity() &&
                mAccuracy == comparator.getAccuracy());
    }
    
    /**
     * Utility method to generate a normalized key to save locations
     * @return a String key representation of the form "latitude/longitude"
     */
    public String getKey() {
    	// Granularity is not part of the key, so locations that differ only in granularity share a
    	// key. For example, latitude 49282700 and longitude -123120700 give "49282700/-123120700".
    	return English.format("%d/%d", this.getLatitude(), this.getLongitude());
    }


    // Parcelable Creator
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in)
        {
            return new Location(in);
        }

        public Location[] newArray(int size)
        {
            return new Location[size];
        }
    };

    // Parcelable overrides
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order must match readFromParcel exactly. Accuracy is not written, so the copy
        // on the other side holds 0.
        out.writeInt(mId);
        out.writeInt(mLatitude);
        out.writeInt(mLongitude);
        out.writeInt(mGranularity);
    }

    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        mLatitude = in.readInt();
        mLongitude = in.readInt();
        mGranularity = in.readInt();
    }

    private List<String> getFields()
    {
        List<String> values = new ArrayList<String>();
        values.add(Log.format("mId [%d]", mId));
        values.add(Log.format("mLatitude [%d]", mLatitude));
        values.add(Log.format("mLongitude [%d]", mLongitude));
        values.add(Log.format("mGranularity [%d]", mGranularity));
        return values;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean result = false;
        if (object != null)
        {
            if (object instanceof Location)
            {
                Location tempLocation = (Location) object;

                // mId is generated by the database, so 0 means not yet saved. Ids decide only when
                // both sides are saved; otherwise coordinates, granularity and accuracy must all
                // match.
                if (mId != 0 && tempLocation.getId() != 0)
                {
                    result = (mId == tempLocation.getId());
                }
                else
                {
                    result = (mLatitude == tempLocation.getLatitude() && mLongitude == tempLocation.getLongitude() && mGranularity == tempLocation.getGranularity() && mAccuracy == tempLocation.getAccuracy());
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        int result = mLatitude;
        result = 31 * result + mLongitude;
        result = 31 * result + mGranularity;
        return result;
    }

    @Override
    public String toString()
    {
        return StringUtil.join(getFields(), ",");
    }
}
