/*
 * Holds one labelled usage figure as public fields: category, bytes, ratio, position and rank, all
 * starting at their defaults.
 */
package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

public final class UsageSample
{
    public UsageCategoryEnum    category;
    public String               label;
    public long                 bytes;
    public double               ratio;
    public int                  position;
    public int                  rank;
}
