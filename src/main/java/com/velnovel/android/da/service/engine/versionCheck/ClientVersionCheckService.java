package com.velnovel.android.da.service.engine.versionCheck;

import cz.msebera.android.httpclient.Header;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.common.utilities.VersionUtil;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.enums.ManagerType;
import com.velnovel.android.da.service.engine.common.enums.SystemEventType;
import com.velnovel.android.da.service.engine.common.http.BaseHttpClient;
import com.velnovel.android.da.service.engine.common.http.JsonResponseHandler;
import com.velnovel.android.da.service.engine.common.http.ResponseParser;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.manager.angelFish.update.UpdateRequest;
import com.velnovel.android.da.service.engine.manager.angelFish.update.UpdateResponse;
import com.velnovel.android.da.service.engine.manager.notification.NotificationManager;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each run posts one version check, then sets a one-shot alarm that starts this service again.
 * Checks keep running only while that alarm keeps being set.
 */
public class ClientVersionCheckService extends IntentService {
	
	
	/**
	 * A constructor is required, and must call the super <code>IntentService(String)</code>
	 * constructor with a name for the worker thread.
	 */
	public ClientVersionCheckService() {
		super("VersionCheckService");
	}
	
	/**
	 * Creates the service with the given worker thread name.
	 */
	public ClientVersionCheckService(String name) {
		super(name);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// set exception handler for service operation
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable thr) {
				com.a.a.a_2.a(String.format(Locale.CANADA, "Uncaught exception in ClientVersionCheckService: %s", thr.getMessage()));
			}
		});
		
		// by default, reschedule in :
		// 24 hours if requirements are satisfied
		// 1 minute  if requirements are not satisfied
		long timeToNextCheck = 60 * 1000L; 
		
		// check for requirements:
		// Persistent store has a database helper
		// Network context monitor is running and knows the mobile subscriber
		// Notification manager is running
		final boolean hasDatabaseHelper        = (getPersistentStore().getHelper() != null);
		final boolean isMonitoringSubscription = (getNetworkContextMonitor().isRunning() && getNetworkContextMonitor().mobileSubscriber != null);
		final boolean notificationManagerIsRunning  = getNotificationManager().isRunning();
		// The request reads the subscriber from the network context monitor. The response handler
		// reads the persistent store and raises the event through the notification manager. Each
		// of the three must be available.
		boolean requirementsAreSatisfied = hasDatabaseHelper && isMonitoringSubscription && notificationManagerIsRunning;

		if (requirementsAreSatisfied) {
			
			// get version check request
			String cfuRequestJson = buildCheckForUpdateRequest(getNetworkContextMonitor(), 
					getPersistentStore().fetchPersistentContextAsString("guid", "U/A"));
			
			// send request
			LatestVersionRequest latestVersionRequest = new LatestVersionRequest();
			// The response arrives through the handler later. The 24-hour delay below is set as
			// soon as the post is made, whatever the request's outcome.
			latestVersionRequest.post(getBaseContext(), "latest_version", cfuRequestJson, new JsonResponseHandler(
					new IServerResponse() {

						@Override
						public void onResponse(ServerResponseCodeEnum statusCode) {
							
							String.format(Locale.CANADA, "<--> onResponse(%s)", statusCode.name());
							if (statusCode == ServerResponseCodeEnum.Ok) {
								// skip when the user chose to ignore version updates
								if (!getPersistentStore().fetchPersistentContextAsBoolean("ignore_version_update", false)) {
									
									//  Determine the current version of the app
									String installedVersion = "";
									try {
										// If the package lookup fails, installedVersion stays
										// empty and is still compared below.
										installedVersion = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
									} catch (PackageManager.NameNotFoundException e) {
										Log.e("VersionCheckService", e.getMessage(), e);
									}
									
									// determine latest version based on server-provided latest mdm version plus app context indicator
									// for the last version we showed a notification for
									String latestAvailableVersion = getPersistentStore().fetchPersistentContextAsString("latest_mdm_version_display_name", "");
									String lastPromotedVersion = getPersistentStore().fetchPersistentContextAsString("last_promoted_version", "");

									long timeOfLastNotification = getPersistentStore().fetchPersistentContextAsLong(
											"last_app_update_system_notification_time", 0);
									long now = System.currentTimeMillis();
									// True only when the last notification was 0 to 7 days ago. A
									// never-set time (0) or a negative difference from a clock
									// moved back counts as outside the window.
									boolean nearThresholdForNudgeFlag = now - timeOfLastNotification < (7 * AlarmManager.INTERVAL_DAY)
											&& (now - timeOfLastNotification >= 0);

									// A newer version is promoted when it differs from the last
									// promoted one or the 7-day window has passed. The same
									// version is therefore re-promoted at most once every 7 days.
									if ((!lastPromotedVersion.equalsIgnoreCase(latestAvailableVersion) || !nearThresholdForNudgeFlag) 
											&& VersionUtil.isVersion1Newer(latestAvailableVersion, installedVersion)) {
										getPersistentStore().updatePersistentContext("last_promoted_version", latestAvailableVersion);
										// update application context to indicate that an app soft update can be prompted to client.  
										// The client app is responsible for notifying the user and launching the update flow.
										getPersistentStore().updatePersistentContext("app_update_available", "true");

										// Storing now starts a new 7-day window for the version
										// just promoted.
										getPersistentStore().updatePersistentContext("last_app_update_system_notification_time",
												String.valueOf(now));
										getNotificationManager().submitNotification2(
												SystemEventType.NewVersionAvailable);
									}
								}
							}
						}
					},
					new VersionCheckResponseParser(), null
					)
			);
			
			// reschedule in 24 hours
			timeToNextCheck = 24 * AlarmManager.INTERVAL_HOUR;
		} 
	        
		// reschedule check
		Context context = getBaseContext();
		// With no base context, no alarm is set and no further checks are scheduled.
		if (context != null) {
			
			// get one-shot intent and schedule its execution
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// FLAG_CANCEL_CURRENT replaces any pending intent with request code 0, so at most one
			// scheduled check exists.
			PendingIntent pendingIntent = PendingIntent.getService
					(context, 0, new Intent(context, ClientVersionCheckService.class), PendingIntent.FLAG_CANCEL_CURRENT
						| (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
			// Elapsed realtime is unaffected by wall-clock changes, and the wakeup type fires even
			// while the device sleeps.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
					SystemClock.elapsedRealtime() + timeToNextCheck, pendingIntent);
		}
	}

	/**
	 * <p> Formats a CheckForUpdateRequest object as JSON and returns the output string. </p>
	 * 
	 * @param guid	The GUID to include in the request.
	 * @return		The version check request, formatted as JSON.
	 */
	private String buildCheckForUpdateRequest(NetworkContextMonitor networkContextMonitor, String guid) {
		
		String.format(Locale.CANADA, "--> buildCheckForUpdateRequest(GUID: %s)", guid);
		
		Context context = getBaseContext();
		
		// Get GSON serializer for the request object
		Gson gson = new Gson();
		
		UpdateRequest updateRequest = new UpdateRequest();
		
		// OS version
		updateRequest.mOsVersion = "Android OS " + Build.VERSION.RELEASE;

		// Current version of the app
		String installedVersion = "";
		try {
			installedVersion = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("VersionCheckService", e.getMessage(), e);
		}
		updateRequest.mMdmVersion = installedVersion;
		
		// Package name
		updateRequest.mMdmPackage = context.getPackageName();

		// Subscriber Mobile network mcc and mnc
		MobileSubscriber mobileSubscriber = networkContextMonitor.mobileSubscriber;
		// A missing subscriber, home network or active network leaves the matching mcc/mnc fields
		// null. Gson by default leaves null fields out of the JSON.
		MobileNetwork mobileNetwork = (mobileSubscriber == null) ? null : mobileSubscriber.getHomeNetwork();
		updateRequest.mSimMcc = (mobileNetwork == null) ? null : mobileNetwork.getMcc();
		updateRequest.mSimMnc = (mobileNetwork == null) ? null : mobileNetwork.getMnc();

		// Operator mobile network mcc and mnc
		mobileNetwork = networkContextMonitor.mobileNetwork;
		updateRequest.mOperatorMcc = (mobileNetwork == null) ? null: mobileNetwork.getMcc();
		updateRequest.mOperatorMnc = (mobileNetwork == null) ? null: mobileNetwork.getMnc();
		
	    String installerPackage = Util.getInstallerPackage(context, context.getPackageName());
	    updateRequest.mInstallerPackage = installerPackage;
	    
	    // isInstallerPackagePresent is set only when an installer package is known; otherwise it
	    // keeps its default value.
	    if (!StringUtil.isEmpty(installerPackage)) {
	    	updateRequest.mIsInstallerPackagePresent = Util.getIsPackagePresent(context, installerPackage);
	    }
	    
	    updateRequest.mDefaultInstallerPackage = Util.getDefaultMarketPackage(context);
		
	    // GUID
	    updateRequest.mGuid = guid;

	    String requestJsonString = gson.toJson(updateRequest);
	    
	    String.format(Locale.CANADA, "<-- buildCheckForUpdateRequest(JSON request: %s)", requestJsonString);
	    
	    return requestJsonString;
	}

	private static NetworkContextMonitor getNetworkContextMonitor() {
		return (NetworkContextMonitor)DataEngine.getInstance().getMonitor(MonitorType.NetworkContextMonitor);
	}
	
	/**
	 * Return a reference to the persistent store manager
	 * @return The manager
	 */
	static PersistentStoreManager getPersistentStore() {
		return PersistentStoreManager.getInstance();
	}
	
	/**
	 * Return a reference to the <code>NotificationManager</code> 
	 * @return The manager
	 */
	static NotificationManager getNotificationManager() {
		return (NotificationManager)DataEngine.getInstance().getManager(ManagerType.NotificationManager);
	}

	/**
	 * Posts a JSON request to a fixed base address. If the parameters are not valid JSON, only an
	 * error is logged, nothing is sent and the handler is never called.
	 */
	private final class LatestVersionRequest extends BaseHttpClient {
		
		private AsyncHttpClient httpClient = new AsyncHttpClient();

		public void post(Context context, String url, String params, ResponseHandlerInterface responseHandler) {

			configureProxy(context, httpClient);
			httpClient.setTimeout(8 * 1000);

			// Disable retries by changing the retry handler with 0 retries
			httpClient.setMaxRetriesAndTimeout(0, 0);
			
			try {
				RequestParams requestParams = toRequestParams(new JSONObject(params));
				
				// The url argument is a path appended to the fixed base address.
				url = "https://version-service.example:443/" + url;
				
				String urlToPost = ServerConfig.resolve(url);
	
				new StringBuilder("<--> get - requestParams: ").append(requestParams.toString());
	
				httpClient.post(context, urlToPost, requestParams, responseHandler);
			}
			catch(JSONException e) {
				Log.e("VersionCheckService", "JSON post failed. JSONException: " + e.getMessage());
			}
		}
	}
	
	
	/**
	 * Parser for the server response to an update request.
	 *
	 */
	private final class VersionCheckResponseParser extends ResponseParser {
		
		/**
		 * A null body skips parsing and returns Ok without calling super.parse. An empty object
		 * "{}" throws IllegalArgumentException.
		 */
		@Override
		public final ServerResponseCodeEnum parse(final int httpStatusCode, final Header[] headers, final JSONObject json) throws IllegalArgumentException {
			
			ServerResponseCodeEnum responseCode = ServerResponseCodeEnum.Ok;
			
			new StringBuilder("SuccessCheckForUpdateResponseParser. Json: ").append(json == null ? null : json.toString());
			
			// parse body
			if(json != null) {

				String jsonString = json.toString();
				if (StringUtil.isEmpty(jsonString) || "{}".equals(jsonString)) {
					throw new IllegalArgumentException("Unable to parse Update response");
				}
				
				Gson gson = new Gson();

	        	UpdateResponse response = gson.fromJson(json.toString(), UpdateResponse.class);

	        	String displayString = response.mLatestVersionDisplayString;
	        	String installUri = response.mInstallUri;
	        	
	        	// Both fields are required. If either is missing, no stored value changes, but the
	        	// response code is still taken from super.parse.
	        	if(StringUtil.isEmpty(displayString) || StringUtil.isEmpty(installUri)) {
	        		Log.w("VersionCheckService", "Ignore this update response due to missing fields. response: " + response);
	        	}
	        	else {
		        	
		        	// Store the latest app version and install url location for later retrieval
	        		IPersistentStore persistentStore = getPersistentStore();
		        	// onResponse reads this key to decide whether to promote the version.
		        	persistentStore.updatePersistentContext("latest_mdm_version_display_name", displayString);
		        	
		        	String lastPromotedVersion = persistentStore.fetchPersistentContextAsString("last_promoted_version", "");
		        	// A version different from the last promoted one resets the in-app
		        	// notification time and clears the ignore flag. A user who ignored an older
		        	// version is then prompted again.
		        	if (!lastPromotedVersion.equals(displayString)) { // new update version number, so update the notification variables to reflect this
		        		persistentStore.updatePersistentContext("last_app_update_app_notification_time", "0");
		        		persistentStore.updatePersistentContext("ignore_version_update", "false");
		        	}
					
					persistentStore.updatePersistentContext("latest_mdm_install_uri", installUri);
	        	}
				
				// get response code from HTTP response
				responseCode = super.parse(httpStatusCode, headers, json);
			}
			return responseCode;
		}
	}

}
