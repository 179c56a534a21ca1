package com.velnovel.android.da.common.sdk.interfaces;

import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;

/**
 * The group a plan config belongs to.
 */
public interface IGroup
{
    public MobileSubscriber getMobileSubscriber();

    public String getGroupPin();
}
