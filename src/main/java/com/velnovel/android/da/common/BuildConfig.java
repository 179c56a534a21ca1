package com.velnovel.android.da.common;

import com.velnovel.android.da.common.sdk.enums.EngineConfigurationEnum;

/**
 * Build-time settings of the shared layer.
 */
public final class BuildConfig
{
    // Hidden values: left empty like the other hidden byte arrays of the app.
    public static final byte[] API_APP_ID = {};
    public static final byte[] API_PACKAGE_NAME = {};
    /**
     * The engine profile of this build; the full profile starts every part that the screens use
     * (shared plans and the plan matcher included).
     */
    public static final EngineConfigurationEnum ENGINE_CONFIGURATION = EngineConfigurationEnum.EngineConfigTypeMDM;
}
