package com.velnovel.android.da.common.general;

import android.graphics.Color;

/**
 * The key strings are what gets stored. Changing a value loses anything saved under the old one,
 * while renaming a constant is free.
 */
public class Constants
{
    /**
     * Computed in int as 3,600,000, well inside int range. It is declared long so products built
     * from it are long too.
     */
    public static final long   MILLISECONDS_IN_A_HOUR   = 60 * 60 * 1000;
    /**
     * Long arithmetic because the hour value is long: 86,400,000. The 60-day (5,184,000,000) and
     * 31-day (2,678,400,000) values built from this exceed Integer.MAX_VALUE, so they must stay
     * long.
     */
    public static final long   MILLISECONDS_IN_A_DAY    = 24 * MILLISECONDS_IN_A_HOUR;
    /**
     * 7 x 86,400,000 = 604,800,000.
     */
    public static final long   MILLISECONDS_IN_A_WEEK   = 7 * MILLISECONDS_IN_A_DAY;

    /**
     * Computed in int as 60,000; not derived from the seconds constants below.
     */
    public static final long   MILLISECONDS_IN_A_MINUTE = 60 * 1000;
    public static final long   MILLISECONDS_IN_A_SECOND = 1000;
    /** The 60 days in milliseconds *. */
    public static final long   MILLISECONDS_IN_60_DYAS  = 60 * MILLISECONDS_IN_A_DAY;
    /** The maximum milliseconds in a month */
    public static final long   MAX_MILLISECONDS_PER_MONTH  = MILLISECONDS_IN_A_DAY * 31;
    /** The Constant MIN_REFRESH_INTERVAL. */
    public static final long   MIN_REFRESH_INTERVAL     = 1 * MILLISECONDS_IN_A_MINUTE;
    /**
     * Seconds stay int: the largest, a week, is 604,800.
     */
    public static final int    SECONDS_PER_MINUTE       = 60;
    public static final int    SECONDS_PER_HOUR         = 60 * 60;
    public static final int    SECONDS_PER_DAY          = 24 * SECONDS_PER_HOUR;
    public static final int    SECONDS_PER_WEEK         = 7 * SECONDS_PER_DAY;
    
    public static final int    HOURS_IN_DAY             = 24;
    /**
     * Written as a literal 168 = 7 x 24; keep it in step with HOURS_IN_DAY.
     */
    public static final int    HOURS_IN_WEEK            = 168;
    public static final String INSTALL_REFERRER         = "install_referrer";
    public static final String SENT_ACCEPTED_TERMS_OF_USE = "SENT_ACCEPTED_TERMS_OF_USE";

    // App Flyer
    public static final byte[] APPS_FLYER_DEV_KEY       = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * A value compared by exact string, not a key.
     */
    public static final String INSTALL_REFERRER_GUI_COMPLETE_VALUE = "mdm_passed_to_engine";
    
    /** Shared preference file name*/
    public static final String PREFERENCE_FILE          = "firststart";

    /** The EULA preference name*/
    public static final String EULA_PREFERENCE          = "eula.accepted";

    /** The EULA version */
    public static final int    EULA_VERSION             = 2;

    /** Shared Preference file name */
    public static final String PREFS                    = "mdm_preferences";

    public static final String PREF_FIRST_TIME_USAGE_POPUP    = "first_time_usage_popup";
    
    public static final String PREF_USAGE_PERMISSION_STATE             = "usage_permission_state";
    public static final String PREF_FIRST_TIME_PLAN_SET = "first_time_plan_set";
    public static final String PREF_DB_WAS_JUST_IMPORTED = "db.was.just.imported";
    
    public static final String PREF_LAST_PLAN_MATCHER_WORKING_SHOW_TIME = "last_plan_matcher_working_show_time";
    public static final String PREF_PLAN_MATCHER_REGION_CONFIRMED   = "plan_matcher_region_confirmed";
    /**
     * The stored key "first_time_on_plan_matcher" differs from the constant name; only the string
     * matters.
     */
    public static final String PREF_DID_OPEN_PLAN_MATCHER           = "first_time_on_plan_matcher";
    
