/*
 * Maps one check-in milestone to an ORMLite table row and lets it travel between Android
 * components as a Parcelable. The ORM fills the annotated fields through the no-argument
 * constructor. The Parcel constructor and writeToParcel copy the same seven fields in one fixed
 * order. equals and hashCode use the generated row id together with the milestone id, so the other
 * fields never affect equality.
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

/**
 * Persistent storage class for check-in milestones
 */
@DatabaseTable(tableName = CheckInMilestoneItem.TABLE_NAME)
public class CheckInMilestoneItem implements Parcelable
{
    // //////////////
    // CONSTANTS
    // //////////////

    private static final String TAG = "CheckInMilestoneItem";
    public static final String TABLE_NAME = "checkin_milestone_item";

    // //////////////
    // MEMBER VARIABLES
    // //////////////

    @DatabaseField(columnName = "id", generatedId = true)
    private int rowId;

    /**
     * Unique and non-null in the table, so the database rejects a second row with the same
     * milestone id.
     */
    @DatabaseField(columnName = "checkin_milestone_id", canBeNull = false, unique = true)
    public int checkinMilestoneId;

    @DatabaseField(columnName = "type")
    public String type;
    @DatabaseField(columnName = "points_min")
    public int pointsMin;
    @DatabaseField(columnName = "points_max")
    public int pointsMax;
    @DatabaseField(columnName = "checkins")
    public int checkins;
    @DatabaseField(columnName = "collected")
    public int collected;

    // //////////////
    // CONSTRUCTORS
    // //////////////

    public CheckInMilestoneItem()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: row id, milestone id, checkins,
     * points min, points max, type, collected. Reordering either side alone would shift each later
     * value into the wrong field.
     */
    public CheckInMilestoneItem(Parcel p)
    {
        rowId = p.readInt();
        this.checkinMilestoneId = p.readInt();
        this.checkins = p.readInt();
        this.pointsMin = p.readInt();
        this.pointsMax = p.readInt();
        this.type = p.readString();
        this.collected = p.readInt();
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
        dest.writeInt(checkinMilestoneId);
        dest.writeInt(checkins);
        dest.writeInt(pointsMin);
        dest.writeInt(pointsMax);
        dest.writeString(type);
        dest.writeInt(collected);
    }

    /**
     * Android uses this to rebuild items from a Parcel; newArray returns a CheckInMilestoneItem
     * array of the requested size.
     */
    public static final Parcelable.Creator<CheckInMilestoneItem> CREATOR = new Parcelable.Creator()
    {
        @Override
        public Object createFromParcel(Parcel in)
        {
            return new CheckInMilestoneItem(in);
        }

        @Override
        public Object[] newArray(int size)
        {
            return new CheckInMilestoneItem[size];
        }
    };

    // //////////////
    // OVERRIDDEN METHODS
    // //////////////

    @Override
    public String toString()
    {
        // Builds one labeled entry per field and joins them with commas for log output.
        final List<String> outputList = new ArrayList<String>();

        outputList.add(Log.format("mId [%d]", this.rowId));
        outputList.add(Log.format("mType [%s]", this.type));
        outputList.add(Log.format("mPointsMin [%d]", this.pointsMin));
        outputList.add(Log.format("mPointsMax [%d]", this.pointsMax));
        outputList.add(Log.format("mCheckIns [%d]", this.checkins));
        outputList.add(Log.format("mCheckInMilestoneId [%d]", this.checkinMilestoneId));
        outputList.add(Log.format("mCollected [%d]", this.collected));

        final String output = StringUtil.join(outputList, ",");
        return output;
    }

    @Override
    public boolean equals(Object object)
    {
        // An argument of another type throws ClassCastException at the cast, which is caught and
        // logged, so the result stays false. A null argument casts without error and fails the
        // null check. An item whose rowId was never set holds 0, so two unsaved items with the
        // same milestone id compare equal.
        boolean equals = false;
        CheckInMilestoneItem item = null;

        // equal when both the row id and the milestone id match
        try
        {
            item = (CheckInMilestoneItem) object;
            if ((item != null) && (this.rowId == item.rowId)
                    && (this.checkinMilestoneId == item.checkinMilestoneId))
            {
                equals = true;
            }
        } catch (ClassCastException e)
        {
            Log.e(TAG, "Can't cast to StoreItem", e);
        }

        return equals;
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal objects get equal hashes. For rowId 2 and
        // milestone id 5 it gives 31 * 2 + 5 = 67; large values wrap in int arithmetic.
        return 31 * rowId + checkinMilestoneId;
    }
}
