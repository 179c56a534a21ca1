package com.velnovel.android.da.service.engine.common.enums;

public enum PhoenixMigrationResult
{
    PhoenixVersion,
    LegacyDatabaseReady,
    InvalidFile,
    InvalidVersion,
    LegacyCopyError,
    Error
}