    /** The summary dialog viewed key */
    public static final String SUMMARY_DIALOG_VIEWED                  = "summary_dialog_viewed";

    /** The installed for 28 days key */
    public static final String INSTALLED_28D            = "installed_for_28_days"; 

    /** The install timestamp key */
    public static final String INSTALL_TIMESTAMP        = "install_timestamp";
    
    // Number of times the app is opened.
    public static final String PREF_APP_OPEN_COUNT       = "app.open.count";


    /** The returned within 7 days key. */
    public static final String RETURNED_7D              = "returned_within_7_days"; 

    /** The 24 hours after latest selected plan configuration. */
    public static final String CONFIG_24H               = "configured_within_24h";

    /** The 3 days since last plan configuration. */
    public static final String CONFIG_3D                = "configured_within_3d";

    

    /** The 24 hours after latest selected shared plan configuration. */
    public static final String SP_CONFIG_24H            = "sp_configured_within_24h";

    /** The 3 days since last shared plan configuration. */
    public static final String SP_CONFIG_3D             = "sp_configured_within_3d";
    
    /** The Upgrade Widget dialog shown preference */
    public static final String UPGRADE_WIDGET_DIALOG_SHOWN = "UPGRADE_WIDGET_DIALOG_SHOWN";

    /** The last activity key */
    public static final String LAST_ACTIVITY            = "last_activity";

    /** The current session start key */
    public static final String SESSION_START            = "session_start";

    /** The metrics expired value */
    public static final String METRICS_EXPIRED          = "metrics expired";

    /** The second primary mask*/
    public static final String TIME_FORMAT_SECOND_MASK  = "yyyyMMddHHmmss";

    /**
     * A single S formats milliseconds with no zero padding: 5 ms gives ".5" and 123 ms gives
     * ".123". HH is the 24-hour clock.
     */
    public static final String TIME_FORMAT_MILLI_MASK   = "yyyy-MM-dd HH:mm:ss.S";

    /** The hour primary mask*/
    public static final String TIME_FORMAT_HOUR_MASK    = "yyyyMMddHH";

    /** Locale Agnostic Date Time Format.  */
    public final static String LOCALE_AGNOSTIC_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

 // Onboarding questionnaires
    public static final String PLAN_CONFIG              = "PLAN_CONFIG";

    public static final String SHARED_PLAN_CONFIG       = "SHARED_PLAN_CONFIG";

    // Theming
    public static final String THEME_DIALOG_SHOWN       = "ThemeDialogShown";

    public static final String THEME_INDEX              = "ThemeIndex";

    // Orientation
    public static final String ORIENTATION_CHANGE_START_DATE = "OrientationChangeStartDate";

    /** The value representing an unlimited plan. */
    public static final int UNLIMITED_PLAN              = -1;

    /** Plan ids */
    public static final int PLAN_ID_HOME                = 1;
    /**
     * Plan ids are fixed numbers compared by value; 2 and 4 are not assigned here.
     */
    public static final int PLAN_ID_ROAM                = 3;
    public static final int PLAN_ID_WIFI                = 5;

    /** The onboarding questionnaire survey id key **/
    public static final String ONBOARDING_QUESTIONNAIRE_SURVEY_ID = "OnboardingQuestionnaireSurveyID";

    /** The first time loaded key. */
    public final static String FIRST_TIME_LOADED        = "firstTimeLoaded";

    /** The first time on summary key. */
    public final static String FIRST_TIME_ON_SUMMARY    = "firstTimeOnSummary";

    /** The last page index viewed on the summary. */
    public final static String SUMMARY_LAST_PAGE_INDEX  = "SummaryLastPageViewed";

    /** The first time Zero Rating dialog is shown on each new service.*/
    public final static String ZERO_RATING_DIALOG_SHOWN = "ZeroRatingAvailableDialogShown";

    public static final String PREF_FIRST_TIME_AUTO_OPEN_FAB           = "first_time_auto_open_fab";
    /* Onboarding values */
    public static final String ONBOARDING_COMPLETE      = "ONBOARDING_COMPLETE";

