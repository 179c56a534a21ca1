package com.velnovel.android.da.service.engine.manager.sharedPlan.handlers;

import android.content.Context;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanInterfaceTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanIntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.common.interfaces.IInternalSharedPlanManager;
import com.velnovel.android.da.service.engine.manager.sharedPlan.json.DeviceResponse;
import com.velnovel.android.da.service.engine.manager.sharedPlan.json.PlanConfig2;
import com.velnovel.android.da.service.engine.manager.sharedPlan.json.UserResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The base class for shared plan handlers.  Handles the basics
 *
 */
public class BaseHandler {
	
	/**
	 * Log Cat Tag
	 */
	private static final String TAG = BaseHandler.class.getSimpleName();

	/**
	 * Static instance of the shared plan manager
	 */
	private static IInternalSharedPlanManager mSharedPlanManager = null;
	
	/**
	 * Empty json string as received from the server
	 */
	protected static final String EMPTY_JSON_STRING = "{}";
	
	/**
	 * Constructor
	 * @param pSharedPlanManager
	 *  - The shared plan manager
	 */
	public BaseHandler(IInternalSharedPlanManager pSharedPlanManager) {
		// The manager is static. Each new handler replaces it for every handler, and
		// getSharedPlanManager returns the latest one.
		mSharedPlanManager = pSharedPlanManager;
	}
	
	/**
	 * Gets the shared plan manager
	 */
	protected IInternalSharedPlanManager getSharedPlanManager() {
		return mSharedPlanManager;
	}
	
	/**
	 * Gets the context
	 */
	protected Context getContext() {
		// Throws if the last constructor call was given a null manager.
		return getSharedPlanManager().getContext();
	}

	/**
	 * Converts the given PlanModeTypeEnum to its string representation
	 */
	protected String convertPlanModeToString(final PlanModeTypeEnum pPlanModeTypeEnum) {
		// Sends the SharedPlanInterfaceTypeEnum constant name, which getPlanModeFromString reads
		// back.
		return SharedPlanInterfaceTypeEnum.fromPlanModeType(pPlanModeTypeEnum).name();
	}
	
	/**
	 * Gets the plan mode from the provided string
	 */
	protected PlanModeTypeEnum getPlanModeFromString(final String pPlanModeType) {
		// Enum.valueOf throws on both null and unknown names. Either case is logged and falls back
		// to Mobile.
		PlanModeTypeEnum result = null;
		try {
			SharedPlanInterfaceTypeEnum value = SharedPlanInterfaceTypeEnum.valueOf(pPlanModeType);
			result = value.toPlanModeType();
		}
		catch (Exception e) {
			Log.e(TAG, "Invalid plan mode str: " + pPlanModeType);
			result = PlanModeTypeEnum.Mobile;
		}
		
		return result;
	}
	
	/**
	 * Converts the given interval type to string representation
	 */
	protected String convertIntervalTypeToString(final IntervalTypeEnum pIntervalType) {
		return SharedPlanIntervalTypeEnum.fromIntervalType(pIntervalType).name();
	}
	
	/**
	 * Gets the interval type from the provided string
	 */
	protected IntervalTypeEnum getIntervalTypeFromString(final String pIntervalTypeStr) {
		// Same rule for intervals: a null or unknown name falls back to Monthly.
		IntervalTypeEnum result = null;
		try {
			SharedPlanIntervalTypeEnum value = SharedPlanIntervalTypeEnum.valueOf(pIntervalTypeStr);
			result = value.toIntervalType();
		}
		catch (Exception e) {
			Log.e(TAG, "Invalid interval type str: " + pIntervalTypeStr);
			result =  IntervalTypeEnum.Monthly;
		}
		
		return result;
	}
	
	/**
	 * Builds the plan config request.
	 */
	protected PlanConfig2 buildPlanConfigEntry(final SharedPlanPlanConfig pSharedPlanPlanConfig) {
		// This is the inverse of the parsing in GroupDetailsParser. Enums go out by constant name,
		// and dates go out as network timestamps.
		final PlanConfig2 planConfig = new PlanConfig2();
		planConfig.mInterfaceType = convertPlanModeToString(pSharedPlanPlanConfig.getPlanModeType());
		planConfig.mUsageLimit = pSharedPlanPlanConfig.getUsageLimit();
		planConfig.mUsageLimitAdjustment = pSharedPlanPlanConfig.getUsageLimitAdjustment();
		planConfig.mUsageLimitAdjustmentDate = TimeUtils.getNetworkTimestamp(pSharedPlanPlanConfig.getUsageLimitAdjustmentDate());
		planConfig.mIntervalType = convertIntervalTypeToString(pSharedPlanPlanConfig.getIntervalType());
		planConfig.mIntervalCount = pSharedPlanPlanConfig.getIntervalCount();
		planConfig.mIsRecurring = pSharedPlanPlanConfig.getIsRecurring();
		planConfig.mStartDate = TimeUtils.getNetworkTimestamp(pSharedPlanPlanConfig.getStartDate());
		return planConfig;
	}
	
	/**
	 * Processes the given user response, updating the persistent store for SharedPlanDevice
	 * 
	 * @param pUser
	 * 	- User to process
	 */
	protected List<SharedPlanDevice> processUserResponse(final UserResponse pUser) {
		// The user is stored before its devices, so each device points at the stored user. If
		// storing the user fails, an empty list is returned. Its devices are then missing from the
		// list later passed to removeDeprecatedDevices.
		final List<SharedPlanDevice> result = new ArrayList<SharedPlanDevice>();
		SharedPlanUser sharedPlanUser = new SharedPlanUser();
		sharedPlanUser.setDisplayName(pUser.mUserDisplayName);
		sharedPlanUser.setServerUserId(pUser.mUserId);
		sharedPlanUser = getSharedPlanManager().createOrUpdatePersistentStoreRecord(sharedPlanUser);
		
		if (sharedPlanUser != null) {
			// The map key is the server device id. mDevices must not be null here.
			for (Map.Entry<String, DeviceResponse> entry : pUser.mDevices.entrySet()) {
				final SharedPlanDevice sharedPlanDevice = processDeviceResponse(sharedPlanUser, entry.getKey(), entry.getValue());
				result.add(sharedPlanDevice);
			}
		}
		
		return result;
	}
	
	/**
	 * Processes the given device response, updating the persistent store for SharedPlanDevice
	 * @param pDeviceResponse
	 * - DeviceResponse to process
	 */
	protected SharedPlanDevice processDeviceResponse(final SharedPlanUser pSharedPlanUser, final String pDeviceId, final DeviceResponse pDeviceResponse) {
		SharedPlanDevice sharedPlanDevice = new SharedPlanDevice();
		sharedPlanDevice.setDisplayName(pDeviceResponse.mDeviceDisplayName);
		sharedPlanDevice.setServerDeviceId(pDeviceId);
		sharedPlanDevice.setSharedPlanUser(pSharedPlanUser);
		// Uses the same yyyyMMddHHmmss mask as the pin expiry timestamp.
		sharedPlanDevice.setLastUpdateTimestamp(TimeUtils.getDateFromStringWithMask(pDeviceResponse.mLastUpdate, "yyyyMMddHHmmss"));
		sharedPlanDevice.setQuota(pDeviceResponse.mDeviceQuota);
		
		// Whatever the store returns is added to the caller's list as is.
		sharedPlanDevice = getSharedPlanManager().createOrUpdatePersistentStoreRecord(sharedPlanDevice, false);
		return sharedPlanDevice;
	}
}
