/*
 * Records a completed survey as an ORMLite row holding the survey id and a timestamp. It is
 * Parcelable, so it can pass between Android components. The parcel constructor and writeToParcel
 * share one field order. equals and hashCode both use the generated row id plus the survey id.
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
 * Persistent storage class for completed surveys
 */
@DatabaseTable(tableName = CompletedSurvey.TABLE_NAME)
public class CompletedSurvey implements Parcelable
{

    // ///////////
    // CONSTANTS
    // ///////////
    private static final String TAG = "CompletedSurvey";
    public static final String TABLE_NAME = "completed_survey";

    // //////////////
    // MEMBER VARIABLES
    // //////////////

    @DatabaseField(columnName = "id", generatedId = true)
    private int rowId;

    /**
     * Unique and non-null, so the table holds at most one row per survey id.
     */
    @DatabaseField(columnName = "survey_id", canBeNull = false, unique = true)
    public int surveyId;

    /**
     * Required column; the parcel carries it with writeLong, so the full 64-bit value is kept.
     */
    @DatabaseField(columnName = "timestamp", canBeNull = false)
    public long timestamp;

    // //////////////
    // CONSTRUCTORS
    // //////////////

    public CompletedSurvey()
    {
    }

    /**
     * Must read row id, survey id and timestamp in the same order and with the same int and long
     * widths as writeToParcel, or later values are misread.
     */
    public CompletedSurvey(Parcel in)
    {
        rowId = in.readInt();
        this.surveyId = in.readInt();
        this.timestamp = in.readLong();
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
        dest.writeInt(surveyId);
        dest.writeLong(timestamp);
    }

    public static final Parcelable.Creator<CompletedSurvey> CREATOR = new Parcelable.Creator()
    {
        @Override
        public Object createFromParcel(Parcel in)
        {
            return new CompletedSurvey(in);
        }

        @Override
        public Object[] newArray(int size)
        {
            return new CompletedSurvey[size];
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
        outputList.add(Log.format("mSurveyId [%d]", this.surveyId));
        outputList.add(Log.format("mTimestamp [%d]", this.timestamp));

        final String output = StringUtil.join(outputList, ",");
        return output;
    }

    @Override
    public boolean equals(Object object)
    {
        // Casting another type throws ClassCastException, which is logged and yields false; null
        // fails the null check. Unsaved objects share rowId 0, so they compare equal when their
        // survey ids match.
        boolean equals = false;
        CompletedSurvey surveyCompleted = null;

        try
        {
            surveyCompleted = (CompletedSurvey) object;
            if ((surveyCompleted != null) && (this.rowId == surveyCompleted.rowId)
                    && (this.surveyId == surveyCompleted.surveyId))
            {
                equals = true;
            }
        } catch (ClassCastException e)
        {
            Log.e(TAG, "Can't cast to CompletedSurvey", e);
        }

        return equals;
    }

    @Override
    public int hashCode()
    {
        // Agrees with equals: row id 1 and survey id 10 hash to 31 * 1 + 10 = 41.
        return 31 * this.rowId + this.surveyId;
    }
}
