/*
 * Maps route identifiers to a display label and the activity class that shows them, and turns an
 * activity class name back into its route. fromActivityName scans the constants in declaration
 * order and returns the first whose class name matches exactly, falling back to Unknown when none
 * does.
 */
package com.velnovel.android.da.client.common.application;

import com.velnovel.android.da.client.common.activity.AboutActivity;
import com.velnovel.android.da.client.common.activity.AlarmsActivity;
import com.velnovel.android.da.client.common.activity.AlarmsOnlyActivity;
import com.velnovel.android.da.client.common.activity.AppsActivity;
import com.velnovel.android.da.client.common.activity.DataBufferActivity;
import com.velnovel.android.da.client.common.activity.DataBufferInfoPageActivity;
import com.velnovel.android.da.client.common.activity.DataBufferStoreActivity;
import com.velnovel.android.da.client.common.activity.DataRolloverActivity;
import com.velnovel.android.da.client.common.activity.DebugActivity;
import com.velnovel.android.da.client.common.activity.FeedbackActivity;
import com.velnovel.android.da.client.common.activity.GraphActivity;
import com.velnovel.android.da.client.common.activity.LauncherActivity;
import com.velnovel.android.da.client.common.activity.MapsActivity;
import com.velnovel.android.da.client.common.activity.PlanActivity;
import com.velnovel.android.da.client.common.activity.PlanMatcherActivity;
import com.velnovel.android.da.client.common.activity.SetHourActivity;
import com.velnovel.android.da.client.common.activity.SettingsActivity;
import com.velnovel.android.da.client.common.activity.SummaryActivity;
import com.velnovel.android.da.client.common.activity.SurveyActivity;
import com.velnovel.android.da.client.common.activity.WebViewActivity;
import com.velnovel.android.da.client.common.activity.WelcomeActivity;
import com.velnovel.android.da.client.common.activity.ZeroRateAppActivity;
import com.velnovel.android.da.common.utilities.Log;

public enum ActivityRoute {

    //This would be better named "Unrecognised".
    Unknown("Unknown", LauncherActivity.class),
    /**
     * Launcher shares LauncherActivity with Unknown, which is declared earlier, so
     * fromActivityName returns Unknown, not Launcher, for LauncherActivity's name.
     */
    Launcher("Launcher", LauncherActivity.class),

    //Base Views
    Welcome("Welcome", WelcomeActivity.class),
    Summary("Summary", SummaryActivity.class),
    DataBuffer("DataBuffer", DataBufferActivity.class),
    DataBufferGated("DataBufferGated", DataBufferInfoPageActivity.class),
    DataBufferStore("DataBufferStore", DataBufferStoreActivity.class),
    About("About", AboutActivity.class),
    Alarms("Alarms", AlarmsActivity.class),
    /**
     * Labels can differ from constant names, e.g. AlarmsOnly is labelled "Alarms Only" and Maps
     * "Map"; label is for display, while name() is what fromActivityName logs.
     */
    AlarmsOnly("Alarms Only", AlarmsOnlyActivity.class),
    Graph("Graph", GraphActivity.class),
    Apps("Apps", AppsActivity.class),
    Settings("Settings", SettingsActivity.class),
    Maps("Map", MapsActivity.class),
    PlanRecommender("PlanRecommender", PlanMatcherActivity.class),
    Plan("Plan", PlanActivity.class),
    WebView("WebView", WebViewActivity.class),
    SetHour("SetHour", SetHourActivity.class),
    ZeroRate("ZeroRate", ZeroRateAppActivity.class),
    DataRollover("DataRollover", DataRolloverActivity.class),
    Feedback("Feedback", FeedbackActivity.class),
    Survey("Survey", SurveyActivity.class),
    Debug("Debug", DebugActivity.class),
    /**
     * fromActivityName skips this null class, so no activity name ever resolves to Share.
     */
    Share("Share", null); //Route without an activity class

    public final String label;
    /**
     * A raw Class, so callers get no compile-time type for it; it is null only for Share.
     */
    public final Class activityClass;

    @SuppressWarnings("unchecked")
    ActivityRoute(String pDisplayName, Class pactivityClass) {
        label = pDisplayName;
        activityClass = pactivityClass;
    }

    public static ActivityRoute fromActivityName(String pActivityName) {
        // Starts as Unknown so an unmatched name still yields a route rather than null.
        ActivityRoute route = Unknown;

        for (ActivityRoute activityRoute : ActivityRoute.values()) {
            // Matches the fully qualified name from getName(), so a simple name such as
            // "SummaryActivity" matches nothing and falls back to Unknown. A null argument throws
            // NullPointerException at the very first constant, whose class is non-null.
            if (activityRoute.activityClass != null
                    && pActivityName.equals(activityRoute.activityClass.getName())) {
                route = activityRoute;
                break;
            }
        }

        // Logs the resolved constant and the input on every call, unmatched ones included.
        Log.format("<--> fromActivity([%s] => [%s])", route.name(), pActivityName);

        return route;
    }
}
