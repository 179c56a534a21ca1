/*
 * Aggregates every per-entity accessor interface into one store contract and adds store-wide
 * operations. These are listener registration, schema upgrade from an old version number, guid
 * setup from an Android Context, legacy and CSV imports, hour rollover, database dumps and
 * trimming over a time range. A caller that holds an IPersistentStore reaches all entity methods
 * through that one reference.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import android.content.Context;

import com.velnovel.android.da.service.engine.common.enums.DatabaseImportStage;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreHelper;
import com.velnovel.android.da.service.engine.persistentStore.StoreListener;

/*
 * Since the PersistentStore is responsible for persisting all required
 * operational data handled by the service engine, this interface specifies
 * methods for persistence and retrieval of this data.
 */
public interface IPersistentStore extends IUsage,
										  ITriggeredAlert,
										  IAlertRule,
										  IUsageStat,
										  IMobileNetwork, IAppVersion,
										  IApp, IAppInstallationEvent,
										  IMobileSubscriber, IPlanConfig,
										  ISharedPlanAlertRule, ISharedPlanTriggeredAlert, 
										  ISharedPlanUser, ISharedPlanDevice,
										  ISharedPlanGroup, ISharedPlanUsage,
										  ISharedPlanPlanConfig,
										  IPlanCostCalculation, IAvailablePlan, 
										  IAvailableRegion, IReporterCheckIn, 
										  IScreenSession, IZeroRatedAppRule, 
										  IZeroRatedTimeSlot, IUpgradeMapping,
										  IPersistentContext, IPhoneNumber,
										  ILocation, ITelephonyLog,
										  IWifiNetwork, ICarrier,
										  IWidget
{

	public PersistentStoreHelper getHelper();
	 
	/**
	 * StoreListener registration is separate from the listener types that collectors and monitors
	 * take.
	 */
	public void registerListener(StoreListener storeListener);
	public void unregisterListener(StoreListener storeListener);
	
	public void asynchronouslyUpgradeDatabase(int oldVersion);
	
	public void initGuid(Context context);
	
	/**
	 * The synchronous import returns the DatabaseImportStage it reached, while the asynchronous
	 * variant returns nothing.
	 */
	public DatabaseImportStage synchronouslyImportLegacyDatabase();

	public void asynchronouslyImportLegacyDatabase();

    public void importDataFromCsv(String fileName);

    public void shouldStopIfCollapsing();
	
	public void processHourRollover();
	
	public void initUserBucket();
	
	public boolean dump(String sourcePath, boolean encrypt);
	/**
	 * This overload takes an explicit encryption key string and an export flag in place of the
	 * single encrypt flag.
	 */
	public boolean dump(String sourcePath, String encryptionKey, boolean shouldExportToSdo);

	/**
	 * Takes a start and end long and returns a String.
	 */
	public String trimDatabase(long start, long end);

	public void tryPerformAsyncTrimming();
}
