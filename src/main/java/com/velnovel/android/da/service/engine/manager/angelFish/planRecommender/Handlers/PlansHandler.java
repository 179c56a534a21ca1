package com.velnovel.android.da.service.engine.manager.angelFish.planRecommender.Handlers;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.planRecommender.PlansRequest;
import com.velnovel.android.da.common.sdk.entities.planRecommender.PlansResponse;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.common.http.HttpResponseHelper;
import com.velnovel.android.da.service.engine.common.http.JsonResponseHandler;
import com.velnovel.android.da.service.engine.common.http.ResponseParser;
import com.velnovel.android.da.service.engine.common.http.XmlHttpClient;
import com.velnovel.android.da.service.engine.common.interfaces.IAngelFishManager;
import com.velnovel.android.da.service.engine.common.interfaces.IPlansUpdateCallback;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.manager.angelFish.BaseHandler;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the plan ids for a country and optional region, using If-Modified-Since so unchanged
 * lists are not re-sent.
 */
public class PlansHandler extends BaseHandler {

    /** Constant Key for logging */
    private static final String TAG = PlansHandler.class.getSimpleName();

    /** URL path */
	private static final String PATH = "api/v1/plans/";

    /** URL endpoint */
	private static final String ENDPOINT = "plans/";

    /**
     * Constructor of the PlansHandler class
     */
    public PlansHandler(IAngelFishManager angelFishManager) {
        super(angelFishManager);
    }

    /**
     * Fetches the available plan ids from the server.
     *
     * @param iso_country the country iso code associated with the home network
     * @param region the region that the mobile subscriber has chosen (used when the country supports > 1 region)
     * @param forceRefresh signals whether the stored if-modified-since time should be skipped
     * @param callback response listener
     * @param plansUpdateCallback notified when the plans update fails
     * @param useDebugOverride signals whether we should use the override values of iso country and region or not
     * @return true if the request was successfully built, false otherwise
     */
    public boolean fetchAvailablePlanIds(final String iso_country, String region,
                                         boolean forceRefresh,
                                         IServerResponse callback,
                                         final IPlansUpdateCallback plansUpdateCallback,
                                         boolean useDebugOverride) {
        String countryIso = iso_country;
        String rgion = region;
        // The debug override replaces both passed values with stored ones, even when the stored
        // ones are empty.
        if(useDebugOverride) {
            IPersistentStore persistentStore = getAngelFishManager().getPersistentStore();
            countryIso = persistentStore.fetchPersistentContextAsString("debug_plan_matcher_iso_country", "");
            rgion = persistentStore.fetchPersistentContextAsString("debug_plan_matcher_region", "");
        }
        // Gson always serializes the request object to a string here.
        String json = buildPlansRequest(countryIso, rgion);
        boolean result;
        if(json == null) {
            result = false;
        }else {
            // check for a stored if-modified-since header
            String lastModifiedTime = "";
            // forceRefresh sends no If-Modified-Since, so the server is asked for the full list
            // rather than a not-modified reply.
            if(!forceRefresh) {
                lastModifiedTime = ((PersistentStoreManager) getAngelFishManager()
                        .getPersistentStore())
                        .fetchPersistentContextAsString("plan_request_last_modified_time", "");
            }
            Map<String, String> headers = new HashMap<>();
            // The header is sent only once a Last-Modified time has been stored, so the first
            // fetch is always unconditional.
            if(!StringUtil.isEmpty(lastModifiedTime)) {
                headers.put(XmlHttpClient.ifModifiedSinceHeader, lastModifiedTime);
            }
            headers.put(XmlHttpClient.authHeader, getAuthSecret());
            // The failure parser reports false to plansUpdateCallback on any non-success reply,
            // then falls back to default handling.
            HttpResponseHelper.send(getContext(), PATH, json, headers,
                    new JsonResponseHandler(callback,
                                            new SuccessPlansResponseParser(plansUpdateCallback),
                                            new ResponseParser(){
                                                @Override
                                                public ServerResponseCodeEnum parse(int code,
                                                                                    Header[] headers,
                                                                                    JSONObject response)
                                                                                    throws IllegalArgumentException {
                                                    if(plansUpdateCallback != null) {
                                                        plansUpdateCallback.onPlansUpdateComplete(false);
                                                    }
                                                    return super.parse(code, headers, response);
                                                }
                                            }));
            result = true;
        }
        return result;
    }

