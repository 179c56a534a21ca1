/*
 * Maps one row of the shared_plan_group table through ORMLite and carries the same data between
 * Android components as a Parcelable. A row holds a shared plan group's server id, its PIN and PIN
 * expiry, a hashed admin password, whether this device owns the group, two server last-modified
 * markers and a quota type, plus a foreign link to a MobileSubscriber. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so the two must change together.
 * toString reports the PIN and password only as set or unset.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IGroup;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The table name here is what ORMLite queries use, and each column name below is what the stored
 * rows use, so renaming either breaks reading existing data.
 */
@DatabaseTable(tableName = "shared_plan_group")
public class SharedPlanGroup implements Parcelable, IGroup, Serializable
{

    /**
     * Generated by the database on insert, so it stays 0 on a new object until ORMLite creates the
     * row.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * foreignAutoCreate makes ORMLite insert the subscriber when this group is saved with a
     * subscriber that has no id yet, and foreignAutoRefresh loads the subscriber's columns
     * whenever a group is read, not just its id.
     */
    @DatabaseField(columnName = "mobile_subscriber_id", foreign = true, canBeNull = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private MobileSubscriber mMobileSubscriber;

    @DatabaseField(columnName = "hashed_admin_password", canBeNull = true)
    private String mHashedAdminPassword;

    @DatabaseField(columnName = "am_group_owner", canBeNull = true)
    private boolean mAmGroupOwner;

    @DatabaseField(columnName = "group_pin", canBeNull = true)
    private String mGroupPin;

    @DatabaseField(columnName = "server_group_id", canBeNull = true)
    private String mServerGroupId;

    /**
     * DATE_LONG stores the Date as epoch milliseconds in a numeric column.
     */
    @DatabaseField(columnName = "pin_expiry_timestamp", dataType = DataType.DATE_LONG, canBeNull = true)
    private Date mPinExpiryTimestamp;

    @DatabaseField(columnName = "server_group_details_last_modified_time", canBeNull = true)
    private String mServerGroupDetailsLastModifiedTime;

    @DatabaseField(columnName = "server_stats_last_modified_time", canBeNull = true)
    private String mServerGroupStatsLastModifiedTime;

    /**
     * Must be set before the row is saved, since the column is not nullable. toString accepts it
     * being null.
     */
    @DatabaseField(columnName = "quota_type", canBeNull = false)
    private SharedPlanQuotaTypeEnum mQuotaType;

    /**
     * ORMLite builds rows through this no-argument constructor before filling fields from the
     * columns.
     */
    public SharedPlanGroup()
    {
        super();
    }

    public int getId()
    {
        return mId;
    }

    public void setId(int aId)
    {
        mId = aId;
    }

    public MobileSubscriber getMobileSubscriber()
    {
        return mMobileSubscriber;
    }

    public void setMobileSubscriber(MobileSubscriber aMobileSubscriber)
    {
        mMobileSubscriber = aMobileSubscriber;
    }

    public String getHashedAdminPassword()
    {
        return mHashedAdminPassword;
    }

    public void setHashedAdminPassword(String aHashedAdminPassword)
    {
        mHashedAdminPassword = aHashedAdminPassword;
    }

    public boolean getAmGroupOwner()
    {
        return mAmGroupOwner;
    }

    public void setAmGroupOwner(boolean aAmGroupOwner)
    {
        mAmGroupOwner = aAmGroupOwner;
    }

    public String getGroupPin()
    {
        return mGroupPin;
    }

    public void setGroupPin(String aGroupPin)
    {
        mGroupPin = aGroupPin;
    }

    public String getServerGroupId()
    {
        return mServerGroupId;
    }

    public void setServerGroupId(String aServerGroupId)
    {
        mServerGroupId = aServerGroupId;
    }

    public Date getPinExpiryTimestamp()
    {
        return mPinExpiryTimestamp;
    }

    public void setPinExpiryTimestamp(Date aPinExpiryTimestamp)
    {
        mPinExpiryTimestamp = aPinExpiryTimestamp;
    }

    /**
     * A null expiry counts as not expired; an expiry of 1000 ms with the clock at 1000 ms is also
     * not expired, since the check is strictly greater, while 1001 ms is.
     */
    public boolean getHasPinExpired()
    {
        return null != mPinExpiryTimestamp && System.currentTimeMillis() > mPinExpiryTimestamp.getTime();
    }

    public String getServerGroupDetailsLastModifiedTime()
    {
        return mServerGroupDetailsLastModifiedTime;
    }

    public void setServerGroupDetailsLastModifiedTime(String aServerGroupDetailsLastModifiedTime)
    {
        mServerGroupDetailsLastModifiedTime = aServerGroupDetailsLastModifiedTime;
    }

    public String getServerGroupStatsLastModifiedTime()
    {
        return mServerGroupStatsLastModifiedTime;
    }

    public void setServerGroupStatsLastModifiedTime(String aServerGroupStatsLastModifiedTime)
    {
        mServerGroupStatsLastModifiedTime = aServerGroupStatsLastModifiedTime;
    }

    public SharedPlanQuotaTypeEnum getQuotaType()
    {
        return mQuotaType;
    }

    public void setQuotaType(SharedPlanQuotaTypeEnum aQuotaType)
    {
        mQuotaType = aQuotaType;
    }

    /**
     * Used only by CREATOR to rebuild an object from a parcel written by writeToParcel.
     */
    public SharedPlanGroup(Parcel aParcel)
    {
        readFromParcel(aParcel);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags)
    {
        // The write order here must match readFromParcel field for field, because a Parcel holds
        // no field names.
        aDest.writeInt(mId);
        aDest.writeParcelable(mMobileSubscriber, aFlags);
        aDest.writeString(mHashedAdminPassword);
        // The boolean goes out as 1 or 0, since this code writes no boolean directly.
        aDest.writeByte((byte) (mAmGroupOwner ? 1 : 0));
        aDest.writeString(mGroupPin);
        aDest.writeString(mServerGroupId);
        // A null expiry is written as 0, which readFromParcel turns back into null; a Date at
        // exactly epoch 0 therefore also reads back as null.
        aDest.writeLong(mPinExpiryTimestamp == null ? 0 : mPinExpiryTimestamp.getTime());
        aDest.writeString(mServerGroupDetailsLastModifiedTime);
        aDest.writeString(mServerGroupStatsLastModifiedTime);
        aDest.writeParcelable(mQuotaType, aFlags);
    }

    private void readFromParcel(Parcel aParcel)
    {
        mId = aParcel.readInt();
        // Passing the class's loader lets the Parcel find the MobileSubscriber class when it
        // rebuilds the nested object.
        mMobileSubscriber = aParcel.readParcelable(MobileSubscriber.class.getClassLoader());
        mHashedAdminPassword = aParcel.readString();
        // Only a byte of exactly 1 reads back as true, matching the 1 or 0 written above.
        mAmGroupOwner = aParcel.readByte() == 1;
        mGroupPin = aParcel.readString();
        mServerGroupId = aParcel.readString();
        // a zero timestamp stands for no expiry date
        long tLong = aParcel.readLong();
        mPinExpiryTimestamp = tLong == 0 ? null : new Date(tLong);
        mServerGroupDetailsLastModifiedTime = aParcel.readString();
        mServerGroupStatsLastModifiedTime = aParcel.readString();
        mQuotaType = aParcel.readParcelable(SharedPlanQuotaTypeEnum.class.getClassLoader());
    }

    /**
     * Android needs this static CREATOR field to rebuild SharedPlanGroup objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<SharedPlanGroup> CREATOR = new Parcelable.Creator()
    {
        public SharedPlanGroup createFromParcel(Parcel aParcel)
        {
            return new SharedPlanGroup(aParcel);
        }

        public SharedPlanGroup[] newArray(int aSize)
        {
            return new SharedPlanGroup[aSize];
        }
    };

    /**
     * Builds one label and value string per field, in declaration order, for toString.
     */
    private List<String> getFields()
    {
        List<String> tFields = new ArrayList<String>();
        tFields.add(Log.format("mId [%d]", mId));
        // Only the subscriber's id is logged, with 0 when no subscriber is linked.
        tFields.add(Log.format("mMobileSubscriberId [%d]", null == mMobileSubscriber ? 0 : mMobileSubscriber.getId()));
        // The hashed password and the PIN are logged only as true or false for whether they are
        // set, so their values never reach the log text.
        tFields.add(Log.format("mHashedAdminPassword set [%s]", null != mHashedAdminPassword));
        tFields.add(Log.format("mAmGroupOwner [%s]", mAmGroupOwner));
        tFields.add(Log.format("mGroupPin set [%s]", null != mGroupPin));
        tFields.add(Log.format("mServerGroupId [%s]", mServerGroupId));
        // Logs the expiry as epoch milliseconds, with 0 when no expiry is set.
        tFields.add(Log.format("mPinExpiryTimestamp [%d]", mPinExpiryTimestamp == null ? 0 : mPinExpiryTimestamp.getTime()));
        tFields.add(Log.format("mServerGroupDetailsLastModifiedTime [%s]", mServerGroupDetailsLastModifiedTime));
        tFields.add(Log.format("mServerGroupStatsLastModifiedTime [%s]", mServerGroupStatsLastModifiedTime));
        // An unset quota type is logged as null.
        tFields.add(Log.format("mQuotaType [%s]", null == mQuotaType ? null : mQuotaType.name()));
        return tFields;
    }

    /**
     * Joins the field strings with commas, for example "mId [5],mMobileSubscriberId [0],...".
     */
    public String toString()
    {
        return StringUtil.join(getFields(), ",");
    }

    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier fold over nullable fields, with null counting as 0; mId,
        // the subscriber and the owner flag are left out, which still gives equal objects equal
        // hashes because equals compares them too.
        int tResult = mHashedAdminPassword != null ? mHashedAdminPassword.hashCode() : 0;
        tResult = 31 * tResult + (mGroupPin != null ? mGroupPin.hashCode() : 0);
        tResult = 31 * tResult + (mServerGroupId != null ? mServerGroupId.hashCode() : 0);
        tResult = 31 * tResult + (mPinExpiryTimestamp != null ? mPinExpiryTimestamp.hashCode() : 0);
        tResult = 31 * tResult + (mServerGroupDetailsLastModifiedTime != null ? mServerGroupDetailsLastModifiedTime.hashCode() : 0);
        tResult = 31 * tResult + (mServerGroupStatsLastModifiedTime != null ? mServerGroupStatsLastModifiedTime.hashCode() : 0);
        tResult = 31 * tResult + (mQuotaType != null ? mQuotaType.hashCode() : 0);
        tResult = 31 * tResult + (mServerGroupId != null ? mServerGroupId.hashCode() : 0);
        return tResult;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SharedPlanGroup that = (SharedPlanGroup) o;

        // Two unsaved groups both have id 0, so they can still be equal if every other field
        // matches.
        if (mId != that.mId)
            return false;
        // Subscribers match when both are null or both have the same id; their other fields are
        // not compared.
        if (mMobileSubscriber == null ? that.mMobileSubscriber != null
                : that.mMobileSubscriber == null || mMobileSubscriber.getId() != that.mMobileSubscriber.getId())
            return false;
        if (mHashedAdminPassword == null ? that.mHashedAdminPassword != null : !mHashedAdminPassword.equals(that.mHashedAdminPassword))
            return false;
        if (mGroupPin == null ? that.mGroupPin != null : !mGroupPin.equals(that.mGroupPin))
            return false;
        if (mServerGroupId == null ? that.mServerGroupId != null : !mServerGroupId.equals(that.mServerGroupId))
            return false;
        if (mPinExpiryTimestamp == null ? that.mPinExpiryTimestamp != null : !mPinExpiryTimestamp.equals(that.mPinExpiryTimestamp))
            return false;
        if (mServerGroupDetailsLastModifiedTime == null ? that.mServerGroupDetailsLastModifiedTime != null
                : !mServerGroupDetailsLastModifiedTime.equals(that.mServerGroupDetailsLastModifiedTime))
            return false;
        if (mServerGroupStatsLastModifiedTime == null ? that.mServerGroupStatsLastModifiedTime != null
                : !mServerGroupStatsLastModifiedTime.equals(that.mServerGroupStatsLastModifiedTime))
            return false;
        if (mQuotaType == null ? that.mQuotaType != null : !mQuotaType.equals(that.mQuotaType))
            return false;
        // The owner flag is checked last, after every reference field has matched.
        return mAmGroupOwner == that.mAmGroupOwner;
    }
}
