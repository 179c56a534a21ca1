package com.velnovel.android.da.service.engine.persistentStore.upgrades.data;

import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

/**
 * This class represents the data held by the <code>mobile_network</code> table. 
 */
public class MccMncTuple {

	/**
	 * Format for both codes: "%03d" zero-pads to three digits, so 1 becomes "001" and 26 becomes
	 * "026". Values above 999 keep all their digits.
	 */
	private static final String TAG = "MccMncTuple";
	private static final String MCC_MNC_TEMPLATE = "%03d";
	private static final String UPDATE_TEMPLATE  = "UPDATE mobile_network SET mcc='%s', mnc='%s' WHERE id=%d";

	private int mId;
	private String mMcc;
	private String mMnc;
	
	private MccMncTuple(int id, String mcc, String mnc) {
		mId = id;
		mMcc = mcc;
		mMnc = mnc;
	}

	/**
	 * This static method attempts to convert an MCC and MNC to a canonical form. <br>
	 * 3 characters for mcc <br>
	 * 3 characters for mnc 
	 * 
	 * @param id    The record id.
	 * @param mcc   Mobile Country Code.  
	 * @param mnc   Mobile Network Code.
	 * @return      A new instance of <code>MccMncTuple</code> in case errors are detected. <br>
	 *              <code>null</code> otherwise, which implies MCC and MNC values are fine.
	 */
	public static MccMncTuple newInstance(final int id, final String mcc, final String mnc) {

		// Stays null when both codes are already canonical or cannot be parsed. A tuple is
		// returned only when formatting changed a value. For example, mcc "310" with mnc "26"
		// gives mnc "026".
		MccMncTuple retValue = null;
		
		try {
			
			// parse into integer variables
			int intMcc = Integer.parseInt(mcc);
			int intMnc = Integer.parseInt(mnc);
			
			// format the parsed integers
			String formattedMcc = English.format(MCC_MNC_TEMPLATE, intMcc);
			String formattedMnc = English.format(MCC_MNC_TEMPLATE, intMnc);
			
			// already in canonical form? 
			if((!StringUtil.equals(mcc, formattedMcc)) || (!StringUtil.equals(mnc, formattedMnc))) {
				
				retValue = new MccMncTuple(id, formattedMcc, formattedMnc);
			}
		}
		catch(Exception e) {
			Log.w(TAG, Log.format("Failed to determine validity for MobileNetwork [%d,%s,%s]. Error [%s]", 
					id, mcc, mnc, e.getMessage()));
		}
		
		return retValue;
	}
	
	/**
	 * @return  The MCC in canonical form. 
	 */
	public String getMcc() {
		return mMcc;
	}
	
	/**
	 * @return  The MNC in canonical form. 
	 */
	public String getMnc() {
		return mMnc;
	}
	
	/**
	 * This method creates a DB statement to update MCC and MNC values in the mobile_network table. 
	 * This statement is in canonical form. 
	 */
	@Override
	public String toString() {
		
		// The codes come from formatted integers and mId is the record id given to newInstance.
		return English.format(UPDATE_TEMPLATE, mMcc, mMnc, mId);
	}
}
