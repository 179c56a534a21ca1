package com.velnovel.android.da.service.engine.manager.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.velnovel.android.da.common.sdk.Intents;
import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.WidgetData;
import com.velnovel.android.da.common.sdk.entities.WidgetSeries;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.utilities.AlarmTypeEnum;
import com.velnovel.android.da.common.utilities.AlarmUtil;
import com.velnovel.android.da.common.utilities.AppOpsUtil;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.CurrencySymbol;
import com.velnovel.android.da.common.utilities.DataRolloverUtil;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.ResourceUtil;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.VersionUtil;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.enums.SystemEventType;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IExternalSharedPlanManager;
import com.velnovel.android.da.service.engine.manager.alarm.AlarmController;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A class responsible for managing widget notifications
 */
public final class WidgetNotificationManager extends
        NotificationManager {

    private NetworkContextMonitor networkContextMonitor;

    /**
     * Cached state of the roaming check box in the persistent notification
     */
    private Boolean roamCheckBoxState;

    /**
     * Cached state of the wifi check box in the persistent notification
     */
    private Boolean wifiCheckBoxState;

    private Boolean enabled = true;

    /**
     * A list of ITriggeredAlerts currently raised
     */
    private List<ITriggeredAlert> triggeredAlerts;

    /**
     * Mapping containing the cached alarmIds for each rule type
     */
    private Map<String, Integer> alarmIds;

    /**
     * Alarm Manager Class
     */
    private AlarmController alarmManager;

    /**
     * The cached widget data. Null means getWidgetData2 rebuilds it from the store on its next
     * call.
     */
    private WidgetData widgetData;

    /**
     * SharedPlanManager Class
     */
    private IExternalSharedPlanManager externalSharedPlanManager;

    /**
     * Indicates if we were in overage on our last update -- used to control notification sound
     */
    private boolean lastInOverage;

    /**
     * Indicates if we had unacknowledged alerts on our last update -- used to control notification sound
     */
    private boolean lastHadUnacknowledgedAlerts;

    /**
     * persistentStore and alarmManager must be set before registerAsListener and the initial
     * message, because both use them. Message 1 runs the first full refresh on the queue. onPause
     * runs right away to show or cancel the usage-permission notification.
     */
    @Override
    public void start(IEngine engine) {
        // Let super do it's stuff
        super.start(engine);

        // Build the notification objects
        buildPersistentNotification(engine.getContext());

        // Get a few managers
        persistentStore = engine.getPersistentStoreManager();
        alarmManager = engine.getAlarmManager();
        externalSharedPlanManager = engine.getExternalSharedPlanManager();

        // Register with then needed monitors
        networkContextMonitor = (NetworkContextMonitor) engine
                .getMonitor(MonitorType.NetworkContextMonitor);

        // Register as a listener of this class
        registerAsListener();

        // Set the foreground state
        updateForegroundState();

        // Init our values
        sendEmptyMessage(1);

        // Show or cancel the usage permission notification
        onPause();
    }


    /**
     * The queue is stopped first so no pending message runs against the caches nulled below. After
     * a restart the checkbox getters reload their null caches from the store.
     */
    @Override
    public void stop() {
        // Stop the processing queue
        stopAndWait();

        // Unregister as a client
        unregisterAsListener();

        // Clear our copies of everything -- handlers should have been notified!
        notifCheckBoxState = null;
        statusIconState = null;
        roamCheckBoxState = null;
        wifiCheckBoxState = null;
        enabled = null;

        // Let super do it's stuff
        super.stop();
    }

    @Override
    protected void registerAsListener() {
        alarmManager.registerListener(this);

        super.registerAsListener();
    }

    @Override
    protected void unregisterAsListener() {
        super.unregisterAsListener();

        alarmManager.unregisterListener(this);
    }

    @Override
    public void onPlanUpdated() {
        Log.format("<--> onCurrentUnacknowledgedAlertsModified()");

        // Send a message so we process it properly
        sendEmptyMessage(4);
    }

    @Override
    public void onNewIntent(Intent intent) {

        if (intent != null
                && intent.hasExtra("widget_config_ids")) {
            int[] appWidgetIds = intent
                    .getIntArrayExtra("widget_config_ids");

            if (appWidgetIds.length > 0) {
                // The configs carry only the widget id. One check-in is reported per removal
                // batch, whatever its size. An empty id array removes nothing and reports nothing.
                List<WidgetConfig> widgetConfigs = new ArrayList<WidgetConfig>();

                for (int i = 0; i < appWidgetIds.length; i++) {

                    WidgetConfig widgetConfig = new WidgetConfig();

                    widgetConfig.setId(appWidgetIds[i]);

                    widgetConfigs.add(widgetConfig);

                }

                // Send out usage event
                getEngine().getReporter().scheduleCheckIn(
                        CheckInReasonEnum.HomeScreenWidgetRemoved, false);

                getEngine().getPersistentStoreManager().deleteWidgetConfigs(widgetConfigs);
            }
        }
    }

    @Override
    public void onIntent(Intent intent) {

        if (intent != null && intent.hasExtra("widget_config")) {

            WidgetConfig widgetConfig = (WidgetConfig) intent
                    .getParcelableExtra("widget_config");

            // update widget config
            if (widgetConfig.getType() == 0) {
                // A config of type 0 updates only the stored size, while other types replace the
                // whole stored config.
                getEngine().getPersistentStoreManager().updateWidgetConfigSize(
                        widgetConfig);
            } else {
                getEngine().getPersistentStoreManager().updateWidgetConfig(
                        widgetConfig);
            }

            // The cache is built here only when none exists. If one exists, onCount sends it as it
            // is.
            if (widgetData == null) {
                // Some widgets my still be waiting for data
                // Update current widget usage data
                updateWidgetUsageData2();
            }

            // this will update the new widget with data
            onCount(widgetConfig.getId());

        }

    }

    @Override
    public void onReset() {

        // Get widget configs and update widgets
        onWidgetsUpdated((ArrayList<WidgetConfig>) getEngine().getPersistentStoreManager()
                .fetchAllWidgetConfigs());

    }

    @Override
    public void onCount(int widgetId) {

        // This local WidgetConfig shadows the widgetData field, so the cached usage data is not
        // touched here. An unknown widget id sends no update.
        WidgetConfig widgetData = getEngine().getPersistentStoreManager()
                .fetchWidgetConfigById(widgetId);

        if (widgetData != null) {

            ArrayList<WidgetConfig> widgetConfigs = new ArrayList<WidgetConfig>();

            widgetConfigs.add(widgetData);

            onWidgetsUpdated(widgetConfigs);

        }

    }

    @Override
    public void onWidgetsUpdated(ArrayList<WidgetConfig> widgetConfigs) {

        // Update each widgets with its configuration and data
        if (widgetConfigs != null && widgetConfigs.size() > 0) {

            // Nothing is broadcast for a null or empty list. Each broadcast carries the whole
            // widget data together with only the listed configs.
            Intent widgetUpdateIntent = new Intent(
                    "com.velnovel.android.da.WIDGET_UPDATE");
            widgetUpdateIntent.setPackage(getEngine().getContext().getPackageName());

            // Put widget data
            widgetUpdateIntent.putExtra("widget_data", getWidgetData2());

            // Put updated widget configs
            widgetUpdateIntent.putParcelableArrayListExtra(
                    "widget_configs", widgetConfigs);


            getEngine().getContext().sendBroadcast(widgetUpdateIntent);
        }
    }

    @Override
    public void onPause() {

        Context context = getEngine().getContext().getApplicationContext();

        AppOperationStates appOperationStates = AppOpsUtil
                .getAppOps(getEngine().getContext());

        // When the app-ops state cannot be read, the usage-permission notification is neither
        // shown nor cancelled, so it keeps whatever state it had.
        if (appOperationStates != null) {

            // In the check below, && binds tighter than ||. The notification shows when usage
            // access is not granted and the latest terms are accepted, and also either the
            // usage-access API is sandboxed with its settings screen reachable, or the suppress
            // flag is unset.
            String ToSAcceptedVersion = persistentStore
                    .fetchPersistentContextAsString("terms_of_use_accepted", "");

            // Check to see if app ops is available but not granted and that the user has accepted the latest ToS
            if (!appOperationStates.getOpState(AppOpEnum.GetUsageStats).equals(AppOperationStates.Mode.Granted)
                    && ((AppOpsUtil.getIsGrapApiSandboxed(context)
                            && VersionUtil.acceptedLatestTos(ToSAcceptedVersion)
                            && !AppOpsUtil.getIsAppUsageSettingUnreachable(context.getPackageManager()))
                    || !persistentStore.fetchPersistentContextAsBoolean(
                            "leanplum_suppress_usage_permission_dialogs", false)
                    && VersionUtil.acceptedLatestTos(ToSAcceptedVersion))) {

                // Create notification
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                notificationBuilder.setSmallIcon(ResourceUtil.getResourceIdByNameAndType(
                        context, "ic_persistent_notification_alert", "drawable"));

                notificationBuilder.setLargeIcon(
                        ResourceUtil.getBitmapByNameFromDrawable(context, "ic_launcher", "mipmap"));

                notificationBuilder.setColor(
                        ResourceUtil.getColorResourceByName(context, "alert"));

                notificationBuilder.setContentTitle(ResourceUtil.getStringResourceByName(context,
                        "UsagePermissionPersistentNotifTitle"));

                notificationBuilder.setContentText(ResourceUtil.getStringResourceByName(context,
                        "UsagePermissionPersistentNotifBody"));

                notificationBuilder.setOngoing(true);

                notificationBuilder.setStyle(
                        new NotificationCompat.BigTextStyle().bigText(
                                ResourceUtil.getStringResourceByName(context,
                                        "UsagePermissionPersistentNotifBody")));

                // Mimic launcher action
                Intent launcherActivityIntent = new Intent(Intent.ACTION_MAIN);

                launcherActivityIntent.setComponent(
                        new ComponentName(Intents.THIS_APP_PACKAGE,
                                "com.velnovel.android.da.client.common.activity.LauncherActivity"));

                launcherActivityIntent.putExtra("usage_permission_popup", true);

                launcherActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Request code 1 keeps this pending intent apart from the settings one, which uses
                // request code 0. FLAG_UPDATE_CURRENT refreshes the popup extra on an existing
                // pending intent.
                PendingIntent launcherActivityPendingIntent = PendingIntent.getActivity(
                        context, 1, launcherActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Intent to settings
                Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

                // This falls back from the usage-access settings to the security settings, then to
                // the main settings screen. Each step is taken only when no activity resolves for
                // the previous action.
                if (settingsIntent.resolveActivity(context.getPackageManager()) == null) {
                    settingsIntent.setAction(Settings.ACTION_SECURITY_SETTINGS);

                    if (settingsIntent.resolveActivity(context.getPackageManager()) == null)
                        settingsIntent.setAction(Settings.ACTION_SETTINGS);
                }

                PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, 0);

                // Find out what we can do
                notificationBuilder.addAction(ResourceUtil.getResourceIdByNameAndType(
                        context, "ic_about", "drawable"),
                        ResourceUtil.getStringResourceByName(context, "UsagePermissionReadMore"),
                        launcherActivityPendingIntent);

                notificationBuilder.addAction(ResourceUtil.getResourceIdByNameAndType(
                        context, "ic_settings", "drawable"),
                        ResourceUtil.getStringResourceByName(context, "GoToSettings"),
                        settingsPendingIntent);

                notificationBuilder.setContentIntent(launcherActivityPendingIntent);

                // Build
                Notification notification = notificationBuilder.build();

                // Issue the notification
                getNotificationManager().notify(666, notification);

            } else {
                // Cancel if exists
                getNotificationManager().cancel(666);
            }

        }
    }

    /**
     * The lookup order is the stored currency code, then the subscriber's home network country,
     * then the last known network country, which defaults to US. Currency.getInstance throws
     * IllegalArgumentException for an unknown code or a country without a currency, and either
     * case falls back to USD.
     */
    @Override
    public Currency getCurrency(Context context) {

        Currency currency;

        try {

            // Get locally stored language
            String currencyCode = (String) persistentStore.fetchPersistentContextAsString(
                    "available_plan_currency_code", null);

            if (currencyCode != null) {

                // Locally stored currency available
                currency = Currency.getInstance(currencyCode);

            } else {

                // Get the iso country code from available plans
                MobileSubscriber mobileSubscriber = persistentStore.fetchMobileSubscriber(
                        getEngine().getHostingService().getSubscriberId());

                String iso = null;

                if (mobileSubscriber != null && mobileSubscriber.getHomeNetwork() != null) {

                    // Use subscriber's home network
                    iso = mobileSubscriber.getHomeNetwork().getIsoCountryCode();
                } else {

                    // Use persistent store
                    iso = (String) persistentStore.fetchPersistentContextAsString(
                            "last_known_network_country_iso", "US");

                }

                // The language part comes from a string resource, and only the country part
                // decides the currency.
                currency = Currency.getInstance(new Locale(
                        ResourceUtil.getStringResourceByName(context, "iso639LanguageCode"), iso));

            }

        } catch (IllegalArgumentException e) {

            Log.w("MdmNotificationMgr",
                    "Currency unknown! Falling back to USD");

            // Default to USD
            currency = Currency.getInstance("USD");
        }

        return currency;


    }

    @Override
    protected WidgetData getWidgetData2() {
        // The data is built once and reused until processMessage sets widgetData back to null.
        // Every call in between sees the same series, plan list and visibility flags; only the
        // values set by updateWidgetUsageData2 change.
        if (widgetData == null) {

            // Build a new widget data object
            Date now = new Date();
            widgetData = new WidgetData();

            // Set fields in widget data
            widgetData.setTimestamp(now.getTime());
            widgetData.setIsMobileDataDisabled(!networkContextMonitor
                    .isMobileDataEnabled());
            widgetData
                    .setCurrentlyRoaming(networkContextMonitor.networkContextState.connected
                            && networkContextMonitor.isRoaming());

            // Since we cannot directly compare "mobile" and "wifi" using hard coded keys, we'll instead set a boolean here if
            // the wifi alignment is "mobile". Simply put, it means that wifi usage should be counting towards my Mobile Plan.
            boolean wifiUsageCountsTowardsPlan = persistentStore.fetchPersistentContextAsString(
                    ("wifi_alignment"), "").equals("mobile");

            boolean isActiveAtCutoff = false;

            for (IPlanConfig planConfig : persistentStore
                    .fetchPlansForMobileSubscriber(getEngine()
                            .getMobileSubscriber())) {
                // Check if plan is shared mobile plan set shared plan config
                PlanModeTypeEnum planModeType = planConfig.getPlanModeType();
                // While a shared plan is active, a Mobile plan is replaced by the shared plan
                // config. planModeType is read before the swap, so the series is still chosen by
                // the original plan's mode.
                if (planModeType == PlanModeTypeEnum.Mobile
                        && externalSharedPlanManager.getIsSharedPlanActive()) {
                    planConfig = externalSharedPlanManager
                            .fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
                }
                // Once any non-Wifi plan is active now, the flag stays true, and Wifi plans never
                // set it. For example, a Wifi plan plus an inactive Mobile plan gives false, so
                // wifi is not reported as aligned to a plan.
                if (wifiUsageCountsTowardsPlan && !isActiveAtCutoff) {
                    // NOTE: Don't care if Wifi mode is active -- if wifi counts toward plan, then at least one mobile plan must be active
                    // at cutoff to add to that
                    isActiveAtCutoff = (planModeType == PlanModeTypeEnum.Wifi ? false : planConfig
                            .isActiveAtTime(now));
                }
                // Get series for plan mode
                WidgetSeries widgetSeries = widgetData.getSeries(planModeType);

                boolean isVisibleInWidget = true;

                // Toggle default visibility; we can re-enable these pending updates
                switch (planModeType) {
                    // Mobile is always visible. Roaming follows the stored roaming checkbox, which
                    // defaults to off, and Wifi follows the wifi checkbox, which defaults to on;
                    // both are read through the two getters below.
                    case Mobile:
                        isVisibleInWidget = true;
                        break;
                    case Roaming:
                        isVisibleInWidget = isNotificationChecked();
                        break;
                    case Wifi:
                        isVisibleInWidget = createRemoteViews();
                        break;
                    default:
                        break;
                }

                widgetSeries.setIsVisible(isVisibleInWidget);

                // Add plans
                widgetSeries.addPlanConfig(planConfig);

            }

            // Determine if wifi is aligned to a plan
            widgetData.setIsWifiAlignedToPlan(wifiUsageCountsTowardsPlan
                    && isActiveAtCutoff);

            Log.format("<--> getWidgetData(%s)", widgetData.toString());
        }

        return widgetData;
    }

    @SuppressLint("NewApi")
    @Override
    protected void applyNotificationStyle() {
        // Get our context
        Context context = getEngine().getContext();

        // What icon are we going to show?
        int iconResource = ResourceUtil.getResourceIdByNameAndType(context,
                "ic_notif_under", "drawable");
        // Icon precedence is overage first, then unacknowledged alerts, then the status-icon
        // setting. Minimum priority is used only when neither overage nor alerts apply and the
        // status icon is disabled.
        int priority = Notification.PRIORITY_MAX;

        // These status icons take precedence over the icons above
        if (getWidgetData2().getIsInOverage()) {
            // In-overage icon
            iconResource = ResourceUtil.getResourceIdByNameAndType(context,
                    "ic_notif_over", "drawable");
        } else if (getWidgetData2().getHasUnacknowledgedAlerts()) {
            // Alerts triggered icon
            iconResource = ResourceUtil.getResourceIdByNameAndType(context,
                    "ic_notif_threshold", "drawable");
        } else if (!isStatusIconEnabled()) {
            // Nothing to show -- make the status bar icon as invisible as possible
            iconResource = ResourceUtil.getResourceIdByNameAndType(context,
                    "ic_notif_none", "drawable");
            priority = Notification.PRIORITY_MIN;
        }

        if (!"ldaProduction".startsWith("lda")) {
            notification.icon = iconResource;
        }

        // Notification.priority exists from Jelly Bean on. On older releases only the icon and
        // defaults apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = priority;
        }

        // Default to no sound/etc.
        notification.defaults = 0;
        notification.vibrate = null;

        // These conditions toggle audio for the persistent notification
        boolean goingIntoOverageNow = (getWidgetData2().getIsInOverage() && !lastInOverage);
        // Sound, lights and vibration fire only on the transition into overage or into having
        // unacknowledged alerts. They do not repeat on later refreshes while that state persists.
        boolean hasUnacknowledgedAlertsNow = (getWidgetData2().getHasUnacknowledgedAlerts() && !lastHadUnacknowledgedAlerts);

        // If we're going into overage or have new alerts...
        if (goingIntoOverageNow || hasUnacknowledgedAlertsNow)
        {
            // ...LED and sound are enabled!
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_SOUND;

            // Make sure vibration is enabled
            if (audioManager == null) {
                audioManager = (AudioManager) getEngine().getContext().getSystemService(Context.AUDIO_SERVICE);
            }
            // Vibration follows the ringer's vibrate setting. When that setting says no, vibrate
            // stays null even on a transition.
            if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
                notification.vibrate = vibratePattern;
            }
        }

        // Carry on...
        lastInOverage = getWidgetData2().getIsInOverage();
        // Both baselines are updated only after the comparison above. Moving them before it would
        // mean the transitions never fire.
        lastHadUnacknowledgedAlerts = getWidgetData2().getHasUnacknowledgedAlerts();
    }

    @Override
    public void setComponentEnabled(
            PersistentNotificationComponentEnum componentEnumToToggle,
            boolean isComponentEnabled) {

        switch (componentEnumToToggle) {

            case Notification: {
                setNotificationChecked(isComponentEnabled);
                break;
            }

            case StatusIcon: {
                setStatusIconEnabled(isComponentEnabled);
                break;
            }

            // Roaming usage
            case Roaming: {

                // The flag is written only on an actual change, and isNotificationChecked returns
                // the cached roaming checkbox state. The value is persisted, cached, and then
                // applied to the Roaming series, which also redraws the persistent notification.
                if (isNotificationChecked() != isComponentEnabled) {
                    setPersistentFlag("roam_check_box_state",
                            isComponentEnabled);

                    // Update checkbox state
                    roamCheckBoxState = isComponentEnabled;

                    // Update series as visible
                    setSeriesVisible(PlanModeTypeEnum.Roaming,
                            isComponentEnabled);

                }

                break;
            }

            // Wifi usage
            case Wifi: {

                // This follows the same pattern for wifi; createRemoteViews returns the cached
                // wifi checkbox state.
                if (createRemoteViews() != isComponentEnabled) {
                    setPersistentFlag("wifi_check_box_state",
                            isComponentEnabled);

                    // Update checkbox state
                    wifiCheckBoxState = isComponentEnabled;

                    // Update series as visible
                    setSeriesVisible(PlanModeTypeEnum.Wifi, isComponentEnabled);

                }

                break;
            }

            default:
                break;

        }

    }

    /**
     * Notification ids here must match the cancels in handleNotification. Both SIM events use
     * -100, device removal uses 61001, plan matcher ready uses 22, and the bi-weekly plan matcher
     * uses 30 to 33.
     */
    @Override
    public void submitNotification2(SystemEventType eventType) {
        super.submitNotification2(eventType);
        Context context = getEngine().getContext()
                .getApplicationContext();

        switch (eventType) {
            case Operator:
            case Survey:
                // Nothing to fire for these
                break;
            case NewSim: {
                String title = ResourceUtil
                        .getStringResourceByName(context,
                                "Notification_NewSIMDetected");
                String body = ResourceUtil
                        .getStringResourceByName(context,
                                "Notification_SIMUsageSaved");

                // NewSim and SimChanged share id -100, so either one replaces the other.
                fireNotification2(context, -100, title, body,
                        null);
                break;
            }
            case SimChanged: {
                String title = ResourceUtil.getStringResourceByName(context,
                        "Notification_ChangeSIM");
                String body = ResourceUtil
                        .getStringResourceByName(context,
                                "Notification_SIMUsageSaved");

                fireNotification2(context, -100, title, body,
                        null);
                break;
            }
            case DeviceRemoved: {

                String title = ResourceUtil.getStringResourceByName(context,
                        "SharedPlan_DeviceRemovedAlert_Title");

                String body = ResourceUtil
                        .getStringResourceByName(context,
                                "SharedPlan_Notification_DeviceRemoved_Message");

                fireNotification2(context, 61001, title, body,
                        null);
                break;
            }
            case PlanMatcherReady: {
                // Get cached plans
                List<AvailablePlan> mAvailablePlans = persistentStore.fetchAllRecommendedPlansWithoutDetails(
                        false, null);

                String title = ResourceUtil.getStringResourceByName(context,
                        "PlanRecommender_Ready_Title");

                // No notification is raised when there are no cached recommended plans. When the
                // used-feature flag is 1, the body uses the plural string with the plan count, so
                // 3 plans gives the three-plan form. Any other value gives the generic text.
                if (mAvailablePlans.size() != 0) {

                    int hasUsedFeature = persistentStore.fetchPersistentContextAsInt(
                            "has_used_plan_matcher_event_sent", 0);

                    String body = "";

                    if (hasUsedFeature == 1)
                        body = String.format(ResourceUtil.getQuantityStringResourceByName(context,
                                "PlanRecommender_Ready_Message_Plans",
                                mAvailablePlans.size()), mAvailablePlans.size());
                    else
                        body = ResourceUtil.getStringResourceByName(context,
                                "PlanRecommender_Ready_Message_Generic");

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.setComponent(new ComponentName(Intents.THIS_APP_PACKAGE,
                            "com.velnovel.android.da.client.common.activity.PlanMatcherActivity"));

                    fireNotification2(context, 22, title, body, intent);
                }

                break;
            }
            // This picks and fires one of the bi-weekly notifications (ids 30 to 33), or none when
            // fewer than two plans are cached.
            case PlanMatcherBiWeekly: {
                // Fires the plan matcher notification if applicable
                fireBiWeeklyPlanMatcherNotification(context);
                break;
            }
            default: {
                Log.e("MdmNotificationMgr",
                        "We shouldn't be here! notificationType: "
                                + eventType);
            }
        }

    }

    @Override
    public void handleNotification(SystemEventType eventType) {
        switch (eventType) {
            // These are no-ops
            case SimChanged:
            case NewSim:
            case Operator:
            case Survey:
            case NewVersionAvailable: {
                new StringBuilder("Cancel not supported. notificationType: ").append(eventType);
                break;
            }
            case DeviceRemoved: {
                getNotificationManager().cancel(
                        61001);
                break;
            }
            case PlanMatcherReady: {
                getNotificationManager().cancel(22);
                break;
            }
            // All four bi-weekly ids are cancelled, since which one was shown is not tracked.
            case PlanMatcherBiWeekly: {
                getNotificationManager().cancel(30);
                getNotificationManager().cancel(31);
                getNotificationManager().cancel(32);
                getNotificationManager().cancel(33);
                break;
            }
            default: {
                Log.e("MdmNotificationMgr",
                        "We shouldn't be here! notificationType: "
                                + eventType);
            }
        }

    }

    /**
     * Checks the state of the roaming check box in persistent store
     *
     * @return the state of the roaming check box
     */
    private boolean isNotificationChecked() {
        // Null means not yet loaded. The value is read once from the store, with roaming off (0)
        // by default, then served from the cache until stop clears it.
        if (roamCheckBoxState == null) {
            roamCheckBoxState = getPersistentIntValue("roam_check_box_state", 0);
        }

        return roamCheckBoxState;
    }

    /**
     * Checks the state of the wifi check box in persistent store
     *
     * @return the state of the wifi check box
     */
    private boolean createRemoteViews() {
        // This works like the roaming getter, but wifi defaults to on (1).
        if (wifiCheckBoxState == null) {
            wifiCheckBoxState = getPersistentIntValue("wifi_check_box_state", 1);
        }

        return wifiCheckBoxState;
    }

    /**
     * Creates and returns the HashMap that associates a rule name to an otherwise unique alarm id
     *
     * @return a HashMap that associates a rule name to an otherwise unique alarm id
     */
    private Map<String, Integer> getAlarmIds() {
        if (alarmIds == null) {
            alarmIds = new HashMap<String, Integer>();
            // All plan-level rules of one mode share one id, and the daily rules of that mode
            // share another. This means at most two alert notifications show per mode, and a newer
            // alert replaces an older one in the same slot. These ids must stay in step with the
            // cases in fireNotification2 that give them the alarm icon. Modes other than Mobile,
            // Roaming and Wifi get no ids.
            for (PlanModeTypeEnum mode : PlanModeTypeEnum.values()) {
                switch (mode) {
                    case Mobile: {
                        putAlarmId(mode, AlarmTypeEnum.LEGACY_RULE_DAILY, -1);
                        putAlarmId(mode, AlarmTypeEnum.LEGACY_RULE_PLAN_LOWER, -2);
                        putAlarmId(mode, AlarmTypeEnum.LEGACY_RULE_PLAN_UPPER, -2);

                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_DAILY, -1);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN, -2);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_THRESHOLD, -2);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_FORECAST, -2);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA, -2);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY, -2);

                        break;
                    }
                    case Roaming: {
                        putAlarmId(mode, AlarmTypeEnum.LEGACY_RULE_DAILY, -3);
                        putAlarmId(mode, AlarmTypeEnum.LEGACY_RULE_PLAN_LOWER, -4);
                        putAlarmId(mode, AlarmTypeEnum.LEGACY_RULE_PLAN_UPPER, -4);

                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_DAILY, -3);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN, -4);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_THRESHOLD, -4);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_FORECAST, -4);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA, -4);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY, -4);

                        break;
                    }
                    case Wifi: {
                        putAlarmId(mode, AlarmTypeEnum.LEGACY_RULE_DAILY, -501);
                        putAlarmId(mode, AlarmTypeEnum.LEGACY_RULE_PLAN_LOWER, -601);
                        putAlarmId(mode, AlarmTypeEnum.LEGACY_RULE_PLAN_UPPER, -601);

                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_DAILY, -501);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN, -601);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_THRESHOLD, -601);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_FORECAST, -601);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA, -601);
                        putAlarmId(mode, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY, -601);

                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return alarmIds;
    }

    /**
     * The alarm id of a rule. A rule under a name of its own (a legacy alarm imported under its
     * old name) takes the plan-level id of its mode.
     */
    private int getAlarmId(IAlertRule rule) {
        Integer alarmId = getAlarmIds().get(rule.getRuleName());
        return alarmId != null ? alarmId : getAlarmIds().get(
                AlarmTypeEnum.getAlarmName(rule.getPlanConfig(), AlarmTypeEnum.AUTOMATIC_RULE_PLAN));
    }

    /**
     * Helper method to put an id in, if the alarmIds are already created.
     * @param mode the plan mode type (Mobile, Roaming, Wifi)
     * @param type the alarm type
     * @param alarmId the alarm id
     */
    private void putAlarmId(PlanModeTypeEnum mode, AlarmTypeEnum type, int alarmId) {
        // This only writes into a map that getAlarmIds has already created. Called while alarmIds
        // is null, it does nothing.
        if (alarmIds != null) {
            alarmIds.put(AlarmTypeEnum.getAlarmName(mode, type), alarmId);
        }
    }

    @Override
    protected String getIconName() {
        return "ic_persistent_notification_default";
    }

    @Override
    public void processMessage(Message msg) {
        Log.format("--> processMessage(%d)", msg.what);

        super.processMessage(msg);

        // Select the top level item
        final int what = msg.what;

        switch (what) {
            // Triggered alerts changed: sync their notifications, then refresh from scratch
            case 4: {
                syncTriggeredAlertNotifications();
            }
            // fall through

            // Start from scratch, do a complete refresh
            case 1:
            case 2:
            case 3:
            // Dropping the cache makes getWidgetData2 rebuild the series and plan lists from the
            // store, not just the totals. Message 4 reaches this point after syncing alert
            // notifications.
            case 2004: {

                // blow out usage cache for scratch
                widgetData = null;

                // update widget usage data
                updateWidgetUsageData2();

                // update widgets
                onReset();

                // Update the notification
                updateNotificationViews();

                break;
            }

            // This happens when usage permission is granted or denied
            case 5:
            case 2007: {
                onPause();
                break;
            }
            // The recalculation is posted as message 2005 rather than run inline, so it is handled
            // in queue order after any messages already waiting.
            case 6: {

                // Create/dismiss notifications for triggered alerts
                syncTriggeredAlertNotifications();

                // Post a message to recalculate widgets
                sendEmptyMessage(2005);

                break;
            }

            // Refresh our values with current time
            case 2001:
            case 2003:
            // Unlike the full refresh above, these keep the cached widget data. Plans and
            // visibility stay as built, and only the timestamp, network flags, totals, alerts and
            // rollover are refreshed. The usage-permission notification is also re-evaluated on
            // each of these.
            case 2005: {

                onPause();

                // update widget usage data
                updateWidgetUsageData2();

                // update widgets
                onReset();

                // Update the notification
                updateNotificationViews();

                break;
            }

            // Something we don't know about?
            default:
                Log.e("MdmNotificationMgr",
                        Log.format(
                                "We shouldn't be here! Received unexpected message [%s] ",
                                msg));
                break;
        }

    }

    /**
     * This method synchronizes notifications with current triggered alarm state
     */
    private void syncTriggeredAlertNotifications() {

        // Scan for any triggered alerts
        List<ITriggeredAlert> currentTriggeredAlert = alarmManager
                .getUnacknowledgedAlerts();

        // Alerts are compared with contains, so matching between the last list and the current
        // list depends on how ITriggeredAlert implements equals. Alerts no longer current have
        // their notification cancelled, and alerts not seen before are raised. Each cull looks up
        // the alarm id by rule name.
        if (triggeredAlerts == null)
            triggeredAlerts = new ArrayList<ITriggeredAlert>();

        // Iterate the last triggered alerts and cull any that are no longer triggered
        for (ITriggeredAlert triggerAlert : this.triggeredAlerts) {
            // Find any in the last list that are not in the current list and cull their notifications
            if (!currentTriggeredAlert.contains(triggerAlert)) {
                Log.format(
                        "Culling notification for triggeredAlert [%d]",
                        triggerAlert.getId());

                // Get the alarm id for this rule
                int alarmId = getAlarmId(triggerAlert.getAlertRule());

                // Cancel the notification
                getNotificationManager().cancel(alarmId);
            }
        }

        // Iterate the current list of triggered alerts and add any that are not showing as notifications
        for (ITriggeredAlert triggerAlert : currentTriggeredAlert) {
            // Find any in the current list that are not in the last list and add them to the notification area
            if (triggeredAlerts.contains(triggerAlert) == false) {
                Log.format(
                        "Raising notification for triggeredAlert [%d]",
                        triggerAlert.getId());

                // Get context
                Context context = getEngine().getContext();

                // Determine message for the notification
                String message = null;
                long value = 0;

                IAlertRule alertRule = triggerAlert.getAlertRule();

                // The rule name decides where value comes from. Forecast, lots-of-data and
                // billing-summary rules read it from the alert's description text. Every other
                // kind, including the legacy rules, uses the rule's threshold as a byte count.
                switch (AlarmTypeEnum.fromAlarmName(triggerAlert.getAlertRule().getRuleName())) {
                    case AUTOMATIC_RULE_PLAN_FORECAST: {

                        // Mobile or Roaming
                        if (alertRule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile) {
                            message = ResourceUtil.getStringResourceByName(
                                    context, "AutoTriggeredNotification_Message_MobileForecastUsage");
                        } else {
                            message = ResourceUtil.getStringResourceByName(
                                    context, "AutoTriggeredNotification_Message_RoamingForecastUsage");
                        }

                        // Localized value
                        try {
                            // A description that is not a base-10 long leaves value at 0. The
                            // error is logged and the notification still fires with that 0.
                            value = Long.parseLong(triggerAlert.getDescription(), 10);
                        } catch (NumberFormatException e) {
                            Log.e("MdmNotificationMgr",
                                    "Caught an exception when converting forecast usage. ex: " + e.getMessage());
                        }

                        break;
                    }
                    case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA: {

                        // Mobile or Roaming
                        if (alertRule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile) {
                            message = ResourceUtil.getStringResourceByName(
                                    context, "Notification_LotsOfDataLeft_Format");
                        } else {
                            message = ResourceUtil.getStringResourceByName(context,
                                    "Notification_LotsOfDataLeft_Format");
                        }

                        // Localized value
                        try {
                            // The rollover adjustment is added only after the description parses.
                            // On a parse failure value stays 0 with no adjustment, and the
                            // notification is still raised.
                            value = Long.parseLong(triggerAlert.getDescription(), 10);

                            // Add any values that are rolled over, if the plan has them
                            value += DataRolloverUtil.getAdjustment(alertRule.getPlanConfig(), getEngine().getHostingService().getRolloverDataSource());
                        } catch (NumberFormatException e) {
                            Log.e("MdmNotificationMgr",
                                    "Caught an exception when converting data usage left. ex: " + e.getMessage());
                        }

                        break;
                    }
                    case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY: {

                        try {
                            value = Long.parseLong(triggerAlert.getDescription(), 10);
                        } catch (NumberFormatException e) {
                            Log.e("MdmNotificationMgr",
                                    "Caught an exception when converting data usage left. ex: " + e.getMessage());
                        }

                        // A negative description marks a billing cycle that ended over the limit.
                        // The sign only picks the format string and is dropped below, so a
                        // description of "-500" shows the over-limit text with 500. A description
                        // that fails to parse leaves 0, which gives the completed-cycle text.
                        // Mobile and the other modes choose between the same two strings.
                        message = (alertRule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile) ?
                            (value < 0) ?
                            ResourceUtil.getStringResourceByName(
                                context, "Notification_LastBillingCycleCompletedOverLimit_Format") :
                            ResourceUtil.getStringResourceByName(context,
                                            "YouJustCompletedBillingCycle_Format") :
                            (value < 0) ? ResourceUtil.getStringResourceByName(
                                    context, "Notification_LastBillingCycleCompletedOverLimit_Format") :
                            ResourceUtil.getStringResourceByName(context,
                                            "YouJustCompletedBillingCycle_Format");

                        value = Math.abs(value);
                        break;
                    }
                    case LEGACY_RULE_DAILY:
                    case LEGACY_RULE_PLAN_LOWER:
                    case LEGACY_RULE_PLAN_UPPER:
                    default: {
                        switch (triggerAlert.getAlertRule().getPlanConfig().getPlanModeType()) {
                            case Mobile: {
                                message = ResourceUtil
                                        .getStringResourceByName(context,
                                                "Notification_MobileUsageExceededAlert");
                                break;
                            }
                            case Roaming: {
                                message = ResourceUtil
                                        .getStringResourceByName(context,
                                                "Notification_RoamingUsageExceededAlert");
                                break;
                            }
                            case Wifi: {
                                message = ResourceUtil
                                        .getStringResourceByName(context,
                                                "Notification_WiFiUsageExceededAlert");
                                break;
                            }
                            default:
                                break;
                        }
                        value = triggerAlert.getAlertRule()
                                .getThresholdAsByteCount();
                        break;
                    }
                }

                // A null message raises nothing. Only the default branch can leave it null, for a
                // plan mode other than Mobile, Roaming or Wifi.
                if (message != null) {

                    // Get the alarm id for this rule
                    int alarmId = getAlarmId(triggerAlert.getAlertRule());

                    // Build title/text for this message
                    String title = AlarmUtil
                            .getTriggeredAlarmNotificationTitle(context,
                                    triggerAlert);
                    String text = AlarmUtil
                            .getTriggeredAlarmNotificationDescription(context,
                                    triggerAlert, message, value);

                    // Create our intent for the pending intent
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // Pass the alarm id along to the launched activity
                    intent.putExtra("alarm_intent", alarmId);

                    intent.setComponent(new ComponentName(Intents.THIS_APP_PACKAGE,
                            "com.velnovel.android.da.client.common.activity.LauncherActivity"));

                    // Fire the notification
                    fireNotification2(context, alarmId, title, text, intent);
                }
            }

        }

        // Update triggered alert list
        this.triggeredAlerts = new ArrayList<ITriggeredAlert>(currentTriggeredAlert);

    }

    /**
     * Updates and refreshes the widget usage stats
     */
    private void updateWidgetUsageData2() {
        // Take a timestamp
        Date now = new Date();

        // Updates
        getWidgetData2().setTimestamp(now.getTime());
        // getWidgetData2 rebuilds the cache if it was just cleared, so this refresh also works
        // right after widgetData is set to null.
        getWidgetData2().setIsMobileDataDisabled(!networkContextMonitor
                .isMobileDataEnabled());
        getWidgetData2().setCurrentlyRoaming(networkContextMonitor.networkContextState.connected
                && networkContextMonitor.isRoaming());

        // Update each widget series
        for (Map.Entry<PlanModeTypeEnum, WidgetSeries> seriesPair : getWidgetData2()
                .getSeriesMap().entrySet()) {
            // Get series and plan configs
            WidgetSeries series = seriesPair.getValue();
            long total = 0;
            List<ITriggeredAlert> alerts = new ArrayList<ITriggeredAlert>();
            // Each plan contributes its usage from the start boundary to the end boundary of the
            // period containing now.
            for (IPlanConfig planConfig : series.getPlanConfigs()) {
                // Calculate
                Date before = planConfig.clampToPeriodBoundary(now,
                        BoundaryTypeEnum.StartBoundary);
                Date after = planConfig.clampToPeriodBoundary(now,
                        BoundaryTypeEnum.EndBoundary);
                // A shared plan counts the whole group's usage over the period, while any other
                // plan counts only its own non-zero-rated data.
                if (planConfig.getIsShared()) {
                    SharedPlanGroup group = (SharedPlanGroup) planConfig.getGroup();
                    total += persistentStore.fetchTotalSharedPlanUsageForGroup(before.getTime(), after.getTime(), group);

                } else {
                    total += persistentStore.fetchTotalUsage(before.getTime(),
                            after.getTime(), Arrays
                                    .asList((PlanConfig) planConfig),
                            UsageFilterEnum.NonZeroRatedOnly,
                            UsageCategoryEnum.Data);
                }
                // Add adjustment
                total += planConfig.getPlanAdjustmentValueAtTime(now);
                // Update triggered alerts
                alerts.addAll(getAlertsForPlanConfig(planConfig));

            }
            Log.format("<--> updateWidgetUsageData(%s [%d]", seriesPair.getKey().name(), total);
            // Negative totals are shown as zero. For example, usage of 300 with an adjustment of
            // -500 gives -200, which is stored as 0.
            series.setTotalUsage(Math.max(0, total));
            series.setTriggeredAlerts(alerts);
            // Rollover is taken from the series' base plan config only, not summed over all of its
            // plans.
            series.setRolloverAdjustment(DataRolloverUtil.getAdjustment(
                    series.getBasePlanConfig(), getEngine().getHostingService().getRolloverDataSource()));
        }
    }

    /**
     * Gets the Alerts for corresponding plan config
     * @param planConfig the plan config object to check against
     * @return list of alerts that match the planConfig
     */
    private List<ITriggeredAlert> getAlertsForPlanConfig(IPlanConfig planConfig) {
        List<ITriggeredAlert> alerts = new ArrayList<ITriggeredAlert>();
        for (ITriggeredAlert triggeredAlert : alarmManager.getUnacknowledgedAlerts()) {
            IAlertRule alertRule = triggeredAlert.getAlertRule();
            // Alerts without a rule or plan config are skipped. Matching uses equals on the plan
            // config, so a Mobile series holding the shared plan config gets only the alerts tied
            // to that config.
            if (alertRule != null && alertRule.getPlanConfig() != null &&
                    alertRule.getPlanConfig().equals(planConfig)) {
                alerts.add(triggeredAlert);
            }
        }
        return alerts;
    }

    /**
     * Helper method to set a widget series visible or not.
     * @param mode the type of mode (Mobile, Roaming, Wifi)
     * @param isVisible sets the widget series visible
     */
    private void setSeriesVisible(PlanModeTypeEnum mode, boolean isVisible) {
        WidgetSeries widgetSeries = getWidgetData2().getSeries(mode);
        // A mode missing from the widget data is ignored, and no redraw happens.
        if (widgetSeries != null) {
            widgetSeries.setIsVisible(isVisible);
            updateNotificationViews();
        }
    }

    /**
     * Fires the <code>Notification</code> using the <code>NotificationManager</code>
     *
     * @param context     The <code>Context</code> of the <code>Activity/Service</code> calling this method
     * @param id          The id to assign to the <code>Notification</code>
     * @param title       The title to include in the <code>Notification</code>
     * @param text        The text stored in the <code>Notification</code>
     * @param launchIntent An optional <code>Intent</code> to inject into the <code>PendingIntent</code>
     */
    private void fireNotification2(final Context context, final int id, final String title,
            final String text, final Intent launchIntent) {
        // Are notifications enabled?
        boolean notificationsEnabled = alarmManager.isNotificationsEnabled();

        // Nothing is posted when the alarm manager has notifications disabled, and that applies to
        // alerts and system events alike. Any Exception while building or posting is logged here
        // and does not reach the caller.
        try {
            // Ensure we have notifications enabled...
            if (notificationsEnabled) {
                Log.format("<--> fireNotification(%d,%s,%s)", id,
                    title, text);

                // Create the builder object
                final NotificationCompat.Builder builder = createNotificationBuilder(context);

                builder.setTicker(title);

                // Apply custom notification logo cases series.
                switch (id) {
                    // Alert ids from getAlarmIds get the alarm icon, so this list must stay in
                    // step with those ids. Ids not listed here keep the builder's defaults.
                    case -1:
                    case -3:
                    case -501:
                    case -2:
                    case -4:
                    case -601: {
                        builder.setLargeIcon(
                                ResourceUtil.getBitmapByNameFromDrawable(context,
                                        "ic_launcher", "mipmap"));

                        builder.setSmallIcon(ResourceUtil.getResourceIdByNameAndType(
                                context, "ic_alarm", "drawable"));

                        builder.setColor(
                                ResourceUtil.getColorResourceByName(context, "alert"));
                        break;
                    }

                    case 61001: {
                        builder.setLargeIcon(
                                ResourceUtil.getBitmapByNameFromDrawable(context,
                                        "ic_launcher", "mipmap"));

                        builder.setSmallIcon(ResourceUtil.getResourceIdByNameAndType(
                                context, "ic_notif_under", "drawable"));

                        builder.setColor(
                                ResourceUtil.getColorResourceByName(context, "alert"));

                        break;
                    }
                    case 22: {

                        builder.setSmallIcon(ResourceUtil.getResourceIdByNameAndType(context,
                                "ic_notification_logo", "drawable"));

                        builder.setColor(ResourceUtil.getColorResourceByName(context,
                                "persistent_notification_logo_background"));

                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

                        break;
                    }

                    // Plan matcher bi-weekly notifications
                    case 32:
                    case 31:
                    case 30:
                    case 33: {

                        builder.setSmallIcon(ResourceUtil.getResourceIdByNameAndType(context,
                                "ic_notification_logo", "drawable"));

                        builder.setColor(ResourceUtil.getColorResourceByName(context,
                                "persistent_notification_logo_background"));

                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

                        break;
                    }

                    default: {
                        break;
                    }
                }

                // Create the intent and store it in a PendingIntent object
                PendingIntent launchNotificationIntent = getLauncherPendingIntent(context, launchIntent, id);

                // Set the other fields
                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.setContentIntent(launchNotificationIntent);

                getNotificationManager().notify(id, builder.build());
            }
        } catch (Exception e) {
            Log.format("fireNotification(%s)", e.getMessage());
        }

    }

    @Override
    protected void notifyNewVersion(Context context) {
        fireNewVersionNotification(context,
                "AboutScreen_ButtonTitle_NewVersionAvailable",
                "NewVersionMDMAvailable",
                "persistent_notification_logo_background");
    }

    /**
     * This picks one bi-weekly plan matcher notification from the cached recommended plans and
     * fires it. The stored filter is applied only when it is non-empty JSON.
     */
    private void fireBiWeeklyPlanMatcherNotification(Context context) {

        // Fetch filter
        String jsonFilter = persistentStore.fetchPersistentContextAsString(
                "recommended_plan_filter", "");

        RecommendedPlanFilter filter = StringUtil.isNotEmpty(
                jsonFilter) ? new Gson().fromJson(jsonFilter, RecommendedPlanFilter.class) : null;

        // Get cached plans
        List<AvailablePlan> mAvailablePlans = persistentStore.fetchAllRecommendedPlansWithoutDetails(
                true, filter);

        // At least two plans are needed, because the no-cost branch reads the second entry.
        if (mAvailablePlans == null || mAvailablePlans.size() <= 1)
            return;

        // Default values
        String notificationTitle = "";
        String notificationMessage = "";
        float top3CostValue = 0;
        int top3BetterPlansIndex = 0;
        int top3MyPlanIndex = 0;
        int notificationId = 0;

        // Find the order of my plan
        for (AvailablePlan mAvailablePlan : mAvailablePlans) {
            // If no plan is marked as the user's own, the order and cost stay 0. Once the feature
            // has been used, that leads to the no-cost branch.
            if (mAvailablePlan.getIsMyPlan()) {
                top3MyPlanIndex = mAvailablePlan.getOrder();
                top3CostValue = mAvailablePlan.getCost();
                break;
            }
        }

        // Count any plans with a lower order than my plan
        for (AvailablePlan mAvailablePlan : mAvailablePlans) {
            if (!mAvailablePlan.getIsMyPlan()) {
                // Is a better plan?
                if (mAvailablePlan.getOrder() < top3MyPlanIndex) {
                    // For example, the user's plan at order 3 with other plans at orders 1, 2 and
                    // 4 counts 2 better plans and fires id 31.
                    top3BetterPlansIndex++;
                }
            }
        }

        int hasUsedFeature = persistentStore.fetchPersistentContextAsInt(
                "has_used_plan_matcher_event_sent", 0);

        // The branches are tried in order: first-use text (33), zero cost for the user's plan
        // (32), better-ordered plans found (31), otherwise the user's plan is best (30).
        if (hasUsedFeature == 0) {
            notificationTitle = ResourceUtil.getStringResourceByName(context,
                    "PlanRecommender_Ready_Title");

            notificationMessage = ResourceUtil.getStringResourceByName(context,
                    "PlanRecommender_Ready_Message_Generic");

            notificationId = 33;
        } else if (top3CostValue == 0) {

            // Cost of the second plan in the list
            float cost = mAvailablePlans.get(1).getCost();

            // The second plan's cost is formatted to two decimals after the currency symbol, so
            // 12.5 becomes the symbol followed by 12.50. The decimal separator follows the default
            // locale.
            String cash = CurrencySymbol.getSymbol(getCurrency(context)) +
                    String.format(Locale.getDefault(), "%.2f", cost);

            notificationTitle = ResourceUtil.getStringResourceByName(context,
                    "PlanRecommender_BiWeekly_NoCost_Title");

            notificationMessage = String.format(ResourceUtil.getStringResourceByName(context,
                    "PlanRecommender_BiWeekly_NoCost_Message"), cash);

            notificationId = 32;

        } else if (top3BetterPlansIndex > 0) {
            notificationTitle = String.format(ResourceUtil.getQuantityStringResourceByName(context,
                    "PlanRecommender_BiWeekly_NotBest_Title",
                    top3BetterPlansIndex), top3BetterPlansIndex);

            notificationMessage = String.format(ResourceUtil.getQuantityStringResourceByName(context,
                    "PlanRecommender_BiWeekly_NotBest_Message",
                    top3BetterPlansIndex), top3BetterPlansIndex);

            notificationId = 31;

        } else {

            notificationTitle = ResourceUtil.getStringResourceByName(context,
                    "PlanRecommender_BiWeekly_Best_Title");

            // This counts every cached plan except the user's own, so 5 cached plans give 4.
            notificationMessage = String.format(ResourceUtil.getQuantityStringResourceByName(context,
                    "PlanRecommender_BiWeekly_Best_Message",
                    mAvailablePlans.size() - 1), mAvailablePlans.size() - 1);

            notificationId = 30;
        }

        Intent launchIntent = new Intent(Intent.ACTION_MAIN);

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        launchIntent.setComponent(new ComponentName(Intents.THIS_APP_PACKAGE,
                "com.velnovel.android.da.client.common.activity.PlanMatcherActivity"));

        // Build and fire notification
        fireNotification2(context, notificationId, notificationTitle,
                notificationMessage, launchIntent);
    }
}
