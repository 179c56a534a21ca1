package com.velnovel.android.da.client.common.data;

/**
 * Marks usage that is missing for a plan configuration in a usage chart.
 */
public final class MissingData
{
}
