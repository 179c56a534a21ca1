/*
 * Opens the app's SQLite database through OrmLite, creating every entity table on first open and
 * passing version upgrades to UpgradeHelper, then hands out lazily created, cached DAOs for each
 * table. It also sends store events to registered StoreListener objects: plan config, alert rule,
 * triggered alert and data-reset notices go through one-shot AsyncTasks on a background thread,
 * while import-progress percentages are delivered on the caller's thread. A map of data-usage
 * totals keyed by PlanRangeKey is read by getCachedTotal and bumped in the background by
 * updateTotalUsageCache. Both stay inert until the data-reset task sets cacheReady. The listener
 * set and that map are each guarded by locking on the object itself. Static helpers locate the
 * database file under the app's data directory and map mobile country codes to ISO country codes.
 */
package com.velnovel.android.da.service.engine.persistentStore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.sdk.entities.PhoneNumber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanCostCalculation;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUsage;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.TelephonyLog;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageStat;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.common.listener.EventListenerCollection;
import com.velnovel.android.da.service.engine.persistentStore.cache.PlanRangeKey;
import com.velnovel.android.da.service.engine.persistentStore.cache.UsageDelta;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;
import com.velnovel.android.da.service.engine.persistentStore.legacy.UsageImportRange;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Because it extends OrmLiteSqliteOpenHelper, the platform's open-helper logic decides whether
 * onCreate or onUpgrade runs when the database is first opened. Each instance owns its own DAO
 * fields, listener set and usage cache.
 */
