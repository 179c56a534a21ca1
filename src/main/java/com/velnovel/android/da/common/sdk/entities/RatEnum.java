/*
 * Maps Android TelephonyManager network-type codes to radio access technology constants, each
 * holding the platform code, a display name and a speed rank used to pick the faster of two
 * technologies. Raw codes are translated by fromTelephonyManagerType, which falls back to UNKNOWN.
 * Constants are parcelled by ordinal, so adding or reordering constants changes what a written int
 * means.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import com.velnovel.android.da.common.utilities.Log;

public enum RatEnum implements Parcelable {
	/**
	 * Speed ranks run from 0 to 15 and each is used once, so they order the technologies
	 * independently of declaration order; for example, IDEN ranks 1 although it is declared after
	 * HSPA, which ranks 12.
	 */
	UNKNOWN(TelephonyManager.NETWORK_TYPE_UNKNOWN, "unknown", 0),
	GPRS(TelephonyManager.NETWORK_TYPE_GPRS, "GPRS", 2),
	EDGE(TelephonyManager.NETWORK_TYPE_EDGE, "EDGE", 3),
	UMTS(TelephonyManager.NETWORK_TYPE_UMTS, "UMTS", 4),
	CDMA(TelephonyManager.NETWORK_TYPE_CDMA, "CDMA", 5),
	EVDO_0(TelephonyManager.NETWORK_TYPE_EVDO_0, "EVDO_0", 7),
	EVDO_A(TelephonyManager.NETWORK_TYPE_EVDO_A, "EVDO_A", 8),
	ONE_X_RTT(TelephonyManager.NETWORK_TYPE_1xRTT, "1xRTT", 6),
	HSDPA(TelephonyManager.NETWORK_TYPE_HSDPA, "HSDPA", 10),
	HSUPA(TelephonyManager.NETWORK_TYPE_HSUPA, "HSUPA", 11),
	HSPA(TelephonyManager.NETWORK_TYPE_HSPA, "HSPA", 12),
	IDEN(TelephonyManager.NETWORK_TYPE_IDEN, "IDEN", 1),
	EVDO_B(TelephonyManager.NETWORK_TYPE_EVDO_B, "EVDO_B", 9),
	LTE(TelephonyManager.NETWORK_TYPE_LTE, "LTE", 15),
	EHRPD(TelephonyManager.NETWORK_TYPE_EHRPD, "EHRPD", 14),
	HSPAP(TelephonyManager.NETWORK_TYPE_HSPAP, "HSPA+", 13);
	private static final String TAG = "RatEnum";
	private int mType;
	private String mName;
	private int mSpeedRank;
	
	RatEnum(int type, String name, int speedRank) {
		this.mType = type;
		this.mName = name;
		mSpeedRank = speedRank;
	}
	
	/**
	 * Counts the declared constants, which is currently 16.
	 */
	public static final int getMaxNetworkTypes() {
		return RatEnum.values().length;
	}
	
	public final int getType() {
		return mType;
	}
	
	public final String getName() {
		return mName;
	}
	
	public final int getSpeedRank(){
		return mSpeedRank;
	}
	
	/**
	 * Starts at UNKNOWN and returns it both for NETWORK_TYPE_UNKNOWN and for any unmapped code;
	 * only the unmapped case logs a warning that includes the code.
	 */
	public static RatEnum fromTelephonyManagerType(int netType) {
		RatEnum result = UNKNOWN;
		
		switch (netType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			result = UNKNOWN;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			result = GPRS;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			result = EDGE;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			result = UMTS;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			result = CDMA;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			result = EVDO_0;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			result = EVDO_A;
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			result = ONE_X_RTT;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			result = HSDPA;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			result = HSUPA;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			result = HSPA;
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			result = IDEN;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			result = EVDO_B;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			result = LTE;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			result = EHRPD;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			result = HSPAP;
			break;			
		default:
			result = UNKNOWN;
			Log.w(TAG, Log.format("Unknown netType [%d] reported by TelephonyManager API", netType));
			break;
		}
		
		return result;
	}
	
	/**
	 * Compares speed ranks strictly, so a tie returns rat2; for HSPA (12) and HSPAP (13) the
	 * result is HSPAP. Both arguments must be non-null.
	 */
	public static RatEnum getFasterRadioAccessTechnology(RatEnum rat1, RatEnum rat2) {
		return rat1.getSpeedRank() > rat2.getSpeedRank() ?
				rat1 :
				rat2;
	}

	/**
	 * True for eight constants, the GSM/UMTS-family ones plus LTE; IDEN and UNKNOWN match neither
	 * this check nor isCdma.
	 */
	public final boolean isGsm() {
		return this == GPRS || this == EDGE || this == UMTS || this == HSDPA || this == HSUPA || this == HSPA || this == LTE || this == HSPAP;
	}
	
	/**
	 * Checks the rat argument, not the receiver, against the six CDMA-family constants, so the
	 * instance it is called on does not affect the result.
	 */
	public final boolean isCdma(RatEnum rat) {		
		return rat == CDMA || rat == ONE_X_RTT || rat == EVDO_0 || rat == EVDO_A || rat == EVDO_B || rat == EHRPD;
	}
	
	//
	// Parcelable
	//
	
	public static final Parcelable.Creator<RatEnum> CREATOR
	= new Parcelable.Creator<RatEnum>() {

		@Override
		public RatEnum createFromParcel(Parcel parcel) {
			// Reads back the ordinal written by writeToParcel; a value outside 0–15 throws
			// ArrayIndexOutOfBoundsException.
			return RatEnum.values()[parcel.readInt()];
		}

		@Override
		public RatEnum[] newArray(int size) {
			return new RatEnum[size];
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
