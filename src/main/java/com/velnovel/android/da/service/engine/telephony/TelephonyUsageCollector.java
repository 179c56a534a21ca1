/*
 * Gathers voice, SMS and MMS usage from the device's call log and message providers into the
 * engine's persistent store, pairing each stored Usage with a TelephonyLog so a provider row is
 * not stored twice. start registers a system time listener and two content observers that only
 * post message codes; processMessage does the work: 1 syncs everything, 3 and 4 mark messages or
 * calls dirty, 2003 collects the dirty categories, 2 rewinds markers after a large clock change,
 * and 5 recollects after a permission grant. Each pass reads rows newer than its persisted marker,
 * then advances that marker.
 */
package com.velnovel.android.da.service.engine.telephony;

import android.content.ContentProviderClient;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CallLog;

import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.PhoneNumber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.TelephonyLog;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.utilities.AppOpsUtil;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.collector.BaseCollector;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.systemtime.SystemTimeMonitor;
import com.velnovel.android.da.service.engine.monitor.systemtime.TimeChangeObserver;

import java.util.Calendar;
import java.util.Date;

/**
 * Collects Telephony Usages
 */
public @SuppressWarnings("unused") class TelephonyUsageCollector extends BaseCollector
{
    /**
     * Column names and URI for the SMS query, chosen once in the constructor by SDK level.
     */
    private final SmsColumns smsColumns;
    /**
     * Supplies the URI and column names for the MMS query and for the per-message addr lookup.
     */
    private final MessageLogReader messageLogReader;

    /**
     * Observer on the SMS/MMS conversations URI; it posts code 3 and is kept so stop can
     * unregister it.
     */
    private ContentObserver mmsObserver;
    @SuppressWarnings("FieldCanBeLocal")
    private ContentObserver smsObserver;
    /**
     * Observer on the call log URI; it posts code 4 and is kept so stop can unregister it.
     */
    private ContentObserver callLogObserver;

    /**
     * Dirty flags set by codes 3 and 4 and cleared by code 2003 after the matching collection, so
     * several provider changes between engine-wide collections cost one pass.
     */
    private boolean mmsChanged;
    private boolean callLogChanged;

    /**
     * Registered with the system time monitor in start and removed in stop.
     */
    private TimeChangeObserver systemTimeListener = new TimeChangeObserver()
    {
        @Override
        public void onTimeChanged()
        {
            // system time changed
            sendEmptyMessage(2);
        }

        @Override
        public void onTimeZoneChanged()
        {
            // No need to handle TimeZone Change.
        }
    };

    /**
     * Private so getInstance holds the only instance; picks the legacy or modern SMS and MMS
     * mappings by whether the SDK is below KitKat.
     */
    private TelephonyUsageCollector()
    {
        this.smsColumns = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                ? new LegacySmsColumns()
                : new ModernSmsColumns();
        this.messageLogReader = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                ? new LegacyMessageLogReader()
                : new ModernMessageLogReader();
    }

    /**
     * volatile so a thread that sees a non-null value in the unlocked check also sees the fully
     * built object.
     */
    private static volatile TelephonyUsageCollector instance;

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * passed the first check from each creating an instance.
     */
    public static TelephonyUsageCollector getInstance()
    {
        if (instance == null)
        {
            synchronized (TelephonyUsageCollector.class)
            {
                if (instance == null)
                {
                    instance = new TelephonyUsageCollector();
                }
            }
        }
        return instance;
    }

    @Override
    public void start(IEngine engine)
    {
        // super.start runs before the listener and observers are registered; the last step queues
        // code 1, so a full sync of all three categories follows.
        super.start(engine);

        // register listener
        super.setMonitorListener(MonitorType.SystemTimeMonitor, systemTimeListener, true);

        // register Call Log content observer
        callLogObserver = registerObserver(callLogObserver, CallLog.Calls.CONTENT_URI, false, 4);

        // register SMS/MMS conversations content observer
        mmsObserver = registerObserver(mmsObserver, Uri.parse("content://mms-sms/conversations/"), true, 3);

        // Kick-off collecting in background
        sendEmptyMessage(1);
    }

    @Override
    public void stop()
    {
        stopAndWait();
        super.setMonitorListener(MonitorType.SystemTimeMonitor, systemTimeListener, false);
        // Each observer is unregistered only if non-null and then cleared, so a second stop skips
        // it and a later start builds a fresh one.
        if (callLogObserver != null)
        {
            getContext().getContentResolver().unregisterContentObserver(callLogObserver);
            callLogObserver = null;
        }
        if (mmsObserver != null)
        {
            getContext().getContentResolver().unregisterContentObserver(mmsObserver);
            mmsObserver = null;
        }
        if (smsObserver != null)
        {
            getContext().getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
        super.stop();
    }

    @Override
    public final void processMessage(Message msg)
    {
        // The base class sees every message first; codes not listed here fall to default and do
        // nothing more.
        super.processMessage(msg);

        switch (msg.what)
        {
            // system time changed
            case 2:
                // Taken before the delta check and used as the upper bound for the three store
                // lookups below.
                final long currentTime = System.currentTimeMillis();
                getEngine().getMonitor(MonitorType.SystemTimeMonitor);

                // Example: a last change delta of 30,000 ms is ignored, while 90,000 ms exceeds
                // the 60,000 ms threshold and resets all three markers.
                final int TIME_CHANGED_TRIGGER_THRESHOLD_MILLIS = 1000 * 60;

                if (SystemTimeMonitor.getLastTimeChangeDelta() > TIME_CHANGED_TRIGGER_THRESHOLD_MILLIS)
                {
                    // Each marker is reset from stored usage before currentTime instead of being
                    // kept; syncAll then rereads from there, and the TelephonyLog checks in each
                    // pass skip rows that are already stored.
                    final IPersistentStore store = getEngine().getPersistentStoreManager();

                    // Update last known sync times to be pessimistic and avoid dropping any usage logs

                    saveLastSyncTime(store.fetchLastUsageDatePriorToTime(UsageCategoryEnum.Sms, currentTime), "last_sms_log_insert");

                    saveLastSyncTime(store.fetchLastUsageDatePriorToTime(UsageCategoryEnum.Mms, currentTime), "last_mms_log_insert");

                    saveLastSyncTime(store.fetchLastUsageDatePriorToTime(UsageCategoryEnum.Voice, currentTime), "last_call_log_sync");

                    // Re-collect usages with updated sync times
                    syncAll();
                }
                break;

            // SMS/MMS conversations changed
            case 3:
                // Only flags the change; the collection waits for code 2003.
                mmsChanged = true;
                break;

            // call log changed
            case 4:
                callLogChanged = true;
                break;

            // collect everything
            case 1:
                syncAll();
                break;

            // app operation states changed
            case 5:
                // Code 5 needs an AppOperationStates in msg.obj; any other object fails the cast.
                final AppOperationStates opState = (AppOperationStates) msg.obj;

                // Only a Granted state triggers collection; ReadSms covers both the SMS and MMS
                // passes, and all run with recollect true, so no location or network context is
                // attached.
                if (AppOperationStates.Mode.Granted.equals(opState.getOpState(AppOpEnum.ReadCallLog)))
                {
                    collectCallLogs(true);
                }

                if (AppOperationStates.Mode.Granted.equals(opState.getOpState(AppOpEnum.ReadSms)))
                {
                    collectSmsLogs(true);
                    collectMmsLogs(true);
                }

                break;

            // engine-wide collection
            case 2003:
                // Only dirty categories are collected, with recollect false so buildUsage attaches
                // the current location and network; each flag is cleared only after its collection
                // returns.
                if (callLogChanged)
                {
                    collectCallLogs(false);
                    callLogChanged = false;
                }

                if (mmsChanged)
                {
                    collectMmsLogs(false);
                    collectSmsLogs(false); // MMS and SMS messages tend to be linked to one another (conversations).
                    mmsChanged = false;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs all three passes with recollect true; each pass checks its own permission and marker,
     * so one denied permission skips only its own categories.
     */
    public final void syncAll()
    {
        collectCallLogs(true);
        collectSmsLogs(true);
        collectMmsLogs(true);
    }

    /**
     * Reads calls dated after the last_call_log_sync marker, stores one Voice usage per new
     * incoming call or outgoing call with nonzero duration, and moves the marker to the newest
     * call date seen.
     */
    private void collectCallLogs(boolean recollect)
    {
        try
        {
            final AppOperationStates appOps = AppOpsUtil.getAppOps(getContext());
            // Only an explicit NotGranted state ends the pass here; any other state goes on to the
            // query, where a refusal arrives as the SecurityException caught below.
            if (AppOperationStates.Mode.NotGranted.equals(appOps.getOpState(AppOpEnum.ReadCallLog)))
            {
                // We're not allowed to read the call log so just exit
                return;
            }

            long currentTime = System.currentTimeMillis();
            long lastCollectionTime;

            final String CALL_LOG_DATE = CallLog.Calls.DATE;
            final String CALL_LOG_TYPE = CallLog.Calls.TYPE;
            final String CALL_LOG_ID = CallLog.Calls._ID;
            final String CALL_LOG_DURATION = CallLog.Calls.DURATION;
            final String CALL_LOG_NUMBER = CallLog.Calls.NUMBER;
            // COUNTRY_ISO is requested only on Lollipop and later; on older SDKs it stays null and
            // is left out of the projection.
            final String CALL_LOG_ISO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? CallLog.Calls.COUNTRY_ISO: null;
            final String CALL_LOG_ISO_DEFAULT = "";

            // Call type codes compared with the TYPE column: 1 is incoming and 2 is outgoing;
            // every other type is skipped.
            final long VCALL_INCOMING_TYPE = 1;
            final long VCALL_OUTGOING_TYPE = 2;

            // Set the date from when call log will be parse if last collection time is set
            // Otherwise default to 1st of month, three calendar months previous.
            lastCollectionTime = getLastSyncTime(currentTime, "last_call_log_sync");
            // Resolved once per pass and shared by every usage created in it, whatever the call's
            // own date.
            PlanConfig currentPlan = getCurrentPlanConfig();

            // Get all the calls after the specific date
            Cursor cursor = getContext().getContentResolver().query( CallLog.Calls.CONTENT_URI,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            ? new String[] { CALL_LOG_ID, CALL_LOG_TYPE, CALL_LOG_NUMBER, CALL_LOG_DATE, CALL_LOG_DURATION, CALL_LOG_ISO }
                            : new String[] { CALL_LOG_ID, CALL_LOG_TYPE, CALL_LOG_NUMBER, CALL_LOG_DATE, CALL_LOG_DURATION },
                    String.format("%s > ?", CALL_LOG_DATE),
                    new String[] { String.valueOf(lastCollectionTime) },
                    null);

            // The saved marker is the newest call date read, or the previous marker when no row is
            // read. It is saved whether or not any row was inserted.
            long lastInsertTime = lastCollectionTime;

            // A null cursor or an empty result skips the loop; the marker below is then saved
            // unchanged.
            if (cursor != null && cursor.moveToFirst())
            {
                int nCallTypeIndex = cursor.getColumnIndex(CALL_LOG_TYPE);
                int nCallNumberIndex = cursor.getColumnIndex(CALL_LOG_NUMBER);
                int nCallDateIndex = cursor.getColumnIndex(CALL_LOG_DATE);
                int nDurationIndex = cursor.getColumnIndex(CALL_LOG_DURATION);
                int nLogIdColumn = cursor.getColumnIndex(CALL_LOG_ID);

                // Starting country for number parsing: the stored network country in upper case,
                // or empty when unknown, which toPhoneNumber turns into null.
                String lastKnownCountryIso = getEngine().getPersistentStoreManager()
                        .fetchPersistentContextAsString("last_known_network_country_iso",CALL_LOG_ISO_DEFAULT).toUpperCase();

                do
                {
                    int nLogId = cursor.getInt(nLogIdColumn);
                    // Every row read moves the marker, including rows already logged, missed or
                    // rejected. Example: marker 50 and rows dated 100, 250 and 180 give 250.
                    lastInsertTime = Math.max(lastInsertTime, cursor.getLong(nCallDateIndex));
                    // A TelephonyLog keyed by Voice and the provider _id means an earlier pass
                    // already stored this call.
                    TelephonyLog telephonyLog = getEngine().getPersistentStoreManager().fetchTelephonyLogById(UsageCategoryEnum.Voice, nLogId);
                    if (telephonyLog == null)
                    {
                        int nCallType = cursor.getInt(nCallTypeIndex);
                        int nSeconds = cursor.getInt(nDurationIndex);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            // A non-null per-call country replaces the running value and carries
                            // over to later rows that have none; unlike the stored value, it is
                            // not upper-cased.
                            String str = cursor.getString(cursor.getColumnIndex(CALL_LOG_ISO));
                            if(str != null)
                                lastKnownCountryIso = str;
                        }

                        // Ignore "MISSED", "DECLINED" or "REJECTED"
                        if (nCallType == VCALL_INCOMING_TYPE
                                || (nCallType == VCALL_OUTGOING_TYPE && nSeconds > 0))
                        {
                            long lCallDate = cursor.getLong(nCallDateIndex);

                            // Sets up our usage object
                            final Usage usage = buildUsage(recollect);
                            usage.setUsageCategory(UsageCategoryEnum.Voice);
                            usage.setPlanConfig(currentPlan);
                            usage.setUsageTimestamp(new Date(lCallDate));
                            usage.setPhoneNumber(toPhoneNumber(cursor.getString(nCallNumberIndex), lastKnownCountryIso));

                            // Incoming seconds count as ingress and outgoing seconds as egress; an
                            // incoming call of 0 seconds still yields a usage of 0.
                            if (nCallType == VCALL_INCOMING_TYPE)
                                usage.addIngressUsage(nSeconds);
                            else
                                usage.addEgressUsage(nSeconds);

                            // Create a "TelephonyLog" object so we can avoid duplication later
                            if(getEngine().getPersistentStoreManager().createUsage(usage))
                            {
                                // The log row is written only after createUsage succeeds, so a
                                // failed insert leaves the call without a TelephonyLog.
                                TelephonyLog TelObj = new TelephonyLog();
                                TelObj.setUsageCategory(UsageCategoryEnum.Voice);
                                TelObj.setLogId(nLogId);

                                getEngine().getPersistentStoreManager().createTelephonyLog(TelObj);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();

            // Update sync time
            saveLastSyncTime(lastInsertTime, "last_call_log_sync");
        }
        catch (SecurityException ex)
        {
            Log.e("TelephonyUsageCollector", "Can't access call log: " + ex.getMessage(), ex);
        }
    }

    /**
     * Reads SMS rows whose date or date_sent is after last_sms_log_insert, stores one Sms usage
     * per new incoming or outgoing message counted in segments, and moves the marker to this
     * pass's start time.
     */
    private void collectSmsLogs(boolean recollect)
    {
        try
        {
            final AppOperationStates appOps = AppOpsUtil.getAppOps(getContext());
            if (AppOperationStates.Mode.NotGranted.equals(appOps.getOpState(AppOpEnum.ReadSms)))
            {
                // We're not allowed to read SMS so just exit
                return;
            }

            // Serves both as the future-date limit for resolveTimestamp and as the new marker
            // value.
            final long currentTime = System.currentTimeMillis();

            // Set the date from when SMS messages will be parsed if last collection time is set
            // Otherwise default to 1st of month, three calendar months previous.
            long lastCollectionTime = getLastSyncTime(currentTime, "last_sms_log_insert");
            // The marker moves only when some insert succeeded and none failed in this pass.
            boolean rowsInserted = false;
            boolean insertFailed = false;

            PlanConfig currentPlan = getCurrentPlanConfig();

            // Get all SMS messages after a specific date
            final Cursor cursor = getContext().getContentResolver().query(
                    smsColumns.getUri(),
                    new String[]{"*"},
                    String.format("%s > ? OR %s > ?", smsColumns.getDateSentColumn(), smsColumns.getDateColumn()),
                    new String[] { String.valueOf(lastCollectionTime), String.valueOf(lastCollectionTime) },
                    null
            );

            // A row qualifies if either timestamp is newer than the marker, since both columns are
            // compared with the same value.
            if (cursor != null && cursor.moveToFirst())
            {
                int nMsgTypeIndex = cursor.getColumnIndex(smsColumns.getTypeColumn());
                int nMsgNumberIndex = cursor.getColumnIndex(smsColumns.getAddressColumn());
                int nMsgDateIndex = cursor.getColumnIndex(smsColumns.getDateColumn());
                int nMsgDateSentIndex = cursor.getColumnIndex(smsColumns.getDateSentColumn());
                int nLogIdColumn = cursor.getColumnIndex(smsColumns.getIdColumn());
                final int nMsgBodyIndex = cursor.getColumnIndex(smsColumns.getBodyColumn());

                String lastKnownCountryIso = getEngine().getPersistentStoreManager()
                        .fetchPersistentContextAsString("last_known_network_country_iso","").toUpperCase();

                do
                {
                    int nLogId = cursor.getInt(nLogIdColumn);

                    // Skip messages that were already recorded
                    TelephonyLog telephonyLog = getEngine().getPersistentStoreManager().fetchTelephonyLogById(UsageCategoryEnum.Sms, nLogId);
                    if (telephonyLog == null)
                    {
                        final int nSmsType = cursor.getInt(nMsgTypeIndex);
                        // Takes the later of date and date_sent unless that is in the future; a 0
                        // result means both are past currentTime, and the row is skipped without a
                        // TelephonyLog, so a later pass can read it again.
                        final long usageDate = resolveTimestamp(
                                cursor.getLong(nMsgDateIndex),
                                cursor.getLong(nMsgDateSentIndex),
                                currentTime
                        );

                        if (usageDate != 0)
                        {

                            // Finally insert usage
                            final Usage usage = buildUsage(recollect);

                            usage.setUsageCategory(UsageCategoryEnum.Sms);
                            usage.setUsageTimestamp(new Date(usageDate));
                            usage.setPlanConfig(currentPlan);
                            usage.setPhoneNumber(toPhoneNumber(cursor.getString(nMsgNumberIndex), lastKnownCountryIso));

                            // Type 1 counts as ingress and type 2 as egress, both in segments;
                            // continue inside the do-while still reaches moveToNext, so other
                            // types are skipped without ending the loop.
                            if (nSmsType == 1)
                                usage.addIngressUsage(countSmsSegments(cursor.getString(nMsgBodyIndex)));
                            else if (nSmsType == 2)
                                usage.addEgressUsage(countSmsSegments(cursor.getString(nMsgBodyIndex)));
                            else
                                continue;

                            // Create a "TelephonyLog" object for every SMS usage we store
                            rowsInserted = getEngine().getPersistentStoreManager().createUsage(usage);
                            // rowsInserted holds only the latest insert's outcome, while
                            // insertFailed stays set after any failure; together they require at
                            // least one insert and no failure before the marker moves.
                            if (rowsInserted)
                            {
                                TelephonyLog TelObj = new TelephonyLog();
                                TelObj.setUsageCategory(UsageCategoryEnum.Sms);
                                TelObj.setLogId(nLogId);

                                getEngine().getPersistentStoreManager().createTelephonyLog(TelObj);
                            }
                            else
                                insertFailed = true;
                        }
                    }
                } while (cursor.moveToNext());
            }
            // With nothing new inserted the marker stays put, and the next pass queries the same
            // window again, relying on the TelephonyLog check to skip stored rows.
            if (cursor != null)
                cursor.close();

            // Update sync time if we inserted a new row
            if (rowsInserted && !insertFailed)
                saveLastSyncTime(currentTime, "last_sms_log_insert");
        }
        catch (SecurityException ex)
        {
            Log.e("TelephonyUsageCollector", "Can't access SMS log: " + ex.getMessage(), ex);
        }
    }

    /**
     * Follows the SMS pattern for MMS through a ContentProviderClient: each new incoming or
     * outgoing message counts as one unit, and its phone number comes from the message's addr
     * rows.
     */
    private void collectMmsLogs(boolean recollect)
    {
        try
        {
            final AppOperationStates appOps = AppOpsUtil.getAppOps(getContext());
            if (AppOperationStates.Mode.NotGranted.equals(appOps.getOpState(AppOpEnum.ReadSms)))
            {
                // We're not allowed to read the MMS log so just exit
                return;
            }

            final long currentTime = System.currentTimeMillis();

            // Set the date from when MMS messages will be parsed if last collection time is set
            // Otherwise default to 1st of month, three calendar months previous.
            final long lastCollectionTime = getLastSyncTime(currentTime, "last_mms_log_insert");
            // Same marker rule as the SMS pass: it moves to currentTime only if at least one
            // insert happened and none failed.
            boolean rowsInserted = false;
            boolean insertFailed = false;
            final PlanConfig currentPlan = getCurrentPlanConfig();
            // Declared outside the try so the finally block can close whichever cursors are open.
            Cursor mmsCursor = null;
            Cursor addrCursor = null;
            // Address types in the MMS addr table: 137 = sender, 151 = recipient
            final String [] incomingAddrType = { "137" };
            final String [] outgoingAddrType = { "151" };

            // A null client skips all reading; rowsInserted stays false, so the marker is kept.
            final ContentProviderClient client = getContext().getContentResolver().acquireContentProviderClient(messageLogReader.getUri());
            if (client != null)
            {
                // The marker goes to the query in seconds by integer division: 12,345 ms becomes
                // 12, so only rows dated 13 s or later match.
                try
                {
                    // Get all MMS messages after a specific date (MMS dates are stored in seconds)
                    mmsCursor = client.query(
                            messageLogReader.getUri(),
                            new String[]{"*"},
                            String.format("%s > ? OR %s > ?", messageLogReader.getDateSentColumn(), messageLogReader.getDateColumn()),
                            new String[]{String.valueOf(lastCollectionTime / 1000L), String.valueOf(lastCollectionTime / 1000L)},
                            null
                    );

                    if (mmsCursor != null && mmsCursor.moveToFirst())
                    {
                        int nMsgTypeIndex = mmsCursor.getColumnIndex(messageLogReader.getTypeColumn());
                        int nMsgDateIndex = mmsCursor.getColumnIndex(messageLogReader.getDateColumn());
                        int nMsgDateSentIndex = mmsCursor.getColumnIndex(messageLogReader.getDateSentColumn());
                        int nLogIdColumn = mmsCursor.getColumnIndex(messageLogReader.getIdColumn());

                        String lastKnownCountryIso = getEngine().getPersistentStoreManager()
                                .fetchPersistentContextAsString("last_known_network_country_iso","").toUpperCase();

                        do
                        {
                            final int nLogId = mmsCursor.getInt(nLogIdColumn);

                            // Skip messages that were already recorded
                            final TelephonyLog telephonyLog = getEngine().getPersistentStoreManager().fetchTelephonyLogById(UsageCategoryEnum.Mms, nLogId);
                            if (telephonyLog == null)
                            {
                                final int nMmsType = mmsCursor.getInt(nMsgTypeIndex);
                                // currentTime is scaled down to seconds for the comparison and the
                                // result scaled back to milliseconds. Example: date 50, date_sent
                                // 40 and now 60 s give 50,000 ms; a 0 result stays 0 and skips the
                                // row.
                                final long usageDate =
                                        1000L * resolveTimestamp(
                                                mmsCursor.getLong(nMsgDateIndex),
                                                mmsCursor.getLong(nMsgDateSentIndex),
                                                currentTime / 1000L
                                        );

                                if (usageDate != 0)
                                {

                                    // Finally insert usage
                                    final Usage usage = buildUsage(recollect);

                                    usage.setUsageCategory(UsageCategoryEnum.Mms);
                                    usage.setUsageTimestamp(new Date(usageDate));
                                    usage.setPlanConfig(currentPlan);

                                    final String [] addrTypeArgument;

                                    // Type 1 looks up the incoming addr type and type 2 the
                                    // outgoing one, each counting one unit; any other type is
                                    // skipped through continue, which still advances the cursor.
                                    if (nMmsType == 1)
                                    {
                                        addrTypeArgument = incomingAddrType;
                                        usage.addIngressUsage(1L);
                                    } else if (nMmsType == 2)
                                    {
                                        addrTypeArgument = outgoingAddrType;
                                        usage.addEgressUsage(1L);
                                    } else
                                        continue;

                                    final int messageId = mmsCursor.getInt(mmsCursor.getColumnIndex(messageLogReader.getIdColumn()));

                                    // Only one addr cursor is open at a time: the previous
                                    // message's cursor is closed before the next query, and the
                                    // last one is closed in finally.
                                    if (addrCursor != null)
                                        addrCursor.close();

                                    // Builds the path as the message id plus /addr under the MMS
                                    // URI, for example 42/addr, filtered to the chosen address
                                    // type.
                                    addrCursor = client.query(// Match message ID to address table to get phone number
                                            Uri.withAppendedPath( messageLogReader.getUri(), String.format("%d/addr", messageId)),
                                            new String[]{"*"}, "type=?", addrTypeArgument, null);

                                    // Only the first matching addr row is used; if none matches,
                                    // the usage is stored with no phone number.
                                    if (addrCursor != null && addrCursor.moveToFirst())
                                            usage.setPhoneNumber(toPhoneNumber(addrCursor.getString(addrCursor.getColumnIndex(messageLogReader.getAddressColumn())), lastKnownCountryIso));


                                    // Create a "TelephonyLog" object for every MMS usage we store
                                    rowsInserted = getEngine().getPersistentStoreManager().createUsage(usage);
                                    if (rowsInserted)
                                    {
                                        final TelephonyLog TelObj = new TelephonyLog();
                                        TelObj.setUsageCategory(UsageCategoryEnum.Mms);
                                        TelObj.setLogId(nLogId);

                                        getEngine().getPersistentStoreManager().createTelephonyLog(TelObj);
                                    }
                                    else
                                        insertFailed = true;
                                }
                            }
                        } while (mmsCursor.moveToNext());
                    }
                } catch (RemoteException ex)
                {
                    // The marker stays put so the unread rows are queried again next pass.
                    rowsInserted = false;
                    Log.e("TelephonyUsageCollector", String.format("RemoteExceptionError %s while reading Mms log", ex.getMessage()));
                } finally
                {
                    if (mmsCursor != null)
                        mmsCursor.close();
                    if (addrCursor != null)
                        addrCursor.close();
                    // release sits in finally, so the client is also freed after a
                    // RemoteException.
                    client.release();
                }
            }

            // Update sync time if we inserted a new row
            if (rowsInserted && !insertFailed)
                saveLastSyncTime(currentTime, "last_mms_log_insert");
        }
        catch (SecurityException ex)
        {
            Log.e("TelephonyUsageCollector", "Can't access MMS log: " + ex.getMessage(), ex);
        }
    }

    /**
     * One segment for null bodies or lengths up to 160; longer bodies are divided by 153 and
     * rounded up: 161 gives 2, 306 gives 2, 307 gives 3.
     */
    private static int countSmsSegments(String body)
    {
        return body == null || body.length() <= 160
                ? 1
                : (int) Math.ceil(body.length() / 153.0);
    }

    /**
     * Creates an observer only when none is passed in, so an existing one is registered again
     * rather than duplicated. Its onChange only posts messageWhat, leaving the work to
     * processMessage, and the caller must keep the returned observer to unregister it.
     */
    private ContentObserver registerObserver(ContentObserver observer, Uri uri, boolean notifyForDescendents, int messageWhat)
    {
        if (observer == null)
        {
            observer = new ContentObserver(null)
            {
                @Override
                public void onChange(boolean selfChange)
                {
                    super.onChange(selfChange);
                    sendEmptyMessage(messageWhat);
                }
            };
        }
        getContext().getContentResolver().registerContentObserver(uri, notifyForDescendents, observer);
        return observer;
    }

    private long getLastSyncTime(long referenceTime, String parameterName)
    {
        long lastSyncTime = getEngine().getPersistentStoreManager().fetchPersistentContextAsLong(parameterName, 0);

        // Use the stored sync time if it is set.
        // Otherwise default to 1st of month, three calendar months previous.
        if (lastSyncTime == 0)
        {
            // The time of day is kept: a reference on day 20 of month M at 10:00 gives day 1 of
            // month M-3 at 10:00, and Calendar.add moves the year back when the month crosses
            // January.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(referenceTime);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -3);
            lastSyncTime = calendar.getTimeInMillis();
        }

        return lastSyncTime;
    }

    /**
     * Stores the marker as a decimal string, which getLastSyncTime reads back as a long; 0 reads
     * as unset.
     */
    public final void saveLastSyncTime(long syncTime, String parameterName)
    {
        getEngine().getPersistentStoreManager().updatePersistentContext(parameterName, String.valueOf(syncTime));
    }

    /**
     * An empty country code becomes null, so PhoneNumber gets null instead of an empty string.
     */
    private static PhoneNumber toPhoneNumber(String number, String lastKnownCountryIso)
    {
        if (StringUtil.isEmpty(lastKnownCountryIso)) lastKnownCountryIso = null;
        return new PhoneNumber(number, lastKnownCountryIso);
    }

    /**
     * recollect true gives a bare usage; false adds the current location, the mobile and wifi
     * networks and the radio access technology from the monitors. Both cases get the current time
     * zone offset.
     */
    private Usage buildUsage(boolean recollect)
    {
        Usage usage = new Usage();
        if (!recollect)
        {
            LocationMonitor locationMonitor = (LocationMonitor) getEngine().getMonitor(MonitorType.LocationMonitor);
            NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor) getEngine().getMonitor(MonitorType.NetworkContextMonitor);
            usage.setLocation(locationMonitor.getCurrentLocation());
            usage.setMobileNetwork(networkContextMonitor.mobileNetwork);
            usage.setRadioAccessTechnology(networkContextMonitor.networkContextState.rat);
            usage.setWifiNetwork(networkContextMonitor.wifiNetwork);
        }
        usage.setTimeZoneOffset(TimeUtils.getTimeZoneOffset());
        return usage;
    }

    /**
     * Connected or with a SIM present and roaming gives the Roaming plan with true; every other
     * case gives the Mobile plan with false.
     */
    private PlanConfig getCurrentPlanConfig()
    {
        NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor) getEngine().getMonitor(MonitorType.NetworkContextMonitor);
        if (networkContextMonitor.networkContextState.connected || networkContextMonitor.networkContextState.simPresent)
        {
            if (networkContextMonitor.isRoaming())
                return getEngine().getPlanConfig(PlanModeTypeEnum.Roaming, true);
            return getEngine().getPlanConfig(PlanModeTypeEnum.Mobile, false);

        }
        return getEngine().getPlanConfig(PlanModeTypeEnum.Mobile, false);
    }

    /**
     * Both times use the same unit as currentTime. Example with currentTime 100: (80, 90) gives
     * 90; (80, 120) gives 80 because the later time is in the future; (110, 120) gives 0; (95, 0)
     * gives 95; (120, 0) gives 0.
     */
    private static long resolveTimestamp(long time1, long time2, long currentTime)
    {
        final long min = Math.min(time1, time2);
        final long max = Math.max(time1, time2);
        final long result = max > currentTime ? min : max;

        // If both timestamps are in the future we can't accurately calculate usage -> skip
        return result > currentTime ? 0 : result;
    }
}
