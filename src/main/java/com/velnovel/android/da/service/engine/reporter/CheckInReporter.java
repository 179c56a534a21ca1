/*
 * Queues check-in reasons in the persistent store and uploads check-in and usage reports to a
 * reporting server, with the work driven by numbered messages on the component's handler. start()
 * wires the screen and network monitors, a one-shot check-in timer (message 1) and an hourly
 * periodic timer (message 2), and processMessage dispatches these and the other codes to report
 * sending, retention check-ins and install-age metrics. A usage report covers the span since the
 * last usage report, capped at one week, and shrinks when it cannot be built. Before each data
 * upload the retry interval is backed off and the window end is halved, and an accepted response
 * clears both. Report times, the retry interval and the retention mask are kept as persistent
 * context keys, while scheduleCheckIn requests made before start() are held in memory and replayed
 * once it runs.
 */
package com.velnovel.android.da.service.engine.reporter;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.EngineComponent;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.http.XmlHttpClient;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.ITimer;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.utils.AppVersionController;
import com.velnovel.android.da.service.engine.manager.timer.MessageTask;
import com.velnovel.android.da.service.engine.manager.timer.TimerManager;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateListener;
import com.velnovel.android.da.service.engine.persistentStore.StoreListener;
import com.velnovel.android.da.service.engine.persistentStore.entities.CheckInStatusEnum;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;
import com.velnovel.android.da.service.engine.metrics.flags.CheckInMetric;
import com.velnovel.android.da.service.engine.metrics.flags.CheckInMetricTracker;
import com.velnovel.android.da.service.engine.report.Report;
import com.velnovel.android.da.service.engine.report.ReportAttribute;
import com.velnovel.android.da.service.engine.report.ReportFactory;
import com.velnovel.android.da.service.engine.report.ReportType;
import com.velnovel.android.da.service.engine.report.ServerResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide singleton component that also listens for persistent store changes, though only
 * plan config changes lead to any work.
 */
