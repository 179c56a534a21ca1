package com.velnovel.android.da.service.engine.report;

import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageStat;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import com.velnovel.android.da.service.engine.reporter.CheckInReporter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * UsageReportSerializer is the implementation of the Report interface for data reports: the usage
 * stored between startTime (inclusive) and endTime (exclusive), read through the store's
 * reporting queries, with the sims, plans, apps, app versions and Wi-Fi networks the rows refer
 * to. Rows refer to each other by id; a missing reference is written as "-1".
 */
public final class UsageReportSerializer extends BaseReportSerializer
{
	/**
	 * Filled by hasPendingData during prepareReport and written by writeBody.
	 */
	private List<Usage> dataUsage;
	private List<Usage> appDaysRunning;
	private List<UsageStat> usageStats;
	private List<AppInstallationEvent> installationEvents;
	private List<AppVersion> appVersions;
	private List<WifiNetwork> wifiNetworks;

	public UsageReportSerializer(CheckInReporter engine)
	{
		super(engine);
	}

	@Override
	public final ReportType getReportType()
	{
		return ReportType.DataReport;
	}

	@Override
	protected final boolean hasPendingData()
	{
		long start = startTime.getTime();
		long end = endTime.getTime();
		dataUsage = store.fetchDataUsageForReporting(start, end);
		appDaysRunning = store.fetchAppDaysRunningForReporting(start, end);
		usageStats = store.fetchUsageStatForReporting(start, end);
		installationEvents = store.fetchAppInstallationEventsForReporting(start, end);
		appVersions = store.fetchAllAppVersionsForReporting(startTime, endTime);
		wifiNetworks = store.fetchAllWifiNetworksForReporting(startTime, endTime);
		// A window with no usage, usage stats or installation events is not sent.
		return !dataUsage.isEmpty() || !appDaysRunning.isEmpty() || !usageStats.isEmpty() || !installationEvents.isEmpty();
	}

