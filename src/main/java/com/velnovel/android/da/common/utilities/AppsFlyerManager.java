package com.velnovel.android.da.common.utilities;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.d;
import com.appsflyer.k;
import com.velnovel.android.da.common.general.Constants;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerManager
{
    //-------------------------------------------------------------------------
    
    /** Mark as initialized or not */
    private static boolean mIsInitialized = false;
    
    //-------------------------------------------------------------------------
    
    /**
     * Get if AppsFlyerLib has been initialized or not
     * @return True if Apps Flyer Lib is initialized, false otherwise
     */
    public static boolean getIsInitialized()
    {
        return mIsInitialized;
    }
    
    //-------------------------------------------------------------------------
    
    /**
     * Initializes AppsFlyerLib
     * @param aActivity The activity that is calling the AppsFlyerLib
     * @param aSource The source value handed to AppsFlyerLib
     */
    public static void initAppsFlyerLib(Activity aActivity, String aSource)
    {
        //initialize
        AppsFlyerLib.a();
        AppsFlyerLib.b(aSource);
                   
        //Decode and register the Apps Flyer dev key
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.a();
        final String devKey = Util.xOrString("", Constants.APPS_FLYER_DEV_KEY);
        
        appsFlyerLib.a((Context) aActivity);
        appsFlyerLib.a(aActivity);
        AppsFlyerLib.a("AppsFlyerKey", devKey);
        k.a(devKey);
        
        // Decode and register the GCM Project Id.
        appsFlyerLib = AppsFlyerLib.a();
        
        final String gcmProjectId = Util.xOrString("", Constants.GCM_PROJECT_ID);
        
        d.a().a("GCM_PROJECT_ID", gcmProjectId);
        
        appsFlyerLib.a((Context) aActivity);
        
        mIsInitialized = true;
    }
    
    //-------------------------------------------------------------------------
    
    /**
     * Logs an event to the AppsFlyerLib
     * @param aContext The context that is calling the AppsFlyerLib
     * @param aEventName Name of the event to log
     * @param aEventValue Value of the event to log
     */
    public static void trackEvent(Context aContext, String aEventName, String aEventValue)
    {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put(aEventName, aEventValue);
        
        AppsFlyerLib.a().a(aContext, aEventName , eventValues);
    }
    
    //-------------------------------------------------------------------------
}
