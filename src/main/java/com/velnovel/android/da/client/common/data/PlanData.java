package com.velnovel.android.da.client.common.data;

/**
 * Key describing the data a view requested; subclasses compare by their fields.
 */
public abstract class PlanData
{
    protected PlanData()
    {
    }
}
