package com.velnovel.android.da.service.engine.manager.angelFish.planRecommender.Handlers;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Region;
import com.velnovel.android.da.common.sdk.entities.planRecommender.RegionsRequest;
import com.velnovel.android.da.common.sdk.entities.planRecommender.RegionsResponse;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.common.http.HttpResponseHelper;
import com.velnovel.android.da.service.engine.common.http.JsonResponseHandler;
import com.velnovel.android.da.service.engine.common.http.ResponseParser;
import com.velnovel.android.da.service.engine.common.http.XmlHttpClient;
import com.velnovel.android.da.service.engine.common.interfaces.IAngelFishManager;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.manager.angelFish.BaseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the regions for the home country, updates the stored region records and picks a default
 * region.
 */
public class RegionsHandler extends BaseHandler {

	/** Constant Key for logging */
	private static final String TAG = RegionsHandler.class.getSimpleName();
    /** URL path */
	private static final String PATH = "api/v1/regions/";
    /** URL endpoint */
	private static final String ENDPOINT = "regions/";
	/** Micro second constant */
	private static final double MIRCROSECONDS = 1E6;
	/**
	 * Set by buildRegionsRequest and read later by processRegionsResponse, so a response is
	 * compared against the country of the most recent request.
	 */
	private String mCountryIso;
	/**
	 * Also kept from the most recent request; it is read by the geocoder fallback.
	 */
	private Location mLocation;

    /**
	 * Constructor of the RegionsHandler class
	 */
	public RegionsHandler(IAngelFishManager angelFishManager) {
		super(angelFishManager);
	}

	/**
	 * Fetches the available regions from the server. The response would contain a list of regions
	 * along with the default region for the user's home network
	 *
	 * @param networkSubscriber the mobile subscriber
	 * @param areaCode the area code of the location
	 * @param location the location
	 * @param callback response listener
     * @param useDebugOverride signals whether we should use the debug override countryiso code
     *
	 * @return true if the request was successfully built, false otherwise
	 */
	public boolean fetchAvailableRegions(MobileSubscriber networkSubscriber, String areaCode, Location location,
										 IServerResponse callback, boolean useDebugOverride) {
		boolean result;

		// This is null when no country iso is available. In that case nothing is sent and false is
		// returned.
		String json = buildRegionsRequest(networkSubscriber, areaCode, location, useDebugOverride);
		if(json == null) {
			result = false;
		}else {
			Map<String, String> headers = new HashMap<>();
			headers.put(XmlHttpClient.authHeader, getAuthSecret());
			HttpResponseHelper.send(getContext(), PATH, json, headers,
					new JsonResponseHandler(callback, new SuccessRegionsResponseParser(), null));
			result = true;
		}
		return result;
	}

	/**
	 * Builds and returns a serialized json representing the Region request
	 *
	 * @param networkSubscriber the mobile subscriber
	 * @param locationAreaCode the area code of the location
	 * @param location the location object
     * @param useDebugOverride signals whether we should use the debug override countryiso codes
	 *
	 * @return a json representation of the regions request
	 */
	protected String buildRegionsRequest(MobileSubscriber networkSubscriber, String locationAreaCode, Location location, boolean useDebugOverride) {
		Gson gson = new Gson();
		RegionsRequest regionsRequest = new RegionsRequest();
		// networkSubscriber must be non-null. Without a home network, the SIM country is used
		// instead.
		MobileNetwork homeNetwork = networkSubscriber.getHomeNetwork();
		mLocation = location;
		if(homeNetwork == null) {
			TelephonyManager telephonyManager = (TelephonyManager) getAngelFishManager().getEngine()
					.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			// get iso country from telephony manager
			mCountryIso = telephonyManager.getSimCountryIso();
		}else {
			mCountryIso = homeNetwork.getIsoCountryCode();
		}
        // The override applies even when the stored value is empty, and an empty value makes this
        // method return null.
        if(useDebugOverride) {
            IPersistentStore persistentStore = getAngelFishManager().getPersistentStore();
            mCountryIso = persistentStore.fetchPersistentContextAsString("debug_plan_matcher_iso_country", "");
        }
		if(StringUtil.isNotEmpty(mCountryIso)) {
			regionsRequest.setCountryIso(mCountryIso);
			if(!StringUtil.isEmpty(locationAreaCode)) {
				regionsRequest.setAreaCode(locationAreaCode);
			}

			if(location != null) {
				// Coordinates are divided by 1E6 and narrowed to float, e.g. 49282730 becomes
				// 49.28273. Float keeps only about seven significant digits.
				regionsRequest.setGeoLat((float) (location.getLatitude() / MIRCROSECONDS));
				regionsRequest.setGeoLon((float) (location.getLongitude() / MIRCROSECONDS));
			}
			return gson.toJson(regionsRequest);
		}
		return null;
	}

