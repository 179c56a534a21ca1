package com.velnovel.android.da.service.engine.manager.angelFish.planRecommender.Handlers;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Data;
import com.velnovel.android.da.common.sdk.entities.planRecommender.LongDistance;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Plan;
import com.velnovel.android.da.common.sdk.entities.planRecommender.PlanDetailsRequest;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Roaming;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Text;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Voice;
import com.velnovel.android.da.common.sdk.entities.planRecommender.ZeroRatedApp;
import com.velnovel.android.da.common.sdk.entities.planRecommender.ZeroRatedTime;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.http.HttpResponseHelper;
import com.velnovel.android.da.service.engine.common.http.JsonResponseHandler;
import com.velnovel.android.da.service.engine.common.http.ResponseParser;
import com.velnovel.android.da.service.engine.common.http.XmlHttpClient;
import com.velnovel.android.da.service.engine.common.interfaces.IAngelFishManager;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;
import com.velnovel.android.da.service.engine.manager.angelFish.BaseHandler;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the sorted plan ids and stores each returned plan as an AvailablePlan record, flagged
 * valid or invalid.
 */
public class PlanDetailsHandler extends BaseHandler {
    /** Constant Key for logging */
    private static final String TAG = PlanDetailsHandler.class.getSimpleName();
    /** URL path */
    private static final String PATH = "api/v1/plans/details/";
    /** URL endpoint */
    private static final String ENDPOINT = "plans/details/";

    /**
     * Constructor of the PlanDetailsHandler class
     */
    public PlanDetailsHandler(IAngelFishManager angelFishManager) {
        super(angelFishManager);
    }

    /**
     * Fetches the details of the given plans from the server.
     * @param planIds a set of plan ids that need to be fetched
     * @return true if the request was successfully built, false otherwise
     */
    public boolean fetchAvailablePlanDetails(List<String> planIds, IServerResponse callback) {
        boolean result;

        // This is null when planIds is null or empty. In that case nothing is sent and false is
        // returned.
        String json = buildPlanDetailsRequest(planIds);
        if(json == null) {
            result = false;
        }else {
            Map<String, String> headers = new HashMap<>();
            headers.put(XmlHttpClient.authHeader, getAuthSecret());
            HttpResponseHelper.send(getContext(), PATH, json, headers, new JsonResponseHandler(callback,
                    new SuccessPlanDetailsResponseParser(),
                    null));
            // True only means the request was handed off. The outcome reaches the caller through
            // callback.
            result = true;
        }
        return result;
	}

    /**
     * Builds and returns a serialized json representing the plan ids
     * @return a json representation of the plan details request
     */
    protected String buildPlanDetailsRequest(List<String> planIds) {
        String json = null;
        Gson gson = new Gson();
        PlanDetailsRequest planDetailsRequest = new PlanDetailsRequest();
        if(planIds != null && !planIds.isEmpty()) {
            // This sorts the caller's list in place, so it must be modifiable. Sorting means the
            // same ids always give the same string: [b, a] and [a, b] both become "a,b".
            Collections.sort(planIds);
            String planIdsString = StringUtil.join(planIds, ",");
            planDetailsRequest.setPlanIds(planIdsString);
            json = gson.toJson(planDetailsRequest);
        }
        return json;
    }

    /**
     * Processes the response to the fetch plans request
     * @param plans a map of plan ids to plan json strings
     */
    protected void processPlanDetailsResponse(Map<String, String> plans) {
        // The default "1" lets the timestamp check below pass before any plans response has stored
        // a Last-Modified time. Every record written here gets this same stored time.
        String lastModifiedTime = ((PersistentStoreManager) getAngelFishManager()
                .getPersistentStore())
                .fetchPersistentContextAsString("plan_request_last_modified_time", "1");
        MobileSubscriber mobileSubscriber = ((NetworkContextMonitor) getAngelFishManager()
                .getEngine().getMonitor(MonitorType.NetworkContextMonitor)).mobileSubscriber;
        if(plans != null && !plans.isEmpty()
            && !StringUtil.isEmpty(lastModifiedTime)) {
            // create AvailablePlan objects and add them to the local db
            Gson gson = new Gson();
            // Each key is a plan id and each value is that plan's JSON text.
            for (Map.Entry<String, String> entry : plans.entrySet()) {
                AvailablePlan availablePlan;
                // Gson returns null for an empty value, so such entries are skipped and nothing is
                // written for them.
                Plan plan = deserializePlan(entry.getValue(), gson);
                if (plan != null) {
                    availablePlan = new AvailablePlan();
                    availablePlan.setPlanId(entry.getKey());
                    availablePlan.setCarrierName(plan.getCarrier());
                    availablePlan.setCarrierLogo(plan.getCarrierLogo());
                    availablePlan.setDeviceCount(plan.getDeviceCount());
                    availablePlan.setMobileSubscriber(mobileSubscriber);
                    availablePlan.setTimeStamp(lastModifiedTime);
                    // Plans that fail validation are still stored, only flagged invalid, so
                    // readers must check the flag.
                    availablePlan.setIsValid(isPlanJsonValid(plan));
                    // The raw JSON string is stored. Zero-rated apps pruned from the parsed Plan
                    // during validation are still present in the stored text.
                    availablePlan.setPlan(entry.getValue());

                    getAngelFishManager().createOrUpdatePersistentStoreRecord(availablePlan);
                }else {
                    StringBuilder invalidPlanJsonStringBuilder = new StringBuilder("Invalid Plan JSON: ");
                    invalidPlanJsonStringBuilder.append(entry.getValue());
                }
            }
        }
    }

