/*
 * Maps one row of the app_installation_event table through ORMLite, tying an event type and a time
 * to a plan configuration and an app version, and renders the row as a comma-joined debug string.
 */
package com.velnovel.android.da.service.engine.persistentStore.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "app_installation_event")
public class AppInstallationEvent
{
    /**
     * Assigned by the database when the row is created, so it stays 0 on an object that has not
     * been inserted yet.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date timestamp;

    /**
     * Stored as the referenced object's id; foreignAutoCreate inserts the plan config first when
     * it has no id yet, and foreignAutoRefresh loads it fully whenever this row is read. The app
     * version below works the same way.
     */
    @DatabaseField(columnName = "plan_config_id", canBeNull = false, foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true)
    public PlanConfig planConfig;

    @DatabaseField(columnName = "app_version_id", canBeNull = false, foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true)
    public AppVersion appVersion;

    /**
     * Persisted as the enum ordinal, so reordering the AppInstallationEventTypeEnum constants
     * changes what already stored rows mean.
     */
    @DatabaseField(columnName = "event_type", canBeNull = false, dataType = DataType.ENUM_INTEGER)
    public AppInstallationEventTypeEnum eventType;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        List<String> output = new ArrayList<String>();

        // Null references and a null timestamp print as 0, and a null event type as the text null,
        // so partly filled objects can still be logged.
        output.add(Log.format("mId [%d]", id));
        output.add(Log.format("mPlanConfig [%d]", (planConfig == null) ? 0 : planConfig.getId()));
        output.add(Log.format("mAppVersion [%d]", (appVersion == null) ? 0 : appVersion.getId()));
        output.add(Log.format("mTimestamp [%d]", (timestamp == null) ? 0L : timestamp.getTime()));
        output.add(Log.format("mEventType[%s]", (eventType == null) ? "null" : eventType.name()));

        return StringUtil.join(output, ",");
    }
}
