package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Telephony log entity.
 */
@DatabaseTable(tableName = "telephony_log")
public class TelephonyLog implements Parcelable, Serializable {

    /** Class logging tag. */
    private static final String TAG = "TelephonyLog";

    /**
     * Container for the Parcelable data.
     */
    public static final Parcelable.Creator<TelephonyLog> CREATOR = new Parcelable.Creator<TelephonyLog>() {

        @Override
        public TelephonyLog createFromParcel(Parcel in) {
            // Fields are read back in the order writeToParcel writes them.
            return new TelephonyLog(in);
        }

        @Override
        public TelephonyLog[] newArray(int size) {
            return new TelephonyLog[size];
        }

    };

    /** The id column value. */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /** The usage category column value. */
    @DatabaseField(columnName = "usage_category", dataType = DataType.ENUM_INTEGER, uniqueIndexName = "telephony_log_unique_index")
    private UsageCategoryEnum mUsageCategory;

    /** The log id column value, unique together with the usage category. */
    @DatabaseField(columnName = "log_id", canBeNull = false, uniqueIndexName = "telephony_log_unique_index")
    private int mLogId;

    /**
     * Used by OrmLite internally.
     */
    public TelephonyLog() {
        // Used by OrmLite internally.
    }

    /**
     * Constructor.
     * 
     * @param in
     *            the parcelable data
     */
    public TelephonyLog(Parcel in) {
        readFromParcel(in);
    }

    /**
     * @return the id
     */
    public int getId() {
        return mId;
    }

    /**
     * @return the log id
     */
    public int getLogId() {
        return mLogId;
    }

    /**
     * @param logId
     *            the log id to set
     */
    public void setLogId(int logId) {
        this.mLogId = logId;
    }
    
    /**
     * @return the usage category
     */
    public UsageCategoryEnum getUsageCategory() {
        return mUsageCategory;
    }

    /**
     * @param usageCategory
     *            the usage category to set
     */
    public void setUsageCategory(UsageCategoryEnum usageCategory) {
        this.mUsageCategory = usageCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        // The category enum travels as a Parcelable between the two ints. Order must match
        // readFromParcel: id, category, log id.
        dest.writeParcelable(mUsageCategory, flags);
        dest.writeInt(mLogId);
    }

    /**
     * Read from the Parcel.
     * 
     * @param in
     *            the Parcel
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        // The enum's own class loader is used so the category can be rebuilt on the receiving
        // side.
        mUsageCategory = in.readParcelable(UsageCategoryEnum.class.getClassLoader());
        mLogId = in.readInt();
    }

    /**
     * @return A list of strings corresponding to this entity object
     */
    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(Log.format("mId [%d]", mId));
        // The ordinal is logged rather than the name, so reordering the enum constants changes the
        // number logged for the same category. A category must be set before toString.
        fields.add(Log.format("mUsageCategory [%d]", mUsageCategory.ordinal()));
        fields.add(Log.format("mLogId [%d]", mLogId));
        return fields;
    }

    /**
     * @return The string representation of this object
     */
    @Override
    public String toString() {
        return StringUtil.join(getFields(), ",");
    }

}
