/*
 * Selects whether a date is clamped to an interval's start or its end.
 */
package com.velnovel.android.da.common.utilities;

public enum BoundaryTypeEnum
{
    StartBoundary,
    EndBoundary;
}
