/*
 * Describes a usage interval by start and end dates, category, recurrence, interval type, anchor
 * date and a schema version, all set in the constructor. Equality compares all seven of these
 * fields, while hashCode returns a constant.
 */
package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

import java.util.Date;

public final class UsageInterval
        extends PlanData
{

    private Date                startDate, endDate;
    private boolean             recurring;
    private Date                anchorDate;
    private UsageCategoryEnum   category;
    private IntervalTypeEnum    intervalType;
    private int                 schemaVersion;

    public UsageInterval(Date pStartDate, Date pEndDate, UsageCategoryEnum pCategory, boolean pRecurring, IntervalTypeEnum pIntervalType, Date pAnchorDate)
    {
        super();
        startDate = pStartDate;
        endDate = pEndDate;
        category = pCategory;
        recurring = pRecurring;
        intervalType = pIntervalType;
        anchorDate = pAnchorDate;
        // Every instance gets schema version 1, so equals never differs on this field between
        // objects built by this constructor.
        schemaVersion = 1;
    }

    @Override
    public boolean equals(Object pArg0)
    {
        if ((pArg0 == null) || (!(pArg0 instanceof UsageInterval)))
        {
            return false;
        }

        UsageInterval other = (UsageInterval) pArg0;
        // Dates are compared null-safely, but category and intervalType are compared by calling
        // equals on this object's values, so both must be non-null here.
        boolean startDateSame = (startDate == null ? other.startDate == null : startDate.equals(other.startDate));
        boolean endDateSame = (endDate == null ? other.endDate == null : endDate.equals(other.endDate));
        boolean anchorDateSame = (anchorDate == null ? other.anchorDate == null : anchorDate.equals(other.anchorDate));

        return ((startDateSame && endDateSame && category.equals(other.category) && recurring == other.recurring
                && intervalType.equals(other.intervalType) && schemaVersion == other.schemaVersion && anchorDateSame));
    }

    @Override
    public int hashCode()
    {
        // A constant hash keeps equal objects at equal hashes, but places every instance in the
        // same bucket of a hash-based collection.
        return 0;
    }
}