	/**
	 * Processes the response to the fetch regions requests. A default region is generated as well.
     * The default region is picked in the following way:
     * 1. The previously stored default region code is used, or the response's default region
     * if none has been stored
     * 2. If that code is empty, we fetch the device's location and pick the administrative area
     * from it. If the administrative area matches a region name, that region's code is used.
     * 3. If the resulting code is not among the stored region records, the first stored record is used.
     *
	 */
	protected void processRegionsResponse(RegionsResponse response) {
		IPersistentStore persistentStore = getAngelFishManager().getPersistentStore();

        List<Region> availableRegions = response.getAvailableRegions();
        String lastKnowCountryIso = persistentStore.fetchPersistentContextAsString("last_known_network_country_iso",
                "");
		// An empty region list marks the plan matcher unavailable and wipes the stored regions.
		// The stored default region is left untouched.
		if(availableRegions == null || availableRegions.size() == 0){
            getAngelFishManager().wipeAvailableRegionRecords();
            getAngelFishManager().updateIsPlanMatcherAvailable(false);
			return;
		}
        getAngelFishManager().updateIsPlanMatcherAvailable(true);

        // if the current iso country does not match the last known iso country code,
        // wipe the current available regions
        if(!lastKnowCountryIso.equals(mCountryIso)) {
            // last_known_network_country_iso is only read here. A null mCountryIso never equals
            // it, so that case always wipes.
            getAngelFishManager().wipeAvailableRegionRecords();
        }

        // Process regions by updating database according to our policy on avoiding duplicate records
        // 1) Check for existence of new regions and add them to the database
        // 2) Check for duplicates and only keep one record
        // 3) Check for obsolete regions and remove them from database
        List<AvailableRegion> availableRegionsList = new ArrayList<>();
        for (Region region : availableRegions) {
            AvailableRegion availableRegion = new AvailableRegion(region);
            availableRegionsList.add(availableRegion);
        }

        // Both removeAll calls below match regions through AvailableRegion.equals.
        List<AvailableRegion> oldRegionsList = persistentStore.fetchAllAvailableRegions();

        if(oldRegionsList != null && oldRegionsList.size() > 0) {
            // get the differences between oldRegionsList and availableRegionsList,
            // to get obsolete regions and remove them from db
            oldRegionsList.removeAll(availableRegionsList);
            // oldRegionsList now holds only stored regions absent from the response, and each one
            // is deleted by code.
            Iterator<AvailableRegion> iterator = oldRegionsList.iterator();
            while(iterator.hasNext()) {
                AvailableRegion availableRegion = iterator.next();
                persistentStore.deleteAvailableRegionByCode(availableRegion.getRegionCode());
                iterator.remove();
            }

            // now we need to compare available regions to what was just obtained in the previous call,
            // to make sure there are no duplicates !
            List<AvailableRegion> currentAvailableRegions = persistentStore.fetchAllAvailableRegions();
            // After deletions, anything already stored is dropped from the insert list, so each
            // region is written once. After a wipe, every region is inserted.
            availableRegionsList.removeAll(currentAvailableRegions);
        }

        //Now we insert the new available regions
        for (AvailableRegion availableRegion : availableRegionsList) {
			persistentStore.createAvailableRegion(availableRegion);
		}
        // free up memory and save some GC cycles :)
        if(oldRegionsList != null) {
            oldRegionsList.clear();
        }
        List<AvailableRegion> storedRegionsList = persistentStore.fetchAllAvailableRegions();

        Collections.sort(availableRegionsList);

        // Set the default region
        String defaultRegion = persistentStore
                .fetchPersistentContextAsString("region_request_default_region",
                                                response.getDefaultRegion());
        // A stored default wins. The response's default is used only when the key has never been
        // written.
        String regionCode = "";
        // If we don't have a default region code, find the default region from the lat/long
        // of the device's current location. We can try and match the region to the name of
        // the administrative area
        if(StringUtil.isEmpty(defaultRegion)) {
            String administrationArea = fetchRegionNameFromGeocoder();

            // Now we compare the administrative area to the list of regions to try and find
            // one that's common, if we can then that's our region code :)
            defaultRegion = getRegionCode(availableRegions, administrationArea);
        }
        // now we find the first record in the list that matches the default region, if the default region
        // is not in the list then we go with the first one
        for (AvailableRegion availableRegion : storedRegionsList) {
            // The first stored code is kept unless a later one equals defaultRegion. For example,
            // with stored [A, B, C], default B gives B, while default Z or null gives A. No stored
            // regions persists "".
            if(regionCode.isEmpty()) {
                regionCode = availableRegion.getRegionCode();
            }
            if(availableRegion.getRegionCode().equals(defaultRegion)) {
                regionCode = availableRegion.getRegionCode();
            }
        }

        // Persist the region code
        persistentStore.updatePersistentContext("region_request_default_region",
                String.valueOf(regionCode));
	}

