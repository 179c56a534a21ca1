package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A SharedPlan triggered alert entity.
 */
@DatabaseTable(tableName = "shared_plan_triggered_alert")
public class SharedPlanTriggeredAlert implements Parcelable, ITriggeredAlert {

    /**
     * Container for the Parcelable data.
     */
    public static final Parcelable.Creator<SharedPlanTriggeredAlert> CREATOR = new Parcelable.Creator<SharedPlanTriggeredAlert>() {

        @Override
        public SharedPlanTriggeredAlert createFromParcel(Parcel in) {
            // Rebuilds the alert by reading fields in the same order that writeToParcel writes
            // them.
            return new SharedPlanTriggeredAlert(in);
        }

        @Override
        public SharedPlanTriggeredAlert[] newArray(int size) {
            return new SharedPlanTriggeredAlert[size];
        }

    };

    /** The id column value. */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /** The shared plan alert rule column value. */
    @DatabaseField(columnName = "shared_plan_alert_rule_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SharedPlanAlertRule mSharedPlanAlertRule;

    /** The trigger timestamp column value. */
    @DatabaseField(columnName = "timestamp", canBeNull = false, dataType = DataType.DATE_LONG)
    private Date mTriggerTimestamp;

    /** The offset column value. */
    @DatabaseField(columnName = "timestamp_offset")
    private int mTimestampOffset;

    /** The description column value. */
    @DatabaseField(columnName = "description")
    private String mDescription;

    /** The acknowledged column value. */
    @DatabaseField(columnName = "acknowledged")
    private boolean mAcknowledged;

    /**
     * Used by OrmLite internally.
     */
    public SharedPlanTriggeredAlert() {
        // Used by OrmLite internally.
    }

    /**
     * Constructor.
     * 
     * @param in
     *            the parcelable data
     */
    public SharedPlanTriggeredAlert(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Constructor copying the values of an ITriggeredAlert object.
     * 
     * @param rule
     *            The SharedPlanAlertRule
     * @param triggeredAlert
     *            The ITriggeredAlert object
     */
    public SharedPlanTriggeredAlert(SharedPlanAlertRule rule, ITriggeredAlert triggeredAlert) {
        // Id 0 leaves the generated id unset, so creating this copy stores a new row instead of
        // overwriting the source alert's row.
        this.mId = 0;
        // The copy is tied to the given shared plan rule, not to any rule the source alert refers
        // to.
        this.mSharedPlanAlertRule = rule;
        this.mAcknowledged = triggeredAlert.getAcknowledged();
        this.mDescription = triggeredAlert.getDescription();
        this.mTimestampOffset = triggeredAlert.getTimestampOffset();
        this.mTriggerTimestamp = triggeredAlert.getTriggerTimestamp();
    }

    /**
     * @return the id
     */
    @Override
    public int getId() {
        return mId;
    }

    /**
     * @param id
     *            the id to set
     */
    @Override
    public void setId(int id) {
        this.mId = id;
    }

    /**
     * @return the alertRule
     */
    @Override
    public IAlertRule getAlertRule() {
        return mSharedPlanAlertRule;
    }

    /**
     * @param alertRule
     *            the alertRule to set
     */
    @Override
    public void setAlertRule(IAlertRule alertRule) {
        // Only a SharedPlanAlertRule can be stored here. Any other IAlertRule implementation
        // throws ClassCastException, while null is accepted.
        this.mSharedPlanAlertRule = (SharedPlanAlertRule) alertRule;
    }

    /**
     * @return the triggerTimestamp
     */
    @Override
    public Date getTriggerTimestamp() {
        return mTriggerTimestamp;
    }

    /**
     * @param triggerTimestamp
     *            the triggerTimestamp to set
     */
    @Override
    public void setTriggerTimestamp(Date triggerTimestamp) {
        this.mTriggerTimestamp = triggerTimestamp;
    }

    /**
     * @return the timestampOffset
     */
    @Override
    public int getTimestampOffset() {
        return mTimestampOffset;
    }

    /**
     * @param timestampOffset
     *            the timestampOffset to set
     */
    @Override
    public void setTimestampOffset(int timestampOffset) {
        this.mTimestampOffset = timestampOffset;
    }

    /**
     * @return the description
     */
    @Override
    public String getDescription() {
        return mDescription;
    }

    /**
     * @param description
     *            the description to set
     */
    @Override
    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * @return the acknowledged
     */
    @Override
    public boolean getAcknowledged() {
        return mAcknowledged;
    }

    /**
     * @param acknowledged
     *            the acknowledged to set
     */
    @Override
    public void setAcknowledged(boolean acknowledged) {
        this.mAcknowledged = acknowledged;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly, because the parcel carries no field
        // names. Adding, removing or reordering a field needs the same change on both sides.
        dest.writeInt(mId);
        // A null rule is written as a null marker and read back as null.
        dest.writeParcelable(mSharedPlanAlertRule, flags);
        // The timestamp must be set before parceling, since getTime is called on it directly. It
        // travels as epoch milliseconds, the same form as the DATE_LONG column.
        dest.writeLong(mTriggerTimestamp.getTime());
        dest.writeInt(mTimestampOffset);
        dest.writeString(mDescription);
        // The boolean goes as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (mAcknowledged ? 1 : 0));
    }

    /**
     * Read the given Parcel and populate this SharedPlanTriggeredAlert instance.
     * 
     * @param in
     *            is the Parcel
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        mSharedPlanAlertRule = in.readParcelable(AlertRule.class.getClassLoader());
        mTriggerTimestamp = new Date(in.readLong());
        mTimestampOffset = in.readInt();
        mDescription = in.readString();
        // Only a byte of exactly 1 reads as true; any other value reads as false.
        mAcknowledged = in.readByte() == 1;
    }

    /**
     * @return A list of strings corresponding to this entity object
     */
    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(Log.format("mId [%d]", mId));
        // A missing rule is logged as -1 and a missing timestamp as 0, so toString works on partly
        // filled objects.
        fields.add(Log.format("mSharedPlanAlertRule [%d]", mSharedPlanAlertRule == null ? -1 : mSharedPlanAlertRule.getId()));
        fields.add(Log.format("mTriggerTimestamp [%d]", (mTriggerTimestamp == null) ? 0 : mTriggerTimestamp.getTime()));
        fields.add(Log.format("mTimestampOffset [%d]", mTimestampOffset));
        fields.add(Log.format("mDescription [%s]", mDescription));
        fields.add(Log.format("mAcknowledged [%s]", String.valueOf(mAcknowledged)));
        return fields;
    }

    /**
     * @return The string representation of this object
     */
    @Override
    public String toString() {
        return StringUtil.join(getFields(), ",");
    }

    /**
     * Two SharedPlanTriggeredAlert objects are equal when their ids match.
     * 
     * @param object
     *            The object to compare with.
     */
    @Override
    public boolean equals(Object object) {
        boolean equals = false;

        // Only ids are compared, so two unsaved alerts, both with id 0, are equal whatever their
        // other fields hold.
        if (object != null && object instanceof SharedPlanTriggeredAlert) {
            SharedPlanTriggeredAlert t = (SharedPlanTriggeredAlert) object;
            if (mId == t.getId()) {
                equals = true;
            }
        }

        return equals;
    }

    /**
     * Returns the hash code for this object, which is its id.
     * 
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // The hash is the id, which keeps it consistent with equals. Changing the id of an alert
        // held in a hash-based collection leaves it in the wrong bucket.
        int code = mId;
        return code;
    }

}
