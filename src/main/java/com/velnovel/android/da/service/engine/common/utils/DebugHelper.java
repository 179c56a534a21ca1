/*
 * Fills the engine's persistent store with made-up usage for debugging and automation. It creates
 * apps and versions with install events, mobile networks, phone numbers, and hourly data,
 * FaceTime, voice and SMS records, and it can also load available plans from a file on external
 * storage. Each public generate method sets mIsComplex, builds a UsageRequest around an hourly
 * table and hands it to UsageGenerationTask. That task creates networks and numbers (complex mode
 * only), then apps and versions, and then runs either the random generator or the deterministic
 * one. The record builders share mApps, mAppVersions and the network and number lists, so those
 * lists must be filled before any usage is written. When the task finishes it may broadcast a
 * debug command to the app's own package, and it reports completion through the optional
 * ICallback.
 */
package com.velnovel.android.da.service.engine.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppMarketTypeEnum;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.PhoneNumber;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Plan;
import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.manager.angelFish.planRecommender.Handlers.PlanDetailsHandler;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEventTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class DebugHelper
{

	/**
	 * Directory under the external storage root; readPlansFromFile joins it to that root to find
	 * the plans file.
	 */
	public static final String MDM_BACKUP_DIRECTORY = "/mdm/backup/";

	/**
	 * Secure code a debug command broadcast must carry to be run by the engine. It is made afresh
	 * in each process, so only the app's own senders know it.
	 */
	public static final String DEBUG_SECURE_CODE = UUID.randomUUID().toString();
	/**
	 * Relative path of the plans file, which holds one JSON plan per line.
	 */
	private static final String PLANS_JSON_PATH = MDM_BACKUP_DIRECTORY + "plans.txt";

	/**
	 * Offsets stamped on usage records. Deterministic, FaceTime and forced records use the first
	 * entry, and random records draw any entry.
	 */
	private static final int[] TIME_ZONE_OFFSETS = { -25200, -28800, -30000, -42000 };

	/**
	 * Set by the public generate method before the task starts, then read by the background task
	 * and the record builders. When true, the task adds generated networks and numbers, writes
	 * more telephony records per day and mixes plan modes in random data records.
	 */
	private boolean mIsComplex;
	/**
	 * Filled by createAppsAndAppVersions and never cleared, so each task run appends to them. Data
	 * and FaceTime builders write one record per entry of mAppVersions. Random data picks one
	 * entry, and that pick throws when the list is empty.
	 */
	private List<App> mApps;
	private List<AppVersion> mAppVersions;
	/**
	 * Filled only in complex mode. Complex random records pick from these lists by index, so the
	 * lists must be non-empty before usage is written.
	 */
	private List<MobileNetwork> mDomesticMobileNetworks;
	private List<MobileNetwork> mRoamingMobileNetworks;
	private List<PhoneNumber> mDomesticPhoneNumbers;
	private List<PhoneNumber> mRoamingPhoneNumbers;
	/**
	 * Rebuilt by each deterministic run and used for its roaming and long-distance telephony
	 * records. FaceTime and deterministic data roaming records also take this network.
	 */
	private MobileNetwork mDeterministicRoamingNetwork;
	private PhoneNumber mDeterministicDomesticPhoneNumber;
	private PhoneNumber mDeterministicRoamingPhoneNumber;

	/**
	 * Package names to create apps for. Null or empty means five sample apps are made instead.
	 * createAppInstallationEvents replaces this value.
	 */
	private String[] mPackageNames;

	private static final int DAYS_IN_TWO_WEEKS = 14;
	private static final int DAYS_IN_THREE_MONTHS = 90;

	/**
	 * Table for simple and typical runs. Each entry gives a megabyte range, an event count and the
	 * hour of day, and only the listed hours get data. For 0.4 to 0.5 MB at hour 3 with 2 events,
	 * a size in that range is drawn, scaled again by a random factor and shared over two records.
	 */
	HourlyUsage[] SIMPLE_TYPICAL_DATA_USAGES = {
			new HourlyUsage(0.4, 0.5, 2, 3),
			new HourlyUsage(0.9, 1.0, 5, 7),
			new HourlyUsage(1.3, 1.4, 12, 10),
			new HourlyUsage(1.6, 1.7, 10, 11),
			new HourlyUsage(1.9, 2.0, 20, 12),
			new HourlyUsage(3.1, 3.2, 22, 13),
			new HourlyUsage(2.0, 2.1, 30, 14),
			new HourlyUsage(3.7, 3.8, 16, 15),
			new HourlyUsage(1.5, 1.6, 10, 16),
			new HourlyUsage(0.9, 1.0, 7, 17),
			new HourlyUsage(0.5, 0.6, 4, 21),
			new HourlyUsage(0.1, 0.2, 2, 23) };

	/**
	 * Complex-run table with one entry for every hour from 0 to 23. Each range starts at 0.01 MB
	 * or more.
	 */
	HourlyUsage[] COMPLEX_DATA_USAGES = {
			// Overnight
			new HourlyUsage(0.01, 0.3, 4, 0),
			new HourlyUsage(0.01, 0.4, 5, 1),
			new HourlyUsage(0.01, 0.5, 6, 2),
			new HourlyUsage(0.01, 0.5, 3, 3),
			new HourlyUsage(0.01, 1.0, 5, 4),
			new HourlyUsage(0.01, 1.4, 12, 5),
			new HourlyUsage(0.01, 1.7, 10, 6),

			// Daytime
			new HourlyUsage(0.2, 2.0, 20, 7),
			new HourlyUsage(0.6, 3.2, 22, 8),
			new HourlyUsage(0.6, 2.1, 30, 9),
			new HourlyUsage(0.5, 3.8, 32, 10),
			new HourlyUsage(0.4, 2.6, 24, 11),
			new HourlyUsage(1.0, 4.0, 17, 12),
			new HourlyUsage(1.2, 2.0, 14, 13),
			new HourlyUsage(0.1, 2.9, 37, 14),
			new HourlyUsage(0.2, 1.5, 25, 15),
			new HourlyUsage(0.01, 1.0, 11, 16),

			// Evening
			new HourlyUsage(0.03, 2.5, 23, 17),
			new HourlyUsage(0.01, 0.5, 19, 18),
			new HourlyUsage(0.02, 0.4, 15, 19),
			new HourlyUsage(0.01, 1.0, 12, 20),
			new HourlyUsage(0.03, 1.7, 10, 21),
			new HourlyUsage(0.01, 0.03, 6, 22),
			new HourlyUsage(0.01, 0.02, 4, 23) };

	/**
	 * Singletons fetched once in the constructor. The builders read location, network context and
	 * screen session from the monitors at the moment each record is made.
	 */
	private DataEngine mEngine;
	private PersistentStoreManager mPersistentStore;
	private LocationMonitor mLocationMonitor;
	private NetworkContextMonitor mNetworkContextMonitor;
	private ScreenStateMonitor mScreenStateMonitor;
	private ICallback mCallback;

	private static final String TAG = "DebugHelper";

	/**
	 * No callback and no package names, so runs create sample apps and report nothing.
	 */
	public DebugHelper() {
		this(null, null);
	}

	/**
	 * A null callback means completion is not reported. Null package names mean the generated apps
	 * are samples.
	 */
	public DebugHelper(ICallback callback, String[] packageNames)
	{
		mApps = new ArrayList<App>();
		mAppVersions = new ArrayList<AppVersion>();
		mDomesticMobileNetworks = new ArrayList<MobileNetwork>();
		mRoamingMobileNetworks = new ArrayList<MobileNetwork>();
		mDomesticPhoneNumbers = new ArrayList<PhoneNumber>();
		mRoamingPhoneNumbers = new ArrayList<PhoneNumber>();
		mEngine = DataEngine.getInstance();
		mPersistentStore = PersistentStoreManager.getInstance();
		mLocationMonitor = LocationMonitor.getInstance();
		mNetworkContextMonitor = NetworkContextMonitor.getInstance();
		mScreenStateMonitor = ScreenStateMonitor.getInstance();

		mCallback = callback;
		mPackageNames = packageNames;
	}

	//
	// Public Methods
	//

	public void asynchronouslyGenerateSimpleUsage()
	{
		asynchronouslyGenerateSimpleUsage(false);
	}

	/**
	 * Fourteen-day random run using the simple table. With clearExisting set, the task broadcasts
	 * a debug command after it has finished.
	 */
	public void asynchronouslyGenerateSimpleUsage(boolean clearExisting)
	{
		// Set before the task is started, since doInBackground and the record builders read it.
		mIsComplex = false;

		UsageRequest usageRequest = new UsageRequest(SIMPLE_TYPICAL_DATA_USAGES, clearExisting);

		new UsageGenerationTask().execute(usageRequest);
	}

    /**
     * Random run over 90 days with the simple table and no clear command.
     */
    @SuppressWarnings("unused")
	public void asynchronouslyGenerateTypicalUsage()
    {
        mIsComplex = false;

        UsageRequest usageRequest = new UsageRequest(SIMPLE_TYPICAL_DATA_USAGES);

        new UsageGenerationTask().execute(usageRequest);
    }

    /**
     * Random run over 90 days with the 24-hour table. Complex mode also creates networks and phone
     * numbers and picks among them.
     */
    @SuppressWarnings("unused")
	public void asynchronouslyGenerateComplexUsage()
	{
		mIsComplex = true;

		UsageRequest usageRequest = new UsageRequest(COMPLEX_DATA_USAGES);

		new UsageGenerationTask().execute(usageRequest);
	}

	/**
	 * Writes fixed totals spread evenly over days: every hour gets the same data share, and the
	 * voice and SMS totals are split per day. days must be positive, because zero makes the
	 * integer remainders in generateDeterministicUsage throw ArithmeticException.
	 */
	public void asynchronouslyGenerateDeterministicUsage(long ingressBytes, long egressBytes, int days, 
			                                             int voiceDomesticMinutes, int voiceRoamingMinutes, int voiceLongDistanceMinutes,
			                                             int smsDomesticCount, int smsRoamingCount, int smsLongDistanceCount, boolean includeToday)
	{
		mIsComplex = false;
		
		HourlyUsage[] usages = new HourlyUsage[24];
		
		// Convert bytes to MB per hour
		double ingressMegabytes = ingressBytes / 1024.0 / 1024.0 / days / 24.0;
		// For example, 48 MiB (50331648 bytes) of ingress over 2 days gives 48 / 2 / 24 = 1.0 MB
		// in each of the 24 hours. Later the ingress figure is written as domestic usage and the
		// egress figure as roaming usage.
		double egressMegabytes = egressBytes / 1024.0 / 1024.0 / days / 24.0;
		
		// Each hour gets a single event, so each hour yields one domestic and one roaming record
		// per app version, unless the amount truncates to zero bytes.
		for (int hour = 0; hour < 24; hour++) {
			usages[hour] = new HourlyUsage(ingressMegabytes, egressMegabytes, 1, hour);
		}

		// No FaceTime table and no clear command. isDeterministic routes the task to
		// generateDeterministicUsage.
		UsageRequest request = new UsageRequest(days, usages, null, false, true, 
				                                voiceDomesticMinutes, voiceRoamingMinutes, voiceLongDistanceMinutes,
				                                smsDomesticCount, smsRoamingCount, smsLongDistanceCount, includeToday);
		
		new UsageGenerationTask().execute(request);
	}
	
	/**
	 * Variant with FaceTime usage. Before the task starts, on the caller's thread, it moves the
	 * stored report and attempt times back by days and stores a screen session covering those
	 * days. Voice and SMS totals are zero here, so only data and FaceTime records are written.
	 */
	public void asynchronouslyGenerateDeterministicUsage(long ingressBytes, long egressBytes, int ingressFaceTimeMinutes, int egressFaceTimeMinutes, int days, boolean includeToday)
	{
		setLastUsageReportAndAttemptTime(days);
		addGeneratedFaceTimeScreenSession(days);
		mIsComplex = false;
		
		HourlyUsage[] dataUsages = new HourlyUsage[24];
		HourlyUsage[] faceTimeUsages = new HourlyUsage[24];
		
		// Convert bytes to MB per hour
		double ingressMegabytes = ingressBytes / 1024.0 / 1024.0 / days / 24.0;
		// Same per-hour data split as the other deterministic overload.
		double egressMegabytes = egressBytes / 1024.0 / 1024.0 / days / 24.0;

        // Convert minutes to ms; whole ms per hour, the rest is kept as remainder
        int ingressFaceTimeMs = ingressFaceTimeMinutes * 60 * 1000;
        // These divisions are integer and truncate before the double is stored. For 1 minute over
        // 7 days, 60000 / 7 = 8571 and 8571 / 24 = 357 per hour, leaving 60000 - 24 * 357 * 7 = 24
        // ms. The minutes * 60000 product is int arithmetic and wraps above 35791 minutes.
        double ingressFaceTimePerHour = ingressFaceTimeMs / days / 24;
        double ingressFaceTimeRemainder = ingressFaceTimeMs - (24.0 * ingressFaceTimePerHour * days);
        int egressFaceTimeMs = egressFaceTimeMinutes * 60 * 1000;
        double egressFaceTimePerHour = egressFaceTimeMs / days / 24;
        double egressFaceTimeRemainder = egressFaceTimeMs - (24.0 * egressFaceTimePerHour * days);

		
		// The FaceTime table reuses HourlyUsage. Its min and max fields hold the ingress and
		// egress milliseconds per hour, which later become the domestic and roaming FaceTime
		// amounts.
		for (int hour = 0; hour < 24; hour++) {
			dataUsages[hour] = new HourlyUsage(ingressMegabytes, egressMegabytes, 1, hour);
			faceTimeUsages[hour] = new HourlyUsage(ingressFaceTimePerHour, egressFaceTimePerHour,1,hour);
		}
		
		// This constructor marks the request as deterministic and attaches the remainders, which
		// are later added to hour 0 of the oldest day.
		UsageRequest request = new UsageRequest(days, dataUsages,faceTimeUsages, ingressFaceTimeRemainder, egressFaceTimeRemainder, includeToday);
		
		new UsageGenerationTask().execute(request);
	}
	
	/**
	 * Runs on the caller's thread. eventTypeIndex indexes AppInstallationEventTypeEnum.values(),
	 * so an index out of range throws. The callback fires once, after every package has been
	 * handled.
	 */
	public void createAppInstallationEvents(String[] packageNames, int eventTypeIndex)
	{
		for (String packageName : packageNames)
		{
			// A missing version makes createAppsAndAppVersions run for the whole array. That adds
			// an Install event for every package in it before the requested event is added.
			AppVersion appVersion = mPersistentStore.fetchAppVersionForPackageName(packageName);

			// If App+Version isn't found
			if (appVersion == null)
			{
				// Store package name as local
				mPackageNames = packageNames;
				// create apps and versions
				createAppsAndAppVersions();
				// get newly created app
				appVersion = mPersistentStore.fetchAppVersionForPackageName(packageName);
			}

			// The requested event is stamped with the current time unless its type is Install,
			// which is dated a year back.
			createAppInstallationEvent(appVersion, AppInstallationEventTypeEnum.values()[eventTypeIndex]);
		}
		if (mCallback != null)
		{
			try
			{
				mCallback.onDebugGenerateDataComplete(AutomationTaskEnum.CreateInstallationEvent);
			}
			catch (RemoteException exception)
			{
				Log.e(TAG, exception.getMessage(), exception);
			}
		}
	}

	/**
	 * Replaces the stored available plans with the ones in the plans file, read one JSON object
	 * per line.
	 */
	public void createAvailablePlans()
	{

		// The plans file must be present and readable, since readPlansFromFile gives null on any
		// failure. It is read before the existing plans are removed, and nothing is removed when
		// it cannot be read.
		String[] plansJson = readPlansFromFile();
		if (plansJson == null)
		{
			return;
		}
		// All plans added in one call share this millisecond timestamp.
		String timeStamp = String.valueOf(new Date().getTime());

		List<AvailablePlan> plans = mPersistentStore.fetchAllAvailablePlans();
		// Lets clean it up at first
		for (AvailablePlan plan : plans)
		{
			mPersistentStore.removeAvailablePlan(plan);
		}
		// The handler is built with a null argument and used here only for isPlanJsonValid.
		PlanDetailsHandler handler = new PlanDetailsHandler(null);
		Gson gson = new Gson();
		// Plan ids count only valid plans. With the lines valid, invalid, valid, the stored ids
		// are 0 and 1.
		int i = 0;

		for (String planJson : plansJson)
		{
			Plan planForAdding = gson.fromJson(planJson, Plan.class);
			if (handler.isPlanJsonValid(planForAdding))
			{
				AvailablePlan planEntityForAdding = new AvailablePlan();
				// Each stored plan takes the subscriber from the network monitor, keeps its
				// original JSON line and takes its carrier name from the parsed Plan.
				planEntityForAdding.setMobileSubscriber(mNetworkContextMonitor.mobileSubscriber);
				planEntityForAdding.setTimeStamp(timeStamp);
				planEntityForAdding.setPlanId(String.valueOf(i++));
				planEntityForAdding.setPlan(planJson);
				planEntityForAdding.setCarrierName(planForAdding.getCarrier());
				mPersistentStore.createAvailablePlan(planEntityForAdding);
			}
			else
			{
				// Invalid lines are logged and skipped, and they use up no id.
				Log.w(TAG, String.format("Plan is not valid: %s", planJson));
			}

		}

	}

	/**
	 * Broadcasts a debug command limited to this app's package. Null or empty arguments are left
	 * out of the intent instead of being sent as empty extras. The code travels in the secure_code
	 * extra, where a receiver can check it with isSecureCode.
	 */
	public void sendDebugCommand(Context context, String secureCode, Integer debugCmdId, Integer subTaskId, String subTaskExtra)
	{
		Intent intent = new Intent(IntentTypeEnum.DebugCommands.getAction());

		intent.setPackage(context.getPackageName());

		if (StringUtil.isNotEmpty(secureCode))
		{
			intent.putExtra("secure_code", secureCode);
		}

		if (debugCmdId != null)
		{
			intent.putExtra("debug_cmd_id", debugCmdId);
		}

		if (subTaskId != null)
		{
			intent.putExtra("sub_task_id", subTaskId);
		}

		if (StringUtil.isNotEmpty(subTaskExtra))
		{
			intent.putExtra("sub_task_extra", subTaskExtra);
		}

		context.sendBroadcast(intent);
	}

	/**
	 * True when a debug command carries the right secure code.
	 */
	public static boolean isSecureCode(String secureCode)
	{
		// Null gives false, because equals is called on the stored code.
		return DEBUG_SECURE_CODE.equals(secureCode);
	}

	/**
	 * Returns names, not paths, of the regular files directly inside parentDir and skips
	 * subdirectories. A null directory, or one that listFiles cannot read, gives an empty list.
	 */
	public List<String> getListFiles(File parentDir)
	{
		List<String> fileName = new ArrayList<String>();

		if (parentDir != null)
		{
			File[] files = parentDir.listFiles();
			if (files != null && files.length > 0)
			{
				for (File file : files)
				{
					if (file.isFile())
					{
						fileName.add(file.getName());
					}
				}
			}
		}

		return fileName;
	}

	//
	// Private Methods
	//

	private String[] readPlansFromFile()
	{
		// Stays null when any step throws, and createAvailablePlans treats that as a missing file.
		String[] result = null;

		try
		{
			File f = new File(Environment.getExternalStorageDirectory() + PLANS_JSON_PATH);
			FileInputStream is = new FileInputStream(f);

			// available() is taken as the file size, and a single read fills the buffer.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);
			is.close();

			String plans = new String(buffer, "UTF-8");

			// split drops trailing empty strings, so a final newline adds no element. Lines ending
			// in a carriage return keep it.
			result = plans.split("\\n");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Runs in the background task. It builds the fixed roaming network and two numbers, then walks
	 * back one day at a time, starting today or yesterday, for days days. Each day gets FaceTime,
	 * data, SMS and voice records.
	 */
	private void generateDeterministicUsage(final int days, final HourlyUsage[] dataUsages, final HourlyUsage[] faceTimeUsage,
			                                int voiceDomesticMinutes, int voiceRoamingMinutes, int voiceLongDistanceMinutes,
			                                int smsDomesticCount, int smsRoamingCount, int smsLongDistanceCount,
			                                double ingressFaceTimeRemainder, double egressFaceTimeRemainder, boolean includeToday)
	{

		// Country is always Japan for international roaming
		mDeterministicRoamingNetwork = new MobileNetwork();

		String roamingCountry = "jp";
		mDeterministicRoamingNetwork.setIsoCountryCode(roamingCountry);
		mDeterministicRoamingNetwork.setMcc("440");
		mDeterministicRoamingNetwork.setMnc("00");
		mDeterministicRoamingNetwork.setIsCdma(false);

		// Stored before any record refers to it.
		mPersistentStore.createMobileNetwork(mDeterministicRoamingNetwork);

		// Always the 604 area code
		mDeterministicDomesticPhoneNumber = new PhoneNumber();
		// Needs the engine's subscriber and home network to be set. Both numbers are only attached
		// to records and are not stored here.
		mDeterministicDomesticPhoneNumber.setCountryIso(mEngine.getMobileSubscriber().getHomeNetwork().getIsoCountryCode());
		mDeterministicDomesticPhoneNumber.setAreaCode("604");
		mDeterministicDomesticPhoneNumber.setNumber("7720123");

		mDeterministicRoamingPhoneNumber = new PhoneNumber();
		mDeterministicRoamingPhoneNumber.setCountryIso("JP");
		mDeterministicRoamingPhoneNumber.setAreaCode("561");
		mDeterministicRoamingPhoneNumber.setNumber("01234567");
		
		// Initialize counters
		int voiceDomesticRemainder = voiceDomesticMinutes % days;
		// Each total becomes a per-day share plus a remainder. For 10 SMS over 3 days the share is
		// 3 and the remainder 1, so the three days get 3, 3 and 4.
		voiceDomesticMinutes /= days;
		int voiceRoamingRemainder = voiceRoamingMinutes % days;
		voiceRoamingMinutes /= days;
		int voiceLongDistanceRemainder = voiceLongDistanceMinutes % days;
		voiceLongDistanceMinutes /= days;
		int smsDomesticRemainder = smsDomesticCount % days;
		smsDomesticCount /= days;
		int smsRoamingRemainder = smsRoamingCount % days;
		smsRoamingCount /= days;
		int smsLongDistanceRemainder = smsLongDistanceCount % days;
		smsLongDistanceCount /= days;

		Date currentDate = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);

		// Without today, the first day written is yesterday, so the whole range ends one day
		// earlier.
		if (!includeToday) {
		    calendar.add(Calendar.DAY_OF_YEAR, -1);
		}
		
		// Starts at the newest day and moves back one day per pass. The pass with i == 1 is the
		// oldest day, and the remainders go there.
		Date earliestDate = calendar.getTime();
		for (int i = days; i > 0; i--)
		{
			// Only the FaceTime overload supplies this table. The remainders are added into the
			// shared hour-0 entry on the final pass, so only the oldest day carries them.
			if (faceTimeUsage != null) {

				// Spill the remainder into the first hour
				if (i == 1 && ingressFaceTimeRemainder > 0 ) {
					faceTimeUsage[0].minMegabytes += ingressFaceTimeRemainder;
				}

				// Spill the remainder into the first hour
				if (i == 1 && egressFaceTimeRemainder > 0 ) {
					faceTimeUsage[0].maxMegabytes += egressFaceTimeRemainder;
				}
				createFaceTimeUsageForOneDay(new Date(earliestDate.getTime()), faceTimeUsage);
			}

			// Writes data records at each table hour of this day, one domestic and one roaming per
			// app version.
			createDataUsageForOneDay(new Date(earliestDate.getTime()), dataUsages, true);
			// Add the remainders on the last day
			if (smsDomesticRemainder > 0 && i == 1) {
				smsDomesticCount += smsDomesticRemainder;
			}
			// SMS and voice records carry the day's count as egress and keep the current time of
			// day, not an hour slot. A zero share writes nothing.
			createDeterministicTelephonyUsageRecord(new Date(earliestDate.getTime()), UsageCategoryEnum.Sms, smsDomesticCount, CallDestination.Domestic);
            if (smsRoamingRemainder > 0 && i == 1) {
                smsRoamingCount += smsRoamingRemainder;
            }
            createDeterministicTelephonyUsageRecord(new Date(earliestDate.getTime()), UsageCategoryEnum.Sms, smsRoamingCount, CallDestination.Roaming);
            if (smsLongDistanceRemainder > 0 && i == 1) {
                smsLongDistanceCount += smsLongDistanceRemainder;
            }
            createDeterministicTelephonyUsageRecord(new Date(earliestDate.getTime()), UsageCategoryEnum.Sms, smsLongDistanceCount, CallDestination.LongDistance);
            if (voiceDomesticRemainder > 0 && i == 1) {
                voiceDomesticMinutes += voiceDomesticRemainder;
            }
            createDeterministicTelephonyUsageRecord(new Date(earliestDate.getTime()), UsageCategoryEnum.Voice, voiceDomesticMinutes, CallDestination.Domestic);
            if (voiceRoamingRemainder > 0 && i == 1) {
                voiceRoamingMinutes += voiceRoamingRemainder;
            }
            createDeterministicTelephonyUsageRecord(new Date(earliestDate.getTime()), UsageCategoryEnum.Voice, voiceRoamingMinutes, CallDestination.Roaming);
            if (voiceLongDistanceRemainder > 0 && i == 1) {
                voiceLongDistanceMinutes += voiceLongDistanceRemainder;
            }
            createDeterministicTelephonyUsageRecord(new Date(earliestDate.getTime()), UsageCategoryEnum.Voice, voiceLongDistanceMinutes, CallDestination.LongDistance);

			
			// Moving the calendar back after the records makes the next pass one day older.
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			earliestDate = calendar.getTime();
		}
	}

	/**
	 * Random generator that writes one day of data, SMS and voice per pass, from now back to a
	 * start date. The start is days before now, and for more than 14 days it is moved to the 1st
	 * of that month. A 90-day run therefore covers about 90 days plus part of a month.
	 */
	private void asynchronouslyGenerateUsage(int days, HourlyUsage[] usages)
	{
		// Simple runs write five SMS and five voice records per day; complex runs write twenty SMS
		// and ten voice records.
		int maxTelephonyRecordsPerDay = 5;
		int maxSmsRecordsPerDay = 5;
		
		if (mIsComplex)
		{
			maxTelephonyRecordsPerDay = 10;
			maxSmsRecordsPerDay = 20;
		}

		Date currentDate = new Date();

		// For longer periods go back to the first day of the month
		Calendar calendar = Calendar.getInstance();
		// The long cast keeps days * 86400000 from overflowing int: 90 days is 7,776,000,000 ms.
		calendar.setTime(new Date(currentDate.getTime() - ((long) days * 24 * 60 * 60 * 1000)));

		if (days > DAYS_IN_TWO_WEEKS)
		{
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		
		Date usageStartDate = calendar.getTime();
		
		StringBuilder debugListItem = new StringBuilder();
		debugListItem.append("UsageStartDate: ").append(usageStartDate.toString());
		
		int daysAgo = 0;
		
		// Each pass keeps the current time of day and steps back 24 hours, until the date is no
		// longer after the start.
		while (currentDate.after(usageStartDate)) {
			createDataUsageForOneDay(new Date(currentDate.getTime()), usages, false);
			createTelephonyUsageForOneDay(new Date(currentDate.getTime()), UsageCategoryEnum.Sms, maxSmsRecordsPerDay);
			createTelephonyUsageForOneDay(new Date(currentDate.getTime()), UsageCategoryEnum.Voice, maxTelephonyRecordsPerDay);
			
			currentDate.setTime(currentDate.getTime() - (24 * 60 * 60 * 1000));
			
			Integer.toString(daysAgo++);
		}
	}

	/**
	 * Spreads the records over hours 0 to 22 using i * 23 / recordsPerDay, so with 5 records the
	 * hours are 0, 4, 9, 13 and 18. Minutes and seconds keep their values from usageTimestamp.
	 */
	private void createTelephonyUsageForOneDay(Date usageTimestamp, UsageCategoryEnum usageCategory, int recordsPerDay)
	{
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(usageTimestamp);

		for (int i = 0; i < recordsPerDay; i++)
		{
			// Spread the records over the hours of the day
			endTime.set(Calendar.HOUR_OF_DAY, i * 23 / recordsPerDay);
			
			// Passing -1 makes createTelephonyUsageRecord draw a random time zone offset.
			createTelephonyUsageRecord(endTime.getTime(), usageCategory, -1);
		}
	}

	/**
	 * Writes one voice or SMS record that holds the given count as egress, and skips counts of
	 * zero or less. Domestic uses the home network and the domestic number; Roaming uses the fixed
	 * roaming network and number; LongDistance uses the home network with the roaming number.
	 */
	private void createDeterministicTelephonyUsageRecord(Date usageTimestamp, UsageCategoryEnum usageCategory, int egressUsage, CallDestination destination)
	{
		if (egressUsage > 0) {
			Usage usage = new Usage();
			usage.setLocation(mLocationMonitor.getCurrentLocation());
			usage.setRadioAccessTechnology(mNetworkContextMonitor.networkContextState.rat);
			usage.setWifiNetwork(mNetworkContextMonitor.wifiNetwork);
			usage.setTimeZoneOffset(TIME_ZONE_OFFSETS[0]);
			usage.setUsageCategory(usageCategory);
			usage.setUsageTimestamp(usageTimestamp);
			usage.setPlanConfig(mEngine.getPlanConfig(PlanModeTypeEnum.Mobile, false));
		
			switch (destination) {
				case Domestic:
					usage.setMobileNetwork(mNetworkContextMonitor.homeNetwork);
					usage.setPhoneNumber(mDeterministicDomesticPhoneNumber);
					break;
				case Roaming:
					usage.setMobileNetwork(mDeterministicRoamingNetwork);
					usage.setPhoneNumber(mDeterministicRoamingPhoneNumber);
					break;
				case LongDistance:
					usage.setMobileNetwork(mNetworkContextMonitor.homeNetwork);
					usage.setPhoneNumber(mDeterministicRoamingPhoneNumber);
					break;
				default:
					usage.setMobileNetwork(mNetworkContextMonitor.homeNetwork);
					usage.setPhoneNumber(mDeterministicDomesticPhoneNumber);
			}
		
			usage.setEgressUsage(egressUsage);
			
			mPersistentStore.createUsage(usage);
		}
	}
	
	/**
	 * Builds one random call or text for the random generator. A single draw decides the direction
	 * and, in complex mode, the phone number. A positive forceTimeZoneOffset picks the first
	 * offset; otherwise any offset is drawn.
	 */
	private void createTelephonyUsageRecord(Date endTime, UsageCategoryEnum usageCategory, int forceTimeZoneOffset)
	{
		Usage usage = new Usage();
		double randomNumber = Math.random();

		usage.setLocation(mLocationMonitor.getCurrentLocation());
		usage.setMobileNetwork(mNetworkContextMonitor.homeNetwork);
		usage.setRadioAccessTechnology(mNetworkContextMonitor.networkContextState.rat);
		usage.setWifiNetwork(mNetworkContextMonitor.wifiNetwork);
		usage.setTimeZoneOffset(TIME_ZONE_OFFSETS[forceTimeZoneOffset > 0 ? 0 : DebugHelper.getRandomInt(0, TIME_ZONE_OFFSETS.length - 1)]);
		usage.setUsageCategory(usageCategory);
		usage.setUsageTimestamp(endTime);
		usage.setPlanConfig(mEngine.getPlanConfig(PlanModeTypeEnum.Mobile, false));

		// Half should be incoming and half should be outgoing
		if (randomNumber < 0.5)
		{
			if (usageCategory == UsageCategoryEnum.Voice)
			{
				// Assume the call was more than 1 min but less than 25mins
				usage.addIngressUsage(getRandomInt(2, 25));
			}
			else
			{
				// Only one SMS
				usage.addIngressUsage(1);
			}
		}
		else
		{
			if (usageCategory == UsageCategoryEnum.Voice)
			{
				// Assume the call was more than 1 min but less than 25mins
				usage.addEgressUsage(getRandomInt(2, 25));
			}
			else
			{
				// Only one SMS
				usage.addEgressUsage(1);
			}
		}

		// Roaming numbers need a draw below 0.2, which is also below 0.5, so every roaming-number
		// record is incoming.
		if (mIsComplex)
		{
			// Roaming numbers for a fifth of the records
			if (randomNumber < 0.2)
			{
				usage.setPhoneNumber(mRoamingPhoneNumbers.get(getRandomInt(0, mRoamingPhoneNumbers.size() - 1)));
			}
			else
			{
				usage.setPhoneNumber(mDomesticPhoneNumbers.get(getRandomInt(0, mDomesticPhoneNumbers.size() - 1)));
			}
		}
		else
		{
			// Simple mode uses the device's own number with the last known network country in
			// upper case. An empty stored value gives a null country.
			String phoneNumberCountryIso = mPersistentStore.fetchPersistentContextAsString("last_known_network_country_iso", "").toUpperCase();
			usage.setPhoneNumber(new PhoneNumber(mNetworkContextMonitor.getPhoneNumber(), phoneNumberCountryIso.isEmpty() ? null : phoneNumberCountryIso));
		}

		mPersistentStore.createUsage(usage);
	}
	
	/**
	 * Writes the FaceTime table for one day, stamped at the start of each listed hour. The min
	 * field becomes the domestic amount and the max field the roaming amount, both truncated to
	 * long.
	 */
	private void createFaceTimeUsageForOneDay(Date endTime, HourlyUsage[] usages) {
		Calendar usageTimestamp = Calendar.getInstance();
		usageTimestamp.setTime(endTime);
		usageTimestamp.set(Calendar.HOUR_OF_DAY, 0);
		usageTimestamp.set(Calendar.MINUTE, 0);
		usageTimestamp.set(Calendar.SECOND, 0);
		usageTimestamp.set(Calendar.MILLISECOND, 0);

		for (HourlyUsage usage : usages) {

			usageTimestamp.set(Calendar.HOUR_OF_DAY, usage.hour);

            // Domestic
            createFaceTimeUsageForOneHour(usageTimestamp.getTime(), usage.events, (long) usage.minMegabytes, false);
            // Now roaming
            createFaceTimeUsageForOneHour(usageTimestamp.getTime(), usage.events, (long) usage.maxMegabytes, true);
		}
	}

	/**
	 * Splits the amount evenly over events with integer division. Zero events throws
	 * ArithmeticException, and any leftover smaller than events is dropped.
	 */
	private void createFaceTimeUsageForOneHour(Date sessionStart, int events, long numBytes,boolean roaming)
	{
		long bytesPerEvent = numBytes / events;

		for (int i = 0; i < events; i++) {
			createFaceTimeUsageRecord(sessionStart, bytesPerEvent, roaming);
		}
	}

	/**
	 * Clears the time of day and then sets each entry's hour, so records land exactly on the hour.
	 * Deterministic tables give exact domestic and roaming byte counts; random tables draw a size
	 * within each entry's range.
	 */
	private void createDataUsageForOneDay(Date endTime, HourlyUsage[] usages, boolean deterministic)
	{
		Calendar usageTimestamp = Calendar.getInstance();
		usageTimestamp.setTime(endTime);
		usageTimestamp.set(Calendar.HOUR_OF_DAY, 0);
		usageTimestamp.set(Calendar.MINUTE, 0);
		usageTimestamp.set(Calendar.SECOND, 0);
		usageTimestamp.set(Calendar.MILLISECOND, 0);
		
		for (HourlyUsage usage : usages)
		{
			usageTimestamp.set(Calendar.HOUR_OF_DAY, usage.hour);

			if (deterministic) {
				// Domestic
				createDataUsageForOneHour(usageTimestamp.getTime(), usage.events, (long) (usage.minMegabytes * 1024 * 1024), true, false);
				// Now roaming
				createDataUsageForOneHour(usageTimestamp.getTime(), usage.events, (long) (usage.maxMegabytes * 1024 * 1024), true, true);
			} else {
				// The drawn megabytes become bytes through the 1024 * 1024 factor before the long
				// cast.
				createDataUsageForOneHour(usageTimestamp.getTime(), usage.events, (long) (getRandomDouble(usage.minMegabytes, usage.maxMegabytes) * 1024 * 1024), false, false);
			}
		}
	}

	/**
	 * Uniform in [a, b). A new Random is made on each call.
	 */
	private static double getRandomDouble(double a, double b)
	{
		return (a + (new Random().nextDouble()) * (b - a));
	}

	/**
	 * Uniform over a to b inclusive, so (2, 25) can return 2 or 25. If b is below a, as with (0,
	 * -1) from an empty list, nextInt throws IllegalArgumentException.
	 */
	private static int getRandomInt(int a, int b)
	{
		return (a + (new Random().nextInt(b - a + 1)));
	}

	/**
	 * Callers pass a byte count in this parameter.
	 */
	private void createDataUsageForOneHour(Date endTime, int events, long megabytes, boolean deterministic, boolean roaming)
	{
		long numBytes = megabytes;
		
		// Random usage is split across the events; deterministic usage is written as given
		if (!deterministic) {
			// Random mode scales the bytes by a further factor in [0, 1) and divides by events,
			// and every event record gets that same share. For 471859 bytes, a factor of 0.5 and 2
			// events, each record gets 117964.
			numBytes = (long) (numBytes * Math.random()) / events;
		}

		for (int i = 0; i < events; i++)
		{
			if (deterministic) {
				createDeterministicDataUsageRecord(endTime, numBytes, roaming);
			} else {
				createDataUsageRecord(endTime, numBytes);
			}
		}
	}

	/**
	 * Writes one FaceTime record per app version, each with the full amount as ingress and zero
	 * egress, and nothing for amounts of zero or less. With three app versions and 357, three
	 * records of 357 are stored.
	 */
	private void createFaceTimeUsageRecord(Date sessionStart, long totalBytes, boolean roaming) {

		long bytesPerApp = totalBytes;

		if (bytesPerApp <= 0) {
			return;

		}

		Iterator<AppVersion> it = mAppVersions.iterator();
		while (it.hasNext()) {
			AppVersion appVersion = it.next();
			Usage usage = new Usage();

			usage.addIngressUsage(bytesPerApp);
			usage.addEgressUsage(0L);
			usage.setUsageTimestamp(sessionStart);
			usage.setRadioAccessTechnology(mNetworkContextMonitor.networkContextState.rat);
			usage.setWifiNetwork(mNetworkContextMonitor.wifiNetwork);
			usage.setLocation(mLocationMonitor.getCurrentLocation());
			usage.setUsageCategory(UsageCategoryEnum.FaceTime);
			usage.setTimeZoneOffset(TIME_ZONE_OFFSETS[0]);
			usage.setScreenSession(mScreenStateMonitor.currentSession);
			usage.setAppVersion(appVersion);
			// Roaming records use the roaming plan config and the fixed roaming network, so
			// generateDeterministicUsage must have set that network first.
			if (roaming) {
				usage.setPlanConfig(mEngine.getPlanConfig(PlanModeTypeEnum.Roaming, true));
				usage.setMobileNetwork(mDeterministicRoamingNetwork);
			} else {

				usage.setPlanConfig(mEngine.getPlanConfig(PlanModeTypeEnum.Mobile, false));
				usage.setMobileNetwork(mNetworkContextMonitor.homeNetwork);
			}

			mPersistentStore.createUsage(usage);
		}
	}
	
	/**
	 * Writes one data record per app version, each holding the full amount split evenly between
	 * ingress and egress. An odd byte count loses one byte to truncation.
	 */
	private void createDeterministicDataUsageRecord(Date endTime, long megabytes, boolean roaming) {
		
		long bytesPerApp = megabytes;
		
		if (bytesPerApp <= 0) {
			return;
		}
		
		Iterator<AppVersion> it = mAppVersions.iterator();

		while (it.hasNext()) {
			AppVersion appVersion = it.next();
			Usage usage = new Usage();

			// Half incoming, half outgoing
			usage.addIngressUsage((long) (0.5 * bytesPerApp));
			usage.addEgressUsage((long) (0.5 * bytesPerApp));
			usage.setUsageTimestamp(endTime);
			usage.setRadioAccessTechnology(mNetworkContextMonitor.networkContextState.rat);
			usage.setWifiNetwork(mNetworkContextMonitor.wifiNetwork);
			usage.setLocation(mLocationMonitor.getCurrentLocation());
			usage.setUsageCategory(UsageCategoryEnum.Data);
			usage.setTimeZoneOffset(TIME_ZONE_OFFSETS[0]);
			usage.setScreenSession(mScreenStateMonitor.currentSession);
			usage.setAppVersion(appVersion);
			if (roaming) {
				usage.setPlanConfig(mEngine.getPlanConfig(PlanModeTypeEnum.Roaming, true));
				usage.setMobileNetwork(mDeterministicRoamingNetwork);
			} else {
				usage.setPlanConfig(mEngine.getPlanConfig(PlanModeTypeEnum.Mobile, false));
				usage.setMobileNetwork(mNetworkContextMonitor.homeNetwork);
			}

			mPersistentStore.createUsage(usage);
		}
	}
	
	/**
	 * Builds a random data record. One draw sets the ingress share and, in complex mode, also the
	 * plan mode and flags. Each direction is multiplied by 20 after truncation, so 117964 bytes
	 * with a share of 0.3 give 707780 in and 1651480 out.
	 */
	private void createDataUsageRecord(Date endTime, long megabytes)
	{

		Usage usage = new Usage();
		double percentIn = Math.random();

		usage.addIngressUsage((long) (percentIn * megabytes) * 20);
		usage.addEgressUsage((long) ((1 - percentIn) * megabytes) * 20);
		usage.setUsageTimestamp(endTime);
		usage.setRadioAccessTechnology(mNetworkContextMonitor.networkContextState.rat);
		usage.setWifiNetwork(mNetworkContextMonitor.wifiNetwork);
		usage.setLocation(mLocationMonitor.getCurrentLocation());
		usage.setUsageCategory(UsageCategoryEnum.Data);
		usage.setTimeZoneOffset(TIME_ZONE_OFFSETS[getRandomInt(0, TIME_ZONE_OFFSETS.length - 1)]);
		usage.setScreenSession(mScreenStateMonitor.currentSession);
		// Needs at least one app version, since a pick from an empty list throws.
		usage.setAppVersion(mAppVersions.get(getRandomInt(0, mAppVersions.size() - 1)));

		// Draws below 0.1 are roaming on a generated roaming network. Draws above 0.9 use the
		// Wi-Fi plan and the rest use the mobile plan, and both of these take a generated domestic
		// network.
		if (mIsComplex)
		{
			if (percentIn < 0.10)
			{
				usage.setPlanConfig(mEngine.getPlanConfig(PlanModeTypeEnum.Roaming, true));
				usage.setMobileNetwork(mRoamingMobileNetworks.get(getRandomInt(0, mRoamingMobileNetworks.size() - 1)));
			}
			else if (percentIn > 0.90)
			{
				usage.setPlanConfig(mEngine.getPlanConfig(PlanModeTypeEnum.Wifi, false));
				usage.setMobileNetwork(mDomesticMobileNetworks.get(getRandomInt(0, mDomesticMobileNetworks.size() - 1)));
			}
			else
			{
				usage.setPlanConfig(mEngine.getPlanConfig(PlanModeTypeEnum.Mobile, false));
				usage.setMobileNetwork(mDomesticMobileNetworks.get(getRandomInt(0, mDomesticMobileNetworks.size() - 1)));
			}

			// Draws in [0.8, 0.9) get flag value 8, and draws in [0.7, 0.8) get 1 << 5, which is
			// 32. The ranges do not overlap, so a record gets at most one of these values.
			if (percentIn >= 0.8 && percentIn < 0.9)
			{
				usage.setFlags(8);
			}

			if (percentIn >= 0.7 && percentIn < 0.8)
			{
				usage.setFlags(1 << 5);
			}

		}
		else
		{
			// Simple mode keeps the home network for every record and uses the Wi-Fi plan for
			// about a tenth of them.
			if (percentIn > 0.90)
			{
				usage.setPlanConfig(mEngine.getPlanConfig(PlanModeTypeEnum.Wifi, false));
			}
			else
			{
				usage.setPlanConfig(mEngine.getPlanConfig(PlanModeTypeEnum.Mobile, false));
			}
			usage.setMobileNetwork(mNetworkContextMonitor.homeNetwork);
		}

		mPersistentStore.createUsage(usage);
	}

	/**
	 * With package names, each name gets an App and an AppVersion, reused from the store when
	 * present, and a new Install event on every call. Without package names, five sample apps and
	 * versions are stored without checking for existing ones.
	 */
	private void createAppsAndAppVersions()
	{
		App currentApp = null;
		App existingApp = null;
		AppVersion currentAppVersion = null;
		AppVersion existingAppVersion = null;

		if (mPackageNames != null && mPackageNames.length > 0)
		{
			for (int i = 0; i < mPackageNames.length; i++)
			{
				// Create and store apps
				currentApp = createApp(mPackageNames[i], mPackageNames[i], i);
				existingApp = mPersistentStore.fetchAppByPackageName(currentApp.getPackageName());
				
				if (existingApp == null)
				{
					mPersistentStore.createApp(currentApp);
				}
				else
				{
					currentApp = existingApp;
				}
				mApps.add(currentApp);

				// Create and store versions
				currentAppVersion = createAppVersion(mPackageNames[i], i);
				// The stored version is looked up by package name. When none exists, the new one
				// is stored and used.
				existingAppVersion = mPersistentStore.fetchAppVersionForPackageName(currentApp.getPackageName());
				
				if (existingAppVersion == null)
				{
					mPersistentStore.createAppVersion(currentAppVersion);
					existingAppVersion = currentAppVersion;
				}
				mAppVersions.add(existingAppVersion);

				// Create installation events
				createAppInstallationEvent(existingAppVersion, AppInstallationEventTypeEnum.Install);
			}
		}
		else
		{
			for (int i = 0; i < 5; i++)
			{
				currentApp = createApp("Plan Reco " + Integer.toString(i), "com.sample.planreco" + Integer.toString(i), i);
				mApps.add(currentApp);
				mPersistentStore.createApp(currentApp);
			}

			for (int i = 0; i < 5; i++)
			{
				currentAppVersion = createAppVersion("Plan Reco " + Integer.toString(i), i);
				mAppVersions.add(currentAppVersion);
				mPersistentStore.createAppVersion(currentAppVersion);
				createAppInstallationEvent(currentAppVersion, AppInstallationEventTypeEnum.Install);
			}
		}

	}

	/**
	 * No app is a launcher, and uids start at 10022 because the index is added to that value.
	 */
	private App createApp(String displayName, String packageName, int uid)
	{
		App app = new App();
		app.setDisplayName(displayName);
		app.setIsLauncher(false);
		app.setPackageName(packageName);
		app.setUid(uid + 10022);

		return app;
	}

	/**
	 * Every version is side-loaded, with locale en_US, version string 2.1.2 followed by the index,
	 * and a fixed installer. The App comes from mApps at the given index, so that entry must
	 * exist.
	 */
	private AppVersion createAppVersion(String displayName, int currentAppViewIndex)
	{
		AppVersion appVersion = new AppVersion();
		appVersion.setApp(mApps.get(currentAppViewIndex));
		appVersion.setLocale("en_US");
		appVersion.setLocalizedDisplayName(displayName);
		appVersion.setMarketType(AppMarketTypeEnum.SideLoaded);
		appVersion.setVersionString("2.1.2." + Integer.toString(currentAppViewIndex));
		appVersion.setInstallerLocalizedDisplayName("Automation Store");
		appVersion.setInstallerPackage("com.velnovel.automation");

		return appVersion;
	}

	/**
	 * Every event uses the mobile plan config.
	 */
	private void createAppInstallationEvent(AppVersion appVersion, AppInstallationEventTypeEnum eventType)
	{
		AppInstallationEvent appInstallationEvent = new AppInstallationEvent();
		appInstallationEvent.planConfig = mEngine.getPlanConfig(PlanModeTypeEnum.Mobile, false);
		appInstallationEvent.appVersion = appVersion;
		appInstallationEvent.eventType = eventType;
		if (eventType == AppInstallationEventTypeEnum.Install)
		{
			// Set install date to be approximately 1 year ago
			long yearAgoNowMs = System.currentTimeMillis() - (365 * 24 * 60 * 60 * 1000l);

			// The long suffix on 1000 makes the last multiplication long, since 365 days is
			// 31,536,000,000 ms, far past the int range.
			appInstallationEvent.timestamp = new Date(yearAgoNowMs);
		}
		else
		{
			appInstallationEvent.timestamp = new Date();
		}
		mPersistentStore.createAppInstallationEvent(appInstallationEvent);
	}
	
	/**
	 * Moves the stored last report and attempt times back by daysAgo days and clamps both to the
	 * start of that day. For example, a report at 15:30 three days ago with daysAgo 2 becomes
	 * midnight five days ago.
	 */
	private void setLastUsageReportAndAttemptTime(int daysAgo) {
		
		Date lastReportTime = TimeUtils.getDateFromSqlTimestamp(mPersistentStore.fetchPersistentContextAsString("last_usage_report_time", ""));
		Date lastAttemptTime = TimeUtils.getDateFromSqlTimestamp(mPersistentStore.fetchPersistentContextAsString("last_report_attempt_time", ""));

	    Calendar myCal = Calendar.getInstance();
	    myCal.setTime(lastReportTime);
	    myCal.add(Calendar.DAY_OF_YEAR, -daysAgo);
	    Calendar attemptCal = Calendar.getInstance();
	    attemptCal.setTime(lastAttemptTime);
        attemptCal.add(Calendar.DAY_OF_YEAR, -daysAgo);

	    mPersistentStore.updatePersistentContext("last_usage_report_time", TimeUtils.getSqlTimestamp(TimeUtils.clampDateToStartOfDay(myCal.getTime())));
        mPersistentStore.updatePersistentContext("last_report_attempt_time",
                                                 TimeUtils.getSqlTimestamp(TimeUtils.clampDateToStartOfDay(attemptCal.getTime())));
	}
	
	/**
	 * Creates five domestic networks with the home MCC, MNCs 770 to 774 and country ca. It also
	 * creates four roaming networks whose MNC is their MCC reversed, so 460 gives 064. HashMap
	 * order decides the order of the roaming list.
	 */
	private void createMobileNetworks() {
		
		MobileNetwork mobileNetwork;

		// Domestic mobile networks
		for (int i = 0; i < 5; i++) {

			mobileNetwork = new MobileNetwork();
			mobileNetwork.setMcc(mEngine.getMobileSubscriber().getHomeNetwork().getMcc());
			mobileNetwork.setMnc("77" + Integer.toString(i));
			mobileNetwork.setIsoCountryCode("ca");
			mobileNetwork.setIsCdma(false);

			mDomesticMobileNetworks.add(mobileNetwork);
			mPersistentStore.createMobileNetwork(mobileNetwork);		
		}
		
		// Roaming mobile networks
		HashMap<String, String> networks = new HashMap<String, String>();

		networks.put("au", "505");
		networks.put("cn", "460");
		networks.put("mx", "334");
		networks.put("jp", "440");
		
		for (String key : networks.keySet())
		{
			mobileNetwork = new MobileNetwork();
			mobileNetwork.setIsoCountryCode(key);
			mobileNetwork.setMcc(networks.get(key));
			mobileNetwork.setMnc(new StringBuilder(networks.get(key)).reverse().toString());
			mobileNetwork.setIsCdma(false);

			mRoamingMobileNetworks.add(mobileNetwork);
			mPersistentStore.createMobileNetwork(mobileNetwork);
		}
	}
	
	/**
	 * Builds five domestic numbers in the home country and four roaming numbers, with random
	 * subscriber parts from 1000 to 5000 and from 5000 to 10000. The numbers live only in memory
	 * and are attached to records. doInBackground calls this twice, so each area code appears
	 * twice, each time with its own draw.
	 */
	private void createPhoneNumbers() {
		
		PhoneNumber phoneNumber;
		
		// Domestic area codes
		HashMap<String, String> areaCodes = new HashMap<String, String>();
		
		String countryIso = mEngine.getMobileSubscriber().getHomeNetwork().getIsoCountryCode();

		areaCodes.put("604", countryIso);
		areaCodes.put("778", countryIso);
		areaCodes.put("416", countryIso);
		areaCodes.put("514", countryIso);
		areaCodes.put("403", countryIso);
		
		for (String key : areaCodes.keySet()) {
			
			phoneNumber = new PhoneNumber();
			phoneNumber.setCountryIso(areaCodes.get(key));
			phoneNumber.setAreaCode(key);
			phoneNumber.setNumber(Integer.toString(getRandomInt(1000,5000)));
			
			mDomesticPhoneNumbers.add(phoneNumber);
		}
		
		// Roaming area codes
		HashMap<String, String> roamingAreaCodes = new HashMap<String, String>();
		
		roamingAreaCodes.put("997", "CN");	// China
		roamingAreaCodes.put("770", "AU");	// Australia
		roamingAreaCodes.put("561", "JP");	// Japan
		roamingAreaCodes.put("229", "MX");	// Mexico
		
		for (String key : roamingAreaCodes.keySet()) {
			
			phoneNumber = new PhoneNumber();
			phoneNumber.setCountryIso(roamingAreaCodes.get(key));
			phoneNumber.setAreaCode(key);
			phoneNumber.setNumber(Integer.toString(getRandomInt(5000,10000)));
			
			mRoamingPhoneNumbers.add(phoneNumber);
		}
	}

	/**
	 * Stores one screen session running from the start of the day daysAgo days back until now,
	 * with both offsets taken from the current time zone.
	 */
	private void addGeneratedFaceTimeScreenSession(int daysAgo) {

		Date endTime = new Date();
	    Calendar myCal = Calendar.getInstance();
	    myCal.add(Calendar.DAY_OF_YEAR, -daysAgo);
	    Date startTime = TimeUtils.clampDateToStartOfDay(myCal.getTime());

		ScreenSession screenSession = new ScreenSession();
		screenSession.setStartTime(startTime);
		screenSession.setEndTime(endTime);
		screenSession.setStartTimeZoneOffset(TimeUtils.getTimeZoneOffset());
		screenSession.setEndTimeZoneOffset(TimeUtils.getTimeZoneOffset());

		mPersistentStore.createScreenSession(screenSession);
	}

	//
	// BEGIN: Task declaration
	//

    private final class HourlyUsage {
        
        /**
         * In random tables these fields hold a megabyte range. In deterministic data tables they
         * hold the domestic and roaming megabytes, and in FaceTime tables the domestic and roaming
         * amount per hour.
         */
        double minMegabytes;
        double maxMegabytes;
        /**
         * Random and FaceTime amounts are divided by events, so zero throws there.
         */
        int events;
        /**
         * Hour of day, from 0 to 23, set on the Calendar.
         */
        int hour;
        
        private HourlyUsage(double minMegabytes, double maxMegabytes, int events, int hour) {
            this.minMegabytes = minMegabytes;
            this.maxMegabytes = maxMegabytes;
            this.events = events;
            this.hour = hour;
        }
    }

    /**
     * Selects the network and number in createDeterministicTelephonyUsageRecord.
     */
    private enum CallDestination {
        
        Domestic,
        Roaming,
        LongDistance
    }
	
    /**
     * Parameters for one task run. The task reads only the first request passed to execute.
     */
    private static final class UsageRequest {
        
        int days;
        HourlyUsage[] dataUsages;	
        HourlyUsage[] faceTimeUsages;
        double ingressRemainder;
        double egressRemainder;
        boolean clearExisting;
        boolean isDeterministic;
        int voiceDomesticMinutes;
        int voiceRoamingMinutes;
        int voiceLongDistanceMinutes;
        int smsDomesticCount;
        int smsRoamingCount;
        int smsLongDistanceCount;
        boolean includeToday;
        
        /**
         * Random 90-day request with no clear command.
         */
        UsageRequest(HourlyUsage[] dataUsages) {
            this(DAYS_IN_THREE_MONTHS, dataUsages, false);
        }
        
        /**
         * Random 14-day request.
         */
        UsageRequest(HourlyUsage[] dataUsages, boolean clearExisting) {
            this(DAYS_IN_TWO_WEEKS, dataUsages, clearExisting);
        }

        /**
         * Deterministic FaceTime request with zero voice and SMS totals and clearExisting false.
         */
        UsageRequest(int days, HourlyUsage[] dataUsages, HourlyUsage[] faceTimeUsages,
                     double ingressFaceTimeRemainder, double egressFaceTimeRemainder, boolean includeToday) {

            this(days, dataUsages, faceTimeUsages, false, true, 0, 0, 0, 0, 0, 0, includeToday);
            this.ingressRemainder = ingressFaceTimeRemainder;
            this.egressRemainder = egressFaceTimeRemainder;

        }

        private UsageRequest(int days, HourlyUsage[] dataUsages, boolean clearExisting) {
            this(days, dataUsages, null, clearExisting, false, 0, 0, 0, 0, 0, 0, false);
        }

        /**
         * Full constructor. The remainders stay 0 unless the FaceTime constructor sets them.
         */
        UsageRequest(int days, HourlyUsage[] dataUsages, HourlyUsage[] faceTimeUsages, boolean clearExisting, boolean isDeterministic,
                     int voiceDomesticMinutes, int voiceRoamingMinutes, int voiceLongDistanceMinutes,
                     int smsDomesticCount, int smsRoamingCount, int smsLongDistanceCount, boolean includeToday) {
            
            this.days = days;
            this.dataUsages = dataUsages;
            this.faceTimeUsages = faceTimeUsages;
            this.clearExisting = clearExisting;
            this.isDeterministic = isDeterministic;
            this.voiceDomesticMinutes = voiceDomesticMinutes;
            this.voiceRoamingMinutes = voiceRoamingMinutes;
            this.voiceLongDistanceMinutes = voiceLongDistanceMinutes;
            this.smsDomesticCount = smsDomesticCount;
            this.smsRoamingCount = smsRoamingCount;
            this.smsLongDistanceCount = smsLongDistanceCount;
            this.includeToday = includeToday;
        }
    }

	/**
	 * Runs generation off the main thread. doInBackground sets up networks, numbers and apps
	 * before it writes usage, and onPostExecute reports back on the main thread.
	 */
	private final class UsageGenerationTask extends AsyncTask<UsageRequest, Void, Void>
	{
	    
	    /**
	     * Copied from the request in doInBackground so that onPostExecute, which gets no request,
	     * can read it.
	     */
	    private boolean clearExisting;

		@Override
		protected final Void doInBackground(UsageRequest... rdus)
		{
            clearExisting = rdus[0].clearExisting;
   
			// Complex records pick from these lists, so they must be filled before any usage is
			// written.
			if (mIsComplex)
			{
				createMobileNetworks();
				createPhoneNumbers();
				createPhoneNumbers();
			}
			
			// Runs on every task and appends to mApps and mAppVersions.
			createAppsAndAppVersions();
			
			if (rdus[0].isDeterministic) {
				UsageRequest r = rdus[0];
				generateDeterministicUsage(r.days, r.dataUsages, r.faceTimeUsages, r.voiceDomesticMinutes, r.voiceRoamingMinutes, r.voiceLongDistanceMinutes,
						                   r.smsDomesticCount, r.smsRoamingCount, r.smsLongDistanceCount, r.ingressRemainder, r.egressRemainder, r.includeToday);
			}
			else
			{
				asynchronouslyGenerateUsage(rdus[0].days, rdus[0].dataUsages);
			}

			return null;
		}

		@Override
		protected final void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Sends debug command 18, carrying the process secure code, to this app only after all
			// records are written.
			if (clearExisting) {
			    sendDebugCommand(mEngine.getContext(), DEBUG_SECURE_CODE, 18, null, null);
			}
			
			// Callback failures across the process boundary are logged and not rethrown.
			if (mCallback != null)
			{
				try
				{
					mCallback.onDebugGenerateDataComplete(AutomationTaskEnum.GenerateDebugData);
				}
				catch (RemoteException exception)
				{
					Log.e(TAG, exception.getMessage(), exception);
				}
			}
		}
	}

}
