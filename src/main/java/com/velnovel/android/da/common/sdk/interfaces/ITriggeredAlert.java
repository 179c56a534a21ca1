package com.velnovel.android.da.common.sdk.interfaces;

import java.util.Date;

/**
 * An alert that fired for an alert rule.
 */
public interface ITriggeredAlert
{
    public int getId();

    public void setId(int id);

    public IAlertRule getAlertRule();

    public void setAlertRule(IAlertRule alertRule);

    public Date getTriggerTimestamp();

    public void setTriggerTimestamp(Date triggerTimestamp);

    public int getTimestampOffset();

    public void setTimestampOffset(int timestampOffset);

    public String getDescription();

    public void setDescription(String description);

    public boolean getAcknowledged();

    public void setAcknowledged(boolean acknowledged);
}
