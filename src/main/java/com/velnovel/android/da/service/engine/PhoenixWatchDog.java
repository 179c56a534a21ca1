package com.velnovel.android.da.service.engine;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Reschedules itself on every run, so once scheduled it keeps recurring about every 12 hours.
 */
public class PhoenixWatchDog extends IntentService {

    /**
     * Interval in ms at which this intent service should be run
     */
    private static final long WATCHDOG_INTERVAL = 12 * 60 * 60 * 1000; // 12 hrs

    /**
     * Code for pending intent
     */
    private static final int REQUEST_CODE = 1337;

    public PhoenixWatchDog() {
        super("PhoenixWatchDog");
    }

    public PhoenixWatchDog(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String.format(
                Locale.CANADA,
                "--> onHandleIntent(%s)",
                intent == null ? "null" : intent.toString()
        );
        // Rescheduling is the only work done here. Without it the chain stops after one run.
        scheduleWatchdog(getBaseContext());
    }

    /**
     * Schedule this intent service to be launched at recurring intervals
     *
     * @param context android context for this application
     */
    public static void scheduleWatchdog(Context context) {
        // With a null context nothing is scheduled and the chain ends.
        if (context == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        // Every call uses the same request code and intent, and FLAG_CANCEL_CURRENT cancels the
        // earlier PendingIntent. So at most one watchdog run is pending at a time.
        PendingIntent nextRunIntent = PendingIntent.getService(
                context,
                REQUEST_CODE,
                new Intent(context, PhoenixWatchDog.class),
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        // Elapsed-realtime time counts from boot, sleep included, and ignores wall-clock changes.
        // The WAKEUP variant wakes the device. 12 h is 43,200,000 ms.
        alarmManager.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + WATCHDOG_INTERVAL,
                nextRunIntent
        );
    }

}
