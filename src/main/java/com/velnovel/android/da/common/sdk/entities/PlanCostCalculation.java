package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored by ORMLite in plan_cost_calculation and passed between components as a Parcelable. Only
 * the annotated fields are stored and parcelled. The per-MCC and per-ISO maps live in memory only
 * and are empty after a database load or an unparcel.
 */
@DatabaseTable(tableName = "plan_cost_calculation")
public class PlanCostCalculation implements Parcelable {

	public static final String ROAMING_MCC_DEFAULT = "roaming_mcc_default";
	
	@DatabaseField(generatedId = true, columnName = "id")
	private int mId;
	
	/**
	 * With foreignAutoRefresh false, a loaded row's plan carries only its id until it is
	 * refreshed. With foreignAutoCreate false, the plan must already be stored before this row is
	 * created.
	 */
	@DatabaseField(columnName = "available_plan_id", canBeNull = false, foreign = true, foreignAutoRefresh = false, foreignAutoCreate = false)
	private AvailablePlan mAvailablePlan;
	
	@DatabaseField(columnName = "actual_price", canBeNull=false)
	private float mPrice;
	
	@DatabaseField(columnName = "start_date", canBeNull = false)
	private long mStartDate;
	
	@DatabaseField(columnName = "end_date", canBeNull = false)
	private long mEndDate;
	
	/**
	 * The three buffers are reduced by addDomestic with no floor, so they can drop below zero.
	 */
	@DatabaseField(columnName = "data_buffer", canBeNull = false)
	private double mDataBuffer;
	
	@DatabaseField(columnName = "voice_buffer", canBeNull = false)
	private double mVoiceBuffer;
	
	@DatabaseField(columnName = "text_buffer", canBeNull = false)
	private double mTextBuffer;
	
	@DatabaseField(columnName = "data_overage_cost", canBeNull = false)
	private float mDataOverageCost;
	
	@DatabaseField(columnName = "data_roaming_cost", canBeNull = false)
	private float mDataRoamingCost;
	
	@DatabaseField(columnName = "voice_overage_cost", canBeNull = false)
	private float mVoiceOverageCost;
	
	@DatabaseField(columnName = "voice_roaming_cost", canBeNull = false)
	private float mVoiceRoamingCost;
	
	@DatabaseField(columnName = "voice_long_distance_cost", canBeNull = false)
	private float mVoiceLongDistanceCost;
	
	@DatabaseField(columnName = "text_overage_cost", canBeNull = false)
	private float mTextOverageCost;
	
	@DatabaseField(columnName = "text_long_distance_cost", canBeNull = false)
	private float mTextLongDistanceCost;
	
	@DatabaseField(columnName = "text_roaming_cost", canBeNull = false)
	private float mTextRoamingCost;
	
	@DatabaseField(columnName = "timestamp", canBeNull = false)
	private long mTimeStamp;
	
	/**
	 * Roaming usage per MCC.
	 */
	private Map<String, Double> mDataRoamingPerMcc = new HashMap<String, Double>();
	private Map<String, Double> mTextRoamingPerMcc = new HashMap<String, Double>();
	private Map<String, Double> mVoiceRoamingPerMcc = new HashMap<String, Double>();

	/**
	 * Long-distance usage is tracked only for voice and text, keyed by ISO code rather than MCC.
	 */
	private Map<String, Double> mTextLongDistancePerIso = new HashMap<String, Double>();
	private Map<String, Double> mVoiceLongDistancePerIso = new HashMap<String, Double>();
	
	public PlanCostCalculation() {
	}
	
	public PlanCostCalculation(Parcel parcel) {
		readFromParcel(parcel);
	}

	//
	// Getter and Setter methods
	//
	
	/**
	 * @return the mId
	 */
	public int getId() {
		return mId;
	}

	/**
	 * @param id the mId to set
	 */
	public void setId(int id) {
		this.mId = id;
	}

	/**
	 * @return the mAvailablePlan
	 */
	public AvailablePlan getAvailablePlan() {
		return mAvailablePlan;
	}

	/**
	 * @param availablePlan the mAvailablePlan to set
	 */
	public void setAvailablePlan(AvailablePlan availablePlan) {
		this.mAvailablePlan = availablePlan;
	}
	

	/**
	 * @return the mStartDate
	 */
	public long getStartDate() {
		return mStartDate;
	}