    /** Application Unique SharedPlanDialog Shown. */
    public final static String SHARED_PLAN_DIALOG_SHOWN = "SharedPlanDialogShown";

    /** The convert key */
    public static final String SP_CONVERT               = "sp_convert";

    /** The maximum allowed digits in plan cost*/
    public static final int    MAX_PLAN_COST_INTEGERS   = 4;

    /** The megabyte display threshold. */
    public static final int    MB_THRESHOLD_DISPLAY     = 1024 * 1024 * 1024 - 1;

    /** The percentage to hundred. */
    public static final int    PERCENT_IN_ONE           = 100;
    
    /** Url scheme for joining shared plan **/
    public static String JOIN_SHARED_PLAN_URI_SCHEME    = "";

    /** Url host for joining shared plan **/
    public static String JOIN_SHARED_PLAN_URI_HOST      = "shared_plan";

    /** Url query param for joining shared plan **/
    public static String JOIN_SHARED_PLAN_URI_QUERY_PARAM = "group_pin";

    /** The bytes xOR key. */
    public static final String XOR_KEY                  = "XOR_KEY_PLACEHOLDER";

    // PackageName Constants
    /**
     * Constant to represent that the current app being showed in the
     * Summary is network tethering
     */
    public static final String PACKAGE_NAME_WIFI_TETHERING = "Wifi Tethering";

    /**
     * Like the Wi-Fi label above, these contain spaces, which Android package names cannot, so
     * they never equal a real package name.
     */
    public static final String PACKAGE_NAME_USB_TETHERING  = "Usb Tethering";

    public static final String PACKAGE_NAME_ANY_TETHERING  = "All Tethering";

    // Prefix for system package names
    public static final String PACKAGE_NAME_SYSTEM_PREFIX = "system.";

    /**
     * Built from the prefix as "system.media", so a startsWith check on PACKAGE_NAME_SYSTEM_PREFIX
     * matches it.
     */
    public static final String PACKAGE_NAME_STREAMING_MEDIA = PACKAGE_NAME_SYSTEM_PREFIX + "media";

    // Constant to represent that the current app being showed in the Summary is OS Services
    public static final String PACKAGE_NAME_OS_SERVICES = "OS Services";

    /**
     * Contains spaces, so it cannot clash with an installed package name.
     */
    public static final String PACKAGE_NAME_UNTRACKED_USAGES = "Android Untracked Usages";

    /**
     * Unlike the labels above, this is in package-name form.
     */
    public static final String PACKAGE_NAME_ENGINE_HEALTH_CHECK = "com.velnovel.phoenix";

    /** Number of Interfaces for charting */
    public static final int    NUM_INTERFACES           = 3;

    /** Hide interface keys */
    public static final String HIDE_MOBILE              = "hideMobile";
    /**
     * One hide key each for MOBILE, ROAMING and WIFI, matching NUM_INTERFACES of 3; Interface.ALL
     * has none.
     */
    public static final String HIDE_ROAMING             = "hideRoaming";
    public static final String HIDE_WIFI                = "hideWifi";

    /** Wifi use plan date key */
    public static final String WIFI_USE_PLAN_DATE       = "isWfiUsingPlan";

    /** Wifi align mobile key */
    public static String       WIFI_ALIGN_MOBILE        = "isWiFiAlignMobile";
    
    /** Legacy Wifi Alignment string for Mobile*/
    public static final String LEGACY_WIFI_ALIGNED_TO_MOBILE_VALUE = "mobile";

    /** Legacy Wifi Alignment string for Calender*/
    public static final String LEGACY_WIFI_ALIGNED_TO_CALENDAR_VALUE = "calender";

    /** The last data limit key. */
    public static String       LAST_DATA_LIMIT          = "lastDataLimit";

    /** The Notification text colour. */
    public static int          NOTIFICATION_TEXT_COLOUR = Color.WHITE;

    /** The Default Last data limit in MB for data usage */
    public static long         DEFAULT_PLAN_LIMIT_SIZE_IN_MB = 500;

