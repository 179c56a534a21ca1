/*
 * Holds filter criteria for plan recommendations, a line count and a list of carrier names, which
 * Gson maps to the JSON keys device_count and carrier_name and which can also travel as a Parcel.
 * Both constructors set the carrier list to a new empty ArrayList, so addCarrier can be called
 * right away.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendedPlanFilter implements Parcelable {
	
	/** Serialized parameters **/
	@SerializedName("device_count")
	private int mMaxLines;

	@SerializedName("carrier_name")
	private List<String> mCarriers;
	
	public RecommendedPlanFilter() {
		mMaxLines = 0;
		mCarriers = new ArrayList<String>();
	}
	
	public RecommendedPlanFilter(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	//
	// Getter and setter methods
	//
	
	public int getMaxLines() {
		return mMaxLines;
	}

	public void setMaxLines(int maxLines) {
		this.mMaxLines = maxLines;
	}

	public List<String> getCarriers() {
		return mCarriers;
	}

	/**
	 * Setting the list to null makes a later addCarrier or toString throw NullPointerException.
	 */
	public void setCarriers(List<String> carriers) {
		this.mCarriers = carriers;
	}
	
	public void addCarrier(String carrier) {
		mCarriers.add(carrier);
	}

	//
	// Parcelable
	//

	public static final Parcelable.Creator<RecommendedPlanFilter> CREATOR
	= new Parcelable.Creator<RecommendedPlanFilter>() {

		@Override
		public RecommendedPlanFilter createFromParcel(Parcel parcel) {
			return new RecommendedPlanFilter(parcel);
		}

		@Override
		public RecommendedPlanFilter[] newArray(int size) {
			return new RecommendedPlanFilter[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mMaxLines);
		parcel.writeList(mCarriers);
	}

	private void readFromParcel(Parcel parcel) {
		// The list is created first because readList fills an existing list; the int is read
		// before the list to match the order in writeToParcel.
		mCarriers = new ArrayList<String>();
		
		mMaxLines = parcel.readInt();
		parcel.readList(mCarriers, String.class.getClassLoader());
	}
	
	private List<String> getFields() {
		
		List<String> list = new ArrayList<String>();
		
		list.add(Log.format("mMaxLines [%d]", mMaxLines));
		// Logs only the number of carriers, not their names.
		list.add(Log.format("mCarriers [%d]", mCarriers.size()));
		
		return list;
	}
	
	@Override
	public String toString() {
		return StringUtil.join(getFields(), ",");
	}
}
