/*
 * Adds a one-time terms notification on top of the base persistent-notification behaviour. start
 * builds the persistent notification, attaches the persistent store, listens to it and syncs
 * foreground state, then reads the accepted terms version, first from the persistent store and
 * then from shared preferences. The terms notification is posted only when a version is known, is
 * below 2, and no delivery time has been recorded. Posting records the delivery time, resets the
 * cleared time to 0 and inserts a check-in. A delete broadcast records when the user clears it,
 * and an AcceptTos event cancels it by id 1002.
 */
package com.velnovel.android.da.service.engine.manager.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;

import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.ResourceUtil;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.enums.SystemEventType;

public final class AstroNotificationManager extends NotificationManager
{
    /**
     * interval defaults to 1000*60*60*24*7 = 604,800,000 ms (seven days), which still fits in int
     * arithmetic, and setInterval overwrites it.
     */
    private long lastCheckTime = 0, interval = 1000 * 60 * 60 * 24 * 7;

    @Override
    public final void start(IEngine engine)
    {
        super.start(engine);

        this.buildPersistentNotification(engine.getContext());
        // The store must be assigned before registerAsListener and updateForegroundState, because
        // both reach persistentStore, the latter through isNotificationChecked.
        this.persistentStore = engine.getPersistentStoreManager();
        this.registerAsListener();

        this.updateForegroundState();

        final Context context = this.getEngine().getContext().getApplicationContext();
        // -1 means the persistent store has no acceptance record, so the shared preference value
        // is tried as a fallback.
        int acceptedVersion = this.persistentStore.fetchPersistentContextAsInt("astro_tos_accepted", -1);
        if (acceptedVersion == -1)
        {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
            acceptedVersion = sharedPreferences.getInt("eula.accepted", -1);
        }

        // Example: version 1 posts the notification; version 2 or higher, or -1 from both sources,
        // skips it.
        if (acceptedVersion != -1 && acceptedVersion < 2)
        {
            final long lastNotificationTime =
                    this.persistentStore.fetchPersistentContextAsLong("last_tos_notification_delivered_time", 0);
            // A delivery time of 0 means it was never delivered; once stored, later starts never
            // post it again.
            if (lastNotificationTime == 0)
            {
                final long currentTime = System.currentTimeMillis();
                final Builder builder = createNotificationBuilder(context);
                final String topString = ResourceUtil.getStringResourceByName(context, "tos_notification_title");
                final String messageString = ResourceUtil.getStringResourceByName(context, "tos_notification_description");

                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(getContext()
                        .getPackageName(), "com.metago.astro.gui.activities.LauncherActivity"));
                // The extra lets the launched activity detect that it was opened from this
                // notification; request code 1002 matches the notification id.
                intent.putExtra("from_tos_notification", true);
                final PendingIntent pendingIntent = getLauncherPendingIntent(context, intent, 1002);

                // Ticker-text
                builder.setTicker(topString);

                builder.setAutoCancel(true);

                // Small Icon
                builder.setSmallIcon(ResourceUtil.getResourceIdByNameAndType(context, "astro_logo_notification", "drawable"));

                // Set large text
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageString));

                // Set Notification Title
                builder.setContentTitle(topString);

                // Set Notification Text
                builder.setContentText(messageString);

                builder.setContentIntent(pendingIntent);

                // Track when this notification is cleared
                final BroadcastReceiver receiver = new BroadcastReceiver()
                {
                    @Override
                    public final void onReceive(final Context context, final Intent intent)
                    {
                        // Unregistering inside onReceive makes the receiver one-shot, so only the
                        // first delete broadcast records a cleared time.
                        AstroNotificationManager.this.saveClearedTime(System.currentTimeMillis());
                        context.unregisterReceiver(this);
                    }
                };

                // The broadcast action matches the filter registered on the next line, so
                // dismissing the notification reaches the receiver above.
                final PendingIntent intent2 = PendingIntent.getBroadcast(context, 0, new Intent("NOTIFICATION_DELETED"), 0);
                context.registerReceiver(receiver, new IntentFilter("NOTIFICATION_DELETED"));
                builder.setDeleteIntent(intent2);

                // Disable vibrate
                builder.setVibrate(null);
                // setVibrate(null) above overrides the vibration pattern that
                // createNotificationBuilder set.
                final Notification notification = builder.build();

                getNotificationManager().notify(1002, notification);

                this.persistentStore.updatePersistentContext("last_tos_notification_delivered_time", String.valueOf(currentTime));
                // Resetting the cleared time to 0 marks the freshly delivered notification as not
                // yet dismissed.
                this.saveClearedTime(0);

                this.persistentStore.insertReporterCheckIn(CheckInReasonEnum.ToSUpdatedLocalNotificationPresented);
            }
        }
    }

    @Override
    public final void stop()
    {
        this.stopAndWait();
        this.unregisterAsListener();

        // Clearing the cached Booleans forces isNotificationChecked and isStatusIconEnabled to
        // re-read the store after a restart.
        this.notifCheckBoxState = null;
        this.statusIconState = null;

        super.stop();
    }

    @Override
    protected final String getIconName()
    {
        return "astro_logo_notification";
    }

    @Override
    public final void setInterval(long intervalInMillis)
    {
        this.interval = intervalInMillis;
    }

    private void saveClearedTime(long clearTime)
    {
        this.persistentStore.updatePersistentContext("last_tos_notification_cleared_time", String.valueOf(clearTime));
    }

    @Override
    public final void handleNotification(SystemEventType notificationType)
    {
        switch (notificationType)
        {
        case AcceptTos:
            // Uses the same id 1002 as the post in start, so accepting the terms removes that
            // notification.
            this.getNotificationManager().cancel(1002);
            break;
        default:
            // Every other event type is only logged and ignored.
            Log.e("AstroNotificationMgr", "We shouldn't be here! notificationType: " + notificationType);
            break;
        }
    }

    @Override
    protected final void notifyNewVersion(Context context)
    {
        // Passes resource names, not text; fireNewVersionNotification resolves them against the
        // given context.
        this.fireNewVersionNotification(context, "new_version_title", "new_version_body",
                "accent_color");
    }
}
