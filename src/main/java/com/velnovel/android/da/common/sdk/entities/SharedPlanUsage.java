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
import java.util.Date;
import java.util.List;

/**
 * A SharedPlan usage entity.
 */
@DatabaseTable(tableName = "shared_plan_usage")
public class SharedPlanUsage implements Parcelable, Serializable {

    /**
     * Container for the Parcelable data.
     */
    public static final Parcelable.Creator<SharedPlanUsage> CREATOR = new Parcelable.Creator<SharedPlanUsage>() {

        @Override
        public SharedPlanUsage createFromParcel(Parcel in) {
            // Fields are read back in the order writeToParcel writes them.
            return new SharedPlanUsage(in);
        }

        @Override
        public SharedPlanUsage[] newArray(int size) {
            return new SharedPlanUsage[size];
        }

    };

    /** The id column value. */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /** The plan config column value. */
    @DatabaseField(columnName = "shared_plan_plan_config_id", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SharedPlanPlanConfig mSharedPlanPlanConfig;

    /** The shared plan device column value. */
    @DatabaseField(columnName = "shared_plan_device_id", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SharedPlanDevice mSharedPlanDevice;

    /** The usage column value. */
    @DatabaseField(columnName = "usage")
    private long mUsage;

    /** The timestamp column value. */
    @DatabaseField(columnName = "timestamp", canBeNull = false, dataType = DataType.DATE_LONG)
    private Date mTimestamp;

    /** The flags column value. */
    @DatabaseField(columnName = "flags")
    private int mFlags;

    /**
     * Used by OrmLite internally.
     */
    public SharedPlanUsage() {
        // Used by OrmLite internally.
    }

    /**
     * Constructor.
     * 
     * @param in
     *            the parcelable data
     */
    public SharedPlanUsage(Parcel in) {
        readFromParcel(in);
    }

    /**
     * @return the id
     */
    public int getId() {
        return mId;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.mId = id;
    }

    /**
     * @return the planConfig
     */
    public SharedPlanPlanConfig getSharedPlanPlanConfig() {
        return mSharedPlanPlanConfig;
    }

    /**
     * @param planConfig
     *            the plan config to set
     */
    public void setSharedPlanPlanConfig(SharedPlanPlanConfig planConfig) {
        this.mSharedPlanPlanConfig = planConfig;
    }

    /**
     * @return the shared plan device
     */
    public SharedPlanDevice getSharedPlanDevice() {
        return mSharedPlanDevice;
    }

    /**
     * @param sharedPlanDevice
     *            the shared plan device
     */
    public void setSharedPlanDevice(SharedPlanDevice sharedPlanDevice) {
        this.mSharedPlanDevice = sharedPlanDevice;
    }

    /**
     * @return the usage
     */
    public long getUsage() {
        return mUsage;
    }

    /**
     * @param usage
     *            the usage to set
     */
    public void setUsage(long usage) {
        this.mUsage = usage;
    }

    /**
     * @return the timestamp
     */
    public Date getTimestamp() {
        return mTimestamp;
    }

    /**
     * @param timestamp
     *            the timestamp to set
     */
    public void setTimestamp(Date timestamp) {
        this.mTimestamp = timestamp;
    }

    /**
     * @return the flags
     */
    public int getFlags() {
        return mFlags;
    }

    /**
     * @param flags
     *            the flags to set
     */
    public void setFlags(int flags) {
        this.mFlags = flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        // Order must match readFromParcel: id, plan config, device, usage, timestamp, flags. Each
        // nested entity is read with its own class's loader.
        dest.writeParcelable(mSharedPlanPlanConfig, flags);
        dest.writeParcelable(mSharedPlanDevice, flags);
        // Usage is a long on both sides. Writing or reading it with a different width would shift
        // every later field.
        dest.writeLong(mUsage);
        // The timestamp must be set before parceling. It is written as epoch milliseconds and
        // rebuilt with new Date on the reading side.
        dest.writeLong(mTimestamp.getTime());
        dest.writeInt(mFlags);
    }

    /**
     * Read from the Parcel.
     * 
     * @param in
     *            the Parcel
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        // A config or device written as null reads back as null here, even though both columns are
        // declared non-null.
        mSharedPlanPlanConfig = in.readParcelable(SharedPlanPlanConfig.class.getClassLoader());
        mSharedPlanDevice = in.readParcelable(SharedPlanDevice.class.getClassLoader());
        mUsage = in.readLong();
        mTimestamp = new Date(in.readLong());
        mFlags = in.readInt();
    }

    /**
     * @return A list of strings corresponding to this entity object
     */
    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(Log.format("mId [%d]", mId));
        // A missing plan config or device is logged as 0, which looks the same as an entity whose
        // id is 0.
        fields.add(Log.format("mSharedPlanPlanConfig [%d]", mSharedPlanPlanConfig == null ? 0 : mSharedPlanPlanConfig.getId()));
        fields.add(Log.format("mSharedPlanDevice [%d]", mSharedPlanDevice == null ? 0 : mSharedPlanDevice.getId()));
        fields.add(Log.format("mUsage [%d]", mUsage));
        // toString needs the timestamp set, since it is logged through getTime as epoch
        // milliseconds.
        fields.add(Log.format("mTimestamp [%d]", mTimestamp.getTime()));
        fields.add(Log.format("mFlags [%d]", mFlags));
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