    /**
     * Attempts to deserialize the plan json and return a Plan object so we can perform
     * additional validation on it.
     *
     * @param json json string to parse
     * @param gson the gson instance used to parse the json
     *
     * @return a Plan object if one can be parsed, null otherwise
     */
    public Plan deserializePlan(String json, Gson gson) {
        // Malformed JSON is logged and turned into null instead of throwing.
        Plan plan;
        try {
            plan = gson.fromJson(json, Plan.class);
        }catch(JsonSyntaxException e) {
            Log.e(TAG, e.getMessage(), e);
            plan = null;
        }

        return plan;
    }

    /**
     * Checks if Plan Json is valid i.e. required fields are not null
     *
     * @param plan plan to check
     *
     * @return true if the json is valid, false otherwise
     */
    public boolean isPlanJsonValid(Plan plan) {
        // plan must be non-null. Checks short-circuit in this order, so the data check (which
        // prunes zero-rated apps) runs only when the top-level fields are present.
        return plan.getCarrier() != null
                && plan.getPlanName() != null
                && plan.getInterfaceType() != null
                && plan.getIntervalType() != null
                && plan.getCurrency() != null
                && isValidData(plan.getData())
                && isValidVoice(plan.getVoice())
                && isValidText(plan.getText());
    }

    /**
     * Checks if the data part of the plan json is valid
     *
     * @param data Data object to check
     *
     * @return true if the data part is valid, false otherwise
     */
    private boolean isValidData(Data data) {
        // Data is required. Each nested list is optional, but a list that is present must pass its
        // check. An empty list passes.
        return data != null && (data.getRoaming() == null || isValidRoamingList(data.getRoaming()))
                && (data.getZeroRatedTimeSlots() == null || isValidZeroRatedTimeList(data.getZeroRatedTimeSlots()))
                && (data.getZeroRatedApps() == null || validateZeroRatedAppsListAndRemoveEmptyAndroidPkgRecords(data.getZeroRatedApps()));
    }

    /**
     * Checks if the voice part of the plan json is valid
     *
     * @param voice Voice object to check
     *
     * @return true if the voice part is valid, false otherwise
     */
    private boolean isValidVoice(Voice voice) {
        // Voice is required. Optional roaming, long-distance and zero-rated-time lists must be
        // valid when present.
        return voice != null && (voice.getRoaming() == null || isValidRoamingList(voice.getRoaming()))
                && (voice.getLongDistance() == null || isValidLongDistanceList(voice.getLongDistance()))
                && (voice.getZeroRatedTimeSlots() == null || isValidZeroRatedTimeList(voice.getZeroRatedTimeSlots()));
    }

    /**
     * Checks if the text part of the plan json is valid
     *
     * @param text Text object to check
     *
     * @return true if the text part is valid, false otherwise
     */
    private boolean isValidText(Text text) {
        return text != null && (text.getRoaming() == null || isValidRoamingList(text.getRoaming()))
                && (text.getLongDistance() == null || isValidLongDistanceList(text.getLongDistance()))
                && (text.getZeroRatedTimeSlots() == null || isValidZeroRatedTimeList(text.getZeroRatedTimeSlots()));
    }

