/*
 * Carries the result of a plan-matcher request and passes it between components as a Parcel: the
 * request type it answers, the server's response code, a success flag and the list of matching
 * plans. writeToParcel and readFromParcel must handle these four values in the same order.
 * toString joins the fields with commas and reports the plan list only by its size.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PlanMatcherResponse implements Parcelable {

	@SuppressWarnings("unused")
	private static final String TAG = "PlanMatcherResponse";
	
	private PlanMatcherRequestTypeEnum mRequestType;
	private ServerResponseCodeEnum mServerResponseCode;
	private boolean mWasSuccessful;
	/**
	 * Null after the no-argument and request-type constructors until setAvailablePlans runs, while
	 * readFromParcel always sets it to a new ArrayList before filling it.
	 */
	private List<AvailablePlan> mAvailablePlans;
	
	public PlanMatcherResponse() {
	}
	
	/**
	 * Only presets the request type; the response code, success flag and plan list keep their
	 * defaults of null, false and null.
	 */
	public PlanMatcherResponse(PlanMatcherRequestTypeEnum requestType) {
		mRequestType = requestType;
	}
	
	public PlanMatcherResponse(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	//
	// Getter and Setter Methods
	//
	
	public PlanMatcherRequestTypeEnum getRequestType() {
	    return mRequestType;
    }

	public void setRequestType(PlanMatcherRequestTypeEnum requestType) {
	    this.mRequestType = requestType;
    }

	public ServerResponseCodeEnum getServerResponseCode() {
		return mServerResponseCode;
	}

	public void setServerResponseCode(ServerResponseCodeEnum serverResponseCode) {
		mServerResponseCode = serverResponseCode;
	}

	/**
	 * @return the mWasSuccessful
	 */
	public boolean getWasSuccessful() {
		return mWasSuccessful;
	}

	/**
	 * @param wasSuccessful the mWasSuccessful to set
	 */
	public void setWasSuccessful(boolean wasSuccessful) {
		this.mWasSuccessful = wasSuccessful;
	}

	public List<AvailablePlan> getAvailablePlans() {
		return mAvailablePlans;
	}

	public void setAvailablePlans(List<AvailablePlan> availablePlans) {
		this.mAvailablePlans = availablePlans;
	}

	//	
	// Parcelable
	//
	
	public static final Parcelable.Creator<PlanMatcherResponse> CREATOR
		= new Parcelable.Creator<PlanMatcherResponse>() {
		
			@Override
			public PlanMatcherResponse createFromParcel(Parcel parcel) {
				return new PlanMatcherResponse(parcel);
			}
	
			@Override
			public PlanMatcherResponse[] newArray(int size) {
				return new PlanMatcherResponse[size];
			}
	
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This order is the wire format: request type, response code, success byte, then the plan
		// list. readFromParcel mirrors it exactly, so a change on one side needs the same change
		// on the other.
		parcel.writeParcelable(mRequestType, 0);
		parcel.writeParcelable(mServerResponseCode, 0);
		// The boolean is stored as one byte, 1 for true and 0 for false; on reading, only a byte
		// equal to 1 counts as true.
		parcel.writeByte((byte)(mWasSuccessful ? 1 : 0));
		parcel.writeList(mAvailablePlans);
	}
	
	private void readFromParcel(Parcel parcel) {
		// The list is created before reading because readList appends into an existing list rather
		// than returning one.
		mAvailablePlans = new ArrayList<AvailablePlan>();
		
		mRequestType = parcel.readParcelable(PlanMatcherRequestTypeEnum.class.getClassLoader());
		mServerResponseCode = parcel.readParcelable(ServerResponseCodeEnum.class.getClassLoader());
		mWasSuccessful = (parcel.readByte() == 1);
		parcel.readList(mAvailablePlans, AvailablePlan.class.getClassLoader());
	}

	//
	// Misc
	//

	private List<String> getFields() {
		
		List<String> list = new ArrayList<String>();
		
		list.add(Log.format("mRequestType [%s]", mRequestType == null ? null : mRequestType.name()));
		list.add(Log.format("mServerResponseCOde [%s]", mServerResponseCode == null ? null : mServerResponseCode.name()));
		list.add(Log.format("mWasSuccessful [%s]", String.valueOf(mWasSuccessful)));
		// Only the plan count is logged, and a null list is shown as 0.
		list.add(Log.format("mAvailablePlans [%d]", mAvailablePlans == null ? 0 : mAvailablePlans.size()));
		
		return list;
	}
	
	@Override
	public String toString() {
		return StringUtil.join(getFields(), ",");
	}
}