    /**
     * Builds and returns a serialized json representing the Plans request
     *
     * @param iso_country the country iso code associated with the home network
     * @param region the user selected region
     *
     * @return a json representation of the plans request
     */
    protected String buildPlansRequest(String iso_country, String region) {
        Gson gson = new Gson();
        PlansRequest plansRequest = new PlansRequest();
        plansRequest.setCountryIso(iso_country);
        // An empty region is left out of the request entirely.
        if(!StringUtil.isEmpty(region)) {
            plansRequest.setRegion(region);
        }
        return gson.toJson(plansRequest);
    }

    /**
     * Processes the response to the fetch plans request. Stores the last modified time and
     * syncs the returned plan ids
     *
     * @param response the plans response
     * @param lastModifiedTime the last modified time returned by the server
     * @param plansUpdateCallback notified when the plan ids have been synced
     */
    protected void processPlansResponse(PlansResponse response, String lastModifiedTime, IPlansUpdateCallback plansUpdateCallback) {
        // store the last_modified_time in local storage
        ((PersistentStoreManager) getAngelFishManager().getPersistentStore())
                .updatePersistentContext("plan_request_last_modified_time", lastModifiedTime);

        // The time stored above is what the next non-forced request sends as If-Modified-Since,
        // and what PlanDetailsHandler stamps on each plan.
        getAngelFishManager().syncAvailablePlanIds(response.getPlanIds(), plansUpdateCallback);
    }

	/**
	 * Parser for Successful Plans Response
	 */
	public class SuccessPlansResponseParser extends ResponseParser {
        /**
         * This may be null. Every use is null-checked.
         */
        private IPlansUpdateCallback mPlansUpdateCallback;

		/**
		 * Constructor of the SuccessPlansResponseParser class
		 */
		public SuccessPlansResponseParser(IPlansUpdateCallback plansUpdateCallback) {
            this.mPlansUpdateCallback = plansUpdateCallback;
		}

		@Override
		public ServerResponseCodeEnum parse(final int code, final Header[] headers,
				final JSONObject response) throws IllegalArgumentException {
			// Default response code
			ServerResponseCodeEnum serverResponseCode = ServerResponseCodeEnum.Ok;
			
			// Json response log text
			StringBuilder jsonLogBuilder = new StringBuilder();
			jsonLogBuilder.append("SuccessPlansResponseParser. Json: ");
			jsonLogBuilder.append(response == null ? null : response == null ? "null" : response.toString());
            String lastModifiedTime = null;
            // HTTP header names are case-insensitive, so the comparison ignores case. The first
            // Last-Modified header wins.
            for (Header header : headers) {
                if(StringUtil.equalsIgnoreCase(header.getName(), XmlHttpClient.lastModifiedHeader)) {
                    lastModifiedTime = header.getValue();
                    break;
                }
            }
            // A reply without Last-Modified counts as a failure: the callback gets false, nothing
            // is stored, and the previous time is kept.
            if(response == null || StringUtil.isEmpty(response.toString())
                    || "{}".equals(response.toString())
                    || StringUtil.isEmpty(lastModifiedTime)) {
                if(mPlansUpdateCallback != null) {
                    mPlansUpdateCallback.onPlansUpdateComplete(false);
                }

				throw new IllegalArgumentException("Unable to parse plans response");
			}

            // parse a new response
            Gson gson = new Gson();
            // Parsing and storing happen before super.parse produces the result code.
            PlansResponse plansResponse = gson.fromJson(response.toString(), PlansResponse.class);
            processPlansResponse(plansResponse, lastModifiedTime, mPlansUpdateCallback);

			return super.parse(code, headers, response);
		}
	}

	/**
	 * Returns a success plans response parser meant for testing
	 *
	 * @return a success plans response parser
	 */
	public SuccessPlansResponseParser createParserForTest() {
		// A no-op listener lets tests drive the parser without a real callback.
		IPlansUpdateCallback plansUpdateCallback = new IPlansUpdateCallback() {
            @Override
            public void onPlansUpdateComplete(boolean isPlansUpdated) {
                // no op
            }
        };
		return new SuccessPlansResponseParser(plansUpdateCallback);
	}

}
