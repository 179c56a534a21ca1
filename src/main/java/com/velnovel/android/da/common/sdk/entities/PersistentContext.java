/*
 * Stores one string key/value pair in the persistent_context table, with a unique non-null key and
 * a non-null value. getValueAsLong and getValueAsInt parse the stored string again on each call.
 * The object crosses Android parcels with its id, key and value in a fixed order.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable (tableName = "persistent_context")
public class PersistentContext implements Parcelable
{
    // Members
    @DatabaseField (columnName = "id", generatedId = true)
    private int mId;
    // The key is unique, so inserting a second row with the same key fails in the database.
    @DatabaseField (unique = true, columnName = "key", canBeNull = false)
    private String mKey;
    @DatabaseField (columnName = "value", canBeNull = false)
    private String mValue;

    // Constructors
    public PersistentContext() {

    }

    // The id stays 0 here, and key and value are stored as given.
    public PersistentContext(String key, String value)
    {
        mKey = key;
        mValue = value;
    }

    public PersistentContext(Parcel in) {
        readFromParcel(in);
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    /**
     * Equivalence checking method which can exclude certain members
     * for comparison not used in the main equals method
     * 
     * @param comparator
     * @return True if the keys are equal
     */
    public boolean isEquivalentForDatabaseMigration(PersistentContext comparator)
    {
        // Only the keys are compared, so two contexts with the same key but different values
        // match. This object's key must be non-null.
        return (mKey.equals(comparator.getKey()));
    }

    /**
     * Utility method for getting the value of this persistent context as a long.
     */
    public long getValueAsLong() {
        // Throws NumberFormatException if the value is not a plain decimal long. "-3" gives -3,
        // while "12.5" or " 7" throw.
        return Long.parseLong(mValue);
    }

    /**
     * Utility method for getting the value of this persistent context as an int.
     */
    public int getValueAsInt() {
        // Parses the same way as getValueAsLong but within int range. "3000000000" throws
        // NumberFormatException here, although getValueAsLong accepts it.
        return Integer.parseInt(mValue);
    }

    // Parcelable Creator
    public static final Parcelable.Creator<PersistentContext> CREATOR = new Parcelable.Creator<PersistentContext>() {
        public PersistentContext createFromParcel(Parcel in) {
            return new PersistentContext(in);
        }

        public PersistentContext[] newArray(int size) {
            return new PersistentContext[size];
        }
    };

    // Parcelable overrides
    @Override
	public int describeContents() {
        return 0;
    }

    @Override
	public void writeToParcel(Parcel out, int flags) {
        // Must match the read order in readFromParcel: id, then key, then value.
        out.writeInt(mId);
        out.writeString(mKey);
        out.writeString(mValue);
    }

    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        mKey = in.readString();
        mValue = in.readString();
    }

    private List<String> getFields() {
        List<String> values = new ArrayList<String>();
        values.add(Log.format("mId [%d]", mId));
        values.add(Log.format("mKey [%s]", mKey));
        values.add(Log.format("mValue [%s]", mValue));
        return values;
    }

    @Override
    public String toString() {
        // Produces text such as "mId [1],mKey [k],mValue [v]" from getFields, joined with commas.
        return StringUtil.join(getFields(), ",");
    }
}