public class CheckInReporter
  extends EngineComponent
  implements StoreListener
{
  /**
   * Volatile so the double-checked locking in getInstance never hands out a partly built object.
   */
  private static volatile CheckInReporter instance;
  private ITimer checkInTimer;
  private MessageTask checkInTask;
  private ITimer usageTimer;
  private MessageTask heartbeatTask;
  /**
   * Static and never reset, so the URL built on the first send is reused for the life of the
   * process, even across stop and start.
   */
  private static String reportUrl;
  /**
   * Set on each hourly tick. It starts at 0, so the first screen-on event always finds the tick
   * overdue.
   */
  private long lastHeartbeatMillis;
  private CheckInMetricTracker metricTracker;
  private PersistentStoreHolder helper;
  /**
   * True while a data report upload is believed to be running. The hourly tick only trusts it
   * until the upload timeout has passed since reportStartedMillis.
   */
  private volatile boolean reportInProgress;
  private volatile long reportStartedMillis;
  private String marketLabel;
  public volatile boolean started;
  /**
   * Check-in requests made while started is false, as reason and flag pairs, replayed and cleared
   * at the end of start().
   */
  private List<CheckInReasonPair> queuedCheckIns;

  private CheckInReporter() {}

  /**
   * Double-checked locking: the unlocked test skips the monitor once the instance exists, and the
   * locked test stops two threads from both creating one.
   */
  public static CheckInReporter getInstance()
  {
    if (instance == null)
      synchronized (CheckInReporter.class)
      {
        if (instance == null)
          instance = new CheckInReporter();
      }
    return instance;
  }

  @Override
  public void start(IEngine engine)
  {
    // The base start must run first, because getEngine and getHandler below depend on it.
    super.start(engine);
    IPersistentStore store = getEngine().getPersistentStoreManager();
    super.setMonitorListener(MonitorType.ScreenStateMonitor, this.screenListener, true);
    super.setMonitorListener(MonitorType.NetworkContextMonitor, this.networkListener, true);
    if (store != null)
      store.registerListener(this);
    // The codes 1 and 2 become message.what in processMessage: 1 sends a check-in report and 2 is
    // the hourly tick.
    this.checkInTask = new MessageTask(getHandler(), 1);
    this.heartbeatTask = new MessageTask(getHandler(), 2);
    // TimerManager's methods are static
    getEngine().getTimerManager();
    this.checkInTimer = TimerManager.createOneShotTimer(this.checkInTask);
    getEngine().getTimerManager();
    // One-hour initial delay and period, both in milliseconds.
    this.usageTimer = TimerManager.createPeriodicTimer(this.heartbeatTask, 3600000L, 3600000L);
    this.metricTracker = new CheckInMetricTracker(this);
    this.helper = new PersistentStoreHolder(getEngine());
    getEngine().getTimerManager();
    TimerManager.startTimer(this.usageTimer, 5000L);
    IPersistentStore checkInStore = getEngine().getPersistentStoreManager();
    List<ReporterCheckIn> sendingCheckIns = checkInStore.fetchSendingCheckIns();
    if ((sendingCheckIns != null) && (sendingCheckIns.size() > 0))
    {
      // check-ins left in the sending state are queued again
      for (ReporterCheckIn checkIn : sendingCheckIns)
      {
        checkIn.status = CheckInStatusEnum.Pending;
        checkInStore.updateReporterCheckIn(checkIn);
      }
      scheduleCheckInTimer();
    }
    // These getters are called for their side effects. getPersistedDate writes its default when a
    // key is missing or set in the future, so this seeds the stored times, and getMarketLabel
    // fills its cache.
    getLastDailyHeartbeatTime();
    getLastUsageReportTime();
    getLastReportAttemptTime();
    getMarketLabel();
    // Set only after the timers and store are ready. scheduleCheckIn queues requests while this
    // flag is false instead of touching the store.
    this.started = true;
    if ((this.queuedCheckIns != null) && (!this.queuedCheckIns.isEmpty()))
    {
      for (CheckInReasonPair pair : this.queuedCheckIns)
      {
        // The pair's second field is passed as onlyIfNotExists, keeping the choice made by the
        // original caller.
        scheduleCheckIn(pair.reason, pair.sendNow);
      }
      this.queuedCheckIns.clear();
    }
    // pendingStart is a public flag that another component can set before start. It is honoured
    // once by posting message 6, the returned-within-7-days metric check.
    if (this.pendingStart)
    {
      this.pendingStart = false;
      sendEmptyMessage(6);
    }
  }

  @Override
  public void stop()
  {
    // Cleared first so that any check-in requested during shutdown is queued rather than written.
    this.started = false;
    // The monitors stop calling in before the timers and tasks below are cleared.
    super.setMonitorListener(MonitorType.ScreenStateMonitor, this.screenListener, false);
    super.setMonitorListener(MonitorType.NetworkContextMonitor, this.networkListener, false);
    stopAndWait();
    getEngine().getTimerManager();
    TimerManager.removeTimer(this.checkInTimer);
    this.checkInTimer = null;
    this.checkInTask = null;
    TimerManager.removeTimer(this.usageTimer);
    this.usageTimer = null;
    this.heartbeatTask = null;
    this.helper = null;
    this.metricTracker = null;
    IPersistentStore store = getEngine().getPersistentStoreManager();
    if (store != null)
      store.unregisterListener(this);
  }

  /**
   * Only screen-on matters. It posts message 4, which runs the hourly tick early if it is overdue.
   */
  private ScreenStateListener screenListener = new ScreenStateListener()
  {
    @Override
    public final void onScreenOff()
    {
    }

    @Override
    public final void onScreenOn()
    {
      CheckInReporter.this.sendEmptyMessage(4);
    }
  };
  public boolean pendingStart = false;
  private NetworkContextListener networkListener = new NetworkContextListener()
  {
    @Override
    public final void onTetherStateChanged()
    {
    }

    // Regaining a connection restarts the check-in timer, so pending check-ins go out without
    // waiting for another trigger.
    @Override
    public final void onNetworkContextChanged()
    {
      if (CheckInReporter.this.isNetworkConnected())
        CheckInReporter.this.scheduleCheckInTimer();
    }

    // A new SIM and a changed SIM are recorded as different reasons, and both always insert a new
    // row.
    @Override
    public final void onSimChanged(boolean newSim)
    {
      if (newSim)
      {
        CheckInReporter.this.scheduleCheckIn(CheckInReasonEnum.NewSim, false);
        return;
      }
      CheckInReporter.this.scheduleCheckIn(CheckInReasonEnum.SimChange, false);
    }
  };

  private boolean isNetworkConnected()
  {
    // Casts the monitor without a null check, so it relies on the network monitor being registered
    // with the engine.
    return ((NetworkContextMonitor)getEngine().getMonitor(MonitorType.NetworkContextMonitor)).isAnyConnected();
  }

  @Override
  public final void onPlanConfigChanged2(IPlanConfig planConfig)
  {
    // The plan config travels as message.obj, and the metric logic runs later on the handler
    // thread under message 5.
    sendMessage(5, planConfig);
  }

  @Override
  public final void onAlertRuleChanged2(IAlertRule alertRule)
  {
  }

  @Override
  public final void onTriggeredAlertChanged2(ITriggeredAlert triggeredAlert)
  {
  }

  @Override
  public final void onDataReset()
  {
  }

  @Override
  public final void onPersistentStoreMigrationProgress(int percent)
  {
  }

  /**
   * Returns "" for attributes that no case handles. Identifier attributes return "U/A" whenever
   * the hosting service has reporting turned off.
   */
  public final String getAttributeValue(ReportAttribute attribute)
  {
    IPersistentStore store = getEngine().getPersistentStoreManager();
    Context context = getEngine().getContext();
    String value = "";
    switch (attribute)
    {
    case GUID:
      value = store.fetchPersistentContextAsString("guid", "U/A");
      break;
    case HARDWAREID:
      if (isReportingDisabled())
      {
        value = "U/A";
        break;
      }
      // HARDWAREID is the stored IMEI cut to 8 characters, so "123456789012345" becomes
      // "12345678". A shorter value is kept as it is, and null or empty becomes "".
      value = store.fetchPersistentContextAsString("imei", "0");
      if ((value == null) || (value.isEmpty()))
      {
        value = "";
        break;
      }
      if (value.length() > 8)
      {
        value = value.substring(0, 8);
        break;
      }
      break;
    case IMEI:
      if (isReportingDisabled())
      {
        value = "U/A";
        break;
      }
      value = store.fetchPersistentContextAsString("imei", "0");
      break;
    case PROTOCOL:
      value = "1";
      break;
    case DEVICEID:
      if (isReportingDisabled())
      {
        value = "U/A";
        break;
      }
      value = store.fetchPersistentContextAsString("androidid", "0");
      break;
    case OSVERSION:
      value = Util.getOSVersionForReporting();
      break;
    case MODEL:
      value = Build.MODEL;
      break;
    case MAC_ADDR:
      if (isReportingDisabled())
      {
        value = "U/A";
        break;
      }
      value = store.fetchPersistentContextAsString("macaddress", "0");
      break;
    case OSTYPEID:
      value = "2";
      break;
    case SCREEN_SIZE:
      // Returns "-1" when no window manager is available or when either dpi is below 1, which
      // avoids dividing by a zero or near-zero density.
      WindowManager windowManager = (WindowManager)context.getSystemService("window");
      if (windowManager == null)
      {
        value = "-1";
        break;
      }
      DisplayMetrics metrics = new DisplayMetrics();
      Display display = windowManager.getDefaultDisplay();
      int rotation = display.getRotation();
      // Rotation values 1 and 3 are the quarter-turn orientations. Swapping the pixel sizes there
      // keeps width paired with xdpi and height with ydpi.
      int rotated = (rotation == 1) || (rotation == 3) ? 1 : 0;
      display.getMetrics(metrics);
      if ((metrics.xdpi < 1.0F) || (metrics.ydpi < 1.0F))
      {
        value = "-1";
        break;
      }
      double width = rotated != 0 ? metrics.heightPixels : metrics.widthPixels;
      double height = rotated != 0 ? metrics.widthPixels : metrics.heightPixels;
      // diagonal in inches, rounded to tenths and reported in hundredths
      int diagonalTenths = (int)Math.round(10.0D * Math.sqrt(Math.pow(width / metrics.xdpi, 2.0D) + Math.pow(height / metrics.ydpi, 2.0D)));
      // Example: 1080 by 1920 pixels at 400 dpi both ways gives 2.7 and 4.8 inches. The diagonal
      // is √30.33 ≈ 5.507, times 10 rounds to 55, and the reported value is "550".
      value = Integer.valueOf(diagonalTenths * 10).toString();
      break;
    case MANUFACTURER:
      value = Build.MANUFACTURER;
      break;
    case MDMVERSION:
      // Builds a version string with query parameters for app, SDK, platform and market details,
      // and also stores it under "parametrized_version" each time it is requested.
      Uri.Builder builder;
      (builder = Uri.parse("7.8.5-MDM-1710191549").buildUpon()).appendQueryParameter("app_tag", "MDM");
      builder.appendQueryParameter("app_build_timestamp", "2017-10-19T14:04:41");
      builder.appendQueryParameter("app_flavor", "standalone");
      builder.appendQueryParameter("sdk_name", "phoenix");
      builder.appendQueryParameter("sdk_version", "7.8.5");
      builder.appendQueryParameter("app_bundle_id", getContext().getPackageName());
      builder.appendQueryParameter("app_version", Util.getHostAppVersion(getContext()));
      builder.appendQueryParameter("platform", "android");
      builder.appendQueryParameter("is_preload", "0");
      builder.appendQueryParameter("market", getMarketLabel());
      builder.appendQueryParameter("distributor", "exampledistributor");
      value = builder.build().toString();
      getEngine().getPersistentStoreManager().updatePersistentContext("parametrized_version", value);
      break;
    case BRANDEDVERSION:
      try
      {
        // If the package is not found, value stays "" and the check below turns it into "U/A".
        value = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      }
      catch (PackageManager.NameNotFoundException e)
      {
        e.printStackTrace();
      }
      if ((value == null) || (value.isEmpty()))
      {
        value = "U/A";
      }
      break;
    case ADVERTISINGID:
      if (isReportingDisabled())
      {
        value = "U/A";
        break;
      }
      // The advertising ID lookup is a blocking Play services call, and it throws
      // IllegalStateException on the main thread, which fetchAdvertisingId catches.
      value = fetchAdvertisingId(store);
      break;
    default:
      break;
    }
    return value;
  }

  /**
   * Returns true only when a row was inserted now. When onlyIfNotExists is true, a reason already
   * in the store is not added again. A request queued before start returns false even though it is
   * applied later.
   */
  public final boolean scheduleCheckIn(CheckInReasonEnum reason, boolean onlyIfNotExists)
  {
    boolean scheduled;
    if (this.started)
    {
      scheduled = onlyIfNotExists ? getEngine().getPersistentStoreManager().insertReporterCheckInIfNotExist(reason) : getEngine().getPersistentStoreManager().insertReporterCheckIn(reason);
      if (scheduled)
      {
        scheduleCheckInTimer();
        new StringBuilder("CheckIn was scheduled with reason: ").append(reason.toString());
      }
    }
    else
    {
      // not started yet: remember the request until start()
      String.format(Locale.CANADA, "<--> queueReporterCheckIn(%s, %s)", new Object[] { reason.name(), String.valueOf(onlyIfNotExists) });
      if (this.queuedCheckIns == null)
        this.queuedCheckIns = new ArrayList<>();
      this.queuedCheckIns.add(new CheckInReasonPair(reason, onlyIfNotExists));
      scheduled = false;
    }
    return scheduled;
  }

  /**
   * Unlike scheduleCheckIn, this never queues: with no engine, or when the store rejects the
   * insert, nothing is scheduled and false is returned.
   */
  public final boolean scheduleMetaStateCheckIn(CheckInReasonEnum reason)
  {
    boolean scheduled = false;
    if ((getEngine() != null) && (getEngine().getPersistentStoreManager().insertMetaStateReporterCheckIn(reason)))
    {
      scheduleCheckInTimer();
      new StringBuilder("CheckIn was scheduled with reason: ").append(reason.toString());
      scheduled = true;
    }
    return scheduled;
  }

  public final IPersistentStore getPersistentStore()
  {
    return getEngine().getPersistentStoreManager();
  }

  private void sendCheckInReport(boolean isHeartbeat)
  {
    // The default is the current hour. A stored time later than the present is clamped to now, so
    // a report never starts after it ends.
    Date lastReportTime = getPersistedDate("last_checkin_report_time", TimeUtils.getCurrentHour());
    Date now = TimeUtils.getCurrentUtcTime();
    if (lastReportTime == null)
      lastReportTime = null;
    else if (lastReportTime.getTime() > now.getTime())
      lastReportTime = now;
    Report report = ReportFactory.createReport(ReportType.CheckIn, this, getEngine().getPersistentStoreManager(), lastReportTime, now);
    if (report != null)
      sendReport(report, isHeartbeat);
  }

  private Date getLastUsageReportTime()
  {
    // The first usage report reaches back one week before the current hour.
    return getPersistedDate("last_usage_report_time", new Date(TimeUtils.getCurrentHour().getTime() - 604800000L));
  }

  /**
   * Does nothing unless reporting is enabled and a connection is up without cellular roaming.
   * minWindowMillis is the smallest span that is ever attempted.
   */
  final void sendUsageReports(long minWindowMillis, boolean isHeartbeat)
  {
    IPersistentStore store = getEngine().getPersistentStoreManager();
    if (isReportingEnabled())
    {
      NetworkContextMonitor monitor = (NetworkContextMonitor)getEngine().getMonitor(MonitorType.NetworkContextMonitor);
      if ((monitor.isAnyConnected()) && (!monitor.isCellularRoaming()))
      {
        Date lastReportTime = getLastUsageReportTime();
        Date endTime;
        // A stored end time comes from updateReportWindow after a send was attempted. Without one,
        // the window ends at the current hour.
        if ((endTime = getPersistedDate("last_usage_report_end_time", null)) == null)
          endTime = TimeUtils.getCurrentHour();
        Date startCandidate;
        // reports cover at most one week
        if ((lastReportTime.getTime() > endTime.getTime()) || (endTime.getTime() - lastReportTime.getTime() > 604800000L))
          startCandidate = new Date(endTime.getTime() - 604800000L);
        else
          startCandidate = lastReportTime;
        Date startTime = TimeUtils.clampDateToHour(startCandidate);
        endTime = TimeUtils.clampDateToHour(endTime);
        if (isHeartbeat)
          endTime = new Date(endTime.getTime() + 3600000L);
        Report report = null;
        // Example with a one-hour minimum: 00:00 to 06:00 tries 6h, then 3h ending 03:00, then
        // 1.5h ending 01:30, then 0.75h. That is below the minimum, so the loop stops. Only the
        // end moves, and the start stays fixed.
        long windowMillis = Math.max(minWindowMillis, endTime.getTime() - startTime.getTime());
        while ((report == null) && (windowMillis >= minWindowMillis))
        {
          try
          {
            report = ReportFactory.createReport(ReportType.DataReport, this, getEngine().getPersistentStoreManager(), startTime, endTime);
            // A report that was built counts as done even when sendReport skips the upload for
            // lack of a network.
            if (report != null)
              sendReport(report, isHeartbeat);
          }
          catch (Throwable t)
          {
            Log.e("Reporter", "Failed to build report. Exception: " + t.getMessage());
            report = null;
          }
          if (report != null)
            continue;
          // halve the report window and try again
          System.gc();
          windowMillis /= 2L;
          endTime.setTime(Math.min(endTime.getTime(), startTime.getTime() + windowMillis));
        }
        if (report == null)
          store.updatePersistentContext("last_usage_report_time", TimeUtils.getSqlTimestamp(new Date(startTime.getTime() + minWindowMillis)));
      }
    }
  }

  /**
   * Handled as message 3: records a heartbeat check-in, then sends a check-in report and a
   * one-hour-minimum usage report, both marked as heartbeats.
   */
  private void sendHeartbeat()
  {
    getEngine().getPersistentStoreManager().insertReporterCheckIn(CheckInReasonEnum.Heartbeat);
    sendCheckInReport(true);
    sendUsageReports(3600000L, true);
  }

  @Override
  public final void processMessage(Message message)
  {
    // The base component sees every message before the codes handled here.
    super.processMessage(message);
    switch (message.what)
    {
    case 2:
    {
      // hourly tick
      this.lastHeartbeatMillis = System.currentTimeMillis();
      CheckInMetricTracker tracker = this.metricTracker;
      long sinceInstall = System.currentTimeMillis() - tracker.originalInstallTime;
      // The 28-days-installed metric is sent once, at the first tick at least 28 days after
      // install.
      if ((!tracker.isMetricSet(CheckInMetric.INSTALLED_28D)) && (sinceInstall >= 2419200000L))
        tracker.sendMetricCheckIn(CheckInMetric.INSTALLED_28D);
      Date now = TimeUtils.getCurrentUtcTime();
      Date lastDailyHeartbeat = getLastDailyHeartbeatTime();
      // getLastDailyHeartbeatTime stores now when the key is missing, so on a fresh install the
      // first daily heartbeat comes about 24 hours later.
      Date nextDailyHeartbeat = new Date(lastDailyHeartbeat.getTime() + 86400000L);
      new StringBuilder("nextDailyHeartBeatDate: ").append(nextDailyHeartbeat).append(". Now: ").append(now);
      if (now.getTime() >= nextDailyHeartbeat.getTime())
      {
        // The new time is stored before scheduling, so later ticks in the same day do not repeat
        // the heartbeat.
        getEngine().getPersistentStoreManager().updatePersistentContext("last_daily_heartbeat_time", TimeUtils.getSqlTimestamp(new Date()));
        scheduleCheckIn(CheckInReasonEnum.Heartbeat, false);
        // Retention check-ins stop for good once the day-28 one has been inserted.
        if (!getEngine().getPersistentStoreManager().fetchPersistentContextAsBoolean("day_28_check_in_complete", false))
        {
          List<CheckInReasonEnum> retentionReasons;
          if ((retentionReasons = getRetentionReasons()) != null)
          {
            long retentionMask = this.helper.persistentStore.fetchPersistentContextAsLong("retention_bitmask", 0L);
            for (CheckInReasonEnum reason : retentionReasons)
            {
              // Each retention reason is inserted at most once. Example: 15 days between terms
              // acceptance and the last heartbeat adds 14, 7 and 1. Only reasons inserted now add
              // their bit to the stored mask.
              if (getEngine().getPersistentStoreManager().insertReporterCheckInIfNotExist(reason))
              {
                if (reason.equals(CheckInReasonEnum.Day28UserRetention))
                  getEngine().getPersistentStoreManager().updatePersistentContext("day_28_check_in_complete", "true");
                retentionMask |= Util.getRetentionMaskForReason(reason);
              }
            }
            this.helper.persistentStore.updatePersistentContext("retention_bitmask", Long.toString(retentionMask));
          }
        }
      }
      if (this.reportInProgress)
      {
        // a report that has been running longer than the upload timeout no longer counts
        long sinceReportStart = System.currentTimeMillis() - this.reportStartedMillis;
        // An elapsed time that is negative (clock set back) or at or past the upload timeout
        // clears the flag, so a lost callback cannot block reports forever.
        this.reportInProgress = ((sinceReportStart > 0L) && (sinceReportStart < XmlHttpClient.uploadTimeoutMillis));
      }
      long untilNextReport;
      if (this.reportInProgress)
      {
        // A positive value means no new data report is started on this tick.
        untilNextReport = 1L;
      }
      else
      {
        long currentMillis = System.currentTimeMillis();
        long lastAttemptMillis = getLastReportAttemptTime().getTime();
        long retryInterval;
        // A stored interval of zero or less, which is the state after success, or one over a day,
        // becomes one day. Reports then fall due daily.
        if ((((retryInterval = getNextReportRetryInterval()) <= 0L) || (retryInterval > 86400000L)))
          retryInterval = 86400000L;
        // Example: a one-hour interval with the last attempt 90 minutes ago gives −30 minutes, so
        // a report is due. A clock earlier than the last attempt gives 0, which is due at once.
        untilNextReport = currentMillis >= lastAttemptMillis ? retryInterval + lastAttemptMillis - currentMillis : 0L;
      }
      if (untilNextReport <= 0L)
      {
        // Set before the delayed post, so ticks that arrive during the delay do not post a second
        // report.
        this.reportInProgress = true;
        this.reportStartedMillis = System.currentTimeMillis();
        long delay;
        // Example: with a one-hour retry interval and a report 2 minutes overdue, the delay is a
        // random 1 to 10 minutes. When overdue by 10 minutes or more, or with no retry interval,
        // it is 30 seconds.
        if ((getNextReportRetryInterval() <= 0L) || (Math.abs(untilNextReport) >= 600000L))
          delay = 30000L;
        else
          delay = Util.randInt(60000, 600000);
        getHandler().postDelayed(new Runnable()
        {
          @Override
          public final void run()
          {
            // The delayed run uses a 12-hour minimum window and is not a heartbeat.
            CheckInReporter.this.sendUsageReports(43200000L, false);
          }
        }
        , delay);
      }
      break;
    }
    case 3:
      sendHeartbeat();
      break;
    case 1:
      sendCheckInReport(false);
      break;
    case 4:
    {
      // screen turned on: run the hourly tick if it is overdue
      long sinceHeartbeat;
      // A negative gap, from the clock being set back, also counts as overdue.
      if (((sinceHeartbeat = System.currentTimeMillis() - this.lastHeartbeatMillis) >= 3600000L) || (sinceHeartbeat < 0L))
        sendEmptyMessage(2);
      break;
    }
    case 5:
    {
      IPlanConfig planConfig = (IPlanConfig)message.obj;
      CheckInMetricTracker tracker = this.metricTracker;
      // Metrics apply only to configured plans that are not Wi-Fi plans. Shared plans use their
      // own pair, and other plans choose by roaming.
      if ((planConfig.getIsConfigured()) && (planConfig.getPlanModeType() != PlanModeTypeEnum.Wifi))
      {
        long sinceInstall = System.currentTimeMillis() - tracker.originalInstallTime;
        CheckInMetric metric24h;
        CheckInMetric metric3d;
        if (!planConfig.getIsShared())
        {
          if (!planConfig.getIsRoaming())
          {
            metric24h = CheckInMetric.PLAN_24HOUR;
            metric3d = CheckInMetric.PLAN_3D;
          }
          else
          {
            metric24h = CheckInMetric.ROAMING_PLAN_24HOUR;
            metric3d = CheckInMetric.ROAMING_PLAN_3D;
          }
        }
        else
        {
          metric24h = CheckInMetric.SP_CONFIG_24H;
          metric3d = CheckInMetric.SP_CONFIG_3D;
        }
        boolean is24hSent = tracker.isMetricSet(metric24h);
        boolean is3dSent = tracker.isMetricSet(metric3d);
        new StringBuilder("Plan: ").append(planConfig);
        new StringBuilder("metric24H: ").append(metric24h).append(". metric3D: ").append(metric3d);
        new StringBuilder("is24HCheckInSent: ").append(is24hSent).append(". is3DCheckInSent: ").append(is3dSent);
        // Within the first day, the 24-hour metric is sent only if neither metric is set. If the
        // 3-day one is already set, the 24-hour one is only marked.
        if (sinceInstall < 86400000L)
        {
          if ((!is24hSent) && (!is3dSent))
            tracker.sendMetricCheckIn(metric24h);
          else if ((is3dSent) && (!is24hSent))
            tracker.markMetricSet(metric24h);
        }
        // Re-read because the step above can change the flags. Example: if the 24-hour metric is
        // set by then, the 3-day metric within three days is only marked and not sent.
        boolean is24hSet = tracker.isMetricSet(metric24h);
        boolean is3dSet = tracker.isMetricSet(metric3d);
        if (sinceInstall < 259200000L)
        {
          if ((!is24hSet) && (!is3dSet))
            tracker.sendMetricCheckIn(metric3d);
          else if ((is24hSet) && (!is3dSet))
            tracker.markMetricSet(metric3d);
        }
        // The shared-plan conversion metric is sent once, when the store reports that a plan
        // config was turned into a shared plan.
        if ((!tracker.isMetricSet(CheckInMetric.SP_CONVERT)) && (tracker.engine.getPersistentStore().fetchPersistentContextAsString("plan_config_to_shared_plan", "false").equals("true")))
          tracker.sendMetricCheckIn(CheckInMetric.SP_CONVERT);
      }
      break;
    }
    case 6:
    {
      CheckInMetricTracker tracker = this.metricTracker;
      long sinceInstall = System.currentTimeMillis() - tracker.originalInstallTime;
      // Sent once, when started between 3 and 7 days after install.
      if ((!tracker.isMetricSet(CheckInMetric.RETURNED_7D)) && (sinceInstall < 604800000L) && (sinceInstall >= 259200000L))
        tracker.sendMetricCheckIn(CheckInMetric.RETURNED_7D);
      break;
    }
    default:
      break;
    }
  }

  /**
   * Returns null when no heartbeat time or no terms-accepted row is found, or when any query or
   * parse step throws. Otherwise it returns the reached milestones, largest first.
   */
  private List<CheckInReasonEnum> getRetentionReasons()
  {
    long lastHeartbeat = 0L;
    List<CheckInReasonEnum> reasons = null;
    ReporterCheckIn tosCheckIn = null;
    try
    {
      QueryBuilder queryBuilder;
      (queryBuilder = getEngine().getPersistentStoreManager().getHelper().getReporterCheckInDao().queryBuilder()).selectRaw(new String[] { "MAX(timestamp)" });
      queryBuilder.where().eq("reason", CheckInReasonEnum.Heartbeat);
      String[] firstResult;
      if ((firstResult = (String[])queryBuilder.queryRaw().getFirstResult()).length > 0)
        lastHeartbeat = Long.parseLong(firstResult[0]);
      // Reset clears the raw MAX select and the where clause, so the second query returns full
      // ReporterCheckIn rows.
      queryBuilder.reset();
      queryBuilder.where().eq("reason", CheckInReasonEnum.TosAccepted);
      List tosCheckIns;
      if ((tosCheckIns = queryBuilder.query()) != null)
      {
        boolean empty = tosCheckIns.isEmpty();
        if (!empty)
          tosCheckIn = (ReporterCheckIn)tosCheckIns.get(0);
      }
    }
    catch (SQLException e)
    {
      Log.e("Reporter", "Fetching heartbeat entries failed: ", e);
      tosCheckIn = null;
    }
    catch (Exception e)
    {
      Log.e("Reporter", "Fetching heartbeat entries failed: ", e);
      tosCheckIn = null;
    }
    if ((lastHeartbeat > 0L) && (tosCheckIn != null))
    {
      // days between accepting the terms and the latest heartbeat
      Calendar tosCalendar;
      (tosCalendar = Calendar.getInstance()).setTime(tosCheckIn.timestamp);
      Calendar heartbeatCalendar = Calendar.getInstance();
      Date heartbeatDate = new Date(lastHeartbeat);
      heartbeatCalendar.setTime(heartbeatDate);
      int days = TimeUtils.daysBetween(tosCalendar, heartbeatCalendar);
      reasons = new ArrayList<>();
      if (days >= 28)
        reasons.add(CheckInReasonEnum.Day28UserRetention);
      if (days >= 14)
        reasons.add(CheckInReasonEnum.Day14UserRetention);
      if (days >= 7)
        reasons.add(CheckInReasonEnum.Day7UserRetention);
      // Day 1 needs at least one whole day between acceptance and the latest heartbeat.
      if (days > 0)
        reasons.add(CheckInReasonEnum.Day1UserRetention);
    }
    return reasons;
  }

  private boolean isReportingEnabled()
  {
    return getEngine().getHostingService().isReportingEnabled();
  }

  private boolean isReportingDisabled()
  {
    return !isReportingEnabled();
  }

  private Date getLastDailyHeartbeatTime()
  {
    return getPersistedDate("last_daily_heartbeat_time", new Date());
  }

  // returns the stored date unless it is missing or in the future; then stores and returns the default
  private Date getPersistedDate(String key, Date defaultDate)
  {
    IPersistentStore store = getEngine().getPersistentStoreManager();
    Date storedDate;
    // A stored time later than now counts as missing, so a clock that was set back makes the key
    // revert to the default. With a null default nothing is written and null is returned.
    if (((storedDate = TimeUtils.getDateFromSqlTimestamp(store.fetchPersistentContextAsString(key, "")))) == null || (storedDate.getTime() > System.currentTimeMillis()))
    {
      if (defaultDate != null)
        store.updatePersistentContext(key, TimeUtils.getSqlTimestamp(defaultDate));
    }
    else
      defaultDate = storedDate;
    return defaultDate;
  }

  private Date getLastReportAttemptTime()
  {
    return getPersistedDate("last_report_attempt_time", TimeUtils.getCurrentHour());
  }

  /**
   * Computed once and cached. It falls back first to a label based on the installer and market
   * type, then to "N/A".
   */
  private String getMarketLabel()
  {
    if (this.marketLabel == null)
    {
      this.marketLabel = "baidu";
      if (StringUtil.isEmpty(this.marketLabel))
      {
        AppVersion appVersion = new AppVersion();
        AppVersionController.updateMarketType(getContext().getPackageManager(), getContext().getPackageName(), appVersion);
        this.marketLabel = AppVersionController.getSourceAppReportingLabel(appVersion.getInstallerPackage(), appVersion.getMarketType());
      }
      if (StringUtil.isEmpty(this.marketLabel))
        this.marketLabel = "N/A";
    }
    return this.marketLabel;
  }

  private long getNextReportRetryInterval()
  {
    return Long.parseLong(getEngine().getPersistentStoreManager().fetchPersistentContextAsString("next_report_retry_interval", "0"));
  }

  // on failure the retry interval backs off and the report window is halved; on success both are cleared
  private void updateReportWindow(boolean succeeded)
  {
    IPersistentStore store = getEngine().getPersistentStoreManager();
    long retryInterval = 0L;
    String endTime = "";
    if (!succeeded)
    {
      Date lastReportTime = getLastUsageReportTime();
      Date lastEndTime = getPersistedDate("last_usage_report_end_time", null);
      long currentInterval;
      // Back-off sequence in hours: 1, 2, 4, 8, 16. Once the value reaches 12 hours or more it is
      // reset to 0, which processMessage then treats as a one-day interval.
      if ((currentInterval = getNextReportRetryInterval()) < 3600000L)
        retryInterval = 3600000L;
      else if (currentInterval < 43200000L)
        retryInterval = currentInterval * 2L;
      if (lastEndTime == null)
        lastEndTime = TimeUtils.getCurrentHour();
      // Example: last report 00:00 and stored end 08:00 give a window of 4 hours, so the next end
      // is 04:00. The window never drops below one hour.
      long window = Math.max(3600000L, (lastEndTime.getTime() - lastReportTime.getTime()) / 2L);
      endTime = TimeUtils.getSqlTimestamp(new Date(window + lastReportTime.getTime()));
    }
    String retryIntervalValue = String.valueOf(retryInterval);
    store.updatePersistentContext("next_report_retry_interval", retryIntervalValue);
    store.updatePersistentContext("last_usage_report_end_time", endTime);
  }

  @SuppressLint({"NewApi"})
  private void sendReport(final Report report, boolean isHeartbeat)
  {
    // Without a connection nothing is sent and no state is changed, although the caller still
    // holds a built report.
    if (isNetworkConnected())
    {
      InputStream reportStream = report.getReportStream();
      if (reportStream != null)
      {
        if (report.getReportType() == ReportType.DataReport)
        {
          // The failure state is recorded before the upload, so a crash or lost response still
          // leaves a backed-off retry. Success in the callback clears it.
          updateReportWindow(false);
          getEngine().getPersistentStoreManager().updatePersistentContext("last_report_attempt_time", TimeUtils.getSqlTimestamp(new Date()));
        }
        // Heartbeat reports, and every report on internal builds, are backed up before the upload.
        if ((isHeartbeat) || (Util.getIsInternalBuild(getContext())))
          report.backupReport();
        String guid = getAttributeValue(ReportAttribute.GUID);
        Map<String, String> headers = buildHeaders(report);
        Context context = getEngine().getContext();
        if (reportUrl == null)
        {
          int port = 80;
          // Port 443 is used when the configured protocol equals the secure protocol constant, and
          // 80 otherwise.
          if (StringUtil.equals(ServerConfig.secureProtocol, ServerConfig.mdmSecureProtocol))
            port = 443;
          String urlGuid = getAttributeValue(ReportAttribute.GUID);
          PersistentStoreHolder holder = this.helper;
          if (holder.serverHost == null)
          {
            // a %d in the host is filled with a shard number taken from the GUID's hash
            if ("reports.example".matches("(.*)%(\\d*)d(.*)"))
            {
              String guidHash = Util.md5(urlGuid);
              // The shard is the last 8 hex digits of the GUID's MD5, parsed as a number and taken
              // mod 10, which gives 0 to 9. Example: a hash ending in 0000000f gives 15 % 10 = 5.
              // A missing or short hash uses 0.
              holder.serverHost = English.format("reports.example", (StringUtil.isNotEmpty(guidHash)) && (guidHash.length() >= 8) ? (int)(Long.parseLong(guidHash.substring(guidHash.length() - 8), 16) % 10L) : 0);
            }
            else
              holder.serverHost = "reports.example";
          }
          reportUrl = ServerConfig.secureProtocol + "://" + holder.serverHost + ":" + port + '/' + ServerConfig.mdmXmlPostPath;
        }
        // The auth secret is derived from the GUID, and the headers also carry that GUID and the
        // report's failure count.
        XmlHttpClient.postStream(context, reportUrl, reportStream, report.getReportSize(), Util.generateAuthSecret(guid), headers, new AsyncHttpResponseHandler()
        {
          @Override
          public final void onStart()
          {
            report.markSending();
          }

          @Override
          public final void onFailure(int statusCode, Header[] responseHeaders, byte[] body, Throwable error)
          {
            try
            {
              ServerResponseParser response = new ServerResponseParser(statusCode, body);
              // The report handles its own failure bookkeeping from the parsed status and body.
              report.onFailure(response);
            }
            catch (UnsupportedEncodingException e)
            {
              Log.format("Unsupported encoding [%s]", new Object[] { e.getMessage() });
            }
            // Only data reports clear the in-progress flag, and they clear it even when parsing
            // the response failed.
            if (report.getReportType() == ReportType.DataReport)
              CheckInReporter.this.reportInProgress = false;
          }

          @Override
          public final void onSuccess(int statusCode, Header[] responseHeaders, byte[] body)
          {
            try
            {
              ServerResponseParser response = new ServerResponseParser(statusCode, body);
              // The window and retry state are cleared only when the report accepts the response.
              if ((report.onSuccess(response)) && (report.getReportType() == ReportType.DataReport))
                CheckInReporter.this.updateReportWindow(true);
            }
            catch (UnsupportedEncodingException e)
            {
              Log.format("Unsupported encoding [%s]", new Object[] { e.getMessage() });
            }
            if (report.getReportType() == ReportType.DataReport)
              CheckInReporter.this.reportInProgress = false;
          }

          @Override
          public final void onRetry(int retryCount)
          {
          }
        });
      }
    }
  }

  private void scheduleCheckInTimer()
  {
    // A pending timer is not restarted, so several check-in requests in a row lead to one aligned
    // send.
    if (!this.checkInTask.scheduled)
    {
      getEngine().getTimerManager();
      TimerManager.startAlignedTimer(this.checkInTimer, false);
    }
  }

  private String fetchAdvertisingId(IPersistentStore store)
  {
    // Stays "U/A" when limit-ad-tracking is on, when the info is null, or when the lookup throws.
    // The result is stored either way.
    String advertisingId = "U/A";
    try
    {
      AdvertisingIdClient.Info info;
      if (((info = AdvertisingIdClient.getAdvertisingIdInfo(getEngine().getApplicationContext())) != null) && (!info.isLimitAdTrackingEnabled()))
        advertisingId = info.getId();
    }
    catch (IOException e)
    {
      Log.e("Reporter", e.getMessage(), e);
    }
    catch (com.google.android.gms.common.a_2 e)
    {
      Log.e("Reporter", e.getMessage(), e);
    }
    catch (com.google.android.gms.common.b_2 e)
    {
      Log.e("Reporter", e.getMessage(), e);
    }
    catch (IllegalStateException e)
    {
      Log.e("Reporter", e.getMessage(), e);
    }
    store.updatePersistentContext("google_advertising_id", advertisingId);
    String.format(Locale.CANADA, "<-- getGoogleAdvertisingId(ID: %s)", new Object[] { advertisingId });
    return advertisingId;
  }

  private Map<String, String> buildHeaders(Report report)
  {
    Map<String, String> headers = new HashMap<>();
    headers.put(XmlHttpClient.platformHeader, "android");
    headers.put(XmlHttpClient.osVersionHeader, Build.VERSION.RELEASE);
    headers.put(XmlHttpClient.containerPackageHeader, getContext().getPackageName());
    try
    {
      headers.put(XmlHttpClient.containerVersionHeader, getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      headers.put(XmlHttpClient.containerVersionHeader, "N/A");
    }
    headers.put(XmlHttpClient.sdkVersionHeader, "7.8.5");
    NetworkContextMonitor monitor = (NetworkContextMonitor)getEngine().getMonitor(MonitorType.NetworkContextMonitor);
    headers.put(XmlHttpClient.countryIsoHeader, monitor.getNetworkCountryIso());
    String bucketHeader = XmlHttpClient.bucketHeader;
    PersistentStoreHolder holder = this.helper;
    // The reporting bucket is read from the store once, defaulting to 1, and cached in the holder.
    if (holder.reportingBucket == null)
      holder.reportingBucket = holder.persistentStore.fetchPersistentContextAsInt("reporting_bucket", 1);
    headers.put(bucketHeader, String.valueOf(holder.reportingBucket.intValue()));
    headers.put(XmlHttpClient.guidHeader, getAttributeValue(ReportAttribute.GUID));
    headers.put(XmlHttpClient.reportTypeHeader, report.getReportTypeName());
    headers.put(XmlHttpClient.reportFailuresHeader, String.valueOf(report.getFailureCount()));
    // Added last, so report extra params replace any standard header with the same name.
    headers.putAll(report.getExtraParams());
    return headers;
  }
}
