/*
 * Maps one reporter check-in row through ORMLite: a reason, the subscriber and the OS version at
 * that time, and a status that starts as Pending, with an optional response timestamp. toString
 * gives a comma-joined debug form in which null dates print as 0.
 */
package com.velnovel.android.da.service.engine.persistentStore.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "reporter_check_in")
public class ReporterCheckIn
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * Defaults to the moment the object is constructed, not the moment it is saved.
     */
    @DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date timestamp = new Date(System.currentTimeMillis());

    /**
     * No dataType is given, so this enum uses ORMLite's default enum mapping rather than an
     * ordinal mapping like the one used for event types.
     */
    @DatabaseField(columnName = "reason", canBeNull = false)
    public CheckInReasonEnum reason;

    /**
     * Saved as the subscriber's id; a subscriber without an id is inserted first, and reading the
     * row refreshes the full subscriber object.
     */
    @DatabaseField(columnName = "mobile_subscriber_id", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public MobileSubscriber mobileSubscriber;

    @DatabaseField(columnName = "os_version", canBeNull = false)
    public String osVersion;

    @DatabaseField(columnName = "status", canBeNull = false)
    public CheckInStatusEnum status = CheckInStatusEnum.Pending;

    /**
     * Null by default, and the column accepts null, unlike every other column in this table.
     */
    @DatabaseField(columnName = "response_timestamp", dataType = DataType.DATE_LONG, canBeNull = true)
    public Date responseTimestamp = null;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        List<String> output = new ArrayList<String>();

        output.add(Log.format("mId [%d]", id));
        output.add(Log.format("mTimestamp [%d]", (timestamp == null) ? 0L : timestamp.getTime()));
        output.add(Log.format("mReason[%s]", (reason == null) ? "null" : reason.name()));
        output.add(Log.format("mMobileSubscriber [%d]", (mobileSubscriber == null) ? 0 : mobileSubscriber.getId()));
        output.add(Log.format("mOsVersion [%s]", osVersion));
        output.add(Log.format("mStatus [%s]", (status == null) ? "null" : status.name()));
        output.add(Log.format("mResponseTimestamp [%d]",
                responseTimestamp == null ? 0L : responseTimestamp.getTime()));

        return StringUtil.join(output, ",");
    }
}
