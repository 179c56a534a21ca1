/*
 * Sends shared-plan group operations to the server's "group" path and writes the replies into the
 * local store. Each public method builds a JSON body with its matching build method, hands it to
 * JsonHttpClient with a POST, GET, PUT or DELETE and a response handler, and returns true when a
 * body was built; the outcome reaches the caller later through the IServerResponse callback.
 * Replies carrying full group details go through GroupDetailsParser, which rewrites the stored
 * group, plan config, users and devices between the manager's begin and finish refresh calls. The
 * pin lookup uses GroupFetchParser, and deletes use PassthroughParser on the raw bytes.
 */
package com.velnovel.android.da.service.engine.manager.sharedPlan.handlers;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanInterfaceTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.common.http.ByteResponseHandler;
import com.velnovel.android.da.service.engine.common.http.JsonHttpClient;
import com.velnovel.android.da.service.engine.common.http.JsonResponseHandler;
import com.velnovel.android.da.service.engine.common.http.ResponseParser;
import com.velnovel.android.da.service.engine.common.interfaces.IInternalSharedPlanManager;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;
import com.velnovel.android.da.service.engine.manager.sharedPlan.json.GroupRequest;
import com.velnovel.android.da.service.engine.manager.sharedPlan.json.GroupResponse;
import com.velnovel.android.da.service.engine.manager.sharedPlan.json.PlanConfig2;
import com.velnovel.android.da.service.engine.manager.sharedPlan.json.UserResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles creating/updating/fetching group information
 *
 */
public class GroupHandler extends BaseHandler {

	/**
	 * Log Cat Tag
	 */
	private static final String TAG = GroupHandler.class.getSimpleName();

	/**
	 * Path
	 */
	private static final String PATH = "group";
	
	/**
	 * Constructor
	 * @param pSharedPlanManager
	 *  - The shared plan manager
	 */
	public GroupHandler(IInternalSharedPlanManager pSharedPlanManager) {
		// BaseHandler keeps the manager in a static field, so constructing any handler replaces
		// the manager that every handler instance uses.
		super(pSharedPlanManager);
	}
	
