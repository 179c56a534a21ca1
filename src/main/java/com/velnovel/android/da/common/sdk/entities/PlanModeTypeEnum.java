/*
 * Labels a plan mode with one of four constants and parcels it as its ordinal, so the constant's
 * position in the declaration is what gets written and read back.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public enum PlanModeTypeEnum implements Parcelable, Serializable {
	Mobile,
	Roaming,
	Wifi,
	Unknown;
	
	//
	// Parcelable
	//
	
	public static final Parcelable.Creator<PlanModeTypeEnum> CREATOR
		= new Parcelable.Creator<PlanModeTypeEnum>() {

			@Override
			public PlanModeTypeEnum createFromParcel(Parcel parcel) {
				// An int outside 0–3 throws ArrayIndexOutOfBoundsException here.
				return PlanModeTypeEnum.values()[parcel.readInt()];
			}

			@Override
			public PlanModeTypeEnum[] newArray(int size) {
				return new PlanModeTypeEnum[size];
			}
	};
	
	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordinal());
	}
}
