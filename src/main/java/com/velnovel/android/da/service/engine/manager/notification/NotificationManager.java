/*
 * Provides the abstract base for the engine's notification component and chooses its subclass
 * once, through a lazily created singleton keyed on the build's engine configuration. It keeps one
 * persistent notification (id 100) built from a layout RemoteViews, starts or stops the service in
 * the foreground with it, and re-posts it as the visibility and status-icon preferences change.
 * Those two preferences are cached Booleans backed by persistent-store keys holding "1" or "0".
 * Plan-config, alert-rule and locale changes are forwarded as handler messages, and a new-version
 * notification (id 13376) opens a stored install URI or falls back to a store page. Subclasses
 * must assign persistentStore and build the notification before any preference or foreground call.
 */
package com.velnovel.android.da.service.engine.manager.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.velnovel.android.da.common.BuildConfig;
import com.velnovel.android.da.common.sdk.Intents;
import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.WidgetData;
import com.velnovel.android.da.common.sdk.enums.EngineConfigurationEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.ResourceUtil;
import com.velnovel.android.da.common.utilities.WidgetUtil;
import com.velnovel.android.da.service.engine.EngineComponent;
import com.velnovel.android.da.service.engine.common.enums.SystemEventType;
import com.velnovel.android.da.service.engine.common.interfaces.IManager;
import com.velnovel.android.da.service.engine.common.interfaces.IPersistentNotification;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.listener.EventListenerCollection;
import com.velnovel.android.da.service.engine.common.listener.ManagerListener;
import com.velnovel.android.da.service.engine.manager.alarm.IAlertListener;
import com.velnovel.android.da.service.engine.persistentStore.StoreListener;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public abstract class NotificationManager extends EngineComponent implements IManager, IPersistentNotification, IAlertListener, StoreListener
{
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile NotificationManager instance;
    private EventListenerCollection<ManagerListener> listeners = new EventListenerCollection<ManagerListener>();

    /**
     * Under Android's vibrate convention, the first value is the delay before starting and later
     * values alternate on and off durations in milliseconds.
     */
    protected static final long[] vibratePattern = new long[] { 100, 80, 120, 50, 150, 50, 350, 300 };
    protected Notification notification;

    AudioManager audioManager;
    private NotificationManagerCompat notificationManager;
    protected Boolean notifCheckBoxState;
    protected Boolean statusIconState;
    protected IPersistentStore persistentStore;

    protected abstract String getIconName();

    /**
     * The first null check skips locking once an instance exists, and the second, inside the lock,
     * stops two threads from both creating one. MDM or LDA builds get WidgetNotificationManager
     * and Astro builds get AstroNotificationManager. Any other configuration throws and caches
     * nothing, so every call throws again.
     */
    public static NotificationManager getInstance()
    {
        if (instance == null)
        {
            synchronized(NotificationManager.class)
            {
                if (instance == null)
                {
                    // Pick the correct instance to return based on type
                    if (BuildConfig.ENGINE_CONFIGURATION == EngineConfigurationEnum.EngineConfigTypeMDM ||
                            BuildConfig.ENGINE_CONFIGURATION == EngineConfigurationEnum.EngineConfigTypeLDA)
                    {
                        instance = new WidgetNotificationManager();
                    } 
                    else if (BuildConfig.ENGINE_CONFIGURATION == EngineConfigurationEnum.EngineConfigTypeAstro)
                    {
                        instance = new AstroNotificationManager();
                    }
                    else
                    {
                        throw new IllegalStateException(
                                "Error: Failed to create notification manager, unexpected engine configuration: " + BuildConfig.ENGINE_CONFIGURATION);
                    }
                }
            }
        }
        return instance;
    }

    // Implemented in sub-classes
    protected abstract void notifyNewVersion(Context context);

    @Override
    public int getId()
    {
        // 100 is the id passed to startForeground and to notify in updateNotificationViews, so all
        // three refer to the same notification.
        return 100;
    }

    @Override
    public Notification getNotification()
    {
        return this.notification;
    }

    public void onIntent(Intent intent)
    {
    }

    public void onNewIntent(Intent intent)
    {
    }

    public void onPause()
    {
    }

    @Override
    public void onSystemLocaleChanged()
    {
        // Locale changes are handed to the component's handler as message code 6 instead of being
        // handled on the caller's thread.
        sendEmptyMessage(6);
    }

    public void onPlanUpdated()
    {
    }

    public void onReset()
    {
    }

    public void onCount(int uid)
    {
    }

    public void onWidgetsUpdated(ArrayList<WidgetConfig> widgets)
    {
    }

    public Currency getCurrency(Context context)
    {
        // Subclasses that know a currency override this; the base logs an error and always answers
        // USD.
        Log.e("NotificationManager", "Should not be here! Falling back to USD");
        return Currency.getInstance("USD");
    }

    @Override
    public void registerListener(ManagerListener listener)
    {
        this.listeners.addListener(listener);
    }

    @Override
    public void unregisterListener(ManagerListener listener)
    {
        this.listeners.removeListener(listener);
    }

    public void setInterval(long intervalInMillis)
    {
    }

    protected final NotificationManagerCompat getNotificationManager()
    {
        // Created lazily from the engine context and cached, so it needs getEngine() to be
        // available at first use.
        if (this.notificationManager == null)
        {
            this.notificationManager = NotificationManagerCompat.from(this.getEngine().getContext());
        }
        return this.notificationManager;
    }

    private boolean isNotificationChecked()
    {
        // Loaded once from "notif_check_box_state", with default 1 (enabled) written to the store
        // if the key is absent.
        if (this.notifCheckBoxState == null)
        {
            this.notifCheckBoxState = getPersistentIntValue("notif_check_box_state", 1);
        }

        return this.notifCheckBoxState == null ? false : this.notifCheckBoxState.booleanValue();
    }

    protected final void setNotificationChecked(boolean isChecked)
    {
        // Acts only on a real change. For example, going from true to false stores "0" and lets
        // updateForegroundState call stopForeground(true), while going to true also refreshes the
        // views.
        if (isNotificationChecked() != isChecked)
        {
            this.notifCheckBoxState = Boolean.valueOf(isChecked);
            this.setPersistentFlag("notif_check_box_state", isChecked);
            this.updateForegroundState();
            if (isChecked)
            {
                this.updateNotificationViews();
            }
        }
    }

    protected final boolean isStatusIconEnabled()
    {
        // Same lazy load as isNotificationChecked, using the "status_icon" key and default 1.
        if (this.statusIconState == null)
        {
            this.statusIconState = getPersistentIntValue("status_icon", 1);
        }

        return this.statusIconState;
    }

    protected final void setStatusIconEnabled(boolean isEnabled)
    {
        if (isStatusIconEnabled() != isEnabled)
        {
            this.statusIconState = Boolean.valueOf(isEnabled);
            this.setPersistentFlag("status_icon", isEnabled);
            // updateNotificationViews does nothing while the notification is disabled, so the new
            // icon state is stored but shown only once the notification is enabled again.
            this.updateNotificationViews();
        }
    }

    protected WidgetData getWidgetData2()
    {
        // The base returns null, which makes updateNotificationViews skip widget data binding;
        // subclasses can supply data.
        return null;
    }

    protected void registerAsListener()
    {
        this.persistentStore.registerListener(this);
    }

    protected void unregisterAsListener()
    {
        this.persistentStore.unregisterListener(this);
    }

    public void setComponentEnabled(PersistentNotificationComponentEnum component, boolean isEnabled)
    {
        // Only the Notification and StatusIcon cases are handled; any other value leaves state
        // unchanged.
        switch (component)
        {
        case Notification:
            this.setNotificationChecked(isEnabled);
            break;
        case StatusIcon:
            this.setStatusIconEnabled(isEnabled);
            break;
        }
    }

    public void submitNotification2(SystemEventType notificationType)
    {
        String.format(Locale.CANADA, "<--> submitNotification(%s)", notificationType.name());
        // Only NewVersionAvailable triggers work, and any exception is logged rather than passed
        // to the caller.
        try
        {
            switch (notificationType)
            {
            case NewVersionAvailable:
                this.notifyNewVersion(this.getEngine().getContext().getApplicationContext());
                break;
            }
        }
        catch (Exception e)
        {
            Log.e(NotificationManager.class.getSimpleName(), e.getMessage(), e);
        }
    }

    /*
     * To be used in sub-classes to handle different notifications as needed
     */
    public void handleNotification(SystemEventType notificationType)
    {
    }

    public void cancelNotification(int notificationId)
    {
        getNotificationManager().cancel(notificationId);
    }

    protected final void buildPersistentNotification(Context context)
    {
        // The built notification is kept in a field so startForeground and later re-posts use the
        // same object. Tapping it opens the default launcher, and its content comes from the
        // "notification" layout.
        Builder builder = new Builder(context);

        // Set the icon and scrolling text
        builder.setSmallIcon(ResourceUtil.getResourceIdByNameAndType(context, getIconName(), "drawable"));
        builder.setTicker(null);

        // Set the intent to be sent when the notification is selected.
        builder.setContentIntent(getLauncherPendingIntent(context, null, 0));

        // Set the contents to be displayed
        builder.setContent(this.createRemoteViews());

        // Hide the notification on the lockscreen
        builder.setVisibility(Notification.VISIBILITY_SECRET);

        this.notification = builder.build();
    }

    protected final Builder createNotificationBuilder(Context context)
    {
        Builder builder = new NotificationCompat.Builder(context);
        // The icon is looked up as a mipmap here, but both shown callers replace it with a
        // drawable of the same name through setSmallIcon.
        builder.setSmallIcon(ResourceUtil.getResourceIdByNameAndType(context, getIconName(), "mipmap"));

        builder.setWhen(System.currentTimeMillis());
        builder.setVibrate(vibratePattern);
        builder.setAutoCancel(true);
        // Alert the user with the sound, and lights settings on the device's notification defaults
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
        // Show the full notification on the lockscreen
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        // Highest priority
        builder.setPriority(Notification.PRIORITY_MAX);

        return builder;
    }

    protected final void updateForegroundState()
    {
        // Read before isNotificationChecked loads the state, so it is true only when the state was
        // already cached. On a first call with the preference disabled, the service is left
        // untouched.
        final boolean wasEnabled = this.notifCheckBoxState != null;
        Service service = (Service)this.getEngine().getContext();
        if (this.isNotificationChecked())
        {
            // Uses the same id 100 as updateNotificationViews, so later re-posts update this
            // foreground notification in place.
            service.startForeground(100, this.notification);
        }
        else if (wasEnabled)
        {
            service.stopForeground(true);
        }
    }

    /**
     * Despite the name, this returns a boolean that is true only when the stored integer equals 1;
     * for example "0" or "2" gives false. A missing key is first written with the default, and the
     * returned context is used.
     */
    protected final boolean getPersistentIntValue(String preferenceKey, int defaultValue)
    {
        PersistentContext pc = this.persistentStore.fetchPersistentContext(preferenceKey);
        if (pc == null)
        {
            // No stored value, store the default value
            pc = this.persistentStore.updatePersistentContext(preferenceKey, String.valueOf(defaultValue));
        }

        return pc.getValueAsInt() == 1;
    }

    protected final void setPersistentFlag(String preferenceKey, boolean flagValue)
    {
        this.persistentStore.updatePersistentContext(preferenceKey, flagValue ? "1" : "0");
    }

    protected static PendingIntent getLauncherPendingIntent(Context context, Intent intentToRun, int requestCode)
    {
        if (intentToRun == null)
        {
            // A null intent means "open the app": it targets the launcher activity in
            // Intents.THIS_APP_PACKAGE.
            final Intent launcher = new Intent(Intent.ACTION_MAIN);
            launcher.setComponent(new ComponentName(Intents.THIS_APP_PACKAGE, "com.velnovel.android.da.client.common.activity.LauncherActivity"));
            intentToRun = launcher;
        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code. The persistent notification uses 0 and the terms notification uses 1002.
        final PendingIntent pending = PendingIntent.getActivity(context, requestCode, intentToRun, PendingIntent.FLAG_UPDATE_CURRENT);
        return pending;
    }

    private RemoteViews createRemoteViews()
    {
        Context context = this.getEngine().getContext();
        // Each call inflates a new RemoteViews, so an update never edits the view object already
        // handed to the posted notification.
        return new RemoteViews(context.getPackageName(), ResourceUtil.getResourceIdByNameAndType(context, "notification", "layout"));
    }

    protected final void updateNotificationViews()
    {
        // Does nothing while the notification is disabled. Otherwise it restyles, rebuilds the
        // content view, binds widget data if a subclass supplies it, and re-posts under id 100.
        if (isNotificationChecked())
        {
            applyNotificationStyle();

            final RemoteViews contentView = this.createRemoteViews();
            if (this.getWidgetData2() != null)
            {
                WidgetUtil.updatePersistentNotificationViews(this.getEngine().getContext(), contentView, this.getWidgetData2(), null);
            }

            this.notification.contentView = contentView;
            this.getNotificationManager().notify(100, this.notification);
        }
    }

    @SuppressLint("NewApi")
    protected void applyNotificationStyle()
    {
        Context context = this.getEngine().getContext();
        // A visible status icon uses the "ic_notif_under" drawable at maximum priority; a hidden
        // one uses "ic_notif_none" at minimum priority.
        int iconId = ResourceUtil.getResourceIdByNameAndType(context, "ic_notif_under", "drawable");
        int priority = Notification.PRIORITY_MAX;

        if (!this.isStatusIconEnabled())
        {
            iconId = ResourceUtil.getResourceIdByNameAndType(context, "ic_notif_none", "drawable");
            priority = Notification.PRIORITY_MIN;
        }

        if (!"ldaProduction".startsWith("lda"))
        {
            notification.icon = iconId;
        }

        // The priority field is written only on Jelly Bean and later, the range the NewApi
        // suppression above covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            notification.priority = priority;
        }
        // Turn off all other defaults
        notification.defaults = 0;
        notification.vibrate = null;
    }

    @Override
    public final void onPlanConfigChanged2(IPlanConfig planConfig)
    {
        // Plan config changes are queued on the handler as message 2, carrying the config as the
        // message object, so the work runs on the handler's thread.
        this.getHandler().sendMessage(this.getHandler().obtainMessage(2, planConfig));
    }

    @Override
    public final void onAlertRuleChanged2(IAlertRule alertRule)
    {
        // Alert rule changes follow the same path as message 3.
        sendMessage(3, alertRule);
    }

    @Override
    public final void onTriggeredAlertChanged2(ITriggeredAlert triggeredAlert)
    {
    }

    @Override
    public final void onPersistentStoreMigrationProgress(int percent)
    {
    }

    @Override
    public final void onDataReset()
    {
    }

    protected final void fireNewVersionNotification(Context context, String topString, String messageString, String accentColorString)
    {
        // The arguments are resource names, resolved here into the displayed title and body.
        String topStringActual = ResourceUtil.getStringResourceByName(context, topString);
        String messageStringActual = ResourceUtil.getStringResourceByName(context, messageString);

        Log.format("<--> fireNewVersionAvailableNotificationInternal(%d,%s,%s)", 13376, topStringActual,
                messageStringActual);
        // Starts from the alerting builder, then swaps in a drawable icon, adds the accent color
        // and big text, and turns vibration off.
        Builder builder = createNotificationBuilder(context);

        // Ticker-text
        builder.setTicker(topStringActual);

        // Small Icon
        builder.setSmallIcon(ResourceUtil.getResourceIdByNameAndType(context, getIconName(), "drawable"));

        // Accent Color
        builder.setColor(ResourceUtil.getColorResourceByName(context, accentColorString));

        // Set large text
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageStringActual));

        // Set intent
        PendingIntent pendingIntent = getInstallPendingIntent(context);

        // Set Notification Title
        builder.setContentTitle(topStringActual);

        // Set Notification Text
        builder.setContentText(messageStringActual);

        // Open pending intent on tap
        builder.setContentIntent(pendingIntent);

        // Disable vibrate
        builder.setVibrate(null);

        // The fixed id 13376 means a later new-version notification replaces the earlier one
        // instead of stacking.
        getNotificationManager().notify(13376, builder.build());
    }

    private PendingIntent getInstallPendingIntent(Context context)
    {
        PendingIntent pendingIntent;
        // The install URI comes from the "latest_mdm_install_uri" store key.
        String latestMDMInstallPath = this.persistentStore.fetchPersistentContextAsString("latest_mdm_install_uri", "");
        final Uri latestMDMInstallUri = Uri.parse(latestMDMInstallPath);
        Intent openIntent = new Intent(Intent.ACTION_VIEW, latestMDMInstallUri);
        try
        {
            // The missing-handler case is turned into ActivityNotFoundException, so it shares one
            // fallback path with a failing PendingIntent lookup.
            if (openIntent.resolveActivity(context.getPackageManager()) == null)
            {
                throw new ActivityNotFoundException();
            }
            pendingIntent = PendingIntent.getActivity(context, 0, openIntent, 0);
        }
        catch (ActivityNotFoundException e)
        {
            // Fall back to the app's Play Store page
            openIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
            pendingIntent = PendingIntent.getActivity(context, 0, openIntent, 0);
        }
        return pendingIntent;
    }
}
