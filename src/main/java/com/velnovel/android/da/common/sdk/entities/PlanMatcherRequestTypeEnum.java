package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of plan matcher request a PlanMatcherResponse answers. Parcelled by ordinal.
 */
public enum PlanMatcherRequestTypeEnum implements Parcelable
{
    SendPlansRequest,
    SendPlanDetailsRequest,
    UpdatePlanOrderRequest,
    UpdatePlanPricesRequest;

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(ordinal());
    }

    public static final Creator<PlanMatcherRequestTypeEnum> CREATOR = new Creator<PlanMatcherRequestTypeEnum>()
    {
        @Override
        public PlanMatcherRequestTypeEnum createFromParcel(Parcel source)
        {
            return PlanMatcherRequestTypeEnum.values()[source.readInt()];
        }

        @Override
        public PlanMatcherRequestTypeEnum[] newArray(int size)
        {
            return new PlanMatcherRequestTypeEnum[size];
        }
    };
}
