package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A SharedPlanGroup user entity.
 */
@DatabaseTable(tableName = "shared_plan_user")
public class SharedPlanUser implements Parcelable, Serializable {

    /**
     * Container for the Parcelable data.
     */
    public static final Parcelable.Creator<SharedPlanUser> CREATOR = new Parcelable.Creator<SharedPlanUser>() {

        @Override
        public SharedPlanUser createFromParcel(Parcel in) {
            // Fields are read back in the order writeToParcel writes them.
            return new SharedPlanUser(in);
        }

        @Override
        public SharedPlanUser[] newArray(int size) {
            return new SharedPlanUser[size];
        }

    };

    /** The id column value. */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /** The shared plan group column value. */
    @DatabaseField(columnName = "shared_plan_group_id", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SharedPlanGroup mSharedPlanGroup;

    /** The display name column value. */
    @DatabaseField(columnName = "display_name", canBeNull = true)
    private String mDisplayName;

    /** The server user id column value. */
    @DatabaseField(columnName = "server_user_id", canBeNull = true)
    private String mServerUserId;

    /**
     * Used by OrmLite internally.
     */
    public SharedPlanUser() {
        // Used by OrmLite internally.
    }

    /**
     * Constructor.
     * 
     * @param in
     *            the parcelable data
     */
    public SharedPlanUser(Parcel in) {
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
     * @return the shared plan group
     */
    public SharedPlanGroup getSharedPlanGroup() {
        return mSharedPlanGroup;
    }

    /**
     * @param sharedPlanGroup
     *            the shared plan group to set
     */
    public void setSharedPlanGroup(SharedPlanGroup sharedPlanGroup) {
        this.mSharedPlanGroup = sharedPlanGroup;
    }

    /**
     * @return the display name
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * @param displayName
     *            the display name to set
     */
    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    /**
     * @return the server user id
     */
    public String getServerUserId() {
        return mServerUserId;
    }

    /**
     * @param serverUserId
     *            the server user id to set
     */
    public void setServerUserId(String serverUserId) {
        this.mServerUserId = serverUserId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match readFromParcel: id, group, display name, server user id.
        dest.writeInt(mId);
        // A null group is written as a null marker and read back as null, though the column is
        // declared non-null.
        dest.writeParcelable(mSharedPlanGroup, flags);
        // Both strings may be null. Parcel writes a null marker for them, and readString returns
        // null.
        dest.writeString(mDisplayName);
        dest.writeString(mServerUserId);
    }

    /**
     * Read from the Parcel.
     * 
     * @param in
     *            the Parcel
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        mSharedPlanGroup = in.readParcelable(SharedPlanGroup.class.getClassLoader());
        mDisplayName = in.readString();
        mServerUserId = in.readString();
    }

    /**
     * @return A list of strings corresponding to this entity object
     */
    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(Log.format("mId [%d]", mId));
        // A missing group is logged as 0. The two entries after it hold the display name and then
        // the server user id.
        fields.add(Log.format("mSharedPlanGroup [%d]", mSharedPlanGroup == null ? 0 : mSharedPlanGroup.getId()));
        fields.add(Log.format("mAdminPassword [%s]", mDisplayName));
        fields.add(Log.format("mGroupPin [%s]", mServerUserId));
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