	@Override
	protected final void writeBody(XmlSerializer serializer) throws IOException
	{
		// plans and sims referred to by any row, each once
		Map<Integer, PlanConfig> planConfigs = new LinkedHashMap<Integer, PlanConfig>();
		for (Usage usage : dataUsage)
			addPlanConfig(planConfigs, usage.getPlanConfig());
		for (Usage usage : appDaysRunning)
			addPlanConfig(planConfigs, usage.getPlanConfig());
		for (UsageStat usageStat : usageStats)
			addPlanConfig(planConfigs, usageStat.getPlanConfig());
		for (AppInstallationEvent event : installationEvents)
			addPlanConfig(planConfigs, event.planConfig);
		Map<Integer, MobileSubscriber> subscribers = new LinkedHashMap<Integer, MobileSubscriber>();
		for (PlanConfig planConfig : planConfigs.values())
		{
			MobileSubscriber subscriber = planConfig.getSubscriber();
			if (subscriber != null && !subscribers.containsKey(subscriber.getId()))
				subscribers.put(subscriber.getId(), subscriber);
		}
		// app versions of the window plus those any row refers to, and their apps
		Map<Integer, AppVersion> versions = new LinkedHashMap<Integer, AppVersion>();
		for (AppVersion appVersion : appVersions)
			addAppVersion(versions, appVersion);
		for (Usage usage : dataUsage)
			addAppVersion(versions, usage.getAppVersion());
		for (Usage usage : appDaysRunning)
			addAppVersion(versions, usage.getAppVersion());
		for (UsageStat usageStat : usageStats)
			addAppVersion(versions, usageStat.getAppVersion());
		for (AppInstallationEvent event : installationEvents)
			addAppVersion(versions, event.appVersion);
		Map<Integer, App> apps = new LinkedHashMap<Integer, App>();
		for (AppVersion appVersion : versions.values())
		{
			App app = appVersion.getApp();
			if (app != null && !apps.containsKey(app.getId()))
				apps.put(app.getId(), app);
		}

		writeStartTagWithTable(serializer, ReportTag.TABLE, DataTable.Sim);
		for (MobileSubscriber subscriber : subscribers.values())
		{
			writeStartTag(serializer, ReportTag.S);
			writeAttribute(serializer, ReportAttribute.IDSIM, subscriber.getId());
			writeAttribute(serializer, ReportAttribute.SIM_MCC, mccOrDefault(subscriber.getHomeNetwork()));
			writeAttribute(serializer, ReportAttribute.SIM_MNC, mncOrDefault(subscriber.getHomeNetwork()));
			writeAttribute(serializer, ReportAttribute.HASHED_IMSI, getSafeHashedImsi(subscriber));
			writeAttribute(serializer, ReportAttribute.HASHED_PHONE_NUMBER, subscriber.getHashedPhoneNumber(), "U/A");
			writeEndTag(serializer, ReportTag.S);
		}
		writeEndTag(serializer, ReportTag.TABLE);

		writeStartTagWithTable(serializer, ReportTag.TABLE, DataTable.PlanConfig);
		for (PlanConfig planConfig : planConfigs.values())
		{
			writeStartTag(serializer, ReportTag.D);
			writeAttribute(serializer, ReportAttribute.CLIENT_PLAN_ID, planConfig.getId());
			writeAttribute(serializer, ReportAttribute.IDSIM, planConfig.getSubscriber() == null ? -1 : planConfig.getSubscriber().getId());
			writeAttribute(serializer, ReportAttribute.INFID, planConfig.getPlanModeType() == null ? -1 : planConfig.getPlanModeType().ordinal());
			writeAttribute(serializer, ReportAttribute.PLAN_TYPE_ID, planConfig.getIntervalType() == null ? -1 : planConfig.getIntervalType().ordinal());
			writeAttribute(serializer, ReportAttribute.IS_ROAMING, planConfig.getIsRoaming() ? 1 : 0);
			if (planConfig.getStartDate() != null)
				writeAttribute(serializer, ReportAttribute.PLAN_START_DATE, planConfig.getStartDate());
			writeAttribute(serializer, ReportAttribute.PLAN_DURATION, planConfig.getIntervalCount());
			writeAttribute(serializer, ReportAttribute.PLAN_LIMIT, planConfig.getUsageLimit());
			writeEndTag(serializer, ReportTag.D);
		}
		writeEndTag(serializer, ReportTag.TABLE);

		writeStartTagWithTable(serializer, ReportTag.TABLE, DataTable.App);
		for (App app : apps.values())
		{
			writeStartTag(serializer, ReportTag.A);
			writeAttribute(serializer, ReportAttribute.IDAPP, app.getId());
			writeAttribute(serializer, ReportAttribute.APPPACKAGE, app.getPackageName());
			writeEndTag(serializer, ReportTag.A);
		}
		writeEndTag(serializer, ReportTag.TABLE);

		writeStartTagWithTable(serializer, ReportTag.TABLE, DataTable.AppVersion);
		for (AppVersion appVersion : versions.values())
		{
			writeStartTag(serializer, ReportTag.A);
			writeAttribute(serializer, ReportAttribute.IDAPPVERSION, appVersion.getId());
			writeAttribute(serializer, ReportAttribute.IDAPP, appVersion.getApp() == null ? -1 : appVersion.getApp().getId());
			writeAttribute(serializer, ReportAttribute.APPVERSION, appVersion.getVersionString());
			writeAttribute(serializer, ReportAttribute.APPLOCALENAME, appVersion.getLocalizedDisplayName());
			writeAttribute(serializer, ReportAttribute.LOCALE, appVersion.getLocale());
			writeAttribute(serializer, ReportAttribute.INSTALL_SOURCE_TYPE, appVersion.getMarketType() == null ? 0 : appVersion.getMarketType().ordinal());
			writeAttribute(serializer, ReportAttribute.INSTALL_SOURCE_APPPACKAGE, appVersion.getInstallerPackage());
			writeAttribute(serializer, ReportAttribute.INSTALL_SOURCE_APPDISPLAYNAME, appVersion.getInstallerLocalizedDisplayName());
			writeEndTag(serializer, ReportTag.A);
		}
		writeEndTag(serializer, ReportTag.TABLE);

		writeStartTagWithTable(serializer, ReportTag.TABLE, DataTable.WifiNetwork);
		for (WifiNetwork wifiNetwork : wifiNetworks)
		{
			writeStartTag(serializer, ReportTag.W);
			writeAttribute(serializer, ReportAttribute.IDWIFINETWORK, wifiNetwork.getId());
			writeAttribute(serializer, ReportAttribute.SSID, wifiNetwork.getSsid());
			writeAttribute(serializer, ReportAttribute.BSSID, wifiNetwork.getBssid());
			writeAttribute(serializer, ReportAttribute.PUBLICWIFI, wifiNetwork.getIsPublic() ? 1 : 0);
			writeEndTag(serializer, ReportTag.W);
		}
		writeEndTag(serializer, ReportTag.TABLE);

		// hourly data usage per plan, app, network and location; bytes_dl is ingress, bytes_ul egress
		writeStartTagWithTable(serializer, ReportTag.TABLE, DataTable.AppStats);
		for (Usage usage : dataUsage)
		{
			writeStartTag(serializer, ReportTag.D);
			writeAttribute(serializer, ReportAttribute.DATETIME_ST, usage.getUsageTimestamp());
			writeAttribute(serializer, ReportAttribute.GMTOFFSET, usage.getTimeZoneOffset());
			writeAttribute(serializer, ReportAttribute.IDPLANCONFIG, usage.getPlanConfig() == null ? -1 : usage.getPlanConfig().getId());
			writeAttribute(serializer, ReportAttribute.IDAPPVERSION, usage.getAppVersion() == null ? -1 : usage.getAppVersion().getId());
			MobileNetwork mobileNetwork = usage.getMobileNetwork();
			writeAttribute(serializer, ReportAttribute.MCC, mccOrDefault(mobileNetwork));
			writeAttribute(serializer, ReportAttribute.MNC, mncOrDefault(mobileNetwork));
			WifiNetwork wifiNetwork = usage.getWifiNetwork();
			writeAttribute(serializer, ReportAttribute.IDWIFINETWORK, wifiNetwork == null ? 0 : wifiNetwork.getId());
			writeAttribute(serializer, ReportAttribute.PUBLICWIFI, wifiNetwork != null && wifiNetwork.getIsPublic() ? 1 : 0);
			writeAttribute(serializer, ReportAttribute.NETTYPEID, usage.getRadioAccessTechnology() == null ? 0 : usage.getRadioAccessTechnology().ordinal());
			Location location = usage.getLocation();
			if (location != null)
			{
				writeAttribute(serializer, ReportAttribute.LATITUDE, location.getLatitude());
				writeAttribute(serializer, ReportAttribute.LONGITUDE, location.getLongitude());
				writeAttribute(serializer, ReportAttribute.GRANULARITY, location.getGranularity());
			}
			writeAttribute(serializer, ReportAttribute.BYTES_DL, usage.getIngressUsage());
			writeAttribute(serializer, ReportAttribute.BYTES_UL, usage.getEgressUsage());
			writeEndTag(serializer, ReportTag.D);
		}
		writeEndTag(serializer, ReportTag.TABLE);

		// foreground time per app
		writeStartTagWithTable(serializer, ReportTag.TABLE, DataTable.AppFaceTime);
		for (UsageStat usageStat : usageStats)
		{
			writeStartTag(serializer, ReportTag.D);
			writeAttribute(serializer, ReportAttribute.IDPLANCONFIG, usageStat.getPlanConfig() == null ? -1 : usageStat.getPlanConfig().getId());
			writeAttribute(serializer, ReportAttribute.IDAPPVERSION, usageStat.getAppVersion() == null ? -1 : usageStat.getAppVersion().getId());
			writeAttribute(serializer, ReportAttribute.DATETIME_ST, usageStat.getStartTime());
			writeAttribute(serializer, ReportAttribute.DURATION, usageStat.getTimeInForeground());
			writeEndTag(serializer, ReportTag.D);
		}
		writeEndTag(serializer, ReportTag.TABLE);

		// installs, upgrades, reinstalls and uninstalls; appeventid is the event type ordinal
		writeStartTagWithTable(serializer, ReportTag.TABLE, DataTable.AppInstallStats);
		for (AppInstallationEvent event : installationEvents)
		{
			writeStartTag(serializer, ReportTag.I);
			writeAttribute(serializer, ReportAttribute.IDPLANCONFIG, event.planConfig == null ? -1 : event.planConfig.getId());
			writeAttribute(serializer, ReportAttribute.IDAPPVERSION, event.appVersion == null ? -1 : event.appVersion.getId());
			writeAttribute(serializer, ReportAttribute.APPEVENTID, event.eventType == null ? -1 : event.eventType.ordinal());
			writeAttribute(serializer, ReportAttribute.DATETIME_T, event.timestamp);
			writeEndTag(serializer, ReportTag.I);
		}
		writeEndTag(serializer, ReportTag.TABLE);

		// one row per app and day the app ran
		writeStartTagWithTable(serializer, ReportTag.TABLE, DataTable.AppDaysRunning);
		for (Usage usage : appDaysRunning)
		{
			writeStartTag(serializer, ReportTag.D);
			writeAttribute(serializer, ReportAttribute.IDPLANCONFIG, usage.getPlanConfig() == null ? -1 : usage.getPlanConfig().getId());
			writeAttribute(serializer, ReportAttribute.IDAPPVERSION, usage.getAppVersion() == null ? -1 : usage.getAppVersion().getId());
			writeAttribute(serializer, ReportAttribute.DATETIME_ST, usage.getUsageTimestamp());
			writeAttribute(serializer, ReportAttribute.GMTOFFSET, usage.getTimeZoneOffset());
			writeEndTag(serializer, ReportTag.D);
		}
		writeEndTag(serializer, ReportTag.TABLE);
	}