	/**
	 * Creates a new group
	 */
	public boolean createGroup(final String adminPassword,
							   final SharedPlanDevice ownerDevice,
							   final SharedPlanPlanConfig finalConfig,
							   final IServerResponse serverResponse) {
		
		// True means only that the request was handed to the HTTP client, not that the server
		// accepted it.
		boolean result = false;
		
		final String json = buildCreateGroupRequest(adminPassword, ownerDevice, finalConfig);
		if (json != null) {
			// The reply is parsed as full group details, so a successful create persists the new
			// group, its plan config and the owner's devices locally.
			JsonHttpClient.postJson(getContext(), 
					PATH,
					json,
					new JsonResponseHandler(serverResponse, new GroupDetailsParser(), null));
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Sets the given pin #
	 */
	public boolean changeGroupPin(final String adminPassword,
								 final SharedPlanGroup sharedPlanGroup,
								 final SharedPlanPinRequestTypeEnum newPinRequestType,
								 final IServerResponse serverResponse) {
		boolean result = false;
		
		// The pin operation travels as the enum constant's name.
		final String json = buildChangeGroupPinRequest(adminPassword, sharedPlanGroup, newPinRequestType);
		if (json == null) {
			result = false;
		}
		else {
			// The reply goes through GroupDetailsParser, so the new pin and its expiry are written
			// to the stored group.
			JsonHttpClient.postJson(getContext(), 
					PATH,
					json,
					new JsonResponseHandler(serverResponse, new GroupDetailsParser(), null));
			result = true;
		}

		
		return result;
	}
	
	/**
	 * Deletes the given group
	 */
	public boolean deleteGroup(final String adminPassword,
							   final SharedPlanGroup sharedPlanGroup,
							   final IServerResponse serverResponse) {
		boolean result = false;
		
		final String json = buildDeleteGroupRequest(adminPassword, sharedPlanGroup);
		if (json == null) {
			result = false;
		}
		else {
			// A DELETE carrying a JSON body; the reply is only turned into a result code, and no
			// local group record is changed here.
			JsonHttpClient.deleteJson(getContext(), 
					PATH,
					json,
					new ByteResponseHandler(serverResponse, new PassthroughParser()));
			result = true;
		}

		
		return result;
	}
	
	/**
	 * Retrieves all details on the given group
	 */
	public boolean getGroup(final String adminPassword,
							final SharedPlanGroup sharedPlanGroup,
							final IServerResponse serverResponse) {
		
		boolean result = false;
		
		final String json = buildGetGroupRequest(adminPassword, sharedPlanGroup);
		if (json == null) {
			result = false;
		}
		else {
			// The body includes the stored last-modified value; an empty "{}" reply is handled by
			// GroupDetailsParser, which ends the refresh without rewriting any record.
			JsonHttpClient.getJson(getContext(),
					PATH,
					json,
					new JsonResponseHandler(serverResponse, new GroupDetailsParser(), null));
			result = true;
		}
		
		return result;		
	}
	
	/**
	 * Fetches the server group id associated with the provided pin
	 */
	public boolean fetchGroupServerIdWithPin(final String groupPin,
					final IServerResponse serverResponse) {
		boolean result = false;
		
		final String json = buildFetchGroupServerIdWithPinRequest(groupPin);
		if (json == null) {
			result = false;
		}
		else {
			// GroupFetchParser only records the server group id through the manager; no group
			// details are stored.
			JsonHttpClient.getJson(getContext(),
					PATH,
					json,
					new JsonResponseHandler(serverResponse, new GroupFetchParser(), null));
			result = true;
		}
		
		return result;	
		
	}	
	
	/**
	 * Updates the given group with the provided information
	 */
	public boolean updateGroup(SharedPlanGroup pSharedPlanGroup,
							   SharedPlanPlanConfig pPlanConfig,
							   String pAdminPassword,
							   String pNewGroupPin,
							   boolean pUseRelativeQuotas,
							   List<SharedPlanDevice> pDevice,
							   IServerResponse pServerResponse)
	{
		boolean result = false;
		
		final String json = buildUpdateGroupRequest(pSharedPlanGroup, pPlanConfig, pAdminPassword, pNewGroupPin, pUseRelativeQuotas, pDevice);
		if (json == null) {
			result = false;
		}
		else {
			// Sent as a PUT, and the reply is parsed as full group details like a create or a
			// join.
			JsonHttpClient.putJson(getContext(),
					PATH,
					json,
					new JsonResponseHandler(pServerResponse, new GroupDetailsParser(), null));
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Adds the given device, with its user, to the given group
	 */
	public boolean joinGroup(final SharedPlanGroup sharedPlanGroup,
							 final SharedPlanDevice device,
							 final IServerResponse serverResponse) {
		boolean result = false;
		
		final String json = buildJoinGroupRequest(sharedPlanGroup, device);
		if (json != null) {
			// The join reply carries the full group details, this device included.
			JsonHttpClient.postJson(getContext(),
					PATH,
					json,
					new JsonResponseHandler(serverResponse, new GroupDetailsParser(), null));
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Removes the given device from the given group. Without the admin password only the device
	 * itself can be removed, which is how a member leaves.
	 */
	public boolean deleteDevice(final String adminPassword,
								final SharedPlanGroup sharedPlanGroup,
								final SharedPlanDevice device,
								final IServerResponse serverResponse) {
		boolean result = false;
		
		final String json = buildDeleteDeviceRequest(adminPassword, sharedPlanGroup, device);
		if (json != null) {
			// As with deleteGroup, the reply is passed through as a result code and local device
			// records stay untouched.
			JsonHttpClient.deleteJson(getContext(),
					PATH,
					json,
					new ByteResponseHandler(serverResponse, new PassthroughParser()));
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Builds the create group request
	 */
	protected String buildCreateGroupRequest(final String adminPassword,
									     final SharedPlanDevice ownerDevice,
									     final SharedPlanPlanConfig finalConfig) {
		
		final Gson gson = new Gson();
		final GroupRequest request = new GroupRequest();
		// ownerDevice must carry a SharedPlanUser, and finalConfig a SharedPlanGroup with a quota
		// type, since both are dereferenced without a null check.
		request.mUserDisplayName = ownerDevice.getSharedPlanUser().getDisplayName();
		request.mDeviceId = ownerDevice.getDeviceId();
		request.mSimId = ownerDevice.getSimId();
		request.mDeviceDisplayName = ownerDevice.getDisplayName();
		request.mAdminPassword = adminPassword;
		// The plan config is serialized on its own and nested as a string field, so it reaches the
		// server as escaped JSON text rather than as an object; GroupDetailsParser decodes replies
		// the same way.
		request.mPlanConfig = gson.toJson(buildPlanConfigEntry(finalConfig));
		// Only the Relative quota type yields true; any other quota type sends false.
		request.mUseRelativeQuotas = finalConfig.getSharedPlanGroup().getQuotaType().equals(SharedPlanQuotaTypeEnum.Relative);
		return gson.toJson(request);

	}
	
	/**
	 * Builds the join group request
	 */
	protected String buildJoinGroupRequest(final SharedPlanGroup sharedPlanGroup,
										   final SharedPlanDevice device) {
		
		final Gson gson = new Gson();
		final GroupRequest request = new GroupRequest();
		// Both the server id and the pin are copied; Gson by default leaves out whichever is null.
		request.mGroupId = sharedPlanGroup.getServerGroupId();
		request.mGroupPin = sharedPlanGroup.getGroupPin();
		request.mUserDisplayName = device.getSharedPlanUser().getDisplayName();
		request.mDeviceId = device.getDeviceId();
		request.mSimId = device.getSimId();
		request.mDeviceDisplayName = device.getDisplayName();
		return gson.toJson(request);
	}
	
	/**
	 * Builds the delete device request
	 */
	protected String buildDeleteDeviceRequest(final String adminPassword,
											  final SharedPlanGroup sharedPlanGroup,
											  final SharedPlanDevice device) {
		
		final Gson gson = new Gson();
		final GroupRequest request = new GroupRequest();
		request.mGroupId = sharedPlanGroup.getServerGroupId();
		// A null admin password is left out of the JSON by Gson's default settings.
		request.mAdminPassword = adminPassword;
		request.mDeviceId = device.getDeviceId();
		request.mSimId = device.getSimId();
		return gson.toJson(request);
	}
	
	/**
	 * Builds the change group request with a new pin
	 */
	protected String buildChangeGroupPinRequest(final String adminPassword,
								    	    final SharedPlanGroup sharedPlanGroup,
			 							    final SharedPlanPinRequestTypeEnum pinRequestType) {
		
		final Gson gson = new Gson();
		final GroupRequest request = new GroupRequest();
		request.mGroupId = sharedPlanGroup.getServerGroupId();
		request.mAdminPassword = adminPassword;
		// The pin operation goes out as the exact enum constant name.
		request.mPinOperation = pinRequestType.name();
		return gson.toJson(request);
	}
	
	/**
	 * Builds the delete group request
	 */
	protected String buildDeleteGroupRequest(final String adminPassword,
								    	    final SharedPlanGroup sharedPlanGroup) {
		
		final Gson gson = new Gson();
		final GroupRequest request = new GroupRequest();
		request.mGroupId = sharedPlanGroup.getServerGroupId();
		request.mAdminPassword = adminPassword;
		return gson.toJson(request);
	}	
	
	/**
	 * Builds the get group request
	 */
	protected String buildGetGroupRequest(final String adminPassword,
										  final SharedPlanGroup sharedPlanGroup) {
		
		final Gson gson = new Gson();
		final GroupRequest request = new GroupRequest();
		// The server id wins over the pin: a group holding both id and pin sends only group_id;
		// only a group without an id sends group_pin.
		if (sharedPlanGroup.getServerGroupId() != null) {
			request.mGroupId = sharedPlanGroup.getServerGroupId();
		}
		else if (sharedPlanGroup.getGroupPin() != null){
			request.mGroupPin = sharedPlanGroup.getGroupPin();
		}
		else {
			Log.e(TAG, "Request has no group id or group pin defined.");
			// With neither value known, an empty pin is sent so the request still goes out with a
			// group_pin field, and the server decides the outcome.
			request.mGroupPin = "";
		}
		
		// The stored last-modified value goes with the request.
		request.mLastModified = sharedPlanGroup.getServerGroupDetailsLastModifiedTime();
		request.mAdminPassword = adminPassword;
		return gson.toJson(request);
	}

	/**
	 * Builds the fetch group id request
	 */
	protected String buildFetchGroupServerIdWithPinRequest(final String pGroupPin) {

		final Gson gson = new Gson();
		final GroupRequest request = new GroupRequest();
		if (pGroupPin != null) {
			request.mGroupPin = pGroupPin;
		}
		else {
			// A null pin is logged and replaced by an empty string rather than aborting the
			// request.
			Log.e(TAG, "Request has no group pin defined.");
			request.mGroupPin = "";
		}
		
		return gson.toJson(request);
	}

	
	/**
	 * Builds the update group request
	 */
	protected String buildUpdateGroupRequest(final SharedPlanGroup pSharedPlanGroup,
									     final SharedPlanPlanConfig pPlanConfig,
									     final String pAdminPassword,
									     final String pNewGroupPin, 
									     final boolean pUseRelativeQuotas,
									     final List<SharedPlanDevice> pDevice) {
		
		Gson pGson = new Gson();
		GroupRequest request = new GroupRequest();
		request.mGroupId = pSharedPlanGroup.getServerGroupId();
		request.mAdminPassword = pAdminPassword;
		// The value passed as pNewGroupPin is sent in the new_admin_password field.
		request.mNewAdminPassword = pNewGroupPin;
		
		// Build plan config 
		final PlanConfig2 planConfig = buildPlanConfigEntry(pPlanConfig);
		// As in the create request, the plan config is nested as a JSON string.
		request.mPlanConfig = pGson.toJson(planConfig);
		
		// Quotas and the relative flag are sent only for a non-empty device list; otherwise
		// device_quotas is omitted and use_relative_quotas, a primitive, goes out as false.
		// Devices with server ids "a" (quota 500) and "b" (quota 300) give {"a":500,"b":300}.
		if (pDevice != null && !pDevice.isEmpty()) {
			// Hashtable throws on a null key or value, so every listed device needs a server
			// device id; a repeated id keeps the last device's quota.
			Map<String, Long> deviceQuotas = new Hashtable<String, Long>();
			for (SharedPlanDevice device : pDevice) {
				deviceQuotas.put(device.getServerDeviceId(), device.getQuota());
			}		
			
			request.mUseRelativeQuotas = pUseRelativeQuotas;
			request.mDeviceQuotas = deviceQuotas;
		}
		
		return pGson.toJson(request);
	}
	
	/**
	 * Response parsed for managing group details.
	 *
	 */
	final class GroupDetailsParser extends ResponseParser {
		
		/**
		 * An empty reply, meaning a null object or the text "{}", only ends any refresh and
		 * returns the base result. A reply with content is decoded, one plan config is chosen, and
		 * the group, that config, each user and each device are stored in that order; devices
		 * absent from the reply are then removed. Throws IllegalArgumentException when the group
		 * or its config can't be decoded or stored.
		 */
		@Override
		public final ServerResponseCodeEnum parse(final int statusCode, final Header[] headers, final JSONObject jsonObject) throws IllegalArgumentException {
			
			GroupResponse groupResponse = null;
			PlanConfig2 config = null;
			ServerResponseCodeEnum result = ServerResponseCodeEnum.Ok;
			
			if (jsonObject != null && jsonObject.toString() != null && !jsonObject.toString().equals(EMPTY_JSON_STRING)) {
				final Gson gson = new Gson();
				groupResponse = gson.fromJson(jsonObject.toString(), GroupResponse.class);
				
				if (groupResponse != null) {
					// Deserializing PlanConfig object based on the interface types
					String planConfig = groupResponse.mPlanConfig;
					// plan_config is a string holding either a JSON array of configs or a single
					// config object, so it is first tried as a list.
					Type listConfigObjType = new TypeToken<List<PlanConfig2>>() {}.getType();
					List<PlanConfig2> planConfigList = null;
					
					try {
						// A plan_config that is a single object fails list parsing, and a null one
						// yields a null list that fails in the loop; both are caught and fall
						// through to the single-object parse.
						planConfigList = gson.fromJson(planConfig, listConfigObjType);
						for (PlanConfig2 listConfig : planConfigList) {
							
							String interfaceType = listConfig.mInterfaceType;
							
							// Use the first mobile (or untyped) plan config
							if (interfaceType == null || SharedPlanInterfaceTypeEnum.valueOf(interfaceType) == SharedPlanInterfaceTypeEnum.mobile) {
								config = listConfig;
								break;
							}
						}
					} catch (Exception e) {
						// Not a usable list of plan configs, handled below
					}
					
					// Fall back to parsing a single plan config object
					if (config == null) {
						// Fallback for a plan_config holding a single object, or for a list in
						// which no entry matched.
						config = gson.fromJson(planConfig, PlanConfig2.class);
					}
				}
				
				// Jumping ship if we failed to parse out a group response
				if (groupResponse == null || config == null) {
					// This check runs before beginRefreshingGroupDetails, so a rejected reply
					// leaves no refresh open and no record changed.
					throw new IllegalArgumentException("Unable to parse group response");
				}
				
				// Now that the validations passed, let the shared plan manager know we are refreshing
				getSharedPlanManager().beginRefreshingGroupDetails();
				
				// Start processing the response
				SharedPlanGroup group = new SharedPlanGroup();
				group.setServerGroupId(groupResponse.mGroupId);
				group.setGroupPin(groupResponse.mGroupPin);
				group.setHashedAdminPassword(groupResponse.mAdminPassword);
				group.setServerGroupDetailsLastModifiedTime(groupResponse.mLastModified);
				// The pin expiry text is read with the yyyyMMddHHmmss mask.
				group.setPinExpiryTimestamp(TimeUtils.getDateFromStringWithMask(groupResponse.mPinExpirationTimestamp, "yyyyMMddHHmmss"));
				// is_password_valid in the reply decides whether this client is marked as the
				// group owner.
				group.setAmGroupOwner(groupResponse.mIsPasswordValid);
				// use_relative_quotas true gives Relative, anything else Absolute.
				group.setQuotaType(groupResponse.mUseRelativeQuotas ? SharedPlanQuotaTypeEnum.Relative : SharedPlanQuotaTypeEnum.Absolute);
				// The stored group returned here, not the local draft, is what the plan config and
				// the devices link to.
				group = getSharedPlanManager().createOrUpdatePersistentStoreRecord(group);

				// Process the plan config entry
				SharedPlanPlanConfig newConfig = new SharedPlanPlanConfig();
				newConfig.setStartDate(TimeUtils.getDateFromNetworkTimestamp(config.mStartDate));
				// Unknown or null type names fall back through BaseHandler to Mobile for the plan
				// mode and to Monthly for the interval type.
				newConfig.setPlanModeType(getPlanModeFromString(config.mInterfaceType));
				newConfig.setSharedPlanGroup(group);
				newConfig.setIsRecurring(config.mIsRecurring);
				newConfig.setIntervalCount(config.mIntervalCount);
				newConfig.setIntervalType(getIntervalTypeFromString(config.mIntervalType));
				newConfig.setUsageLimit(config.mUsageLimit);
				newConfig.setUsageLimitAdjustment(config.mUsageLimitAdjustment);
				newConfig.setUsageLimitAdjustmentDate(TimeUtils.getDateFromNetworkTimestamp(config.mUsageLimitAdjustmentDate));
				newConfig = getSharedPlanManager().createOrUpdatePersistentStoreRecord(newConfig);
				// The refresh is finished before throwing, so the manager is not left in the
				// refreshing state after a failed store.
				if (newConfig == null)
				{
					getSharedPlanManager().finishRefreshingGroupDetails();
					throw new IllegalArgumentException("Unable to create or update PersistentStore record - config: " + newConfig);
				}
				
				// Process the devices
				List<SharedPlanDevice> resultDevice = new ArrayList<SharedPlanDevice>();
				// The reply must carry a users list; each user is stored first, then that user's
				// devices are stored and linked to it.
				for (UserResponse user : groupResponse.mUsers) {
					// Process user response
					List<SharedPlanDevice> devices = processUserResponse(user);
					// This collected list is what removeDeprecatedDevices keeps; a user whose
					// record failed to store contributes no devices, so that user's devices are
					// not kept.
					resultDevice.addAll(devices);
				}
				
				// Remove devices that are no longer part of the group
				getSharedPlanManager().removeDeprecatedDevices(resultDevice);
				
				// Build result
				result = super.parse(statusCode, headers, jsonObject);
				
				// All device processing is complete
				getSharedPlanManager().finishRefreshingGroupDetails();
				
				// Keep the shared plan admins up to date
				getSharedPlanManager().updateSharedPlanAdmins();
				
				groupResponse.toString();
				if (config != null) {
					config.toString();
				}
			}
			else {
				// We got a response, but it had no content. Notify that we are no longer refreshing
				// and let the process finish normally
				getSharedPlanManager().finishRefreshingGroupDetails();
				// finishRefreshingGroupDetails is called here even though no refresh was begun on
				// this path.
				result = super.parse(statusCode, headers, jsonObject);
			}
			
			return result;
		}
	}	
	
	
	/**
	 * Parser that just passes the raw results through
	 *
	 */
	final class PassthroughParser extends ResponseParser {
		
		/**
		 * Delegates straight to ResponseParser's byte-array parse, so the status maps to a result
		 * code without any local store update.
		 */
		@Override
		public final ServerResponseCodeEnum parse(final int statusCode, final Header[] headers, final byte[] content) throws IllegalArgumentException {
			return super.parse(statusCode, headers, content);
		}
	}	

	/**
	 * Response parsed for retrieving group server id.
	 *
	 */
	final class GroupFetchParser extends ResponseParser {
		

		/**
		 * Only the group id is taken from the reply and handed to the manager; the other group
		 * fields are ignored.
		 */
		@Override
		public final ServerResponseCodeEnum parse(final int statusCode, final Header[] headers, final JSONObject jsonObject)
				throws IllegalArgumentException {
			ServerResponseCodeEnum result = ServerResponseCodeEnum.Ok;
			
			GroupResponse group = null;
			
			if (jsonObject != null && jsonObject.toString() != null && !jsonObject.toString().equals(EMPTY_JSON_STRING)) {
				final Gson gson = new Gson();
				group = gson.fromJson(jsonObject.toString(), GroupResponse.class);				
				
				if (group != null) {
					String serverGroupId = group.mGroupId;
					// A reply without group_id passes null on to the manager unchanged.
					getSharedPlanManager().updateRemoteGroupServerId(serverGroupId);

					result = super.parse(statusCode, headers, jsonObject);					
				}

				group.toString();
			}
			else {
				// An empty reply skips the id update and returns the base result.
				result = super.parse(statusCode, headers, jsonObject);
			}
			
			return result;
		}
	}	
}
