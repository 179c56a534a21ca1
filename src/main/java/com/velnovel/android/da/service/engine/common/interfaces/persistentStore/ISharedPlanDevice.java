/*
 * Declares persistence for devices in shared plans: create, update and delete return booleans, and
 * devices are listed per group or per user, or found singly by device id.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;

import java.util.List;

public interface ISharedPlanDevice {
	public boolean createSharedPlanDevice (SharedPlanDevice sharedPlanDevice);
	public boolean updateSharedPlanDevice (SharedPlanDevice sharedPlanDevice);
	public boolean deleteSharedPlanDevice(SharedPlanDevice sharedPlanDevice);
	public List<SharedPlanDevice> fetchSharedPlanDevices(SharedPlanGroup sharedPlanGroup);
	/**
	 * This overload is chosen by argument type, so passing a user instead of a group lists that
	 * user's devices.
	 */
	public List<SharedPlanDevice> fetchSharedPlanDevices(SharedPlanUser sharedPlanUser);
	public SharedPlanDevice fetchSharedPlanDevice(String deviceId);
	/**
	 * Narrows the device-id lookup to one mobile subscriber, unlike fetchSharedPlanDevice, which
	 * takes only the id.
	 */
	public SharedPlanDevice fetchSharedPlanDeviceForMobileSubscriber(String deviceId, MobileSubscriber mobileSubscriber);
}
