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
 * Represents a record in the shared plan device database table.
 */
@DatabaseTable(tableName = "shared_plan_device")
public class SharedPlanDevice implements Parcelable, Serializable {

    /**
     * Lengths of the device id prefix and SIM id suffix of the server device id
     */
    private static final int DEVICE_ID_LENGTH = 32;
    private static final int SIM_ID_LENGTH = 40;
    /**
     * Column name and field name for mId
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    /**
     * Column name and field name for mSharedPlanUser
     */
    @DatabaseField(columnName = "shared_plan_user_id", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true, canBeNull = false)
    private SharedPlanUser mSharedPlanUser;
    /**
     * Column name and field name for mDisplayName
     */
    @DatabaseField(columnName = "display_name", canBeNull = false)
    private String mDisplayName;
    /**
     * Column name and field name for mServerDeviceId
     */
    @DatabaseField(columnName = "server_device_id", canBeNull = false)
    private String mServerDeviceId;
    /**
     * Column name and field name for mLastUpdateTimestamp
     */
    @DatabaseField(columnName = "last_update", canBeNull = true, dataType = DataType.DATE_LONG)
    private Date mLastUpdateTimestamp;
    /**
     * Column name and field name for mIsRegistered
     */
    @DatabaseField(columnName = "is_registered", canBeNull = false)
    private boolean mIsRegistered;
    /**
     * Column name and field name for mIsAdmin
     */
    @DatabaseField(columnName = "is_admin", canBeNull = false)
    private boolean mIsAdmin;
    /**
     * Column name and field name for mQuota.
     */
    @DatabaseField(columnName = "quota", canBeNull = false)
    private long mQuota;

    /**
     * Ensure that ORMLite always has a constructor
     */
    public SharedPlanDevice() { }
    
    /**
     * Constructor.  Creates a SharedPlanDevice from a Parcel.
     * @param aParcel - The Parcel containing the device of interest.
     */
    public SharedPlanDevice(Parcel aParcel) {
        readFromParcel(aParcel);
    }

    public int getId() {
        return mId;
    }
    public void setId(int aId) {
        mId = aId;
    }
    public SharedPlanUser getSharedPlanUser() {
        return mSharedPlanUser;
    }
    public void setSharedPlanUser(SharedPlanUser aSharedPlanUser) {
        mSharedPlanUser = aSharedPlanUser;
    }
    public String getDisplayName() {
        return mDisplayName;
    }
    
    /*
     * Returns the device's display name if it corresponds to the user's
     * device (i.e. name is same as user's display name or a kind of iOS
     * device with a truncated name). Otherwise returns the user's display
     * name followed by the device's display name.
     */
    public String getDeviceFullName() {
        // The user must be set. Names compare case-insensitively: user "iPad" with device "iPad
        // Air" gives "iPad Air", while user "Home" with device "Tablet" gives "Home - Tablet".
        String userDisplayName = getSharedPlanUser().getDisplayName();
        String deviceDisplayName = getDisplayName();
        
        String truncatedIOSDeviceName = truncateIosDeviceNameIfRequired(deviceDisplayName);
            if (StringUtil.equalsIgnoreCase(userDisplayName, deviceDisplayName)
                    || StringUtil.equalsIgnoreCase(userDisplayName, truncatedIOSDeviceName)) {
                return deviceDisplayName;
            }
        return userDisplayName + " - " + deviceDisplayName;
    }
    
    public void setDisplayName(String aDisplayName) {
        mDisplayName = aDisplayName;
    }
    public String getServerDeviceId() {
        return mServerDeviceId;
    }
    public void setServerDeviceId(String aDeviceId) {
        mServerDeviceId = aDeviceId;
    }
    /**
     * The SIM id is the last 40 characters and the device id is the first 32. A 72-character
     * server id therefore splits cleanly into 32 + 40.
     */
    public String getSimId() {
        return StringUtil.right(mServerDeviceId, SIM_ID_LENGTH);
    }
    public String getDeviceId() {
        return StringUtil.left(mServerDeviceId, DEVICE_ID_LENGTH);
    }
    public Date getLastUpdateTimestamp() {
        return mLastUpdateTimestamp;
    }
    public void setLastUpdateTimestamp(Date aLastUpdateTimestamp) {
        mLastUpdateTimestamp = aLastUpdateTimestamp;
    }
    public boolean getIsRegistered() {
        return mIsRegistered;
    }
    public void setIsRegistered(boolean aIsRegistered) {
        mIsRegistered = aIsRegistered;
    }
    public long getQuota() {
        return mQuota;
    }
    public void setQuota(long aQuota) {
        mQuota = aQuota;
    }
    public boolean getIsAdmin() {
        return mIsAdmin;
    }
    public void setIsAdmin(boolean aIsAdmin) {
        mIsAdmin = aIsAdmin;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        // The write order must match readFromParcel exactly: id, user, name, timestamp, server id,
        // flags, quota.
        aDest.writeInt(mId);
        aDest.writeParcelable(mSharedPlanUser, aFlags);
        aDest.writeString(mDisplayName);
        // A null timestamp is sent as 0, and readFromParcel turns 0 back into null. A genuine
        // epoch-zero timestamp therefore arrives as null.
        aDest.writeLong((mLastUpdateTimestamp == null) ? 0 : mLastUpdateTimestamp.getTime());
        aDest.writeString(mServerDeviceId);
        aDest.writeByte((byte)(mIsRegistered ? 1 : 0));
        aDest.writeByte((byte)(mIsAdmin ? 1 : 0));
        aDest.writeLong(mQuota);
    }
    
