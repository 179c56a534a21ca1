/*
 * Stores one key-value pair as a row in the persistent_context table and can be passed through a
 * Parcel. The key is unique and both key and value are required, so each key maps to at most one
 * stored string. The class does not override equals or hashCode, so comparisons use object
 * identity.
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
 * POJO for the Context Storage table
 */
@DatabaseTable(tableName = PersistentContext.TABLE_NAME)
public class PersistentContext implements Parcelable
{
    // //////////////
    // CONSTANTS
    // //////////////

    public static final String TABLE_NAME = "persistent_context";

    // //////////////
    // MEMBER VARIABLES
    // //////////////

    @DatabaseField(columnName = "id", generatedId = true)
    private int rowId;

    /**
     * Private and set only by the constructors and the ORM, so nothing in this class changes a key
     * after construction.
     */
    @DatabaseField(columnName = "key", canBeNull = false, unique = true)
    private String key;

    /**
     * Held as text whatever the logical type, so typed readers and writers must convert to and
     * from this string.
     */
    @DatabaseField(columnName = "value", canBeNull = false)
    public String value;

    // //////////////
    // CONSTRUCTORS
    // //////////////

    public PersistentContext()
    {
    }

    public PersistentContext(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    /**
     * Reads row id, key and value in the order writeToParcel writes them.
     */
    public PersistentContext(Parcel in)
    {
        rowId = in.readInt();
        this.key = in.readString();
        this.value = in.readString();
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
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<PersistentContext> CREATOR = new Parcelable.Creator()
    {
        @Override
        public Object createFromParcel(Parcel in)
        {
            return new PersistentContext(in);
        }

        @Override
        public Object[] newArray(int size)
        {
            return new PersistentContext[size];
        }
    };

    // /////////////////////
    // OVERRIDDEN METHODS
    // /////////////////////

    @Override
    public String toString()
    {
        // Joins labeled row id, key and value entries with commas for logging.
        final List<String> outputList = new ArrayList<String>();

        outputList.add(Log.format("mId [%d]", this.rowId));
        outputList.add(Log.format("mKey [%s]", this.key));
        outputList.add(Log.format("mValue [%s]", this.value));

        final String output = StringUtil.join(outputList, ",");
        return output;
    }
}