public final class PersistentStoreHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * DAO fields start null and are filled on first use by the matching getter. A null field means
	 * the DAO has not been created yet, or its last creation attempt failed.
	 */
	private Dao<AlertRule, Integer> alertRuleDao = null;
	private Dao<App, Integer> appDao = null;
	private Dao<AppVersion, Integer> appVersionDao = null;
	private Dao<Location, Integer> locationDao = null;
	private Dao<MobileNetwork, Integer> mobileNetworkDao = null;
	private Dao<MobileSubscriber, Integer> mobileSubscriberDao = null;
	private Dao<PersistentContext, Integer> persistentContextDao = null;
	private Dao<PlanConfig, Integer> planConfigDao = null;
	private Dao<TriggeredAlert, Integer> triggeredAlertDao = null;
	private Dao<Usage, Integer> usageDao = null;
	private Dao<WifiNetwork, Integer> wifiNetworkDao = null;
	private Dao<ReporterCheckIn, Integer> reporterCheckInDao = null;
	private Dao<UpgradeMapping, Integer> upgradeMappingDao = null;
	private Dao<ScreenSession, Integer> screenSessionDao = null;

	private Dao<SharedPlanGroup, Integer> sharedPlanGroupDao = null;
	private Dao<SharedPlanUser, Integer> sharedPlanUserDao = null;
	private Dao<SharedPlanDevice, Integer> sharedPlanDeviceDao = null;
	private Dao<SharedPlanPlanConfig, Integer> sharedPlanPlanConfigDao = null;
	private Dao<SharedPlanUsage, Integer> sharedPlanUsageDao = null;
	private Dao<SharedPlanAlertRule, Integer> sharedPlanAlertRuleDao = null;
	private Dao<SharedPlanTriggeredAlert, Integer> sharedPlanTriggeredAlertDao = null;
	private Dao<AppInstallationEvent, Integer> appInstallationEventDao = null;
	private Dao<Carrier, Integer> carrierDao = null;
	private Dao<ZeroRatedAppRule, Integer> zeroRatedAppRuleDao = null;
	private Dao<ZeroRatedTimeSlot, Integer> zeroRatedTimeSlotDao = null;
	private Dao<WidgetConfig, Integer> widgetConfigDao = null;
	private Dao<PhoneNumber, Integer> phoneNumberDao = null;
	private Dao<AvailablePlan, Integer> availablePlanDao = null;
	private Dao<AvailableRegion, Integer> availableRegionDao = null;
	private Dao<PlanCostCalculation, Integer> planCostCalculationDao = null;
	private Dao<TelephonyLog, Integer> telephonyLogDao = null;
	private Dao<UsageStat, Integer> usageStatDao = null;

	/**
	 * Every notification path iterates this collection inside synchronized (listeners), so code
	 * that changes it must lock the same object to avoid concurrent modification while a notice is
	 * being delivered.
	 */
	final EventListenerCollection<StoreListener> listeners = new EventListenerCollection<StoreListener>();

	/**
	 * Raw map from PlanRangeKey to Long usage totals. Every access in this class locks on the map
	 * itself. In this class, entries are only read, bumped in place or cleared.
	 */
	final HashMap rangeCache = new HashMap();
	/**
	 * Last percentage sent by updateUsageImportRange. -1 lies outside the 0 to 100 range that
	 * method produces, so its first report always reaches listeners.
	 */
	private int lastUsagePercent = -1;

	/**
	 * Set to true only by the data-reset task. Until then getCachedTotal returns null and
	 * updateTotalUsageCache queues nothing.
	 */
	boolean cacheReady = false;

	public Context context;

	String databaseName;
	/**
	 * Mirrors the schema version passed to the superclass constructor.
	 */
	private int version;

	/**
	 * Passes no cursor factory and schema version 760. A new database file gets onCreate. An
	 * existing one whose stored version is lower gets onUpgrade with the stored and new versions.
	 */
	public PersistentStoreHelper(Context context, String databaseName) {
		super(context, databaseName, null, 760);
		this.context = context;
		this.databaseName = databaseName;
		this.version = 760;
	}

	@Override
	public final void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Tables are created one at a time in this order. If any createTable call throws, the
			// tables after it in the list are not created, the exception message is only logged,
			// and onCreate still returns normally.
			try {
				TableUtils.createTable(connectionSource, AlertRule.class);
				TableUtils.createTable(connectionSource, App.class);
				TableUtils.createTable(connectionSource, AppVersion.class);
				TableUtils.createTable(connectionSource, Location.class);
				TableUtils.createTable(connectionSource, MobileNetwork.class);
				TableUtils.createTable(connectionSource, MobileSubscriber.class);
				TableUtils.createTable(connectionSource, PersistentContext.class);
				TableUtils.createTable(connectionSource, PlanConfig.class);
				TableUtils.createTable(connectionSource, TriggeredAlert.class);
				TableUtils.createTable(connectionSource, WifiNetwork.class);
				TableUtils.createTable(connectionSource, Usage.class);
				TableUtils.createTable(connectionSource, SharedPlanGroup.class);
				TableUtils.createTable(connectionSource, SharedPlanUser.class);
				TableUtils.createTable(connectionSource, SharedPlanDevice.class);
				TableUtils.createTable(connectionSource, SharedPlanPlanConfig.class);
				TableUtils.createTable(connectionSource, SharedPlanUsage.class);
				TableUtils.createTable(connectionSource, SharedPlanAlertRule.class);
				TableUtils.createTable(connectionSource, SharedPlanTriggeredAlert.class);
				TableUtils.createTable(connectionSource, Carrier.class);
				TableUtils.createTable(connectionSource, ZeroRatedAppRule.class);
				TableUtils.createTable(connectionSource, ZeroRatedTimeSlot.class);
				TableUtils.createTable(connectionSource, WidgetConfig.class);
				TableUtils.createTable(connectionSource, PhoneNumber.class);
				TableUtils.createTable(connectionSource, AvailablePlan.class);
				TableUtils.createTable(connectionSource, AvailableRegion.class);
				TableUtils.createTable(connectionSource, PlanCostCalculation.class);
				TableUtils.createTable(connectionSource, TelephonyLog.class);
				TableUtils.createTable(connectionSource, ReporterCheckIn.class);
				TableUtils.createTable(connectionSource, UpgradeMapping.class);
				TableUtils.createTable(connectionSource, ScreenSession.class);
				TableUtils.createTable(connectionSource, AppInstallationEvent.class);
				TableUtils.createTable(connectionSource, UsageStat.class);
			} catch (Exception e) {
				Log.format("Failed to create database [%s]", e.getMessage());
			}
		} catch (Exception e) {
			Log.e("PersistentStoreHelper", "Could not create database", e);
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.format("--> onUpgrade (oldVersion [%d], newVersion [%d]", oldVersion, newVersion);
		// The upgrade steps run only when the version is not going down. A lower newVersion leaves
		// the schema untouched here.
		if (newVersion >= oldVersion) {
			try {
				try {
					// Exceptions from the incremental steps are logged and swallowed; Errors are
					// rethrown. Even so, a failed step does not advance the version: each step runs
					// in a nested transaction, so its failure makes SQLiteOpenHelper roll back the
					// whole upgrade transaction, version included.
					UpgradeHelper.getInstance().performIncrementalUpdates2(context, database, oldVersion, newVersion);
				} catch (Exception e) {
					Log.e("PersistentStoreHelper", "Could not upgrade database", e);
				}
			} catch (Throwable e) {
				throw e;
			}
		}
	}

	/**
	 * Every DAO getter below follows this pattern: the first call asks OrmLite for the DAO and
	 * keeps it in the field, and later calls reuse it. On SQLException the failure is logged and
	 * null is returned. The field stays null, so the next call tries again, and callers must cope
	 * with a null DAO.
	 */
	public final Dao<AlertRule, Integer> getAlertRuleDao() {
		if (alertRuleDao == null)
			try {
				alertRuleDao = getDao(AlertRule.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table alert_rule", e);
			}
		return alertRuleDao;
	}

	public final Dao<App, Integer> getAppDao() {
		if (appDao == null)
			try {
				appDao = getDao(App.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table app", e);
			}
		return appDao;
	}

	public final Dao<AppVersion, Integer> getAppVersionDao() {
		if (appVersionDao == null)
			try {
				appVersionDao = getDao(AppVersion.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table app_version", e);
			}
		return appVersionDao;
	}

	public final Dao<Location, Integer> getLocationDao() {
		if (locationDao == null)
			try {
				locationDao = getDao(Location.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table location", e);
			}
		return locationDao;
	}

	public final Dao<MobileNetwork, Integer> getMobileNetworkDao() {
		if (mobileNetworkDao == null)
			try {
				mobileNetworkDao = getDao(MobileNetwork.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table mobile_network", e);
			}
		return mobileNetworkDao;
	}

	public final Dao<MobileSubscriber, Integer> getMobileSubscriberDao() {
		if (mobileSubscriberDao == null)
			try {
				mobileSubscriberDao = getDao(MobileSubscriber.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table mobile_subscriber", e);
			}
		return mobileSubscriberDao;
	}

	public final Dao<PersistentContext, Integer> getPersistentContextDao() {
		if (persistentContextDao == null)
			try {
				persistentContextDao = getDao(PersistentContext.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table persistent_context", e);
			}
		return persistentContextDao;
	}

	public final Dao<PlanConfig, Integer> getPlanConfigDao() {
		if (planConfigDao == null)
			try {
				planConfigDao = getDao(PlanConfig.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table plan_config", e);
			}
		return planConfigDao;
	}

	public final Dao<TriggeredAlert, Integer> getTriggeredAlertDao() {
		if (triggeredAlertDao == null)
			try {
				triggeredAlertDao = getDao(TriggeredAlert.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table triggered_alert", e);
			}
		return triggeredAlertDao;
	}

	public final Dao<Usage, Integer> getUsageDao() {
		if (usageDao == null)
			try {
				usageDao = getDao(Usage.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table usage", e);
			}
		return usageDao;
	}

	public final Dao<WifiNetwork, Integer> getWifiNetworkDao() {
		if (wifiNetworkDao == null)
			try {
				wifiNetworkDao = getDao(WifiNetwork.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table wifi_network", e);
			}
		return wifiNetworkDao;
	}

	public final Dao<ReporterCheckIn, Integer> getReporterCheckInDao() {
		if (reporterCheckInDao == null)
			try {
				reporterCheckInDao = getDao(ReporterCheckIn.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table reporter_check_in", e);
			}
		return reporterCheckInDao;
	}

	public final Dao<UpgradeMapping, Integer> getUpgradeMappingDao() {
		if (upgradeMappingDao == null)
			try {
				upgradeMappingDao = getDao(UpgradeMapping.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table upgrade_mapping", e);
			}
		return upgradeMappingDao;
	}

	public final Dao<ScreenSession, Integer> getScreenSessionDao() {
		if (screenSessionDao == null)
			try {
				screenSessionDao = getDao(ScreenSession.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table screen_session", e);
			}
		return screenSessionDao;
	}

	public final Dao<SharedPlanGroup, Integer> getSharedPlanGroupDao() {
		if (sharedPlanGroupDao == null)
			try {
				sharedPlanGroupDao = getDao(SharedPlanGroup.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table shared_plan_group", e);
			}
		return sharedPlanGroupDao;
	}

	public final Dao<SharedPlanUser, Integer> getSharedPlanUserDao() {
		if (sharedPlanUserDao == null)
			try {
				sharedPlanUserDao = getDao(SharedPlanUser.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table shared_plan_user", e);
			}
		return sharedPlanUserDao;
	}

	public final Dao<SharedPlanDevice, Integer> getSharedPlanDeviceDao() {
		if (sharedPlanDeviceDao == null)
			try {
				sharedPlanDeviceDao = getDao(SharedPlanDevice.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table shared_plan_device", e);
			}
		return sharedPlanDeviceDao;
	}

	public final Dao<SharedPlanPlanConfig, Integer> getSharedPlanPlanConfigDao() {
		if (sharedPlanPlanConfigDao == null)
			try {
				sharedPlanPlanConfigDao = getDao(SharedPlanPlanConfig.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table shared_plan_plan_config", e);
			}
		return sharedPlanPlanConfigDao;
	}

	public final Dao<SharedPlanUsage, Integer> getSharedPlanUsageDao() {
		if (sharedPlanUsageDao == null)
			try {
				sharedPlanUsageDao = getDao(SharedPlanUsage.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table shared_plan_usage", e);
			}
		return sharedPlanUsageDao;
	}

	public final Dao<SharedPlanAlertRule, Integer> getSharedPlanAlertRuleDao() {
		if (sharedPlanAlertRuleDao == null)
			try {
				sharedPlanAlertRuleDao = getDao(SharedPlanAlertRule.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table shared_plan_alert_rule", e);
			}
		return sharedPlanAlertRuleDao;
	}

	public final Dao<SharedPlanTriggeredAlert, Integer> getSharedPlanTriggeredAlertDao() {
		if (sharedPlanTriggeredAlertDao == null)
			try {
				sharedPlanTriggeredAlertDao = getDao(SharedPlanTriggeredAlert.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table shared_plan_triggered_alert", e);
			}
		return sharedPlanTriggeredAlertDao;
	}

	/**
	 * AppInstallationEvent, ReporterCheckIn and UpgradeMapping come from this service's own
	 * entities package rather than the shared SDK entities, but their DAOs are fetched and cached
	 * the same way.
	 */
	public final Dao<AppInstallationEvent, Integer> getAppInstallationEventDao() {
		if (appInstallationEventDao == null)
			try {
				appInstallationEventDao = getDao(AppInstallationEvent.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table app_installation_event", e);
			}
		return appInstallationEventDao;
	}

	public final Dao<Carrier, Integer> getCarrierDao() {
		if (carrierDao == null)
			try {
				carrierDao = getDao(Carrier.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table carrier", e);
			}
		return carrierDao;
	}

	public final Dao<ZeroRatedAppRule, Integer> getZeroRatedAppRuleDao() {
		if (zeroRatedAppRuleDao == null)
			try {
				zeroRatedAppRuleDao = getDao(ZeroRatedAppRule.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table zero_rated_apps", e);
			}
		return zeroRatedAppRuleDao;
	}

	public final Dao<ZeroRatedTimeSlot, Integer> getZeroRatedTimeSlotDao() {
		if (zeroRatedTimeSlotDao == null)
			try {
				zeroRatedTimeSlotDao = getDao(ZeroRatedTimeSlot.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table zero_rated_time_slot", e);
			}
		return zeroRatedTimeSlotDao;
	}

	public final Dao<WidgetConfig, Integer> getWidgetConfigDao() {
		if (widgetConfigDao == null)
			try {
				widgetConfigDao = getDao(WidgetConfig.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table widget_config", e);
			}
		return widgetConfigDao;
	}

	public final Dao<PhoneNumber, Integer> getPhoneNumberDao() {
		if (phoneNumberDao == null)
			try {
				phoneNumberDao = getDao(PhoneNumber.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table call", e);
			}
		return phoneNumberDao;
	}


	public final Dao<AvailablePlan, Integer> getAvailablePlanDao() {
		if (availablePlanDao == null)
			try {
				availablePlanDao = getDao(AvailablePlan.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table call", e);
			}
		return availablePlanDao;
	}


	public final Dao<AvailableRegion, Integer> getAvailableRegionDao() {
		if (availableRegionDao == null)
			try {
				availableRegionDao = getDao(AvailableRegion.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table call", e);
			}
		return availableRegionDao;
	}


	public final Dao<PlanCostCalculation, Integer> getPlanCostCalculationDao() {
		if (planCostCalculationDao == null)
			try {
				planCostCalculationDao = getDao(PlanCostCalculation.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table call", e);
			}
		return planCostCalculationDao;
	}


	public final Dao<TelephonyLog, Integer> getTelephonyLogDao() {
		if (telephonyLogDao == null)
			try {
				telephonyLogDao = getDao(TelephonyLog.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table telephony_log", e);
			}
		return telephonyLogDao;
	}

	public final Dao<UsageStat, Integer> getUsageStatDao() {
		if (usageStatDao == null)
			try {
				usageStatDao = getDao(UsageStat.class);
			} catch (SQLException e) {
				Log.e("PersistentStoreHelper", "Could not access table call", e);
			}
		return usageStatDao;
	}

	/**
	 * AsyncTask runs doInBackground on a background thread, so listeners receive
	 * onPlanConfigChanged2 off the caller's thread. An AsyncTask instance can execute only once,
	 * which is why each notify call builds a new task.
	 */
	private final class PlanConfigTask
	extends AsyncTask<IPlanConfig, Integer, Object> {
		@Override
		protected final Object doInBackground(IPlanConfig... params) {
			return this.notifyConfigs(params);
		}

		/**
		 * Only values[0] is delivered, and notifyPlanConfigChanged always passes exactly one
		 * config. The loop holds the listeners lock for every callback, and the result is the
		 * number of listeners called.
		 */
		private Integer notifyConfigs(IPlanConfig... values) {
			int count = 0;
			synchronized (listeners) {
				for (StoreListener listener1 : listeners) {
					listener1.onPlanConfigChanged2(values[0]);
					count++;
				}
			}
			return (count);
		}
	}

	/**
	 * Returns without waiting. Listeners see the change later, on the task's background thread.
	 */
	public final void notifyPlanConfigChanged(IPlanConfig data) {
		new PlanConfigTask().execute(data);
	}

	/**
	 * Same one-shot background delivery as PlanConfigTask, but for alert rule changes via
	 * onAlertRuleChanged2.
	 */
	private final class AlertRuleTask
	extends AsyncTask<IAlertRule, Integer, Object> {
		@Override
		protected final Object doInBackground(IAlertRule... params) {
			return this.notifyRules(params);
		}

		/**
		 * Delivers only the first rule passed in and counts the listeners called while the
		 * listeners lock is held.
		 */
		private Integer notifyRules(IAlertRule... values) {
			int count = 0;
			synchronized (listeners) {
				for (StoreListener listener1 : listeners) {
					listener1.onAlertRuleChanged2(values[0]);
					count++;
				}
			}
			return (count);
		}

	}

	/**
	 * A new task per call, because an AsyncTask cannot be executed twice.
	 */
	public final void notifyAlertRuleChanged(IAlertRule data) {
		new AlertRuleTask().execute(data);
	}

	/**
	 * Same one-shot background delivery, for triggered alerts via onTriggeredAlertChanged2.
	 */
	private final class TriggeredAlertTask
	extends AsyncTask<ITriggeredAlert, Integer, Object> {
		@Override
		protected final Object doInBackground(ITriggeredAlert... params) {
			return this.notifyAlerts(params);
		}

		/**
		 * Only values[0] reaches listeners. notifyTriggeredAlertChanged supplies a single alert.
		 */
		private Integer notifyAlerts(ITriggeredAlert... values) {
			int count = 0;
			synchronized (listeners) {
				for (StoreListener listener1: listeners) {
					listener1.onTriggeredAlertChanged2(values[0]);
					count++;
				}
			}
			return count;
		}
	}

	public final void notifyTriggeredAlertChanged(ITriggeredAlert data) {
		new TriggeredAlertTask().execute(data);
	}

	/**
	 * Background task that enables the usage cache and then tells every listener the data was
	 * reset.
	 */
	private final class CacheReadyTask
	extends AsyncTask<Void, Integer, Object> {
		@Override
		protected final Object doInBackground(Void... params) {
			return this.resetCaches();
		}

		private Integer resetCaches() {
			// The flag is set before any onDataReset call. By the time a listener reacts,
			// getCachedTotal and updateTotalUsageCache are already active.
			cacheReady = true;
			int count = 0;
			synchronized (listeners) {
				for (StoreListener listener : listeners) {
					listener.onDataReset();
					count++;
				}
			}
			return (count);
		}
	}

	/**
	 * This is the only path in this class that makes the usage cache ready. Because the flag is
	 * set on the background thread, a lookup made right after this call may still get null.
	 */
	public final void notifyDataReset() {
		new CacheReadyTask().execute();
	}

	/**
	 * If clear is true the result is 0; otherwise if done is true it is 100. Either way the range
	 * is not read, so range may be null only when one of those flags is set. Otherwise, mobile
	 * 0..100 with mobileDone 40 and wifi 0..100 with wifiDone 100 gives (60 + 0) / 200 * 100 = 30.
	 * A fully processed range computes 100 but is capped at 99. A zero-length range gives a
	 * non-finite ratio that the clamps turn into 0.
	 */
	public final void updateUsageImportRange(UsageImportRange range, boolean clear, boolean done) {
		// Share of the import range already processed (each part is walked down from its end, so
		// end - done is the processed part), as a percentage kept below 100 until done
		int newPercent = clear ? 0 : (done ? 100
				: Math.min(Math.min(
						Math.max(
								(int) Math
	.round(((double) (range.mobileEnd
			- range.mobileDone + (range.wifiEnd - range.wifiDone))
			/ (double) (range.wifiEnd - range.wifiStart
	+ (range.mobileEnd - range.mobileStart)) * 100)),
								(int) 0), 100), 99));
		// A percentage equal to the last one sent is dropped. clear and done bypass that check, so
		// a reset to 0 or the final 100 is always delivered, synchronously on the caller's thread.
		if (newPercent != lastUsagePercent || clear || done) {
			lastUsagePercent = newPercent;
			synchronized (listeners) {
				for (StoreListener listener : listeners) {
					listener.onPersistentStoreMigrationProgress(newPercent);
				}
			}
		}
	}

	/**
	 * Forwards percent unchanged and synchronously. It does not touch lastUsagePercent, so the
	 * next updateUsageImportRange still compares against the value it sent itself.
	 */
	public final void notifyPersistentStoreMigrationProgress(int percent) {
		synchronized (listeners) {
			for (StoreListener listener : listeners) {
				listener.onPersistentStoreMigrationProgress(percent);
			}
		}
	}

	/**
	 * Drops every cached total but leaves cacheReady set. Lookups then return null until matching
	 * entries are present again.
	 */
	public final void clearCaches() {
		Log.format("--> clearCaches(%d)", System.currentTimeMillis());
		synchronized (rangeCache) {
			rangeCache.clear();
		}
	}

	/**
	 * Returns the cached total for this range, plan list and filter. Returns null when the cache
	 * is not ready or holds no such key. Matching goes through PlanRangeKey equality, so only a
	 * key built from equal arguments finds the entry.
	 */
	public final Long getCachedTotal(long rangeStart, long rangeEnd, List<PlanConfig> plans, UsageFilterEnum filter) {
		Long result = null;
		synchronized (rangeCache) {
			if (cacheReady) {
				synchronized (rangeCache) {
					PlanRangeKey key = new PlanRangeKey(
							rangeStart, rangeEnd,
							plans, filter);
					result = (Long) rangeCache.get(key);
				}
			}
		}
		return result;
	}

	/**
	 * Per-plan lists of zero-rated app rules and time slots. As HashMap keys, PlanConfig lookups
	 * depend on its equals and hashCode.
	 */
	final Map<PlanConfig, List<ZeroRatedAppRule>> zeroRatedAppRuleMap = new HashMap<PlanConfig, List<ZeroRatedAppRule>>();
	final Map<PlanConfig, List<ZeroRatedTimeSlot>> zeroRatedTimeSlotMap = new HashMap<PlanConfig, List<ZeroRatedTimeSlot>>();

	/**
	 * Adds one usage delta to every cached total it belongs to. This runs on a background thread
	 * while holding the rangeCache lock, so it cannot interleave with lookups or clearCaches.
	 */
	private final class UpdateTotalUsageCacheTask
	extends AsyncTask<UsageDelta, Object, Object> {
		private final String taskName = StringUtil.left("UpdateTotalUsageCacheTask", 23);

		@Override
		protected final Object doInBackground(UsageDelta... deltas) {
			return this.updateCache(deltas[0]);
		}

		/**
		 * Runs on the main thread with the boolean returned by doInBackground, and logs only when
		 * at least one total changed.
		 */
		@Override
		protected final void onPostExecute(Object changed) {
			if ((Boolean) changed)
				Log.format("<--> onPostExecute(%s)", changed);
		}

		/**
		 * Every cached entry is walked instead of looking up one key. A single delta can belong to
		 * many cached ranges, plan sets and filters at once.
		 */
		private boolean updateCache(UsageDelta delta) {
			synchronized (rangeCache) {
				boolean isChanged = false;
				for (Map.Entry<PlanRangeKey, Long> entry : ((Map<PlanRangeKey, Long>) rangeCache).entrySet()) {
					PlanRangeKey key = entry.getKey();
					// An entry qualifies only if its range covers the delta's timestamp and its
					// plan ids include the delta's plan.
					if (key.isInRange(delta.timestamp)
							&& key.planIds.contains(delta.planId)) {
						boolean inFilter = false;
						// All accepts every delta. The two NonZeroRated filters accept only deltas
						// that are not zero-rated, and ZeroRatedOnly accepts only zero-rated ones.
						// Any other filter value leaves inFilter false and the entry unchanged.
						switch (key.usageFilter) {
						case All:
							inFilter = true;
							break;
						case NonZeroRatedOnly:
						case NonZeroRatedWithUsagePermission:
							inFilter = !delta.zeroRated;
							break;
						case ZeroRatedOnly:
							inFilter = delta.zeroRated;
							break;
						}
						// Zero and negative deltas never change a total. For example, a cached 500
						// with a non-zero-rated delta of 20 becomes 520 under All or
						// NonZeroRatedOnly, and stays 500 under ZeroRatedOnly.
						if (inFilter && delta.delta > 0) {
							Long cachedValue = entry.getValue();
							Log.format("<--> updateTotalUsageCache(key [%s], cachedValue [%d], delta [%d])", key.key, cachedValue, delta.delta);
							// Writes through the map entry. HashMap allows this during iteration
							// because no key is added or removed.
							entry.setValue(delta.delta + cachedValue);
							isChanged = true;
						}
					}
				}
				return (isChanged);
			}
		}
	}

	/**
	 * Only data-category usage is applied, and nothing is queued before the cache is ready. The
	 * usage must carry a timestamp and a plan config. Their time in milliseconds and id become the
	 * delta's timestamp and planId, with the usage's total delta and zero-rated flag alongside.
	 */
	public final void updateTotalUsageCache(Usage usage) {
		if (cacheReady
				&& usage.getUsageCategory() == UsageCategoryEnum.Data) {
			new UpdateTotalUsageCacheTask().execute(
					new UsageDelta(
							usage.getUsageTimestamp().getTime(),
							usage.getPlanConfig().getId(),
							usage.getTotalDeltaUsage(),
							usage.getIsZeroRated()));
		}
	}




	/**
	 * Builds dataDir/databases/name from the data directory the package manager reports for this
	 * package. Returns null if the lookup throws. The file itself is not checked for existence.
	 */
	public static File getDatabaseFile(Context context, String databaseFileName) {
		PackageInfo packageInfo = null;
		String dataDirectory;
		String packageName = context.getPackageName();
		File databaseFile = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			dataDirectory = packageInfo.applicationInfo.dataDir;
			databaseFile = new File(String.format("%s/databases/%s", dataDirectory, databaseFileName));
		} catch (Exception e) {
			Log.format("Package [%s] not found", packageName);
		}
		return databaseFile;

	}

	/**
	 * Mobile country codes (ITU E.212) and the ISO 3166 country each one belongs to.
	 */
	private static final String MCC_COUNTRIES = "202 gr 204 nl 206 be 208 fr 212 mc 213 ad 214 es 216 hu 218 ba 219 hr 220 rs 221 xk 222 it 225 va 226 ro 228 ch 230 cz 231 sk 232 at 234 gb 235 gb 238 dk 240 se 242 no 244 fi 246 lt 247 lv 248 ee 250 ru 255 ua 257 by 259 md 260 pl 262 de 266 gi 268 pt 270 lu 272 ie 274 is 276 al 278 mt 280 cy 282 ge 283 am 284 bg 286 tr 288 fo 290 gl 292 sm 293 si 294 mk 295 li 297 me 302 ca 308 pm 310 us 311 us 312 us 313 us 314 us 315 us 316 us 330 pr 334 mx 338 jm 340 gp 342 bb 344 ag 346 ky 348 vg 350 bm 352 gd 354 ms 356 kn 358 lc 360 vc 362 cw 363 aw 364 bs 365 ai 366 dm 368 cu 370 do 372 ht 374 tt 376 tc 400 az 401 kz 402 bt 404 in 405 in 406 in 410 pk 412 af 413 lk 414 mm 415 lb 416 jo 417 sy 418 iq 419 kw 420 sa 421 ye 422 om 424 ae 425 il 426 bh 427 qa 428 mn 429 np 430 ae 431 ae 432 ir 434 uz 436 tj 437 kg 438 tm 440 jp 441 jp 450 kr 452 vn 454 hk 455 mo 456 kh 457 la 460 cn 461 cn 466 tw 467 kp 470 bd 472 mv 502 my 505 au 510 id 514 tl 515 ph 520 th 525 sg 528 bn 530 nz 536 nr 537 pg 539 to 540 sb 541 vu 542 fj 543 wf 544 as 545 ki 546 nc 547 pf 548 ck 549 ws 550 fm 551 mh 552 pw 553 tv 555 nu 602 eg 603 dz 604 ma 605 tn 606 ly 607 gm 608 sn 609 mr 610 ml 611 gn 612 ci 613 bf 614 ne 615 tg 616 bj 617 mu 618 lr 619 sl 620 gh 621 ng 622 td 623 cf 624 cm 625 cv 626 st 627 gq 628 ga 629 cg 630 cd 631 ao 632 gw 633 sc 634 sd 635 rw 636 et 637 so 638 dj 639 ke 640 tz 641 ug 642 bi 643 mz 645 zm 646 mg 647 re 648 zw 649 na 650 mw 651 ls 652 bw 653 sz 654 km 655 za 657 er 659 ss 702 bz 704 gt 706 sv 708 hn 710 ni 712 cr 714 pa 716 pe 722 ar 724 br 730 cl 732 co 734 ve 736 bo 738 gy 740 ec 744 py 746 sr 748 uy 750 fk";

	/**
	 * Built lazily from MCC_COUNTRIES on the first getCountryIso call, and not changed afterwards.
	 */
	private static Map<Integer, String> countryIsoByMcc;

	/**
	 * @return the lower-case ISO country code of the mobile country code, or "" when it is unknown
	 */
	public static String getCountryIso(final int mcc) {
		// The class lock ensures only one caller builds the map. Later calls find it non-null and
		// go straight to the lookup.
		synchronized (PersistentStoreHelper.class) {
			if (countryIsoByMcc == null) {
				// Tokens alternate between code and country, so the pair "202 gr" becomes 202
				// mapped to "gr". The loop stops before any trailing unpaired token, and a code
				// listed twice would keep its last country.
				final String[] parts = MCC_COUNTRIES.split(" ");
				countryIsoByMcc = new HashMap<Integer, String>();
				for (int i = 0; i + 1 < parts.length; i += 2) {
					countryIsoByMcc.put(Integer.valueOf(parts[i]), parts[i + 1]);
				}
			}
		}
		final String iso = countryIsoByMcc.get(mcc);
		return (iso == null) ? "" : iso;
	}

	/**
	 * Any input Integer.parseInt rejects, including null, an empty string, or padded text such as
	 * " 202", returns "" instead of throwing.
	 */
	public static String getCountryIso(final String mcc) {
		try {
			return getCountryIso(Integer.parseInt(mcc));
		} catch (final NumberFormatException e) {
			return "";
		}
	}
}
