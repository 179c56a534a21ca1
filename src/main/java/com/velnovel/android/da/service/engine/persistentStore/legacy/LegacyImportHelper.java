/*
 * Migrates a legacy SQLite database named mbm.db into the persistent store in two phases.
 * copyLegacyDatabase checks a chosen file: its name must end in "mbm.db" and its schema version
 * must be at least 64. It then copies the file into the app's databases directory, which is the
 * only path the two import phases later open read-only. synchronousImport matches or creates
 * operators, plans, subscribers, alert rules, context values, locations, packages and Wi-Fi
 * networks, saves the legacy-to-new id UpgradeMappings, and records the usage time range in
 * persistent contexts. AsynchronousImportTask must run after it, because it reads those mappings
 * and contexts and walks historic usage backwards one day at a time.
 */
package com.velnovel.android.da.service.engine.persistentStore.legacy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.common.enums.DatabaseImportStage;
import com.velnovel.android.da.service.engine.common.enums.PhoenixMigrationResult;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LegacyImportHelper
{
    // Singleton implementation.
    private volatile static LegacyImportHelper instance = null;
    /**
     * Double-checked locking: the volatile field lets the second null check, made under the class
     * lock, see a fully built instance, so concurrent first callers end up sharing one helper.
     */
    public static LegacyImportHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (LegacyImportHelper.class)
            {
                if (instance == null)
                    instance = new LegacyImportHelper();
            }
        }
        return instance;
    }

    //==========================================================================
    // Private stuff
    private LegacyImportHelper()
    {
    }

    //==========================================================================
    // Public stuff
    /***
     * Copies the given legacy database file to the app's internal storage.
     */
    public static PhoenixMigrationResult copyLegacyDatabase(Context context, String filePath)
    {
        // Starts as LegacyDatabaseReady and is only overwritten by a failing check. For example, a
        // file ending in "mbm.db" at version 64 or above that copies successfully returns
        // LegacyDatabaseReady. The same file at version 63 returns InvalidVersion. Any other file
        // name returns PhoenixVersion without being opened.
        PhoenixMigrationResult result = PhoenixMigrationResult.LegacyDatabaseReady;
        SQLiteDatabase legacyDb = null;

        try
        {
            if (filePath.endsWith("mbm.db"))
            {
                // Check the database version.
                legacyDb = openLegacyDatabase(filePath);
                // openLegacyDatabase returns null both for a file that does not exist and for one
                // SQLite cannot open, so both cases report InvalidFile.
                if (legacyDb == null)
                    result = PhoenixMigrationResult.InvalidFile;
                else if (legacyDb.getVersion() < 64)
                    result = PhoenixMigrationResult.InvalidVersion;
                else
                {
                    // Copy the file.
                    File source = new File(filePath);
                    // The destination is the internal path from getLegacyDatabaseFile;
                    // synchronousImport and the asynchronous task read only from there, never from
                    // filePath.
                    File destination = getLegacyDatabaseFile(context);

                    if (!Util.copyFile(source, destination))
                        result = PhoenixMigrationResult.LegacyCopyError;
                }
            }
            else
                result = PhoenixMigrationResult.PhoenixVersion;
        }
        catch (Exception e)
        {
            // Any exception, including one raised while copying or while building the destination
            // path, ends as Error; the finally block still closes the legacy database if it was
            // opened.
            Log.format("Error [%s]", e.getMessage());
            result = PhoenixMigrationResult.Error;
        }
        finally
        {
            if (legacyDb != null)
                legacyDb.close();
        }

        return result;
    }

    /**
     * Last stage passed to setImportStatus; synchronousImport returns it, and the asynchronous
     * task moves it on to ImportingHistoricUsage.
     */
    private DatabaseImportStage importStatus;

    /***
     * Main body of the synchronous part of the migration.
     */
    public final DatabaseImportStage synchronousImport(Context pContext)
    {
        PackageManager packageManager = pContext.getPackageManager();
        IPersistentStore store = PersistentStoreManager.getInstance();

        SQLiteDatabase legacyDb = null;
        // Status is reset to NotStarted and persisted before anything is read, so a stored status
        // from an earlier run is replaced even when the legacy file turns out to be missing.
        setImportStatus(store, DatabaseImportStage.NotStarted);
        try
        {
            File legacyDatabaseFile = getLegacyDatabaseFile(pContext);
            String legacyDatabasePath = legacyDatabaseFile.getAbsolutePath();
            // A missing or unreadable internal copy means there is nothing to import
            // (NotRequired), not an error. A database below version 64 stops with
            // DatabaseVersionTooOld. In both cases the store only receives the new status, and the
            // finally block still runs.
            if (legacyDatabasePath != null && (legacyDb = openLegacyDatabase(legacyDatabasePath)) == null)
            {
                // Not able to read legacy database. Nothing to import.
                setImportStatus(store, DatabaseImportStage.NotRequired);
                return importStatus;
            }
            else if (legacyDb.getVersion() < 64)
            {
                setImportStatus(store, DatabaseImportStage.DatabaseVersionTooOld);
                return importStatus;
            }

            // Now that we have the database opened, start the import
            List<MobileNetwork> mobileNetworks = store.fetchAllMobileNetworks();
            // Each import section appends its legacy-to-new id pairs to this list. The list is
            // persisted only after every section has finished without throwing. The stored
            // mappings are deleted first, so a rerun does not keep pairs from an earlier attempt.
            List<UpgradeMapping> upgradeMappings = new ArrayList<UpgradeMapping>();
            store.deleteUpgradeMappings();

            // Operators run before plans because both share mobileNetworks. restoreMobileNetwork
            // appends each network it creates to that list, so a plan whose home network matches
            // an operator's reuses it instead of creating it again.
            importOperators(store, legacyDb, upgradeMappings, mobileNetworks);
            importPlans(store, legacyDb, upgradeMappings, mobileNetworks);
            importPersistentContexts(store, legacyDb);
            importLocations(store, legacyDb, upgradeMappings);
            importPackages(packageManager, store, legacyDb, upgradeMappings);
            importWifiNetworks(store, legacyDb, upgradeMappings);

            // All mappings collected by the sections are written in one call;
            // AsynchronousImportTask later fetches them to translate legacy usage rows.
            PersistentStoreManager.getInstance().createUpgradeMappings(upgradeMappings);
            IPersistentStore persistentStore = PersistentStoreManager.getInstance();
            // Clamped to the end boundary of the current day; the asynchronous task walks
            // backwards from this instant in whole-day steps until it reaches the earliest legacy
            // usage.
            Date currentTime = TimeUtils.clampDateToIntervalBoundary(new Date(System.currentTimeMillis()), IntervalTypeEnum.Daily, 1, null, BoundaryTypeEnum.EndBoundary);

            // These four contexts hand the time range to AsynchronousImportTask, which reads them
            // back as longs. An earliest time of Long.MAX_VALUE makes that category's walk do
            // nothing.
            persistentStore.updatePersistentContext("import_legacy_earliest_data_usage", String.valueOf(getEarliestUsage(legacyDb, UsageCategoryEnum.Data)));
            persistentStore.updatePersistentContext("import_legacy_earliest_face_time_usage", String.valueOf(getEarliestUsage(legacyDb, UsageCategoryEnum.FaceTime)));
            persistentStore.updatePersistentContext("import_current_data_usage", String.valueOf(currentTime.getTime()));
            persistentStore.updatePersistentContext("import_current_face_time_usage", String.valueOf(currentTime.getTime()));

            // Reached only if every section finished without throwing. An exception leaves the
            // status at Error, but entities already created by earlier sections stay in the store.
            setImportStatus(store, DatabaseImportStage.SynchronousImportComplete);
        }
        catch (Exception e)
        {
            Log.e("LegacyImportHelper", Log.format("    Failed to synchronousImport. Error [%s]", e.toString()));
            e.printStackTrace();
            setImportStatus(store, DatabaseImportStage.Error);
        }
        finally
        {
            if (legacyDb != null)
                legacyDb.close();

            Log.format("<-- synchronousImport(%s)", String.valueOf(importStatus));
        }

        // Returns the final stage, which the finally block has just logged.
        return importStatus;
    }

    /***
     * Sets the instance member as well as the equivalent persistent context
     */
    private void setImportStatus(IPersistentStore pPersistentStore, DatabaseImportStage pNewStatus)
    {
        // The field and the stored context are kept in step. The stored copy is the enum constant
        // name as text, e.g. "ImportingPlans".
        importStatus = pNewStatus;
        pPersistentStore.updatePersistentContext("import_legacy_database_status", importStatus.name());
        Log.format("<--> setImportStatus(%s)", importStatus.name());
    }

    /***
     * Returns the legacy database file on the app's internal storage. This file might not exist.
     */
    private static File getLegacyDatabaseFile(Context pContext)
    {
        File result = null;

        try
        {
            final String packageName = pContext.getPackageName();
            final PackageInfo packageInfo = pContext.getPackageManager().getPackageInfo(packageName, 0);
            // Builds "<dataDir>/databases/mbm.db" from the installed package's data directory; if
            // the package lookup fails, the method logs and returns null.
            final String path = String.format("%s/databases/mbm.db", packageInfo.applicationInfo.dataDir);
            result = new File(path);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("LegacyImportHelper", Log.format("Error [%s]", e.getMessage()));
        }

        return result;
    }

    private static SQLiteDatabase openLegacyDatabase(String pFilePath)
    {
        SQLiteDatabase result = null;

        try
        {
            if (new File(pFilePath).exists())
            {
                Log.format("Opening legacy database file [%s]", pFilePath);
                // Opened read-only, so the import never changes the legacy file. A file that
                // exists but cannot be opened is logged and yields null, the same as a missing
                // one.
                result = SQLiteDatabase.openDatabase(pFilePath, null, SQLiteDatabase.OPEN_READONLY);
            }
            else
            {
                // File doesn't exist.
                Log.format("    [%s] does not exist", pFilePath);
            }
        }
        catch (Exception e)
        {
            Log.e("LegacyImportHelper", Log.format("    Failed to open database. Error [%s]", e.getMessage()));
        }
        return result;
    }

    //==========================================================================
    // import by section. Each section is in a sub-method
    private void importOperators(IPersistentStore pPersistentStore, SQLiteDatabase pLegacyDb, List<UpgradeMapping> upgradeMappings, List<MobileNetwork> pExistingMobileNetworks)
    {
        // Each holder carries the legacy operator's mobile network plus two mappings. When the
        // loader produced no network, only altMapping is recorded.
        setImportStatus(pPersistentStore, DatabaseImportStage.ImportingOperators);
        List<UpgradeMappingHolder> holders = LegacyOperatorController.loadLegacyOperators(pLegacyDb);
        for (UpgradeMappingHolder holder : holders)
        {
            MobileNetwork importedMobileNetwork = (MobileNetwork) holder.value;
            if (importedMobileNetwork != null)
            {
                MobileNetwork persistentMobileNetwork = restoreMobileNetwork(pPersistentStore, importedMobileNetwork, pExistingMobileNetworks);
                // mapping receives the id of the stored network, whether it was matched or newly
                // created, before being added.
                holder.mapping.mappedId = persistentMobileNetwork.getId();
                upgradeMappings.add(holder.mapping);
            }

            // altMapping is added as the loader built it, with no id set here, whether or not a
            // network was read.
            upgradeMappings.add(holder.altMapping);
        }
    }

    private void importPlans(IPersistentStore pPersistentStore, SQLiteDatabase pLegacyDb, List<UpgradeMapping> upgradeMappings, List<MobileNetwork> pExistingMobileNetworks)
    {
        // These lists are extended as entities are created, so a later legacy plan or subscriber
        // equivalent to one created earlier in this loop matches it instead of producing a
        // duplicate.
        List<MobileSubscriber> persistentSubscribers = pPersistentStore.fetchAllMobileSubscribers();
        List<PlanConfig> persistentPlans = pPersistentStore.fetchAllPlans();

        setImportStatus(pPersistentStore, DatabaseImportStage.ImportingPlans);
        List<UpgradeMappingHolder> holders = LegacyPlanController.loadPlans(pLegacyDb);
        for (UpgradeMappingHolder holder : holders)
        {
            // The home network is replaced by its stored equivalent before the subscriber is
            // matched, so the subscriber that is matched or created refers to the stored network
            // object.
            PlanConfig importedPlanConfig = (PlanConfig) holder.value;
            MobileSubscriber importedSubscriber = importedPlanConfig.getSubscriber();
            MobileNetwork importedMobileNetwork = importedSubscriber.getHomeNetwork();
            if (importedMobileNetwork != null)
            {
                MobileNetwork newHomeNetwork = restoreMobileNetwork(pPersistentStore, importedMobileNetwork, pExistingMobileNetworks);
                importedPlanConfig.getSubscriber().setHomeNetwork(newHomeNetwork);
            }

            Log.format("--> restoreMobileSubscriber()", importedSubscriber.toString());

            MobileSubscriber persistentSubscriber = null;
            // Compare entities
            for (MobileSubscriber possibleSubscriber : persistentSubscribers)
            {
                // The first equivalent stored subscriber wins. If none matches, the imported
                // subscriber itself is created, with false as the second argument, and becomes the
                // subscriber the plan points to.
                if (importedSubscriber.isEquivalentForDatabaseMigration(possibleSubscriber))
                {
                    persistentSubscriber = possibleSubscriber;
                    break;
                }
            }

            if (persistentSubscriber == null)
            {
                // No match. This must be a newly imported MobileSubscriber.
                pPersistentStore.createMobileSubscriber(importedSubscriber, false);
                persistentSubscribers.add(importedSubscriber);
                persistentSubscriber = importedSubscriber;
            }

            Log.format("<-- restoreMobileSubscriber(%s)", persistentSubscriber.toString());
            importedPlanConfig.setSubscriber(persistentSubscriber);

            Log.format("--> restorePlanConfig(%s)", importedPlanConfig.toString());

            PlanConfig persistentPlanConfig = null;
            // Compare entities
            for (PlanConfig possiblePlanConfig : persistentPlans)
            {
                // The first equivalent stored plan wins; the plan is compared after its subscriber
                // has been swapped for the stored one.
                if (importedPlanConfig.isEquivalentForDatabaseMigration(possiblePlanConfig))
                {
                    persistentPlanConfig = possiblePlanConfig;
                    break;
                }
            }

            // An unmatched plan is created and appended to persistentPlans. A matched plan is kept
            // as it is, unless the legacy plan is configured and the stored one is not; in that
            // case the stored plan takes over the legacy settings and is updated. Either way,
            // persistentPlanConfig ends up as the stored entity.
            if (persistentPlanConfig == null)
            {
                // No match. This must be a newly imported PlanConfig.
                pPersistentStore.createPlanConfig(importedPlanConfig);
                persistentPlans.add(importedPlanConfig);
                persistentPlanConfig = importedPlanConfig;
            }
            else if (importedPlanConfig.getIsConfigured() && !persistentPlanConfig.getIsConfigured())
            {
                // Take over the configuration of the legacy plan
                persistentPlanConfig.copyFrom(importedPlanConfig);
                pPersistentStore.updatePlanConfig(persistentPlanConfig);
            }

            Log.format("<-- restorePlanConfig(%s)", persistentPlanConfig.toString());

            // The mapping points at the stored plan's id, so later usage translation targets the
            // surviving plan rather than a duplicate.
            holder.mapping.mappedId = persistentPlanConfig.getId();
            upgradeMappings.add(holder.mapping);

            // Alert rules are skipped for roaming Wifi plans
            if ((persistentPlanConfig.getPlanModeType() != PlanModeTypeEnum.Wifi) || (!persistentPlanConfig.getIsRoaming()))
            {
                // Legacy rules are loaded against the stored plan rather than the imported one, so
                // any rule created here belongs to the plan that the mapping points at.
                List<AlertRule> persistentAlertRules = pPersistentStore.fetchAlertRulesForPlanConfig(persistentPlanConfig);
                List<AlertRule> importedAlertRules = LegacyAlertController.loadAlertRules(pLegacyDb, persistentPlanConfig);
                for (AlertRule importedAlertRule : importedAlertRules)
                {
                    Log.format("--> restoreAlertRule(%s)", importedAlertRule.toString());

                    AlertRule persistentAlertRule = null;
                    // Compare entities
                    for (AlertRule possibleAlertRule : persistentAlertRules)
                    {
                        if (importedAlertRule.isEquivalentForDatabaseMigration(possibleAlertRule))
                        {
                            persistentAlertRule = possibleAlertRule;
                            break;
                        }
                    }

                    // A new rule is appended to persistentAlertRules, so a later duplicate in the
                    // legacy data matches it. An existing rule is overwritten only when the legacy
                    // rule is enabled and the stored one is disabled; otherwise it is left
                    // unchanged.
                    if (persistentAlertRule == null)
                    {
                        // No match. This must be a newly imported AlertRule.
                        pPersistentStore.createAlertRule(importedAlertRule);
                        persistentAlertRules.add(importedAlertRule);
                    }
                    else if (importedAlertRule.getEnabled() && !persistentAlertRule.getEnabled())
                    {
                        persistentAlertRule.copyFrom(importedAlertRule);
                        pPersistentStore.updateAlertRule(persistentAlertRule);
                    }

                    Log.format("<-- restoreAlertRule(%s)", importedAlertRule.toString());
                }
            }
        }
    }

    /**
     * Does a linear search with isEquivalentForDatabaseMigration and returns the first match
     * unchanged. Otherwise it creates the imported network and appends it to the caller's list, so
     * that list grows across both operators and plans.
     */
    private static MobileNetwork restoreMobileNetwork(IPersistentStore pPersistentStore, MobileNetwork importedMobileNetwork, List<MobileNetwork> persistentMobileNetworks)
    {
        Log.format("--> restoreMobileNetwork(%s)", importedMobileNetwork.toString());

        MobileNetwork matchedMobileNetwork = null;
        // Compare entities
        for (MobileNetwork persistentMobileNetwork : persistentMobileNetworks)
        {
            if (importedMobileNetwork.isEquivalentForDatabaseMigration(persistentMobileNetwork))
            {
                matchedMobileNetwork = persistentMobileNetwork;
                break;
            }
        }

        // Update collections based on "diffs"
        if (matchedMobileNetwork == null)
        {
            // No match. This must be a newly imported MobileNetwork.
            pPersistentStore.createMobileNetwork(importedMobileNetwork);

            matchedMobileNetwork = importedMobileNetwork;
            persistentMobileNetworks.add(matchedMobileNetwork);
        }

        Log.format("<-- restoreMobileNetwork(%s)", matchedMobileNetwork.toString());

        return matchedMobileNetwork;
    }

    private void importPersistentContexts(IPersistentStore pPersistentStore, SQLiteDatabase pLegacyDb)
    {
        setImportStatus(pPersistentStore, DatabaseImportStage.ImportingContextValues);

        // Clear existing persistent contexts tied to Reporters
        pPersistentStore.clearReporterStateFromPersistentContext();

        // import persistent contexts
        List<PersistentContext> persistentPersistentContexts = pPersistentStore.fetchAllPeristentContexts();
        // Legacy contexts are fetched after the reporter state is cleared. A matched legacy
        // context is left as stored; only unmatched ones are created, and each is appended so a
        // repeated legacy entry is created once.
        List<PersistentContext> importedPersistentContexts = LegacyPersistentContextController.loadContexts(pLegacyDb);

        for (PersistentContext importedPersistentContext : importedPersistentContexts)
        {
            Log.format("--> restorePersistentContext(%s)", importedPersistentContext.toString());

            PersistentContext matchedPersistentContext = null;
            // Compare entities
            for (PersistentContext persistentPersistentContext : persistentPersistentContexts)
            {
                if (importedPersistentContext.isEquivalentForDatabaseMigration(persistentPersistentContext))
                {
                    matchedPersistentContext = persistentPersistentContext;
                    break;
                }
            }

            // Update collections based on "diffs"
            if (matchedPersistentContext == null)
            {
                // No match. This must be a newly imported PersistentContext.
                pPersistentStore.createPersistentContext(importedPersistentContext);

                matchedPersistentContext = importedPersistentContext;
                persistentPersistentContexts.add(matchedPersistentContext);
            }

            Log.format("<-- restorePersistentContext(%s)", importedPersistentContext.toString());
        }
    }

    private void importLocations(IPersistentStore pPersistentStore, SQLiteDatabase pLegacyDb, List<UpgradeMapping> upgradeMappings)
    {
        setImportStatus(pPersistentStore, DatabaseImportStage.ImportingLocations);

        // Existing locations are fetched once; locations bulk-inserted at the end are not added to
        // this list.
        List<Location> existingLocations = pPersistentStore.fetchAllLocations();
        Log.format("existingLocations [%d]", existingLocations.size());

        List<UpgradeMappingHolder> legacyLocations = LegacyLocationController.loadLegacyLocations(pLegacyDb);
        Log.format("legacyLocations [%d]", legacyLocations.size());

        List<UpgradeMappingHolder> remainingLegacyLocations = new ArrayList<UpgradeMappingHolder>();
        for (UpgradeMappingHolder legacyLocationHolder : legacyLocations)
        {
            // Matched holders get their mapping filled here. Unmatched holders are deferred to a
            // single bulk insert, which also produces their mappings.
            Location legacyLocation = (Location) legacyLocationHolder.value;

            // See whether we can match the legacy Location to one we already have
            Location matchingLocation = null;
            for (Location existingLocation : existingLocations)
            {
                if (legacyLocation.isEquivalentForDatabaseMigration(existingLocation))
                {
                    matchingLocation = existingLocation;
                    break;
                }
            }

            if (matchingLocation != null)
            {
                // Yay! We match to an existing one.
                legacyLocation = matchingLocation;
            }

            // The id decides the branch. After the swap above, a matched location carries its
            // stored id, while a location with id 0 is queued for the bulk insert.
            if (legacyLocation.getId() == 0)
            {
                // Nay! We don't have this in our existing Locations. Need to import
                remainingLegacyLocations.add(legacyLocationHolder);
            }
            else
            {
                // Yay! We can match this legacy Location to an existing one. Remember this in our UpgradeMapping.
                legacyLocationHolder.mapping.mappedId = legacyLocation.getId();
                upgradeMappings.add(legacyLocationHolder.mapping);
            }
        }

        // Insert the remaining legacy Location that don't have a match to our main pool of usage, and keep track of
        // their mappings
        Log.format("bulkInsertLocations [%d]", remainingLegacyLocations.size());
        // importLegacyLocationData returns the mappings for the rows it inserts; the call is
        // skipped when every legacy location matched.
        if (remainingLegacyLocations.size() > 0)
        {
            upgradeMappings.addAll(pPersistentStore.importLegacyLocationData(remainingLegacyLocations));
        }
    }

    private void importPackages(PackageManager pPackageManager, IPersistentStore pPersistentStore, SQLiteDatabase pLegacyDb, List<UpgradeMapping> upgradeMappings)
    {
        setImportStatus(pPersistentStore, DatabaseImportStage.ImportingPackages);
        // Both lists are extended as versions and apps are created, so several legacy packages of
        // the same app or version resolve to one stored entity.
        List<AppVersion> persistentAppVersions = pPersistentStore.fetchAllAppVersions();
        List<App> persistentApps = pPersistentStore.fetchAllApps();

        List<UpgradeMappingHolder> legacyPackageHolders = LegacyPackageController.loadPackages(pPackageManager, pLegacyDb);
        for (UpgradeMappingHolder legacyPackageHolder : legacyPackageHolders)
        {
            AppVersion importedAppversion = (AppVersion) legacyPackageHolder.value;

            Log.format("--> restoreAppVersion(%s)", importedAppversion.toString());

            AppVersion matchedAppVersion = null;
            // Compare entities
            for (AppVersion persistantAppVersion : persistentAppVersions)
            {
                // The first equivalent stored AppVersion is reused as it is, and its id goes into
                // the mapping.
                if (importedAppversion.isEquivalentForDatabaseMigration(persistantAppVersion))
                {
                    matchedAppVersion = persistantAppVersion;
                    break;
                }
            }

            // Update collections based on "diffs"
            if (matchedAppVersion == null)
            {
                // Replace the app object with an existing one if there's any
                App importedApp = importedAppversion.getApp();
                // With no matching version, the imported version's App takes the id of an
                // equivalent stored App, if there is one, before createAppVersion, so the new
                // version refers to that App's id. An App with no match is appended to
                // persistentApps so later versions of the same app find it.
                App persistentApp = null;
                for (App possibleApp : persistentApps)
                {
                    if (importedApp.isEquivalentForDatabaseMigration(possibleApp))
                    {
                        persistentApp = possibleApp;
                        break;
                    }
                }

                if (persistentApp != null)
                {
                    importedAppversion.getApp().setId(persistentApp.getId());
                }

                // No match for AppVersion. This must be a newly imported AppVersion.
                pPersistentStore.createAppVersion(importedAppversion);

                matchedAppVersion = importedAppversion;
                persistentAppVersions.add(matchedAppVersion);

                if (persistentApp == null)
                {
                    persistentApps.add(importedAppversion.getApp());
                }
            }

            Log.format("<-- restoreAppVersion(%s)", matchedAppVersion.toString());

            // For a created version this is the id left on the imported object after
            // createAppVersion.
            legacyPackageHolder.mapping.mappedId = matchedAppVersion.getId();
            upgradeMappings.add(legacyPackageHolder.mapping);
        }
    }

    private void importWifiNetworks(IPersistentStore pPersistentStore, SQLiteDatabase pLegacyDb, List<UpgradeMapping> upgradeMappings)
    {
        setImportStatus(pPersistentStore, DatabaseImportStage.ImportingWifiNetworks);

        List<WifiNetwork> existingWifiNetworks = pPersistentStore.fetchAllWifiNetworks();
        Log.format("existingWifiNetworks [%d]", existingWifiNetworks.size());

        List<UpgradeMappingHolder> legacyWifiNetworks = LegacyWifiNetworkController.loadWifiNetworks(pLegacyDb);
        Log.format("legacyWifiNetworks [%d]", legacyWifiNetworks.size());

        // An explicit iterator lets matched networks be removed while looping, so what remains in
        // legacyWifiNetworks is exactly the unmatched set handed to importLegacyWifiData.
        Iterator<UpgradeMappingHolder> iter = legacyWifiNetworks.iterator();
        while (iter.hasNext())
        {
            UpgradeMappingHolder legacyWifiNetworkHolder = iter.next();
            WifiNetwork legacyWifiNetwork = (WifiNetwork) legacyWifiNetworkHolder.value;

            // See whether we can match the legacy Wifi to one we already have
            WifiNetwork matchingWifiNetwork = null;
            for (WifiNetwork existingWifiNetwork : existingWifiNetworks)
            {
                if (legacyWifiNetwork.isEquivalentForDatabaseMigration(existingWifiNetwork))
                {
                    matchingWifiNetwork = existingWifiNetwork;
                    break;
                }
            }

            if (matchingWifiNetwork != null)
            {
                // Yay! We match to an existing one.
                legacyWifiNetwork = matchingWifiNetwork;
            }

            // Same id rule as for locations: a non-zero id means the network was matched to a
            // stored one, so its mapping is recorded and it leaves the list.
            if (legacyWifiNetwork.getId() != 0)
            {
                // Remember this in our UpgradeMapping.
                legacyWifiNetworkHolder.mapping.mappedId = legacyWifiNetwork.getId();
                upgradeMappings.add(legacyWifiNetworkHolder.mapping);

                iter.remove();
            }
        }

        // Insert the remaining legacy Wireless Networks that don't have a
        // match to our main pool of usage, and keep track of their mappings
        Log.format("bulkInsertWifiNetworks [%d]", legacyWifiNetworks.size());
        // importLegacyWifiData inserts the remaining networks and returns their mappings; the call
        // is skipped when every legacy network matched.
        if (legacyWifiNetworks.size() > 0)
        {
            upgradeMappings.addAll(pPersistentStore.importLegacyWifiData(legacyWifiNetworks));
        }
    }

    /**
     * Starts at Long.MAX_VALUE, so a category other than Data or FaceTime reports no earliest
     * time. The asynchronous walk for such a value never runs, because no current time exceeds it.
     */
    private static long getEarliestUsage(SQLiteDatabase pLegacyDb, UsageCategoryEnum pUsageCategory)
    {
        long result = Long.MAX_VALUE;

        switch (pUsageCategory)
        {
            case Data:
            {
                result = LegacyAppStatsController.getEarliestTime(pLegacyDb);
                break;
            }
            case FaceTime:
            {
                result = LegacyFaceTimeController.getEarliestTime(pLegacyDb);
                break;
            }
            default:
            {
                break;
            }

        }

        return result;
    }

    /***
     * Main body of the asynchronous part of the migration. Runs on a separate thread.
     */
    public final class AsynchronousImportTask extends AsyncTask<Context, Void, Boolean>
    {
        /**
         * Created through the helper instance (the store starts it). It is an inner class so it
         * can update the outer importStatus.
         */
        public AsynchronousImportTask()
        {
        }

        @Override
        protected final Boolean doInBackground(Context... pParameters)
        {
            // pParameters[0] must be a Context; this runs on the AsyncTask worker thread.
            return runImport(pParameters);
        }

        @Override
        protected final void onPostExecute(Boolean result)
        {
            // result is also true when the legacy file could not be opened, since runImport then
            // does nothing. The stored status is written directly, not through setImportStatus, so
            // the outer importStatus field keeps its previous value.
            if (result)
            {
                // Only when the async import is successfully completed, will we mark the import status to asynchronousImportComplete
                PersistentStoreManager.getInstance().updatePersistentContext("import_legacy_database_status", DatabaseImportStage.AsynchronousImportComplete.name());
                PersistentStoreManager.getInstance().getHelper().notifyDataReset();
            }
        }

        private Boolean runImport(Context... pParameters)
        {
            boolean result = true;
            SQLiteDatabase legacyDb = null;

            try
            {
                // Reopens the same internal copy that synchronousImport read; the version check is
                // not repeated here.
                File legacyDatabaseFile = getLegacyDatabaseFile(pParameters[0]);
                String legacyDatabasePath = legacyDatabaseFile.getAbsolutePath();
                legacyDb = openLegacyDatabase(legacyDatabasePath);
                if (legacyDb != null)
                {
                    // The mappings saved by synchronousImport are passed to every usage fetch so
                    // legacy ids can be translated to new ones.
                    Map upgradeMappings = PersistentStoreManager.getInstance().fetchUpgradeMappings();

                    IPersistentStore persistentStore = PersistentStoreManager.getInstance();
                    setImportStatus(persistentStore, DatabaseImportStage.ImportingHistoricUsage);

                    // Missing contexts default to Long.MAX_VALUE. Current and earliest are then
                    // equal, so neither loop runs and the import completes with nothing walked.
                    UsageImportRange range = new UsageImportRange();
                    range.legacyEarliestDataUsage = persistentStore.fetchPersistentContextAsLong("import_legacy_earliest_data_usage", Long.MAX_VALUE);
                    range.legacyEarliestFaceTimeUsage = persistentStore.fetchPersistentContextAsLong("import_legacy_earliest_face_time_usage", Long.MAX_VALUE);
                    range.setCurrentDataUsage(persistentStore.fetchPersistentContextAsLong("import_current_data_usage", Long.MAX_VALUE));
                    range.setCurrentFaceTimeUsage(persistentStore.fetchPersistentContextAsLong("import_current_face_time_usage", Long.MAX_VALUE));
                    // The first range update passes true as its first flag, each successful day
                    // passes false twice, and the final call after both walks passes true as its
                    // second flag.
                    persistentStore.getHelper().updateUsageImportRange(range, true, false);

                    // This context object is rewritten each day before the import call, and the
                    // store may change its value.
                    PersistentContext currentTimePerContext = persistentStore.fetchPersistentContext("import_current_data_usage");
                    long legacyEarliestDataUsage = range.legacyEarliestDataUsage;
                    long currentDataUsage = range.currentDataUsage;

                    Log.format("currentDataUsage [%d] >= legacyEarliestDataUsage [%d]", currentDataUsage, legacyEarliestDataUsage);
                    // Worked example: if currentDataUsage is the end of day D and the earliest
                    // legacy usage falls during day D-2, the walk imports the windows ending at
                    // end(D), end(D)-86,400,000 and end(D)-172,800,000. It stops after three
                    // windows, assuming each success leaves the window start in the context.
                    while (currentDataUsage > legacyEarliestDataUsage)
                    {
                        // 24*3600*1000 = 86,400,000 milliseconds, computed in int arithmetic and
                        // well within the int range.
                        final long oneDayInMilliSeconds = 24 * 3600 * 1000;
                        long lastRecordedTime = currentDataUsage - oneDayInMilliSeconds;

                        // Save currentDataUsage to be lastRecordedTime
                        currentTimePerContext.setValue(String.valueOf(lastRecordedTime));
                        // On success the walk continues from the value the store left in the
                        // context, not the computed window start.
                        if (persistentStore.importLegacyUsageData(LegacyAppStatsController.fetchUsage2(legacyDb, lastRecordedTime, currentDataUsage, upgradeMappings), currentTimePerContext))
                        {
                            // Continue from the time the store actually recorded
                            currentDataUsage = currentTimePerContext.getValueAsLong();
                            // Progress is persisted only after a successful day. A failed day
                            // changes the range in memory only, so the saved range catches up at
                            // the next success or at the final update.
                            range.setCurrentDataUsage(currentDataUsage);
                            persistentStore.getHelper().updateUsageImportRange(range, false, false);
                        }
                        else
                        {
                            // A day that fails to import is skipped, so the walk still moves on
                            currentDataUsage = lastRecordedTime;
                            range.setCurrentDataUsage(currentDataUsage);
                        }
                    }

                    // Same backwards walk for FaceTime usage, using its own context and fetch; a
                    // failing day is likewise skipped so the loop still terminates.
                    currentTimePerContext = persistentStore.fetchPersistentContext("import_current_face_time_usage");
                    long legacyEarliestFaceTimeUsage = range.legacyEarliestFaceTimeUsage;
                    long currentFaceTimeUsage = range.currentFaceTimeUsage;

                    Log.format("currentFaceTimeUsage [%d] >= legacyEarliestFaceTimeUsage [%d]", currentFaceTimeUsage, legacyEarliestFaceTimeUsage);
                    while (currentFaceTimeUsage > legacyEarliestFaceTimeUsage)
                    {
                        final long oneDayInMilliSeconds = 24 * 3600 * 1000;
                        long lastRecordedTime = currentFaceTimeUsage - oneDayInMilliSeconds;

                        // Save currentFaceTimeUsage to be lastRecordedTime
                        currentTimePerContext.setValue(String.valueOf(lastRecordedTime));
                        if (persistentStore.importLegacyUsageData(LegacyFaceTimeController.fetchUsage3(legacyDb, lastRecordedTime, currentFaceTimeUsage, upgradeMappings), currentTimePerContext))
                        {
                            // Continue from the time the store actually recorded
                            currentFaceTimeUsage = currentTimePerContext.getValueAsLong();
                            range.setCurrentFaceTimeUsage(currentFaceTimeUsage);
                            persistentStore.getHelper().updateUsageImportRange(range, false, false);
                        }
                        else
                        {
                            currentFaceTimeUsage = lastRecordedTime;
                            range.setCurrentFaceTimeUsage(currentFaceTimeUsage);
                        }
                    }

                    persistentStore.getHelper().updateUsageImportRange(range, false, true);
                }
            }
            catch (Exception e)
            {
                // Any exception ends both walks. A result of false stops onPostExecute from
                // marking the import complete, and the database is still closed in finally.
                Log.e("LegacyImportHelper", Log.format("    Failed to asynchronousImport. Error [%s]", e.toString()));
                result = false;
            }
            finally
            {
                if (legacyDb != null)
                    legacyDb.close();

                Log.format("<-- asynchronousImport(%s)", String.valueOf(result));
            }

            return result;
        }
    }
}
