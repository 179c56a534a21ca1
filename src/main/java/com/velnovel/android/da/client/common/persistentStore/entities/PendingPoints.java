/*
 * Holds a pending points entry (id, type and point count) as an ORMLite row in pending_points_item
 * and as a Parcelable. Callers can build one from an id, type and point count, while the ORM uses
 * the empty constructor. The parcel constructor mirrors writeToParcel field for field. Equality
 * and hashing use the row id together with the pending points id.
 */
package com.velnovel.android.da.client.common.persistentStore.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = PendingPoints.TABLE_NAME)
public class PendingPoints implements Parcelable
{

    // ///////////
    // CONSTANTS
    // ///////////
    private static final String TAG = "PendingPoints";

    public static final String TABLE_NAME = "pending_points_item";

    /**
     * Public here, so code outside the class can read or set the generated id directly.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public int rowId;

    /**
     * Unique and non-null. The 240-to-260 upgrade SQL creates the same columns and UNIQUE
     * constraint, so the two must change together.
     */
    @DatabaseField(columnName = "pending_points_id", canBeNull = false, unique = true)
    public int pendingPointsId;

    @DatabaseField(columnName = "points")
    public int points;

    @DatabaseField(columnName = "type")
    private String type;

    // //////////////
    // CONSTRUCTORS
    // //////////////

    public PendingPoints()
    {

    }

    /**
     * Leaves rowId at 0 until the row is stored and the ORM assigns the generated id.
     */
    public PendingPoints(int pendingPointsId, String type, int points)
    {
        this.pendingPointsId = pendingPointsId;
        this.type = type;
        this.points = points;
    }

    /**
     * Reads row id, pending points id, points, then type, which is the order writeToParcel uses.
     */
    public PendingPoints(Parcel in)
    {
        rowId = in.readInt();
        this.pendingPointsId = in.readInt();
        this.points = in.readInt();
        this.type = in.readString();
    }

    // //////////////
    // PARCEL METHODS
    // //////////////

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(rowId);
        dest.writeInt(pendingPointsId);
        dest.writeInt(points);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<PendingPoints> CREATOR = new Parcelable.Creator()
    {
        @Override
        public Object createFromParcel(Parcel in)
        {
            return new PendingPoints(in);
        }

        @Override
        public Object[] newArray(int size)
        {
            return new PendingPoints[size];
        }
    };

    // //////////////
    // OVERRIDDEN METHODS
    // //////////////

    @Override
    public String toString()
    {
        final List<String> outputList = new ArrayList<String>();

        outputList.add(Log.format("mId [%d]", this.rowId));
        outputList.add(Log.format("mPendingPointsId [%d]", this.pendingPointsId));
        outputList.add(Log.format("mPoints [%d]", this.points));
        outputList.add(Log.format("mType [%s]", this.type));

        final String output = StringUtil.join(outputList, ",");
        return output;
    }

    @Override
    public boolean equals(Object object)
    {
        // An argument of another type is caught as ClassCastException and logged, giving false;
        // null gives false through the null check.
        boolean equals = false;
        PendingPoints item = null;

        // equal when both the row id and the pending points id match
        try
        {
            item = (PendingPoints) object;
            if ((item != null) && (this.rowId == item.rowId)
                    && (this.pendingPointsId == item.pendingPointsId))
            {
                equals = true;
            }
        } catch (ClassCastException e)
        {
            Log.e(TAG, "Can't cast to PendingPoints", e);
        }

        return equals;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals; row id 3 and pending points id 7 give 31 * 3 + 7 = 100.
        return (31 * this.rowId) + this.pendingPointsId;
    }

}
