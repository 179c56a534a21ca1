package com.velnovel.android.da.service.engine.common.enums;

public enum DatabaseImportStage
{
    NotStarted,
    NotRequired,
    DatabaseVersionTooOld,
    ImportingOperators,
    ImportingPlans,
    ImportingContextValues,
    ImportingLocations,
    ImportingPackages,
    ImportingWifiNetworks,
    SynchronousImportComplete,
    ImportingHistoricUsage,
    AsynchronousImportComplete,
    Error
}
