/*
 * Holds string constants shared across the app: intent action names, fully qualified activity and
 * service class names, and extra keys for widget intents, grouped in WidgetExtras. Every value is
 * a literal except THIS_APP_PACKAGE, which is computed once, when the class is first loaded.
 * Senders and receivers must use the same constants, since a mismatched string simply fails to
 * match.
 */
package com.velnovel.android.da.common.sdk;

import com.velnovel.android.da.common.utilities.Util;

public class Intents
{
    /**
     * SERVICE_START is a service class name while START_SERVICE is an action string; the names
     * differ only in word order, so pick the one matching how the intent is built.
     */
    public static final String SERVICE_START = "com.velnovel.android.da.service.MyDataManagerService";
    public static final String START_SERVICE = "com.velnovel.android.da.START_SERVICE";
    public static final String SERVICE_NOTIFICATION = "com.velnovel.android.da.SERVICE_NOTIFICATION";
    public static final String WIDGET_UPDATE = "com.velnovel.android.da.WIDGET_UPDATE";
    public static final String HOUR_ROLLOVER = "com.velnovel.android.da.HOUR_ROLLOVER";
    public static final String WIDGET_CONFIG_CHANGED = "com.velnovel.android.da.WIDGET_CONFIG_CHANGED";
    public static final String WIDGET_CONFIG_REMOVED = "com.velnovel.android.da.WIDGET_REMOVED";
    public static final String APP_UPDATE = "com.velnovel.android.da.APP_UPDATE";
    public static final String APP_FORCE_UPDATE = "com.velnovel.android.da.APP_FORCE_UPDATE";
    
    public static final String THIS_ASTRO_LAUNCHER_ACTIVITY = "com.metago.astro.gui.activities.LauncherActivity";
    public static final String THIS_MAIN_ACTIVITY = "com.velnovel.android.da.client.common.activity.LauncherActivity";
    public static final String THIS_SUMMARY_ACTIVITY = "com.velnovel.android.da.client.common.activity.SummaryActivity";
    
    /**
     * Evaluated once during class initialization, so whatever Util.getAppPackageName returns at
     * that moment is kept for the rest of the process.
     */
    public static final String THIS_APP_PACKAGE = Util.getAppPackageName();
    public static final String ANDROID_SETTINGS = "com.android.settings";
    public static final String THIS_PLAN_MATCHER_ACTIVITY = "com.velnovel.android.da.client.common.activity.PlanMatcherActivity";
    public static final String AFTER_CONNECTIVITY_CHANGE_HANDLED = "com.velnovel.android.da.AFTER_CONNECTIVITY_CHANGE_HANDLED";
    
    /////  Android Settings /////
    public static final String ANDROID_APP_USAGE_SETTING = "com.android.settings.Settings$UsageAccessSettingsActivity";
    
    /////  Widget extras /////
    public static class WidgetExtras {
    	/**
    	 * Extra keys for widget intents; the key strings do not always match the constant names,
    	 * so always refer to these constants rather than retyping the literals.
    	 */
    	public static final String WIDGET_IDS = "widget_config_ids";
    	public static final String WIDGET_CONFIG = "widget_config";
    	public static final String WIDGET_DATA = "widget_data";
    	public static final String WIDGET_CONFIGS = "widget_configs";
    }    
}