	private static void addPlanConfig(Map<Integer, PlanConfig> planConfigs, PlanConfig planConfig)
	{
		if (planConfig != null && !planConfigs.containsKey(planConfig.getId()))
			planConfigs.put(planConfig.getId(), planConfig);
	}

	private static void addAppVersion(Map<Integer, AppVersion> versions, AppVersion appVersion)
	{
		if (appVersion != null && !versions.containsKey(appVersion.getId()))
			versions.put(appVersion.getId(), appVersion);
	}

	@Override
	public final void markSending()
	{
		// As for check-ins, the count rises when sending starts and is reset only on a processed
		// success.
		incrementFailureCount();
	}

	@Override
	public final boolean onSuccess(ServerResponseParser responseParser)
	{
		Log.format("--> onSuccess(statusCode [%d], xmlResponse [%s]", responseParser.protocolVersion, responseParser.body);
		boolean success = responseParser.process(store);
		if (success)
		{
			// the next data report starts where this one ended
			store.updatePersistentContext("last_usage_report_time", TimeUtils.getSqlTimestamp(endTime));
			resetFailureCount();
		}
		Log.format("<-- onSuccess(%s)", String.valueOf(success));
		return success;
	}

	@Override
	public final void onFailure(ServerResponseParser responseParser)
	{
		Log.format("--> onFailure(statusCode [%d], xmlResponse [%s]", responseParser.protocolVersion, responseParser.body);
	}

	@Override
	public final String getFileName()
	{
		return "last_data_report.zlib";
	}

	@Override
	public final String getReportTypeName()
	{
		return "data";
	}
}
