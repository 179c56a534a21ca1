/*
 * Names asynchronous messages and converts each one to and from a positive integer code, so a
 * message can be sent anywhere only an int fits. Codes follow declaration order, so inserting or
 * reordering constants shifts the codes of every constant after that point.
 */
package com.velnovel.android.da.common.sdk.enums;

public enum AsyncMessageEnum
{
    FetchedAllTriggeredAlerts,
    FetchedAllTriggeredAlertsForPlan,
    FetchedRawUsage,
    FetchedUsage,
    FetchedUsageInRegion,
    FetchedTotalUsage,
    FetchedEarliestUsageDate,
    FetchedActiveSubscriber,
    CheckedDatabaseConnection,
    ExportedDatabase,
    ImportedDatabase,
    EngineStateChanged,
    DatabaseAvailable,
    DatabaseMigrationProgress,
    AlertsTriggered,
    UsageUpdated,
    ConfigurationChanged,
    SharedPlanResponse,
    SharedPlanGroupDetailsUpdated,
    SharedPlanUsageUpdated,
    FetchedDatabaseExtract,
    FetchedDebugPackage,
    LocationSettingsChanged,
    FetchedLeanplumRetentionCheckIns,
    AppOpsModeChanged,
    AutomationHelper,
    PlanMatcherResponse,
    RecommendedPlansResponse,
    DataGenerationComplete,
    DataBufferResponse,
    DataBufferRegistrationResponse,
    DataBufferRedeemResponse,
    DataBufferCheckInResponse,
    DataBufferCollectMilestoneResponse,
    DataBufferCollectBonusResponse,
    PersistentStoreReady,
    CheckVersionUpdateNotification,
    UsageAccessPermissionGranted;

    /**
     * values() returns a new array on each call, so caching it once keeps fromMessageCode from
     * allocating on every lookup.
     */
    private static final AsyncMessageEnum[] _values = AsyncMessageEnum.values();

    public final int toMessageCode()
    {
        // Offset by one so that no message maps to 0; for example, FetchedAllTriggeredAlerts gives
        // 1 and FetchedRawUsage gives 3.
        return this.ordinal() + 1;
    }

    public static AsyncMessageEnum fromMessageCode(final int whatCode)
    {
        // Only codes from 1 up to the constant count (38) resolve; 0, negatives or 39 return null,
        // and 38 gives UsageAccessPermissionGranted.
        if (whatCode > 0 && whatCode <= _values.length)
        {
            return _values[whatCode - 1];
        }
        return null;
    }

}
