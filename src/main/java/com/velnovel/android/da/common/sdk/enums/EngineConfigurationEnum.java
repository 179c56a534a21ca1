package com.velnovel.android.da.common.sdk.enums;

/**
 * The engine profile a build runs with.
 */
public enum EngineConfigurationEnum
{
    EngineConfigTypeMDM,
    EngineConfigTypeLDA,
    EngineConfigTypeAstro
}
