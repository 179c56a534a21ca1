/*
 * Declares a getter and setter pair for a single UsageCategoryEnum value.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

public interface CategorySelector {
    void setCategory(UsageCategoryEnum category);
    UsageCategoryEnum getCategory();
}
