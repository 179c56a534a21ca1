package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of shared plan request a SharedPlanResponse answers. Parcelled by ordinal.
 */
public enum SharedPlanRequestTypeEnum implements Parcelable
{
    SendGroupSyncRequest,
    SendGroupFetchRequestWithPin,
    SendGroupFetchServerIdOnlyRequestWithPin,
    SendGroupUpdateRequest,
    SendGroupDeleteRequest,
    SendGroupCreateRequest,
    SendGroupPinUpdateRequest,
    SendGroupJoinRequest,
    SendDeviceRegisterRequest,
    SendDeviceDeletionRequest,
    SendCombinedJoinAndRegisterRequest,
    SendGroupLeaveRequest,
    SendStatsFetchRequest,
    SendStatsReportRequest,
    SendStatsDetailFetchRequest,
    FetchUsageForSharedPlanUser,
    FetchUsageForSharedPlanDevice,
    FetchUsageForSharedPlanGroup,
    FetchAllSharedPlanTriggeredAlerts;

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

    public static final Creator<SharedPlanRequestTypeEnum> CREATOR = new Creator<SharedPlanRequestTypeEnum>()
    {
        @Override
        public SharedPlanRequestTypeEnum createFromParcel(Parcel source)
        {
            return SharedPlanRequestTypeEnum.values()[source.readInt()];
        }

        @Override
        public SharedPlanRequestTypeEnum[] newArray(int size)
        {
            return new SharedPlanRequestTypeEnum[size];
        }
    };
}