    /**
     * Fetches the region name from the Android Geocoder
     *
     * @return the admin area name or null if one could not be resolved
     */
    private String fetchRegionNameFromGeocoder() {
        String administrationArea = null;
        // Try and get the location using Android's Geocoder
        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        // With no location there is nothing to look up, and null is returned.
        if(mLocation != null) {
            double latitude = mLocation.getLatitude() / MIRCROSECONDS;
            double longitude = mLocation.getLongitude() / MIRCROSECONDS;
            List<Address> addresses = new ArrayList<>();
            try {
                // Only one address is requested. An IOException is logged and leaves the list
                // empty; a null result is handled below.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                Log.e(TAG, "Caught an IOException. e: " + e.getMessage());
            }
            if(addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                administrationArea = address.getAdminArea();
            }
        }
        return administrationArea;
    }

    /**
     * Returns a region's code provided the region's display name. The provided display name
     * must match a suitable region in the regions array, otherwise null is returned;
     *
     * @param regions an array of regions returned by the regions
     * @param displayName the human readable display name for the region
     *
     * @return the returned region's unique code or null if the region-fragment provided does not
     * match a region returned by the regions response
     */
    private String getRegionCode(List<Region> regions, String displayName) {
        if(regions == null || regions.size() == 0 || displayName == null) {
            return null;
        }
        for (Region region : regions) {
            // The match is exact and case-sensitive against the region name.
            if(displayName.equals(region.getName())) {
                return region.getCode();
            }
        }
        return null;
    }

	/**
	 * Parser for Successful Regions Response
	 */
	public class SuccessRegionsResponseParser extends ResponseParser {

		@Override
		public ServerResponseCodeEnum parse(final int code, final Header[] headers,
				final JSONObject response) throws IllegalArgumentException {
			// Default response code
			ServerResponseCodeEnum serverResponseCode = ServerResponseCodeEnum.Ok;

			// Json response log text
			StringBuilder jsonLogBuilder = new StringBuilder();
			jsonLogBuilder.append("SuccessRegionsResponseParser. Json: ");
			jsonLogBuilder.append(response == null ? null : response == null ? "null" : response.toString());
			// An empty object throws before any stored region is changed.
			if(response == null || StringUtil.isEmpty(response.toString())
									|| "{}".equals(response.toString())) {
				throw new IllegalArgumentException("Unable to parse regions response");
			}

			// Process the new response
			Gson gson = new Gson();
			RegionsResponse regionsResponse = gson.fromJson(response.toString(), RegionsResponse.class);
			// Region records are updated before super.parse produces the result code.
			processRegionsResponse(regionsResponse);

			return super.parse(code, headers, response);
		}
	}

	/**
	 * Returns a success regions response parser meant for testing
	 *
	 * @return a success regions response parser
	 */
	public SuccessRegionsResponseParser createParserForTest() {
		return new SuccessRegionsResponseParser();
	}

}