    private void readFromParcel(Parcel aSource) {
        mId = aSource.readInt();
        mSharedPlanUser = aSource.readParcelable(SharedPlanUser.class.getClassLoader());
        mDisplayName = aSource.readString();
        long timestamp = aSource.readLong();
        mLastUpdateTimestamp = (timestamp == 0) ? null : new Date(timestamp);
        mServerDeviceId = aSource.readString();
        mIsRegistered = aSource.readByte() == 1;
        mIsAdmin = aSource.readByte() == 1;
        mQuota = aSource.readLong();
    }
    
    public static final Parcelable.Creator<SharedPlanDevice> CREATOR = new Parcelable.Creator<SharedPlanDevice>() {
        @Override
        public SharedPlanDevice createFromParcel(Parcel aSource) {
            return new SharedPlanDevice(aSource);
        }

        @Override
        public SharedPlanDevice[] newArray(int aSize) {
            return new SharedPlanDevice[aSize];
        }
    };

    /**
     * Returns a list of fields to use in the toString() implementation.
     * 
     * @return a list of fields and their values.
     */
    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(Log.format("mId [%d]", mId));
        // A missing user is logged as 0.
        fields.add(Log.format("mSharedPlanUser [%d]", (mSharedPlanUser == null) ? 0 : mSharedPlanUser.getId()));
        fields.add(Log.format("mDisplayName [%s]", mDisplayName));
        fields.add(Log.format("mLastUpdateTimestamp [%d]", (mLastUpdateTimestamp == null) ? 0 : mLastUpdateTimestamp.getTime()));
        fields.add(Log.format("mServerDeviceId [%s]", mServerDeviceId));
        fields.add(Log.format("mIsRegistered [%s]", (mIsRegistered ? "Yes" : "No")));
        fields.add(Log.format("mIsAdmin [%s]", (mIsAdmin ? "Yes" : "No")));
        fields.add(Log.format("mQuota [%d]", mQuota));
        return fields;
    }

    /*
     * Truncates iOS device name if necessary. 
     * 
     * Returns the bare iOS model name if the given name starts with one of
     * the iOS model names, e.g.
     * 
     * iPhone 5 Example => iPhone
     * 
     * Otherwise returns the name unchanged.
     */
    private String truncateIosDeviceNameIfRequired(String aDeviceDisplayName) {
        // Prefix matching is case-sensitive and the first matching model wins: "iPhone 5" becomes
        // "iPhone", but "iphone 5" is unchanged. An empty name is returned as is.
        String[] iosDeviceModelNames = {"iPhone", "iPad", "iPod"};
        
        if (!StringUtil.isEmpty(aDeviceDisplayName)){
            for (String iosModelName : iosDeviceModelNames) {
                if (aDeviceDisplayName.startsWith(iosModelName)) {
                    aDeviceDisplayName = iosModelName;
                    break;
                }
            }
        }
        return aDeviceDisplayName;
    }

    @Override
    public String toString() {
        return StringUtil.join(getFields(), ",");
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        // Equality rests on the id alone, so two unsaved devices with id 0 compare equal whatever
        // their other fields.
        if (o == null || !(o instanceof SharedPlanDevice)) return result;
        
        SharedPlanDevice other = (SharedPlanDevice)o;
        result = (mId == other.getId());

        return result;
    }
    
    @Override
    public int hashCode() {
        // Returns the id so that hashCode stays consistent with the id-only equals.
        return mId;
    }
}