	/**
	 * @param startDate the mStartDate to set
	 */
	public void setStartDate(long startDate) {
		this.mStartDate = startDate;
	}

	/**
	 * @return the mEndDate
	 */
	public long getEndDate() {
		return mEndDate;
	}

	/**
	 * @param endDate the mEndDate to set
	 */
	public void setEndDate(long endDate) {
		this.mEndDate = endDate;
	}

	/**
	 * @return the mPrice
	 */
	public float getPrice() {
		return mPrice;
	}

	/**
	 * @param price the mPrice to set
	 */
	public void setPrice(float price) {
		this.mPrice = price;
	}

	/**
	 * @return the mDataBuffer
	 */
	public double getDataBuffer() {
		return mDataBuffer;
	}

	/**
	 * @param dataBuffer the mDataBuffer to set
	 */
	public void setDataBuffer(double dataBuffer) {
		this.mDataBuffer = dataBuffer;
	}

	/**
	 * @return the mVoiceBuffer
	 */
	public double getVoiceBuffer() {
		return mVoiceBuffer;
	}

	/**
	 * @param voiceBuffer the mVoiceBuffer to set
	 */
	public void setVoiceBuffer(double voiceBuffer) {
		this.mVoiceBuffer = voiceBuffer;
	}

	/**
	 * @return the mTextBuffer
	 */
	public double getTextBuffer() {
		return mTextBuffer;
	}

	/**
	 * @param textBuffer the mTextBuffer to set
	 */
	public void setTextBuffer(double textBuffer) {
		this.mTextBuffer = textBuffer;
	}

	/**
	 * @return the mDataOverageCost
	 */
	public float getDataOverageCost() {
		return mDataOverageCost;
	}

	/**
	 * @param dataOverageCost the mDataOverageCost to set
	 */
	public void setDataOverageCost(float dataOverageCost) {
		this.mDataOverageCost = dataOverageCost;
	}

	/**
	 * @return the mDataRoamingCost
	 */
	public float getDataRoamingCost() {
		return mDataRoamingCost;
	}

	/**
	 * @param dataRoamingCost the mDataRoamingCost to set
	 */
	public void setDataRoamingCost(float dataRoamingCost) {
		this.mDataRoamingCost = dataRoamingCost;
	}

	/**
	 * @return the mVoiceOverageCost
	 */
	public float getVoiceOverageCost() {
		return mVoiceOverageCost;
	}

	/**
	 * @param voiceOverageCost the mVoiceOverageCost to set
	 */
	public void setVoiceOverageCost(float voiceOverageCost) {
		this.mVoiceOverageCost = voiceOverageCost;
	}

	/**
	 * @return the mVoiceRoamingCost
	 */
	public float getVoiceRoamingCost() {
		return mVoiceRoamingCost;
	}

	/**
	 * @param voiceRoamingCost the mVoiceRoamingCost to set
	 */
	public void setVoiceRoamingCost(float voiceRoamingCost) {
		this.mVoiceRoamingCost = voiceRoamingCost;
	}

	/**
	 * @return the mVoiceLongDistanceCost
	 */
	public float getVoiceLongDistanceCost() {
		return mVoiceLongDistanceCost;
	}

	/**
	 * @param voiceLongDistanceCost the mVoiceLongDistanceCost to set
	 */
	public void setVoiceLongDistanceCost(float voiceLongDistanceCost) {
		this.mVoiceLongDistanceCost = voiceLongDistanceCost;
	}

	/**
	 * @return the mTextOverageCost
	 */
	public float getTextOverageCost() {
		return mTextOverageCost;
	}

	/**
	 * @param textOverageCost the mTextOverageCost to set
	 */
	public void setTextOverageCost(float textOverageCost) {
		this.mTextOverageCost = textOverageCost;
	}

	/**
	 * @return the mTextLongDistanceCost
	 */
	public float getTextLongDistanceCost() {
		return mTextLongDistanceCost;
	}

	/**
	 * @param textLongDistanceCost the mTextLongDistanceCost to set
	 */
	public void setTextLongDistanceCost(float textLongDistanceCost) {
		this.mTextLongDistanceCost = textLongDistanceCost;
	}

	/**
	 * @return the mTextRoamingCost
	 */
	public float getTextRoamingCost() {
		return mTextRoamingCost;
	}

	/**
	 * @param textRoamingCost the mTextRoamingCost to set
	 */
	public void setTextRoamingCost(float textRoamingCost) {
		this.mTextRoamingCost = textRoamingCost;
	}