    /**
     * Validates a list of Roaming objects provided by the plan details response.
     *
     * @param roamings List of roamings to check
     *
     * @return true if all of the roamings are valid, false if any of them is not valid
     */
    private boolean isValidRoamingList(List<Roaming> roamings) {
        // An empty list is valid. The first entry with null countries or cost fails the whole
        // list.
        boolean result = true;

        for (Roaming r : roamings) {
            if(r.getCountries() == null || r.getCost() == null) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Validates a list of ZeroRatedTime objects returned by the plan
     * details response
     *
     * @param zeroRatedTimeList list to validate
     *
     * @return true if all ZeroRatedTime records are valid, false otherwise
     */
    private boolean isValidZeroRatedTimeList(List<ZeroRatedTime> zeroRatedTimeList) {
        // Every slot needs both start and daysOfWeek. The first one missing either fails the list.
        boolean result = true;

        for (ZeroRatedTime z : zeroRatedTimeList) {
            if(z.getStart() == null || z.getDaysOfWeek() == null) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Validates a list of ZeroRatedApp objects returned by the plan details response
     * and removes records that have no android package defined.
     *
     * @param zeroRatedApps list of zero rated apps to validate
     *
     * @return true if the list is valid, false otherwise
     */
    private boolean validateZeroRatedAppsListAndRemoveEmptyAndroidPkgRecords(List<ZeroRatedApp> zeroRatedApps) {
        // This mutates the Plan's own list. A null name stops the scan at once, so entries already
        // removed stay removed and later ones are not pruned.
        boolean result = true;

        Iterator<ZeroRatedApp> iterator = zeroRatedApps.iterator();
        while (iterator.hasNext()) {
            ZeroRatedApp zeroRatedApp = iterator.next();
            if(zeroRatedApp.getName() == null) {
                result = false;
                break;
            }

            String androidPackage = zeroRatedApp.getAndroidPackage();
            // A whitespace-only package such as "  " counts as empty, and that entry is dropped
            // without failing the list.
            if(StringUtil.isEmpty(androidPackage)
                    || StringUtil.isEmpty(androidPackage.trim())) {
                // Removing through the iterator avoids the ConcurrentModificationException that
                // list.remove would cause during iteration.
                iterator.remove();
            }

        }

        return result;
    }

    /**
     * Validates a list of LongDistance objects returned by the plan details response.
     *
     * @param longDistanceList list to validate
     *
     * @return true if all of the records are valid, false if any of them is not valid
     */
    private boolean isValidLongDistanceList(List<LongDistance> longDistanceList) {
        boolean result = true;

        // Every entry needs zoneDisplayName, countryISOs and cost.
        for (LongDistance ld : longDistanceList) {
            if(ld.getZoneDisplayName() == null
                    || ld.getCountryISOs() == null
                    || ld.getCost() == null) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Parser for Successful Plan Details Response
     */
    public class SuccessPlanDetailsResponseParser extends ResponseParser {
        /**
         * Constructor of the SuccessPlanDetailsResponseParser class
         */
        public SuccessPlanDetailsResponseParser() {
        }

        /**
         * Expects one JSON object whose keys are plan ids and whose values are plan objects.
         */
        @Override
        public ServerResponseCodeEnum parse(final int code, final Header[] headers,
                                            final JSONObject response) throws IllegalArgumentException {
            // Default response code
            ServerResponseCodeEnum serverResponseCode = ServerResponseCodeEnum.Ok;

            // Json response log text
            StringBuilder jsonLogBuilder = new StringBuilder();
            jsonLogBuilder.append("SuccessPlanDetailsResponseParser. Json: ");
            jsonLogBuilder.append(response == null ? null : response == null ? "null" : response.toString());

            Map<String, String> plans = new HashMap<>();
            // An empty object is treated as a parse failure and throws before anything is stored.
            if(response == null || StringUtil.isEmpty(response.toString())
                    || "{}".equals(response.toString())) {
                throw new IllegalArgumentException("Unable to parse plans response");
            }

            for(Iterator<String> iter = response.keys(); iter.hasNext();) {
                try {
                    String key= iter.next();
                    // getString coerces the value to text, so a nested plan object becomes its
                    // JSON string. A key that fails is logged and skipped, and the rest are still
                    // collected.
                    String value = response.getString(key);

                    plans.put(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            // Records are written before super.parse produces the result code.
            processPlanDetailsResponse(plans);
            return super.parse(code, headers, response);
        }
    }

    /**
     * Returns a success plan details response parser meant for testing
     *
     * @return a success plan details response parser
     */
    public SuccessPlanDetailsResponseParser createParserForTest() {
        return new SuccessPlanDetailsResponseParser();
    }

}
