/*
 * Carries the outcome of one shared plan request across process or component boundaries as a
 * Parcelable. It holds the request's guid and type, the server response code, a success flag, a
 * usage figure, and whatever group, user, device and triggered alerts came back. Fields are filled
 * through setters, or through the constructor that takes guid and request type. The object is then
 * written to and read from a Parcel in a fixed order. toString gives a null-tolerant summary that
 * shows related objects only by id and lists alerts only by count.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SharedPlanResponse implements Parcelable {
    @SuppressWarnings("unused")
    private static final String TAG = "SharedPlanResponse";

    private String mGuid;
    private SharedPlanRequestTypeEnum mRequestType;
    private ServerResponseCodeEnum mServerResponseCode;
    private boolean mWasSuccessful;
    private long mUsage;
    private SharedPlanGroup mSharedPlanGroup;
    private SharedPlanUser mSharedPlanUser;
    private SharedPlanDevice mSharedPlanDevice;
    private List<SharedPlanTriggeredAlert> mTriggeredAlerts;
    
    public SharedPlanResponse() {
        
    }
    
    /**
     * Only guid and request type are set here. The response code and related objects stay null,
     * the success flag false, usage 0 and the alert list null until the setters are called.
     */
    public SharedPlanResponse(String guid, SharedPlanRequestTypeEnum requestType) {
        mGuid = guid;
        mRequestType = requestType;
    }
    
    public SharedPlanResponse(Parcel source) {
        readFromParcel(source);
    }
    
    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public SharedPlanRequestTypeEnum getRequestType() {
        return mRequestType;
    }

    public void setRequestType(SharedPlanRequestTypeEnum requestType) {
        mRequestType = requestType;
    }

    public ServerResponseCodeEnum getServerResponseCode() {
        return mServerResponseCode;
    }

    public void setServerResponseCode(ServerResponseCodeEnum serverResponseCode) {
        mServerResponseCode = serverResponseCode;
    }

    public boolean getWasSuccessful() {
        return mWasSuccessful;
    }

    public void setWasSuccessful(boolean wasSuccessful) {
        mWasSuccessful = wasSuccessful;
    }
    
    public long getUsage() {
        return mUsage;
    }

    public void setUsage(long usage) {
        mUsage = usage;
    }
    
    public SharedPlanGroup getSharedPlanGroup() {
        return mSharedPlanGroup;
    }

    public void setSharedPlanGroup(SharedPlanGroup sharedPlanGroup) {
        mSharedPlanGroup = sharedPlanGroup;
    }

    public SharedPlanUser getSharedPlanUser() {
        return mSharedPlanUser;
    }

    public void setSharedPlanUser(SharedPlanUser sharedPlanUser) {
        mSharedPlanUser = sharedPlanUser;
    }

    public SharedPlanDevice getSharedPlanDevice() {
        return mSharedPlanDevice;
    }

    public void setSharedPlanDevice(SharedPlanDevice sharedPlanDevice) {
        mSharedPlanDevice = sharedPlanDevice;
    }

    public List<SharedPlanTriggeredAlert> getTriggeredAlerts() {
        return mTriggeredAlerts;
    }

    public void setTriggeredAlerts(List<SharedPlanTriggeredAlert> triggeredAlerts) {
        mTriggeredAlerts = triggeredAlerts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every nested value is written with flags 0 rather than the flags passed in. The order
        // here must match readFromParcel exactly.
        dest.writeString(mGuid);
        dest.writeParcelable(mRequestType, 0);
        dest.writeParcelable(mServerResponseCode, 0);
        dest.writeByte((byte) (mWasSuccessful ? 1 : 0));
        dest.writeLong(mUsage);
        dest.writeParcelable(mSharedPlanGroup, 0);
        dest.writeParcelable(mSharedPlanUser, 0);
        dest.writeParcelable(mSharedPlanDevice, 0);
        // Parcel.writeList records a null list as a length of -1. Reading it back leaves the
        // freshly created empty list untouched, so a null alert list comes back as an empty one.
        dest.writeList(mTriggeredAlerts);
    }
    
    private void readFromParcel(Parcel source) {
        // readList appends into an existing list, so the list has to be created before the read
        // below.
        mTriggeredAlerts = new ArrayList<SharedPlanTriggeredAlert>();
        mGuid = source.readString();
        mRequestType = (SharedPlanRequestTypeEnum) source.readParcelable(SharedPlanRequestTypeEnum.class.getClassLoader());
        mServerResponseCode = (ServerResponseCodeEnum) source.readParcelable(ServerResponseCodeEnum.class.getClassLoader());
        mWasSuccessful = source.readByte() == 1;
        mUsage = source.readLong();
        mSharedPlanGroup = source.readParcelable(SharedPlanGroup.class.getClassLoader());
        mSharedPlanUser = source.readParcelable(SharedPlanUser.class.getClassLoader());
        mSharedPlanDevice = source.readParcelable(SharedPlanDevice.class.getClassLoader());
        // The alert class loader lets each list element be rebuilt as a SharedPlanTriggeredAlert.
        source.readList(mTriggeredAlerts, SharedPlanTriggeredAlert.class.getClassLoader());
    }
    
    /**
     * Android's Parcelable contract uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SharedPlanResponse> CREATOR = new Parcelable.Creator<SharedPlanResponse>() {
        @Override
        public SharedPlanResponse createFromParcel(Parcel source) {
            return new SharedPlanResponse(source);
        }
        @Override
        public SharedPlanResponse[] newArray(int size) {
            return new SharedPlanResponse[size];
        }
    };
    
    /**
     * Every entry allows for null values: a missing enum prints null, a missing group, user or
     * device prints id 0, and a missing alert list prints a count of 0.
     */
    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(Log.format("mGuid [%s]", mGuid));
        fields.add(Log.format("mRequestType [%s]", mRequestType == null ? null : mRequestType.name()));
        fields.add(Log.format("mServerResponseCOde [%s]", mServerResponseCode != null ? mServerResponseCode.name() : null));
        fields.add(Log.format("mWasSuccessful [%s]", String.valueOf(mWasSuccessful)));
        fields.add(Log.format("Usage [%d]", mUsage));
        fields.add(Log.format("mSharedPlanGroup [%d]", mSharedPlanGroup == null ? 0 : mSharedPlanGroup.getId()));
        fields.add(Log.format("mSharedPlanUser [%d]", mSharedPlanUser == null ? 0 : mSharedPlanUser.getId()));
        fields.add(Log.format("mSharedPlanDevice [%d]", mSharedPlanDevice == null ? 0 : mSharedPlanDevice.getId()));
        fields.add(Log.format("mTriggeredAlerts [%d]", mTriggeredAlerts == null ? 0 : mTriggeredAlerts.size()));
        return fields;
    }
    
    public String toString() {
        // Joins the entries from getFields with commas for logging.
        return StringUtil.join(getFields(), ",");
    }
}
