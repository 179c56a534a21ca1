package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enumerator representing the app ops used to support Data Assistant
 */
public enum AppOpEnum implements Parcelable
{
    /**
     * Each constant takes the op string, then the check-in reason for granted, then the one for
     * not granted. Null means no check-in reason applies for that state.
     */
    GetUsageStats("android:get_usage_stats",
            CheckInReasonEnum.UsageStatsPermissionGranted,
            CheckInReasonEnum.UsageStatsPermissionNotGranted),
    ReadPhoneState("android:read_phone_state",
            CheckInReasonEnum.PhoneStatePermissionGranted,
            CheckInReasonEnum.PhoneStatePermissionNotGranted),
    CoarseLocation("android:coarse_location",
            null,
            CheckInReasonEnum.LocationOff),
    FineLocation("android:fine_location",
            null,
            CheckInReasonEnum.LocationOff),
    ReadCallLog("android:read_call_log",
            null,
            null),
    ReadSms("android:read_sms",
            null,
            null),
    /**
     * This constant shares its op string with GetUsageStats. fromOpString walks values() in
     * declaration order and stops at the first match, so it never returns this constant.
     */
    UsageAccessPermission("android:get_usage_stats",
            null,
            null);
    
    /**
     * String representation of the app op permission
     */
    private String mOpStr;
    
    /**
     * CheckInReason used for when the app op permission is granted
     */
    private CheckInReasonEnum mPermissionGrantedCheckin;
    
    /**
     * CheckInReason used for when the app op permission is not granted
     */
    private CheckInReasonEnum mPermissionRevokedCheckin;
    
    /**
     * Default constructor
     * 
     * @param opStr String representation of the app op permission
     * @param permissionGrantedCheckin checkin reason used when the app op permission is granted
     * @param permissionRevokedCheckin checkin reason used when the app op permission is revoked
     * 
     */
    private AppOpEnum(String opStr, CheckInReasonEnum permissionGrantedCheckin,
            CheckInReasonEnum permissionRevokedCheckin)
    {
        mOpStr = opStr;
        mPermissionGrantedCheckin = permissionGrantedCheckin;
        mPermissionRevokedCheckin = permissionRevokedCheckin;
    }
    
    /**
     * Gets the string representation of the app op permission
     * 
     * @return the string representation of the app op permission
     */
    public final String getOpStr()
    {
        return mOpStr;
    }
    
    /**
     * Gets the CheckInReason used when the app op permission is granted
     * 
     * @return the CheckInReason used when the app op permission is granted
     */
    public final CheckInReasonEnum getPermissionGrantedCheckin()
    {
        return mPermissionGrantedCheckin;
    }
    
    /**
     * Gets the CheckInReason used when the app op permission is revoked
     * 
     * @return the CheckInReason used when the app op permission is revoked
     */
    public final CheckInReasonEnum getPermissionRevokedCheckin()
    {
        return mPermissionRevokedCheckin;
    }
    
    /**
     * Gets the AppOpEnum associated to the given op string
     * 
     * @param opString String representation of the app op
     * @return AppOpEnum associated to the op string or null if not found
     */
    public static AppOpEnum fromOpString(String opString)
    {
        AppOpEnum returnValue = null;
        for (AppOpEnum appOp : values())
        {
            // A null opString throws NullPointerException. An unknown string returns null.
            if (opString.equals(appOp.getOpStr()))
            {
                returnValue = appOp;
                break;
            }
        }
        return returnValue;
    }

    /*************************************************************
     * Parcelable implementation
     ************************************************************/

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Only the ordinal is sent. Both sides must share the same constant order, so reordering
        // or inserting constants changes which op is read back.
        dest.writeInt(ordinal());
    }

    public final static Creator<AppOpEnum> CREATOR = new Creator<AppOpEnum>()
    {
        @Override
        public AppOpEnum createFromParcel(Parcel source)
        {
            // An ordinal outside the current constants throws ArrayIndexOutOfBoundsException.
            return AppOpEnum.values()[source.readInt()];
        }

        @Override
        public AppOpEnum[] newArray(int size)
        {
            return new AppOpEnum[size];
        }
    };
}