    /** The Google project id. */
    public static final byte[] GCM_PROJECT_ID     = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /** The plan recommender available key */
    public static final String PLAN_RECOMMENDER_AVAILABLE   = "plan_recommender_available";

    /** Roaming warning display key */
    public static final String DISPLAY_ROAMING_WARNING = "display_roaming_warning";

    /** Data Disabled dialog displayed */
    public static final String DATA_DISABLED_MSG_DISPLAYED = "data_disabled_msg_displayed";

    /** The index of group pager */
    public static final int    GROUP_VIEW_PAGER_INDEX   = -1;

    /** The index of mobile pager in case of ap wifi pager is displayed. */
    public static final int    MOBILE_VIEW_PAGER_INDEX = 0;

    /** The index of wifi pager in case of ap wifi pager is displayed. */
    public static final int    WIFI_VIEW_PAGER_INDEX    = 1;

    /** The index of roaming pager in case of ap wifi pager is displayed. */
    public static final int    ROAMING_VIEW_PAGER_INDEX = 2;

    /** The interface type enum  */
    public enum Interface
    {
        /** The Mobile enum  */
        MOBILE,
        /** The Roaming enum  */
        ROAMING,
        /** The WiFi enum  */
        WIFI,
        /** The All enum */
        ALL,
    }

    /** The 1 TB in bytes. */
    public static final long   BYTES_TO_TB              = 1024L * 1024 * 1024 * 1024;

    /** The 1 GB in bytes. */
    public static final int    BYTES_TO_GB              = 1024 * 1024 * 1024;

    /** The 1 MB in bytes. */
    public static final int    BYTES_TO_MB              = 1024 * 1024;

    /** The 1 KB in bytes. */
    public static final int    BYTES_TO_KB              = 1024;

    // Permission Flow Control Constants
    /** Key used to show permission flow on cold start or not **/
    public static final String EXTRA_FROM_TOS_NOTIFICATION = "from_tos_notification";

    /** Key used to show permission flow on cold start or not **/
    public static final String EXTRA_USAGE_PERMISSION   = "usage_permission_popup";

    /** Key for the alarm intent extra **/
    public static final String EXTRA_ALARM              = "alarm_intent";

    // SummaryActivity Param Constants
    /** The key to indicate 'Display from about'. */
    public static final String DISPLAY_FROM_ABOUT       = "display_from_about";

    /** The dump content URI. */
    public static final String DUMP_URI                 = "content://com.boostieboys.android.datafox.CONTENT_PROVIDER/newapi/dump_database";

    /** Key used to display the plan matcher msg **/
    public static final String DISPLAY_PLAN_MATCHER_MSG = "display_plan_matcher_msg";

    /** Key for the data disabled message **/
    public static final String DATA_DISABLED_MSG_SET = "data_disabled_msg";

    /**
     * Key value to store/retrieve available plan screen offset 
     */
    public static final String AVAILABLE_PLAN_SCROLL_POSITION                              = "available_plan_scroll_position";
    /**
     * Paired with AVAILABLE_PLAN_SCROLL_POSITION above; both are needed to store and restore the
     * list place.
     */
    public static final String AVAILABLE_PLAN_SCROLL_OFFSET                                = "available_plan_scroll_offset";

    // Bundle Keys
    /** Key used to retrieve carrier data from bundle **/
    public static final String ARG_CARRIER_DATA = "carrier_data";

    /** Key used to retrieve plan mode type **/
    public static final String ARG_PLAN_MODE_TYPE =  "ARG_PLAN_MODE_TYPE";
    /**
     * Bundle keys are read back by exact string, so sender and receiver must use the same
     * constant.
     */
    public static final String ARG_ROW_TYPE       =  "ARG_ROW_TYPE";

    /**
     * Adding values only at the end keeps existing ordinal() values. Renaming changes name(), so
     * either form of a stored value can stop matching.
     */
    public enum RatePrefs {
        /**
         * First value, ordinal 0.
         */
        UNKNOWN,
        OK,
        LATER,
        NEVER,
        DONTENJOYAPP
    }
}
