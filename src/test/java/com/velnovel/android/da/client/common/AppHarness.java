package com.velnovel.android.da.client.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.EngineTestSupport;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the engine as the application would have it: the runtime permissions the app checks
 * granted, DataAssistantService created on fresh engine singletons (EngineTestSupport), and its
 * two binders answering the application's bind intents. Tests using it also name
 * ShadowTetheringManager in their @Config.
 */
public final class AppHarness
{
    private AppHarness()
    {
    }

    public static DataAssistantService startEngine() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DataAssistantService service = EngineTestSupport.startService().get();
        ComponentName component = new ComponentName(app, DataAssistantService.class);
        bind(app, service, component, ISyncService.class.getName(), "android.intent.category.mdm_synchronous");
        bind(app, service, component, IAsyncService.class.getName(), "android.intent.category.mdm_asynchronous");
        return service;
    }

    private static void bind(Application app, DataAssistantService service, ComponentName component, String action, String category)
    {
        Intent intent = new Intent(action).setPackage(app.getPackageName()).addCategory(category);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
    }
}