	/**
	 * @return the mTimeStamp
	 */
	public long getTimeStamp() {
		return mTimeStamp;
	}

	/**
	 * @param timestamp the mTimeStamp to set
	 */
	public void setTimeStamp(long timestamp) {
		this.mTimeStamp = timestamp;
	}

	//
	// Misc
	//
	
	/**
	 * Subtracts usage from the domestic buffer indicated by the specified type
	 * 
	 * @param usageCategory indicates which buffer the usage should be taken from
	 * @param amount the amount of usage to subtract from the specified buffer
	 */
	public void addDomestic(UsageCategoryEnum usageCategory, double amount) {
	
		// Any category other than Data, Voice or Message is ignored. A negative amount grows the
		// buffer, and a null category throws NullPointerException.
		switch (usageCategory) {
		case Data:
			mDataBuffer -= amount;
			break;
			
		case Voice:
			mVoiceBuffer -= amount;
			break;
			
		case Message:
			mTextBuffer -= amount;
			break;
			
		default:
			break;
		}		
	}
	
	/**
	 * Adds usage to the roaming bucket indicated by the specified type
	 * 
	 * @param usageCategory indicates which bucket the usage should be added to
	 * @param amount the amount of usage to add to the specified bucket
	 * @param mcc the MCC the usage is recorded under
	 */
	public void addRoaming(UsageCategoryEnum usageCategory, double amount, String mcc) {		
		
		// Amounts under the same MCC are summed. For example, 1.5 then 2.0 under "A" gives 3.5 for
		// that key. Unlisted categories are dropped.
		switch (usageCategory) {
		case Data:
			addRoamingToMcc(mDataRoamingPerMcc, amount, mcc);
			break;
			
		case Voice:
			addRoamingToMcc(mVoiceRoamingPerMcc, amount, mcc);
			break;
			
		case Message:
			addRoamingToMcc(mTextRoamingPerMcc, amount, mcc);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Adds usage to the long distance bucket indicated by the specified type
	 * 
	 * @param usageCategory indicates which bucket the usage should be added to
	 * @param amount the amount of usage to add to the specified bucket
	 * @param iso the ISO code the usage is recorded under
	 */
	public void addLongDistance(UsageCategoryEnum usageCategory, double amount, String iso) {
		
		// Data has no long-distance bucket, so Data usage passed here is silently dropped.
		switch (usageCategory) {
		case Voice:			
			addLongDistanceToIso(mVoiceLongDistancePerIso, amount, iso);
			break;
			
		case Message:
			addLongDistanceToIso(mTextLongDistancePerIso, amount, iso);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the live map, so callers' changes affect this object. Returns null for any category
	 * other than Data, Voice or Message.
	 */
	public Map<String, Double> getRoamingPerMcc(UsageCategoryEnum usageCategory) {
		
		Map<String, Double> result = null;
		
		switch (usageCategory) {
		case Data:
			result = mDataRoamingPerMcc;
			break;
			
		case Voice:
			result = mVoiceRoamingPerMcc;
			break;
			
		case Message:
			result = mTextRoamingPerMcc;
			break;
			
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Returns the live map, or null for Data and any other category without a long-distance
	 * bucket.
	 */
	public Map<String, Double> getLongDistancePerIso(UsageCategoryEnum usageCategory) {
		
		Map<String, Double> result = null;
		
		switch (usageCategory) {
		case Voice:
			result = mVoiceLongDistancePerIso;
			break;
			
		case Message:
			result = mTextLongDistancePerIso;
			break;
			
		default:
			break;
		}
		
		return result;
	}
	
	private void addLongDistanceToIso(Map<String, Double> isoMapping, double amount, String iso) {
		// Does this map have an existing entry for this iso?
		if (!isoMapping.containsKey(iso)) {
			// No, add it
			isoMapping.put(iso, 0.0);
		}
		
		// The key is seeded with 0.0 first so get never returns null here, which would throw on
		// unboxing. For example, an existing 2.0 plus 0.5 stores 2.5.
		isoMapping.put(iso, isoMapping.get(iso) + amount);
	}
	
	private void addRoamingToMcc(Map<String, Double> mccMapping, double amount, String mcc) {
		// Does this map have an existing entry for this mcc?
		if (!mccMapping.containsKey(mcc)) {
			// No, add it
			mccMapping.put(mcc, 0.0);
		}
		
		// Seeding with 0.0 above keeps this unboxing from throwing on a new MCC key.
		mccMapping.put(mcc, mccMapping.get(mcc) + amount);
	}

	//
	// Parcelable
	//
	
	public static final Parcelable.Creator<PlanCostCalculation> CREATOR
		= new Parcelable.Creator<PlanCostCalculation>() {

			@Override
			public PlanCostCalculation createFromParcel(Parcel parcel) {
				return new PlanCostCalculation(parcel);
			}
			
			@Override
			public PlanCostCalculation[] newArray(int size) {
				return new PlanCostCalculation[size];
			}		
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel field for field. Adding a field means adding
		// it in the same position in both methods.
		dest.writeInt(mId);
		// A null plan is written as null and read back as null.
		dest.writeParcelable(mAvailablePlan, flags);
		dest.writeFloat(mPrice);
		dest.writeLong(mStartDate);
		dest.writeLong(mEndDate);
		dest.writeDouble(mDataBuffer);
		dest.writeDouble(mVoiceBuffer);
		dest.writeDouble(mTextBuffer);
		dest.writeFloat(mDataOverageCost);
		dest.writeFloat(mDataRoamingCost);
		dest.writeFloat(mVoiceOverageCost);
		dest.writeFloat(mVoiceRoamingCost);
		dest.writeFloat(mVoiceLongDistanceCost);
		dest.writeFloat(mTextOverageCost);
		dest.writeFloat(mTextLongDistanceCost);
		dest.writeFloat(mTextRoamingCost);		
		dest.writeLong(mTimeStamp);
	}

	/**
	 * Reads in exactly the order writeToParcel writes, and leaves the usage maps empty.
	 */
	private void readFromParcel(Parcel parcel) {
		mId = parcel.readInt();
		mAvailablePlan = (AvailablePlan)parcel.readParcelable(AvailablePlan.class.getClassLoader());
		mPrice = parcel.readFloat();
		mStartDate = parcel.readLong();
		mEndDate = parcel.readLong();
		mDataBuffer = parcel.readDouble();
		mVoiceBuffer = parcel.readDouble();
		mTextBuffer = parcel.readDouble();
		mDataOverageCost = parcel.readFloat();
		mDataRoamingCost = parcel.readFloat();
		mVoiceOverageCost = parcel.readFloat();
		mVoiceRoamingCost = parcel.readFloat();
		mVoiceLongDistanceCost = parcel.readFloat();
		mTextOverageCost = parcel.readFloat();
		mTextLongDistanceCost = parcel.readFloat();
		mTextRoamingCost = parcel.readFloat();		
		mTimeStamp = parcel.readLong();
	}
	
	private List<String> getFields() {
		
		List<String> list = new ArrayList<String>();
		
		list.add(Log.format("mId [%d]", mId));
		// Logs the plan id, or 0 when no plan is set.
		list.add(Log.format("mAvailablePlan [%d]", mAvailablePlan == null ? 0 : mAvailablePlan.getId()));
		list.add(Log.format("mPrice [%f]", mPrice));
		list.add(Log.format("mStartDate [%d]", mStartDate));
		list.add(Log.format("mEndDate [%d]", mEndDate));
		list.add(Log.format("mDataBuffer [%f]", mDataBuffer));
		list.add(Log.format("mVoiceBuffer [%f]", mVoiceBuffer));
		list.add(Log.format("mTextBuffer [%f]", mTextBuffer));
		list.add(Log.format("mDataOverageCost [%f]", mDataOverageCost));
		list.add(Log.format("mDataRoamingCost [%f]", mDataRoamingCost));
		list.add(Log.format("mVoiceOverageCost [%f]", mVoiceOverageCost));
		list.add(Log.format("mVoiceRoamingCost [%f]", mVoiceRoamingCost));
		list.add(Log.format("mVoiceLongDistanceCost [%f]", mVoiceLongDistanceCost));
		list.add(Log.format("mTextOverageCost [%f]", mTextOverageCost));
		list.add(Log.format("mTextLongDistanceCost [%f]", mTextLongDistanceCost));
		list.add(Log.format("mTextRoamingCost [%f]", mTextRoamingCost));
		list.add(Log.format("mTimeStamp [%d]", mTimeStamp));
		
		return list;
	}
	
	@Override
	public String toString() {
		return StringUtil.join(getFields(), ",");
	}
}
