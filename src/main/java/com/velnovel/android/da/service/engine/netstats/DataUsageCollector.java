/*
 * Turns kernel network counters into per-app, per-hour usage records and writes them to the
 * engine's persistent store. All work runs as messages on this collector's handler. MSG_START
 * builds the stats factory, recovers usage left in a saved snapshot from an earlier run, starts
 * the poll timer and registers monitor listeners that post more messages. Each poll compares fresh
 * app and interface counters against the baselines in snapshotState and turns the differences into
 * Usage rows. When the hour, time zone, network context or VPN state changes, it persists and
 * takes new baselines. snapshotState, lastSnapshot and usageRecords are the shared state: the
 * baselines, the cumulative deltas already written since those baselines, and the open Usage rows
 * for the current period.
 */
package com.velnovel.android.da.service.engine.netstats;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;

import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.utilities.AppOpsUtil;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.collector.BaseCollector;
import com.velnovel.android.da.service.engine.collector.netstats.ExportStatsType;
import com.velnovel.android.da.service.engine.untracked.stats.UntrackedStatsStore;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.enums.ToggleState;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.ITimer;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.listener.EngineListener;
import com.velnovel.android.da.service.engine.common.utils.ZeroRatedHelper;
import com.velnovel.android.da.service.engine.manager.timer.MessageTask;
import com.velnovel.android.da.service.engine.manager.timer.TimerManager;
import com.velnovel.android.da.service.engine.monitor.installedPackage.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitorListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkInterfaceType;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateListener;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.monitor.systemtime.TimeChangeObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.ZipOutputStream;

/**
 * DataUsageCollector collects data usage at regular intervals and persists that
 * usage to a backing store.
 */
public class DataUsageCollector extends BaseCollector {

    /**
     * Handler message codes posted by the timer, the monitor listeners and start(). Code 4 is
     * handled as a literal no-op in processMessage, and 2006 switches the stats source.
     */
    private static final int MSG_USAGE_POLL = 1;
    private static final int MSG_SCREEN_STATE_TRANSITION = 2;
    private static final int MSG_NETWORK_CONNECTION_CHANGING = 3;
    private static final int MSG_LOCATION_CHANGED = 5;
    private static final int MSG_NETWORK_CONNECTION_STABLE = 6;
    private static final int MSG_TETHER_INTERFACES_CHANGED = 7;
    private static final int MSG_TIME_CHANGE = 8;
    private static final int MSG_TIME_ZONE_CHANGE = 9;
    private static final int MSG_START = 10;
    private static final int MSG_NETSTATS_POLL_DIR_CHANGED = 2006;

    /**
     * Singleton instance of the DataUsageCollector instance for this process.
     */
    private static volatile DataUsageCollector instance;

    /**
     * Current cumulative usage snapshot. Contains both raw snapshot captured and
     * any other qualifications that may have been available at the time the
     * snapshot was taken.
     */
    private UsageSnapshot snapshotState = new UsageSnapshot();

    /**
     * Fetches raw data stats at a regular interval
     */
    private ITimer timer;
    /**
     * Task that posts MSG_USAGE_POLL to this collector's handler. It is created in MSG_START
     * before createPollTimer wraps it, so it must exist before any poll timer is built, including
     * the ones rebuilt on screen transitions.
     */
    private MessageTask pollTask;

    /**
     * Screen state at the time the current timer was set.
     */
    private ToggleState screenState;

    /**
     * Used to assist in the retrieval of the raw stats
     */
    private NetworkStatsFactory statsFiles;

    /**
     * Used to assist in the attribution of raw stats to installed apps
     */
    private InstalledPackageMonitor packageMonitor;

    /**
     * Store for untracked snapshots
     */
    public UntrackedStatsStore snapshotStore;

    /**
     * reference for last fetched network info
     */
    private NetworkStatsMap lastSnapshot;
    /**
     * Fetch type of the last app stats read. It is null until getLastStatsType restores it from
     * the persisted check-in or getDataStatsSnapshot sets it from a fresh read.
     */
    private FetchType lastStatsType;

    /**
     * Map of all the Uid's and associated totals for Rx and Tx
     */
    private TreeMap<Integer, Long> uidTotals;

    /**
     * Flag which indicates the existence of a VPN
     */
    private boolean vpnConnected;

    /**
     * Stats for the current VPN usage
     */
    private NetworkStatsMap scaledAppStats;

	/**
	 * Track the total app usage for both Rx and Tx
	 */
	private long appRxTotal;
	private long appTxTotal;

	/**
	 * Track the total VPN usage for both Rx and Tx
	 */
	private long vpnRxTotal;
	/**
	 * All four totals are zeroed at the start of every persistUsage call, so they only cover the
	 * deltas of a single persist.
	 */
	private long vpnTxTotal;

    /**
     * Map recording the most recent updates to the usage records, keyed by
     * record key and usage flags.
     */
    private Map<String, Usage> usageRecords = new HashMap<String, Usage>();

    /**
     * Tracks the usage delta per plan mode type between remember requests
     */
    private long[] planModeDeltas = new long[PlanModeTypeEnum.values().length];

    /**
     * Time at which we last grabbed a snapshot, using the elapsed realtime clock.
     */
    private long lastSnapshotTime;

	/**
	 * Gets a singleton instance associated with the current process.
	 *
	 * @return Unique DataUsageCollector instance for the current process.
	 */
    public static DataUsageCollector getInstance() {
    	// Double-checked locking: the volatile field lets later callers skip the lock, and the
    	// second null check inside the lock stops two racing first callers from each creating an
    	// instance.
    	if (instance == null) {
            synchronized (DataUsageCollector.class) {
                if (instance == null) {
                    instance = new DataUsageCollector();
                }
            }
        }
        return instance;
    }

	/**
	 * Allow only this instance to be created internal to this class.
	 */
    private DataUsageCollector() {
    }

	/**
	 * Setup is not done inline. Posting MSG_START moves all initialisation onto the handler
	 * thread, so it is ordered with every later message this collector processes.
	 */
	@Override
	public void start(IEngine engine) {
		super.start(engine);
		this.sendEmptyMessage(MSG_START);
	}

    @Override
    public void stop() {
		// Waits for the handler to drain before the listeners are removed and the timer is
		// dropped. The health check time written next is what MSG_START later compares against the
		// boot time.
		stopAndWait();
		// Now, remove all monitor listeners.
		super.setMonitorListener(MonitorType.ScreenStateMonitor, screenListener, false);
		super.setMonitorListener(MonitorType.NetworkContextMonitor, networkListener, false);
		super.setMonitorListener(MonitorType.LocationMonitor, locationListener, false);
		super.setMonitorListener(MonitorType.SystemTimeMonitor, timeListener, false);
        updateHealthCheckTime();
        getEngine().getTimerManager();
        // Removing the timer stops further MSG_USAGE_POLL posts. The fields are nulled, so a later
        // MSG_START must build both again.
        TimerManager.removeTimer(this.timer);
        this.timer = null;
        this.pollTask = null;
		super.stop();
    }

    /**
     * Dispatches every handler message after the base class has seen it. planConfigMissing stays
     * true except in the poll branch when a plan config resolves, and it decides whether an
     * in-hour poll persists anything.
     */
    @Override
    public final void processMessage(Message msg) {
        boolean planConfigMissing = true;
		super.processMessage(msg);

		switch (msg.what) {

			// Periodic poll. When no plan config resolves for the current connection, message 1 is
			// posted to the NetworkContextMonitor, and this poll will not persist within the
			// current hour.
			case MSG_USAGE_POLL: {
				NetworkContextMonitor monitor = (NetworkContextMonitor) getEngine().getMonitor(MonitorType.NetworkContextMonitor);
				if (resolvePlanConfig(monitor) == null) {
					monitor.sendEmptyMessage(1);
				} else {
					planConfigMissing = false;
				}

				// Always capture a full dump of the interface stats.
				NetworkStatsMap newStats = getIfaceStatsAllSnapshot();
				// Despite its name, lastStats holds the freshly fetched app stats for the day of
				// sessionStart, while newStats holds the interface counters. This is the argument
				// order persistUsage expects: app stats first, then interface stats.
				NetworkStatsMap lastStats = getDataStatsSnapshot(getSnapshotState().sessionStart);

		        // This must run before any persist. It rewrites the baseline interface records in
		        // snapshotState wherever counters went down, and persistUsage subtracts from those
		        // same records.
		        boolean hasNewUsage = hasNewUsage(newStats);

		        ((NetworkContextMonitor) getEngine().getMonitor(MonitorType.NetworkContextMonitor)).populateInterfaceMap();

		        boolean vpnConnectedCurrent = isVpnConnected();

		        // A counter reset or a change in VPN state forces a persist plus new baselines.
		        // Otherwise the baseline is kept until the hour or the time zone changes.
		        if (hasNewUsage) {
     		    	persistUsageAndUpdateSnapshot(lastStats, newStats);
		        } else if (vpnConnectedCurrent != vpnConnected) {
	    			persistUsageAndUpdateSnapshot(lastStats, newStats);
	    			vpnConnected = vpnConnectedCurrent;
		        } else if (Math.abs(TimeUtils.getCurrentHour().getTime() - getSnapshotState().sessionStart.getTime()) < 3600000L
		        		&& getSnapshotState().timeZoneOffset == TimeUtils.getTimeZoneOffset()) {
	    			// Still within the same hour and time zone, so keep the existing baseline
                    if (!planConfigMissing) {
                    	// Writes the deltas against the unchanged hourly baseline. Repeated polls
                    	// in the same hour add to the same Usage rows through usageRecords and
                    	// lastSnapshot.
                    	persistUsage(lastStats, newStats);
                    } else {
                    	// With no plan config, nothing is written and the baseline is kept. The
                    	// bytes are still counted on a later persist, because deltas are always
                    	// measured from the baseline.
                    	notifyUsageProcessed();
                    }
		        } else {
            		// A new hour or a new time zone, so reset the baseline
            		persistUsageAndUpdateSnapshot(lastStats, newStats);
            		// Example: with sessionStart at 10:00 and polls at 10:15 and 10:50, the
            		// in-hour branch persists into the existing rows. Once the current hour is a
            		// full 3600000 ms away from sessionStart, this branch persists, takes new
            		// baselines clamped to the new hour, and starts the new period for the
            		// listeners.
            		notifyNewPeriod();
		        }

		        // Stored on every poll so that a later MSG_START can tell whether the device
		        // rebooted after the last run.
		        updateHealthCheckTime();
				break;
			}

			// Restarts the poll timer only when the screen state now differs from the one the
			// current timer was built for.
			case MSG_SCREEN_STATE_TRANSITION:
	            handleScreenStateTransition();
				break;

			// Network, SIM, location and tether changes all close the current slice: usage so far
			// is persisted under the old context, and new baselines are taken with the new context
			// captured by createSnapshot.
			case MSG_NETWORK_CONNECTION_CHANGING:
			case MSG_LOCATION_CHANGED:
			case MSG_NETWORK_CONNECTION_STABLE:
			case MSG_TETHER_INTERFACES_CHANGED: {
				// Always capture a full dump of the interface stats.
				NetworkStatsMap newStats = getIfaceStatsAllSnapshot();
				NetworkStatsMap lastStats = getDataStatsSnapshot(getSnapshotState().sessionStart);
				// The result is ignored here, but the call still adjusts the baseline interface
				// records before they are persisted.
				hasNewUsage(newStats);
				persistUsageAndUpdateSnapshot(lastStats, newStats);
				break;
			}

			// Code 4 is acknowledged without action, so it does not reach the unexpected-message
			// log.
			case 4:
				// Nothing to do.
				break;

			case MSG_TIME_CHANGE:
			case MSG_TIME_ZONE_CHANGE:
			    // Only the NetworkStats source throws away the usage between the old and new
			    // baseline on a clock change. Other sources keep their baseline, and the next
			    // poll's hour or zone check rebases them.
			    if (getLastStatsType() == FetchType.NetworkStats) {
	                // Take a fresh baseline snapshot and discard the usage in between.
	                resetBaselineSnapshot();
			    }
			    handleScreenStateTransition();
				break;

			// Initialisation runs once per start(). Every later message case uses statsFiles,
			// snapshotStore, pollTask or timer, so they all depend on this having run first.
			case MSG_START: {
				// Must come first, because getDataStatsSnapshot and getIfaceStatsAllSnapshot read
				// through statsFiles.
				this.statsFiles = new NetworkStatsFactory(getEngine().getContext(), getEngine());
				TimerManager.getInstance();
				setSnapshotState(new UsageSnapshot());
				usageRecords = new HashMap<String, Usage>();

				// Maintain the initial screen state while the collector is running
				screenState = ((ScreenStateMonitor) getEngine().getMonitor(MonitorType.ScreenStateMonitor)).screenState;

				// Set the initial vpn state.
				vpnConnected = isVpnConnected();

				// The session begins now. createSnapshot later clamps it to the hour, and
				// getDataStatsSnapshot clamps it to the start of the day for the fetch.
				Date start = new Date();
				getSnapshotState().sessionStart = start;

				// App stats for today. Reading them may set lastStatsType and insert a check-in
				// when the source type differs from the one last recorded.
				NetworkStatsMap newStats = getDataStatsSnapshot(start);

		        // The store is created here, so it is null until the first MSG_START has run.
		        // persistUsage saves through it, and on the next start it is read back to recover
		        // untracked usage.
		        snapshotStore = new UntrackedStatsStore(this);

                // The current interface counters become the comparison point for the saved
                // snapshot and the new interface baseline.
                NetworkStatsMap lastStats = getIfaceStatsAllSnapshot();
                hasNewUsage(lastStats);

		        // Load any saved untracked snapshot from storage.
		        UsageSnapshot usageSnapshot = snapshotStore.load(getEngine().getPersistentStoreManager());

		        // Wall-clock time of the last health check, or 0 if none is stored. Boot time is
		        // now minus elapsedRealtime. Example: now 1000000, elapsed 200000 gives boot at
		        // 800000, and a health check at 700000 gives 900000 < 1000000, so the device
		        // rebooted since that check.
		        long healthCheckTime = getEngine().getPersistentStoreManager().fetchPersistentContextAsLong("engine_health_check_time", 0L);

		        // True if the last health check happened before the device was last booted.
                boolean rebootedSinceHealthCheck = SystemClock.elapsedRealtime() + healthCheckTime < start.getTime();

		        // True when any saved interface counter is now higher than the current one, or a
		        // saved interface is missing. Both cases mean the saved baseline cannot be
		        // subtracted from today's counters.
		        boolean ifaceCountersDecreased = hasIfaceCountersDecreased(usageSnapshot, lastStats);

		        long time = start.getTime();
                // Recovery applies only to a saved snapshot with both stat maps, taken from the
                // detailed app stats source, with a health check before now. It also needs either
                // a reboot or counters that did not decrease.
                boolean isWraparound = usageSnapshot != null && usageSnapshot.interfaceStats != null && usageSnapshot.mobileStats != null
                		&& healthCheckTime < time
                		&& usageSnapshot.mobileStats.owner == FetchType.DetailedApplicationStats
                		&& (rebootedSinceHealthCheck || !ifaceCountersDecreased);

                if (isWraparound) {
                    // The counters restarted from zero at boot. Empty baselines dated to the boot
                    // hour make every current counter count as usage since boot.
                    if (ifaceCountersDecreased) {
                        // Counters were reset, so use the boot time as the baseline.
                        long resetTime = TimeUtils.clampDateToHour(new Date(start.getTime() - SystemClock.elapsedRealtime())).getTime();
                        usageSnapshot.mobileStats = new NetworkStatsMap(FetchType.DetailedApplicationStats, resetTime);
                        usageSnapshot.interfaceStats = new NetworkStatsMap(FetchType.InterfaceStatsAllLayers, resetTime);
                        usageSnapshot.sessionStart = new Date(resetTime);
                    }

                    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                    // The number of local calendar days from the saved session start to now, as
                    // counted by TimeUtils.daysSpanned, picks the timestamp the untracked usage is
                    // filed under.
                    int difference = TimeUtils.daysSpanned(start, usageSnapshot.sessionStart, TimeZone.getDefault());
                    if (difference == 1) {
                        // One day spanned: the recovered usage is filed under the current hour.
                        usageSnapshot.sessionStart = TimeUtils.clampDateToHour(start);
                    } else if (difference == 2) {
                        // The calendar still holds the current time, so these four sets turn it
                        // into today's local midnight. That midnight is passed as the third
                        // argument when choosing between start and the saved session start.
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        usageSnapshot.sessionStart = TimeUtils.clampDateToHour(TimeUtils.getDateFarthestFromReference(start, usageSnapshot.sessionStart, calendar.getTime()));
                    } else {
                        // Any other span, including zero, files the recovered usage at the start
                        // of yesterday.
                        calendar.setTime(start);
                        calendar.add(Calendar.DATE, -1);
                        usageSnapshot.sessionStart = TimeUtils.clampDateToStartOfDay(calendar.getTime());
                    }

                    // Kept on the snapshot so persistUsage can derive the backfill flag and
                    // period. Example: 4 gives a backfill period of 2, while 1 gives no backfill.
                    usageSnapshot.daysSpanned = difference;

                    NetworkContextMonitor monitor = (NetworkContextMonitor) getEngine().getMonitor(MonitorType.NetworkContextMonitor);
                    // The recovered snapshot is given the current plan config and radio
                    // technology, because persistUsage writes nothing when the plan config is
                    // null.
                    usageSnapshot.planConfig = resolvePlanConfig(monitor);
                    usageSnapshot.rat = monitor.networkContextState.rat;
                    setSnapshotState(usageSnapshot);

                    // Store the untracked usage and update the baselines
                    persistUsageAndUpdateSnapshot(newStats, lastStats);
                }

		        // The recovered snapshot has been persisted or ignored. Clearing the store and
		        // taking fresh baselines ensures the same usage is not recovered twice.
		        snapshotStore.clear();
                updateSnapshot(newStats, lastStats, start);
                pollTask = new MessageTask(this.getHandler(), MSG_USAGE_POLL);
                // The first timer interval follows the screen state at start, which was also saved
                // into screenState above.
                timer = createPollTimer(this.getScreenState());
                TimerManager.startAlignedTimer(timer, true);

                // Wall-clock start time, kept in the persistent context under engine_start_time.
                getEngine().getPersistentStoreManager().updatePersistentContext("engine_start_time", String.valueOf(System.currentTimeMillis()));

                // Listeners are registered only after the baselines exist, because each callback
                // posts a message that persists against those baselines.
                super.setMonitorListener(MonitorType.ScreenStateMonitor, screenListener, true);
                super.setMonitorListener(MonitorType.NetworkContextMonitor, networkListener, true);
                super.setMonitorListener(MonitorType.LocationMonitor, locationListener, true);
                super.setMonitorListener(MonitorType.SystemTimeMonitor, timeListener, true);
				break;
			}

            case MSG_NETSTATS_POLL_DIR_CHANGED: {
                // A nonzero debug flag forces the NetworkStats source. Otherwise the factory picks
                // its type through determineStatsType2. The next getDataStatsSnapshot call notices
                // a source change and resets baselines.
                int dynamicPollNetstats = getEngine().getPersistentStoreManager().fetchPersistentContextAsInt("debug_force_network_stats_polling", 0);
                statsFiles.forcePolling = (dynamicPollNetstats != 0);
                statsFiles.fetchType = statsFiles.forcePolling ? FetchType.NetworkStats : statsFiles.determineStatsType2();
                break;
            }

			// Any code not listed above is only logged, and no state changes.
			default:
				Log.e("DataUsageCollector", "We shouldn't be here! Unexpected message: " + msg.what);
				break;
		}
	}

    /**
     * Builds a separate stats factory bound to the DataEngine singleton, so it works without a
     * started collector. It reads the all-layers interface stats once and returns the iface name
     * of every record in the order of the map's values.
     */
    public static List<String> getInterfaceNames(Context context) {
        NetworkStatsFactory factory = new NetworkStatsFactory(context, DataEngine.getInstance());

        NetworkStatsMap stats = factory.fetchStatsOfType(FetchType.InterfaceStatsAllLayers, 0L);

        List<String> result = new ArrayList<String>();
        for (NetworkUsageRecord usage : stats.usageByIface.values()) {
            result.add(usage.iface);
        }

        return result;
    }

    /**
     * Exports the raw network statistics files into the given directory.
     *
     * @param outputDir
     *            Directory where the exported files are written.
     * @param types
     *            Types of files to export
     */
    public final void exportStats(String outputDir, ExportStatsType... types) {
        // Each requested type maps to one file or directory of statsFiles. Unknown types, and
        // paths that do not exist, are skipped without output, so the call never fails for a
        // missing source.
        String contents;
        for (int i = 0; i < types.length; i++) {
            ExportStatsType type = types[i];
            File file;
            // Map enum to associated file
            switch (type) {
                case stats:
                    file = this.statsFiles.qtaguidStatsFile;
                    break;
                case iface_stats_fmt:
                    file = this.statsFiles.ifaceStatFmtFile;
                    break;
                case iface_stat_all:
                    file = this.statsFiles.ifaceStatAllFile;
                    break;
                case wireless:
                    file = this.statsFiles.wirelessFile;
                    break;
                case uid_stat:
                    file = this.statsFiles.uidStatFile;
                    break;
                case version:
                    file = this.statsFiles.versionFile;
                    break;
				case statsFromOwnProcessDir:
					file = this.statsFiles.pidStatsFile;
					break;
				default:
					continue;
            }

            if (!file.exists()) {
                continue;
            }
            // A plain file is read line by line and written compressed under the type's fileName
            // in outputDir.
            if (file.isFile()) {
                contents = Util.readFileLineByLine(file);
                Util.dumpToFileCompressed(outputDir, type.fileName, contents);
            } else if (file.isDirectory()) {
                // A directory is zipped recursively into outputDir/fileName. The finally block
                // closes the stream when zipping throws, and for ZipOutputStream a second close
                // after a successful one does nothing.
                ZipOutputStream zipOutputStream = null;
                try {
    				zipOutputStream = new ZipOutputStream(new FileOutputStream(outputDir + File.separator + type.fileName));
					Util.zipDirRecursively(file.getAbsolutePath(), zipOutputStream);
					zipOutputStream.close();
				} catch (FileNotFoundException e) {
					Log.e("StatsFactory","Caught an FileNotFoundException. e: " + e.getMessage());
				} catch (IOException e) {
					Log.e("StatsFactory","Caught an IOException. e: " + e.getMessage());
				} finally {
					if (zipOutputStream != null) {
						try {
							zipOutputStream.close();
						} catch (IOException e) {
							Log.e("StatsFactory","Caught an IOException. e: " + e.getMessage());
						}
					}
				}
            }
        }
    }

    /**
     * Starts over with a fresh snapshot state, taking new baselines without
     * persisting the usage in between.
     */
    private void resetBaselineSnapshot() {
        // Replaces snapshotState before fetching, so the recorded app stats and the usage deltas
        // of the old state are dropped rather than written.
        Date start = new Date();
        setSnapshotState(new UsageSnapshot());

        getSnapshotState().sessionStart = start;

        // Retrieve the current Interface stats
        NetworkStatsMap currentSnapshotStats = getIfaceStatsAllSnapshot();
        // getDataStatsSnapshot can call back into this method when the source type switches. The
        // nested call sees lastStatsType already updated, so it does not switch again as long as
        // the refetch returns the same owner.
        updateSnapshot(getDataStatsSnapshot(start), currentSnapshotStats, start);
    }

    /**
     * Handles a screen state transition by restarting the poll timer with the
     * interval for the new screen state.
     */
    private void handleScreenStateTransition() {
    	// screenState holds the state the running timer was built for. The timer is replaced only
    	// when the live state differs, so repeated screen events cost nothing.
    	getEngine().getTimerManager();

		ToggleState newScreenState = getScreenState();

		if (newScreenState != screenState) {
			if (timer != null) {
                TimerManager.removeTimer(timer);
			}

			timer = createPollTimer(newScreenState);
			TimerManager.startAlignedTimer(timer, true);
			this.screenState = newScreenState;
		}
    }

	/**
	 * Screen on polls every 15000 ms. Off and Unknown both poll every 3600000 ms (one hour), so a
	 * missing screen monitor falls back to hourly polling.
	 */
	private ITimer createPollTimer(ToggleState newScreenState) {
    	getEngine().getTimerManager();

		// Poll every 15 seconds with the screen on, otherwise every hour
		long timerIntervalMillis = newScreenState == ToggleState.On
				? 15000L
				: 3600000L;

	    // Every timer wraps the same pollTask, so each interval posts MSG_USAGE_POLL to this
	    // handler.
	    return TimerManager.createPeriodicTimer(pollTask, 1000L, timerIntervalMillis);
	}

    /**
     * @return Returns the instant screen state in order to help track the
     *         proper timer polling loop.
     */
    private ToggleState getScreenState() {
        // Unknown is returned only when the engine has no ScreenStateMonitor.
        ToggleState result = ToggleState.Unknown;

        ScreenStateMonitor monitor = (ScreenStateMonitor) getEngine().getMonitor(MonitorType.ScreenStateMonitor);
        return monitor != null ? monitor.screenState : result;
    }

    /**
     * @return Network stats snapshot.
     */
    public final UsageSnapshot getSnapshotState() {
        // Locks on the object currently held in the field, so once setSnapshotState replaces it,
        // later callers lock the new snapshot.
        synchronized (this.snapshotState) {
            return this.snapshotState;
        }
    }

    /**
     * Every baseline change goes through here: start, reset, recovery and updateSnapshot.
     */
    private void setSnapshotState(UsageSnapshot snapshot) {
        synchronized (this.snapshotState) {
            this.snapshotState = snapshot;
        }
    }

    /**
     * Retrieves the data stats usage via the Android operating system
     *
     * @return data stats for this Snapshot
     */
    private NetworkStatsMap getDataStatsSnapshot(Date start) {
        // Reads app stats from the start of the local day containing start and records the source
        // type. When the source swaps between NetworkStats and an app stats type, it takes fresh
        // baselines and reads again.
        NetworkStatsMap currentStats;
        NetworkStatsMap lastStats;
        FetchType origLast = this.getLastStatsType();
        start = TimeUtils.clampDateToStartOfDay(start);

        // The owner of the returned map tells which source actually answered, and it may differ
        // from the source used last time.
        currentStats = this.statsFiles.fetchStats(start.getTime());

        // Carry over the app stats of the current snapshot state.
        if (getLastStatsType() != FetchType.NetworkStats && currentStats.owner != FetchType.NetworkStats) {
            // When both the previous and current sources are app stats, each record of the
            // baseline mobileStats is recorded into the new map through recordUsage.
            lastStats = getSnapshotState().mobileStats;
            if (lastStats != null && lastStats.usageByIface != null) {
                for (NetworkUsageRecord usage : lastStats.usageByIface.values()) {
                        currentStats.recordUsage(usage);
                }
            }
        }

        FetchType snapshot = currentStats.owner;
        FetchType lastKnown = this.getLastStatsType();
        if (lastKnown != snapshot) {
            Log.w("EVOLUTION_7317", Log.format("<--> updateLastKnownStatsTypeIfNecessary(lastKnown [%s], snapshot [%s]",
                    (lastKnown == null) ? "null" : lastKnown.name(),
                    (snapshot == null) ? "null" : snapshot.name())
                    );

			// A source change is reported as a reporter check-in. getLastStatsType reads that
			// check-in back after a restart, so these reasons must stay aligned with its mapping.
			switch (snapshot) {
				case ApplicationStats:
					getEngine().getPersistentStoreManager().insertReporterCheckIn(CheckInReasonEnum.PrePhoenixAppStatsAttribution);
					break;
				case DetailedApplicationStats:
					getEngine().getPersistentStoreManager().insertReporterCheckIn(CheckInReasonEnum.PhoenixAppStatsAttribution);
					break;
				case NetworkStats:
                    getEngine().getPersistentStoreManager().insertReporterCheckIn(CheckInReasonEnum.NetworkStatsAttribution);
					break;
				default:
					break;
			}
            // Updated before the switch check below. That order keeps the nested call from
            // resetBaselineSnapshot from seeing the same switch again.
            this.lastStatsType = snapshot;
        }

        // NetworkStats counters and app stats counters cannot be subtracted from each other, so
        // crossing that line in either direction needs new baselines and a second read.
        if ((origLast == FetchType.NetworkStats && currentStats.owner != FetchType.NetworkStats)
                ||
            (origLast != FetchType.NetworkStats && currentStats.owner == FetchType.NetworkStats)) {
            // Switching between network stats and app stats, so start with new baselines
            this.resetBaselineSnapshot();

            currentStats = this.statsFiles.fetchStats(start.getTime());
        }

        new StringBuilder("getDataStatsSnapshot with start time. dataStats: ").append(currentStats);

        // Per-record totals are logged on internal builds only.
        if (Util.getIsInternalBuild(getContext())) {
            currentStats.logTotals();
		}

        return currentStats;
    }

    /**
     * Restores the source type after a process restart from the last persisted check-in. This is
     * the inverse of the mapping in getDataStatsSnapshot. It stays null when no check-in exists or
     * the reason is of another kind.
     */
    private FetchType getLastStatsType() {
        if (this.lastStatsType == null) {
            CheckInReasonEnum reason = getEngine().getPersistentStoreManager().fetchLastStatsCheckIn();
            if (reason != null) {
				switch (reason) {
					case PhoenixAppStatsAttribution:
						this.lastStatsType = FetchType.DetailedApplicationStats;
						break;
					case PrePhoenixAppStatsAttribution:
						this.lastStatsType = FetchType.ApplicationStats;
						break;
					case NetworkStatsAttribution:
						this.lastStatsType = FetchType.NetworkStats;
						break;
					default:
						break;
				}
            }
        }

        return lastStatsType;
    }

    /**
     * Convenience method to retrieve the iface stats of all captured network layer traffic
     *
     * @return iface stats for this snapshot
     */
    private NetworkStatsMap getIfaceStatsAllSnapshot() {
        // The start argument is 0 for this read, so it returns the cumulative all-layers interface
        // counters.
        NetworkStatsMap dataStats = this.statsFiles.fetchStatsOfType(FetchType.InterfaceStatsAllLayers, 0L);
        new StringBuilder("getIfaceStatsAllSnapshot. dataStats: ").append(dataStats);
        return dataStats;
    }

    /**
     * Compares the last seen mobile and Wi-Fi interface stats with the current ones and
     * adjusts the last seen stats where the counters went down.
     *
     * @param currentStats
     *            Newly read interface stats snapshot
     * @return True if any last seen stats were adjusted
     */
    private boolean hasNewUsage(NetworkStatsMap currentStats) {
        // Only mobile and Wi-Fi records of the baseline are examined. Each one whose total is now
        // lower is rewritten in place on the baseline, or carried into the current map, so later
        // deltas never go negative. Returns true only when a reset was accepted.
        boolean newUsageFound = false;
        NetworkStatsMap lastStats = getSnapshotState().interfaceStats;

        long currentTimeMillis = SystemClock.elapsedRealtime();
        long lastSnapshotTimeMillis = getLastSnapshotTime();

        // Theoretical maximum of 100 MB per second since the last snapshot
        long theoreticalMaxTotalBytes;
        // Before any persist has set lastSnapshotTime there is no elapsed time to bound, so any
        // current value is accepted as a reset.
        if (lastSnapshotTimeMillis == 0L) {
            theoreticalMaxTotalBytes = Long.MAX_VALUE;
        } else {
            long secondsSinceLastSnapshot = Math.max(0L, currentTimeMillis - lastSnapshotTimeMillis) / 1000L;
            // 104857600 bytes (100 MiB) for each whole second since the last persist. Example: 30
            // s gives 3145728000. An elapsed time under one second gives 0, so no nonzero counter
            // can pass as a reset.
            theoreticalMaxTotalBytes = 104857600L * secondsSinceLastSnapshot;
            new StringBuilder("getTheoreticalMaxTotalBytes. secondsSinceLastSnapshot: ").append(secondsSinceLastSnapshot)
                    .append(". Theoretical maximum data transmission: ").append(theoreticalMaxTotalBytes);
        }

        Map<String, NetworkUsageRecord> currentStatsMap = (currentStats == null) ? null : currentStats.usageByIface;
        Map<String, NetworkUsageRecord> lastStatsMap = (lastStats == null) ? null : lastStats.usageByIface;
        // With no baseline, or no current stats, nothing is compared and the result is false.
        if (lastStatsMap != null && currentStatsMap != null) {
            for (NetworkUsageRecord lastSeenStatsRecord : lastStatsMap.values()) {
                NetworkInterfaceType lastSeenInterfaceType = statsFiles.getInterfaceType(lastSeenStatsRecord.iface);

                // Only mobile and Wi-Fi interfaces are checked
                if (lastSeenInterfaceType == NetworkInterfaceType.Mobile || lastSeenInterfaceType == NetworkInterfaceType.Wifi) {
                    // Lookup uses the record's key() rather than its iface, so the current map
                    // must be keyed the same way as the baseline.
                    NetworkUsageRecord currentStatsRecord = currentStatsMap.get(lastSeenStatsRecord.key());

                    long lastSeenStatsRecordTotal = lastSeenStatsRecord.totalBytes();
                    long currentStatsRecordTotal = currentStatsRecord == null ? 0 : currentStatsRecord.totalBytes();

                    // The counters went down since the last snapshot
                    if ((lastSeenStatsRecordTotal > currentStatsRecordTotal)) {
                        if (currentStatsRecordTotal != 0) {
                            // Example: a baseline of 5000 bytes and a current 1200 within the
                            // bound means the counter restarted, so the baseline becomes 0 and all
                            // 1200 bytes count as new. Above the bound, the baseline jumps to the
                            // current values and no bytes are counted.
                            if (currentStatsRecordTotal <= theoreticalMaxTotalBytes) {
                                // Counters were reset, so count the current values from zero
                                lastSeenStatsRecord.rxBytes = 0;
                                lastSeenStatsRecord.txBytes = 0;
                                newUsageFound = true;
                            } else {
                                lastSeenStatsRecord.rxBytes = currentStatsRecord.rxBytes;
                                lastSeenStatsRecord.txBytes = currentStatsRecord.txBytes;
                                newUsageFound = true;
                            }
                        } else {
                            // The interface is missing from the current stats, so carry the last seen record over
                            NetworkUsageRecord newRecord = new NetworkUsageRecord(lastSeenStatsRecord);
                            // When the current total is zero or the record is missing, a copy of
                            // the baseline record is placed in the current stats. The interface
                            // then shows no delta instead of losing its baseline.
                            currentStatsMap.put(lastSeenStatsRecord.key(), newRecord);
                        }
                    }
                }
            }
        }

    	return newUsageFound;
    }

    /**
     * Created lazily and reused across persists. persistUsage clears it before each run, and the
     * VPN records collected there are what scaleVpnUsage scales.
     */
    private NetworkStatsMap getScaledAppStats() {
        if (scaledAppStats == null) {
            scaledAppStats = new NetworkStatsMap(FetchType.DetailedApplicationStats, 0L);
        }
        return scaledAppStats;
    }

    /**
     * Scales down the app usage of the VPN and of the app with the largest usage
     * on the target interface type while a VPN is connected.
     *
     * @param deltaStats
     * @param targetInterfaceType
     */
    private void scaleVpnUsage(NetworkStatsMap deltaStats, NetworkInterfaceType targetInterfaceType) {
        // Everything here runs only while vpnConnected is true. The totals are filled by
        // persistUsage, and uidTotals must have been created there first.
        if (vpnConnected) {
            NetworkStatsMap scaledVpnStats = new NetworkStatsMap(FetchType.DetailedApplicationStats, 0L);

            // With no per-uid totals, the app totals stay 0, so both VPN factors computed below
            // are 0.
            if (uidTotals.size() != 0) {

                // Returns an uid with the largest totals values
                int uid = (Integer) ((Map.Entry) Util.sortMapByValues(uidTotals).last()).getKey();

                // Collects the records of the top uid on the target interface type and sums their
                // bytes, which gives the traffic the VPN app itself moved.
                for (NetworkUsageRecord record : deltaStats.usageByIface.values()) {
                    if (record.uid != uid) {
                        continue;
                    }
					if (record.interfaceType == targetInterfaceType) {
						scaledVpnStats.recordUsage(record);
						// Track the total usage
						appRxTotal += record.rxBytes;
						appTxTotal += record.txBytes;
					}
				}
			}

			NetworkStatsMap scaledStats = getScaledAppStats();

            // The overlap between the VPN traffic and the top app's traffic is the smaller of the
            // two totals.
            long rxDelta = Math.min(vpnRxTotal, appRxTotal);
            long txDelta = Math.min(vpnTxTotal, appTxTotal);

            // Example: vpnRx 100 and appRx 150 give an overlap of 100 and a VPN factor of 1.0.
            // With vpnRx 200 the factor becomes 0.75. A zero VPN total gives factor 0.
            float scaleFactorRx = vpnRxTotal != 0 ? (float) rxDelta / vpnRxTotal : 0;
            float scaleFactorTx = vpnTxTotal != 0 ? (float) txDelta / vpnTxTotal : 0;

            // Scales the VPN records gathered in persistUsage by the overlap share.
            for (NetworkUsageRecord scaledVpnStat : scaledStats.usageByIface.values()) {
				scaledVpnStat.rxBytes = (long) (scaledVpnStat.rxBytes * scaleFactorRx);
				scaledVpnStat.txBytes = (long) (scaledVpnStat.txBytes * scaleFactorTx);
			}

            // What remains of the top app's traffic after the overlap. Example: 150 - 100 = 50.
            rxDelta = (appRxTotal - rxDelta);
            txDelta = (appTxTotal - txDelta);

            // Example: 50 / 150 gives the top app's records a factor of about 0.33. Once the VPN
            // total reaches the app total, the factor becomes 0.
            scaleFactorRx = appRxTotal != 0 ? (float) rxDelta / appRxTotal : 0;
            scaleFactorTx = appTxTotal != 0 ? (float) txDelta / appTxTotal : 0;

			// Scales the copied top-app records by the remaining share, truncating to whole bytes.
			for (NetworkUsageRecord deltaStat : scaledVpnStats.usageByIface.values()) {
				deltaStat.rxBytes = (long) (deltaStat.rxBytes * scaleFactorRx);
				deltaStat.txBytes = (long) (deltaStat.txBytes * scaleFactorTx);
			}
        }
    }

    /**
     * Proportionally scale down app usage to completely account for interface delta usage.
     */
    private static NetworkStatsMap scaleToInterfaceTotals(
            NetworkStatsMap deltaStats,
            long interfaceRxDelta,
            long interfaceTxDelta,
            long appPlusTetheringRx,
            long appPlusTetheringTx,
            NetworkInterfaceType targetInterfaceType) {

        // The factor stays 1 when app plus tethering usage is zero, negative, or within the
        // interface delta. Example: an interface delta of 800 and app usage of 1000 give 0.8, so a
        // 500-byte record becomes 400.
        double appRxScaleFactor = (appPlusTetheringRx <= 0 || appPlusTetheringRx <= interfaceRxDelta)
                ? 1
                : (((double) interfaceRxDelta) / appPlusTetheringRx);

        double appTxScaleFactor = (appPlusTetheringTx <= 0 || appPlusTetheringTx <= interfaceTxDelta)
                ? 1
                : (((double) interfaceTxDelta) / appPlusTetheringTx);

        new StringBuilder("scale - interfaceDelta [Rx: ").append(interfaceRxDelta).append(", Tx: ").append(interfaceTxDelta).append("]");
        new StringBuilder("scale - appPlusTetheringDelta [Rx: ").append(appPlusTetheringRx).append(", Tx: ").append(appPlusTetheringTx).append("]");
        new StringBuilder("scale - scaleRx: ").append(appRxScaleFactor).append(", scaleTx: ").append(appTxScaleFactor);

        // Scale down app usage only if it is required (appScaleFactor values are less than 1)
        if (appRxScaleFactor < 1 || appTxScaleFactor < 1) {
            // Only records on the target interface type are scaled, and the same map is returned
            // after being changed in place.
            for (NetworkUsageRecord record : deltaStats.usageByIface.values()) {
                if (record.interfaceType == targetInterfaceType) {
					record.rxBytes = (long) (record.rxBytes * appRxScaleFactor);
					record.txBytes = (long) (record.txBytes * appTxScaleFactor);
				}
            }
        }

        return deltaStats;
    }

    /**
     * Computes the usage delta between the provided records. The delta is calculated by
     * subtracting <code>lastRecord</code> from <code>currentRecord</code>; negative deltas are
     * reset to 0. If the <code>lastRecord</code> is null, the <code>currentRecord</code> usage is used.
     *
     * @param currentRecord
     *            The most recent usage snapshot
     * @param lastRecord
     *            The previous usage snapshot
     * @return Usage delta
     */
    private static NetworkUsageRecord computeDelta(NetworkUsageRecord currentRecord, NetworkUsageRecord lastRecord) {
        // Identity fields are copied from currentRecord, so the result has the same key as the
        // record it came from.
        NetworkUsageRecord recordDelta = new NetworkUsageRecord();

        recordDelta.iface = currentRecord.iface;
        recordDelta.tag = currentRecord.tag;
        recordDelta.set = currentRecord.set;
        recordDelta.uid = currentRecord.uid;
        recordDelta.interfaceType = currentRecord.interfaceType;

        if (lastRecord != null) {
            // Example: current rx 900 and last rx 1000 give -100, which is stored as 0 and logged.
            // Current 1500 gives 500.
            long rxBytesDelta = currentRecord.rxBytes - lastRecord.rxBytes;
            long txBytesDelta = currentRecord.txBytes - lastRecord.txBytes;
            recordDelta.rxBytes = rxBytesDelta > 0 ? rxBytesDelta : 0;
            recordDelta.txBytes = txBytesDelta > 0 ? txBytesDelta : 0;

            if (rxBytesDelta < 0) {
                Log.w("DataUsageCollector", "Calculated delta rx is lower than 0 bytes! Reset it to 0. ");
            }

            if (txBytesDelta < 0) {
                Log.w("DataUsageCollector", "Calculated delta tx is lower than 0 bytes! Reset it to 0. ");
            }
        } else {
            // A record with no baseline counts its full cumulative value as new usage.
            recordDelta.rxBytes = currentRecord.rxBytes;
            recordDelta.txBytes = currentRecord.txBytes;
        }

        return recordDelta;
    }

    /**
     * Persist the usage deltas to the usage table.
     *
     * @param currentStats
     *            Most recent app usage stats
     * @param lastSeenStats
     *            Most recent interface stats
     */
    private void persistUsage(NetworkStatsMap currentStats, NetworkStatsMap lastSeenStats) {
        // currentStats is app stats and lastSeenStats is interface stats. Deltas run from the
        // snapshot baselines and are adjusted for VPN, tethering and interface totals. They are
        // then compared with lastSnapshot so each call adds only bytes not already written to the
        // Usage rows of this period.
        IPersistentStore store = getEngine().getPersistentStoreManager();

        UsageSnapshot currentSnapshotState = getSnapshotState();

        // A span of two or more days marks the usage as backfill
        int backfillDelta = currentSnapshotState.daysSpanned - 2;
        // Example: daysSpanned 3 gives backfillDelta 1 and sets the backfill flag. A value of 0 or
        // 1 leaves it unset.
        boolean backfillFlag = backfillDelta >= 0;

	    // Baselines from the snapshot in force when this call started. The snapshot read later for
	    // tether state comes from the same getter.
	    NetworkStatsMap lastStats = currentSnapshotState.mobileStats;
		NetworkStatsMap lastIfaceStats = currentSnapshotState.interfaceStats;

        // Initialize the total tx and rx bytes to construct the delta usage record
        long totalRx = 0;
        long totalTx = 0;
        long totalTetherScaleRx = 0;
        long totalTetherScaleTx = 0;
        NetworkUsageRecord recordDelta;

        // Initializes the store for persisting usage (deltas)
        NetworkStatsMap deltaStatsStore = new NetworkStatsMap(FetchType.DetailedApplicationStats, 0L);

        // Before populating the list of deltas clear previous appStats
        getScaledAppStats().usageByIface.clear();
        // Clears the VPN bookkeeping from the previous persist so that scaleVpnUsage sees only
        // this call's deltas.
        appTxTotal = 0;
        appRxTotal = 0;
        vpnTxTotal = 0;
        vpnRxTotal = 0;
        uidTotals = new TreeMap<Integer, Long>();

        // With no plan config, no deltas are built, deltaStatsStore stays empty and nothing is
        // written.
        if (getSnapshotState().planConfig != null) {

            // A Wi-Fi plan mode targets Wi-Fi interfaces. Every other mode targets mobile
            // interfaces.
            NetworkInterfaceType targetInterfaceType = (getSnapshotState().planConfig.getPlanModeType() == PlanModeTypeEnum.Wifi) ?
                            NetworkInterfaceType.Wifi : NetworkInterfaceType.Mobile;

            for (NetworkUsageRecord currentStatsRecord: currentStats.usageByIface.values()) {

				// App records with no iface are treated as traffic on the target interface type.
				if (currentStatsRecord.iface == null) {
					currentStatsRecord.interfaceType = targetInterfaceType;
				}

                recordDelta = computeDelta(currentStatsRecord, lastStats == null ? null : lastStats.getUsage(currentStatsRecord.key()));
                // Records with no new bytes since the baseline are skipped, so they never reach
                // the totals or the store.
                if ((recordDelta.rxBytes <= 0) && (recordDelta.txBytes <= 0)) {
                    continue;
                }

                // Keep a track of the total Rx and Tx usage
				deltaStatsStore.recordUsage(recordDelta);
				totalRx += recordDelta.rxBytes;
				totalTx += recordDelta.txBytes;

                if (Util.getIsDebugBuild(getContext())) {
                    AppVersion appVersion = getInstalledPackageMonitor().getAppVersion(recordDelta.uid);
                    new StringBuilder("deltaStat: iface: ").append(recordDelta.iface).append(". interfacetype: ").append(recordDelta.interfaceType)
                            .append(". Rx: ").append(recordDelta.rxBytes).append(". Tx: ").append(recordDelta.txBytes).append("uid: ")
                            .append(recordDelta.uid).append(". App: ")
                            .append(appVersion == null ? null : appVersion.getApp().getDisplayName());
                } else {
                    new StringBuilder("deltaStat: iface: ").append(recordDelta.iface).append(". interfacetype: ").append(recordDelta.interfaceType)
                            .append(". Rx: ").append(recordDelta.rxBytes).append(". Tx: ").append(recordDelta.txBytes);
                }

                // Bookkeeping required for the VPN scaling
                NetworkUsageRecord appDeltaToStore = deltaStatsStore.getUsage(recordDelta.key());
                // Per-uid totals on the target interface feed the choice of the top app in
                // scaleVpnUsage. VPN-interface records and their totals are its other input.
                if (vpnConnected) {
                    NetworkStatsMap scaledAppStats = getScaledAppStats();
                    if (appDeltaToStore.interfaceType == targetInterfaceType) {
                        int uid = appDeltaToStore.uid;
                        Long uidTotal = uidTotals.get(uid);
                        Long previousTotal = uidTotal == null ? 0L : uidTotal.longValue();
                        uidTotals.put(uid, previousTotal + appDeltaToStore.totalBytes());
                    }
                    if (appDeltaToStore.interfaceType == NetworkInterfaceType.Vpn) {
                        scaledAppStats.recordUsage(appDeltaToStore);
                        vpnRxTotal += appDeltaToStore.rxBytes;
                        vpnTxTotal += appDeltaToStore.txBytes;
                    }
                }
            }

            long totalRxAll;
            long totalTxAll;

            // Attribute tethering traffic from the interface deltas and total up the interface usage
            if (lastSeenStats != null && lastIfaceStats != null) {

            	// Tether state comes from the snapshot taken when the baseline was set, so the
            	// interface deltas are attributed by the tethering that existed over that span.
            	UsageSnapshot snapshotState = getSnapshotState();

                String snapshotRealTetheredInterface = snapshotState.usbTetherIface;
                String snapshotRelativeTetheredInterface = snapshotState.wifiTetherIface;

            	boolean snapshotRealTethered = snapshotState.usbTethered;
            	boolean snapshotRelativeTethered = snapshotState.wifiTethered;

                // The interface and tether totals are rebuilt from zero for each call.
                totalTxAll = 0;
                totalRxAll = 0;
                totalTetherScaleTx = 0;
                totalTetherScaleRx = 0;

                // Each interface's delta runs from its own baseline record, which is found by
                // iface name.
                for (NetworkUsageRecord interfaceStat : lastSeenStats.usageByIface.values()) {
                	NetworkUsageRecord interfaceStatLast = lastIfaceStats.findUsage(interfaceStat.iface);
                	NetworkUsageRecord interfaceStatDelta = computeDelta(interfaceStat, interfaceStatLast);

					new StringBuilder("iface: ").append(interfaceStat.iface).append(". interfacetype: ").append(interfaceStat.interfaceType);
					if (interfaceStatLast != null) {
						new StringBuilder("lastStat: Rx: ").append(interfaceStatLast.rxBytes).append(". Tx: ").append(interfaceStatLast.txBytes);
					}
					new StringBuilder("currStat: Rx: ").append(interfaceStat.rxBytes).append(". Tx: ").append(interfaceStat.txBytes);

					// USB tethering is checked first. An interface matching both tether names is
					// attributed to USB tethering.
					if (snapshotRealTethered && interfaceStat.iface.equals(snapshotRealTetheredInterface)) {
						interfaceStatDelta.uid = SuperApps.SuperAppEnum.USB_TETHERING.getUid();
                    } else if (snapshotRelativeTethered && interfaceStat.iface.equals(snapshotRelativeTetheredInterface)) {
                    	interfaceStatDelta.uid = SuperApps.SuperAppEnum.WIFI_TETHERING.getUid();
					}

					// Any uid other than -1 takes the tethering path, including a uid that
					// computeDelta copied from the interface record.
					if (interfaceStatDelta.uid != -1) {
                        // Tethered traffic flows the other way, so swap Rx and Tx.
                        long tempswap = interfaceStatDelta.rxBytes;
                        // Traffic received on the tether interface was sent out for the tethered
                        // device, which is why Rx and Tx are swapped before it is counted.
                        interfaceStatDelta.rxBytes = interfaceStatDelta.txBytes;
                        interfaceStatDelta.txBytes = tempswap;
						interfaceStatDelta.interfaceType = targetInterfaceType;

                        new StringBuilder("hasTethering. Rx: ").append(interfaceStatDelta.rxBytes).append(". Tx: ").append(interfaceStatDelta.txBytes);

                        if ((interfaceStatDelta.rxBytes > 0) || (interfaceStatDelta.txBytes > 0)) {
                            deltaStatsStore.recordUsage(interfaceStatDelta);
                            totalTetherScaleRx += interfaceStatDelta.rxBytes;
                            totalTetherScaleTx += interfaceStatDelta.txBytes;
                        }
                    } else {
                        // Only non-tether interfaces of the target type with new bytes add to the
                        // interface totals that app usage is scaled against.
                        if ((interfaceStatDelta.interfaceType == targetInterfaceType) && ((interfaceStatDelta.rxBytes > 0) || (interfaceStatDelta.txBytes > 0))) {
                            totalRxAll += interfaceStatDelta.rxBytes;
                            totalTxAll += interfaceStatDelta.txBytes;
                        }
                    }
                }
            } else {
                totalTxAll = 0;
                totalRxAll = 0;
            }

            new StringBuilder("totalAppUsageDeltaRx: ").append(totalRx).append(". totalAppUsageDeltaTx:").append(totalTx);
            new StringBuilder("totalTetherDeltaRx: ").append(totalTetherScaleRx).append(". totalTetherDeltaTx:").append(totalTetherScaleTx);
            new StringBuilder("totalDeltaRx: ").append(totalRxAll).append(". totalDeltaTx:").append(totalTxAll);

			// Runs before interface scaling, so the VPN adjustments are based on unscaled deltas.
			scaleVpnUsage(deltaStatsStore, targetInterfaceType);

            // The NetworkStats source is not scaled to interface totals, and no OS services record
            // is added for it.
            if (getLastStatsType() != FetchType.NetworkStats) {
                deltaStatsStore = scaleToInterfaceTotals(
                        deltaStatsStore,
                        totalRxAll,
                        totalTxAll,
                        totalRx + totalTetherScaleRx,
                        totalTx + totalTetherScaleTx,
						targetInterfaceType);

                // The offsets use the unscaled sums. Example: an interface Rx of 1000, app Rx of
                // 700 and tether Rx of 100 leave 200 bytes, which are attributed to OS services.
                // When apps exceed the interface, the offset is negative, and no Rx bytes are
                // added for OS services.
                long rxOffset = totalRxAll - (totalRx + totalTetherScaleRx);
                long txOffset = totalTxAll - (totalTx + totalTetherScaleTx);

                new StringBuilder("rxOffset: ").append(rxOffset).append(". txOffset:").append(txOffset);

                if (rxOffset > 0 || txOffset > 0) {
                    // Attribute the interface usage not seen in the app usage to the OS services
                    recordDelta = new NetworkUsageRecord();
					// The OS services record has no iface, and it is placed on the target
					// interface type so the write loop below keeps it.
					recordDelta.interfaceType = targetInterfaceType;
                    recordDelta.uid = SuperApps.SuperAppEnum.OS_SERVICES.getUid();
                    recordDelta.txBytes = (txOffset <= 0) ? 0 : txOffset;
                    recordDelta.rxBytes = (rxOffset > 0) ? rxOffset : 0;

                    // Only keep if there is usage
                    if (recordDelta.rxBytes > 0 || recordDelta.txBytes > 0) {
                    	deltaStatsStore.recordUsage(recordDelta);
                    }
                }
            }
        }

        // Nothing new to write. lastSnapshot is still replaced, so the next call compares against
        // this empty set.
        if (deltaStatsStore.usageByIface.size() == 0) {
        	notifyUsageProcessed();
            this.lastSnapshot = deltaStatsStore;
        } else if (currentSnapshotState.planConfig == null) {
    		Log.w("DataUsageCollector", "null PlanConfig hack.. Ignored at least " + deltaStatsStore.usageByIface.values().iterator().next().rxBytes + deltaStatsStore.usageByIface.values().iterator().next().txBytes + " bytes.");
        	notifyUsageProcessed();
            this.lastSnapshot = deltaStatsStore;
        } else {
    		// Both values come from the same snapshot plan config. The mode decides which
    		// significance counter this call adds to.
    		PlanModeTypeEnum planModeType = currentSnapshotState.planConfig.getPlanModeType();
			PlanModeTypeEnum lastPlanModeType = currentSnapshotState.planConfig.getPlanModeType();
			boolean isOnWifi = lastPlanModeType == PlanModeTypeEnum.Wifi;

    		// The same timestamp is used for all zero-rating checks
    		Date timestamp = new Date();

            // One timestamp and fresh zero-rating caches serve every record in this pass.
            ZeroRatedHelper.clearCaches();

			// Permission state is read once per pass and turned into flag bits for every record.
			boolean hasAppUsageAccess = !AppOpsUtil.getIsAppUsagePermissionDenied(getEngine().getContext());
			boolean isAppUsageAccessKnown = !AppOpsUtil.getIsAppUsageSettingUnreachable(getEngine().getContext().getPackageManager());

            for (NetworkUsageRecord statRecord : deltaStatsStore.usageByIface.values()) {

                // Only Wi-Fi, mobile and VPN records are written. Any other interface type is
                // skipped.
                if (statRecord.interfaceType != NetworkInterfaceType.Wifi && statRecord.interfaceType != NetworkInterfaceType.Mobile && statRecord.interfaceType != NetworkInterfaceType.Vpn) {
                    new StringBuilder("Unused InterfaceType: ").append(statRecord.interfaceType);
                    continue;
                }

                int uid = statRecord.uid;

                InstalledPackageMonitor packageMonitor = getInstalledPackageMonitor();
                AppVersion appVersion = packageMonitor.getAppVersion(uid);

                if (appVersion == null) {
                    // Fall back to the matching super app.
                    new StringBuilder("appVersion = null. iFace: ").append(statRecord.iface).append(". uid: ").append(statRecord.uid);
                    // A uid with no installed app falls back to a tethering super app, and
                    // otherwise to OS services.
                    if (SuperApps.getIsAppUsbTethering(statRecord.uid)) {
                        appVersion = packageMonitor.getAppVersion(SuperApps.SuperAppEnum.USB_TETHERING.getUid());
                    } else  if (SuperApps.getIsAppWifiTethering(statRecord.uid)) {
                        appVersion = packageMonitor.getAppVersion(SuperApps.SuperAppEnum.WIFI_TETHERING.getUid());
                    } else if (SuperApps.getIsAppAnyTethering(statRecord.uid)) {
                        appVersion = packageMonitor.getAppVersion(SuperApps.SuperAppEnum.ANY_TETHERING.getUid());
                    } else {
			    		appVersion = packageMonitor.getAppVersion(SuperApps.SuperAppEnum.OS_SERVICES.getUid());
                    }
                }

                // A record is dropped when not even the super app fallback has an app version.
                if (appVersion == null) {
                    String.format("No app version record found for uid %d", uid);
                    continue;
                }

                PlanConfig planConfig;
				NetworkContextMonitor networkMonitor = (NetworkContextMonitor) getEngine().getMonitor(MonitorType.NetworkContextMonitor);
				// Each record is priced by its own interface type and the current roaming state. A
				// VPN record uses the plan config of whatever connection is active.
				switch (statRecord.interfaceType) {
					case Wifi:
						if (networkMonitor.isRoaming()) {
							planConfig = getEngine().getPlanConfig(PlanModeTypeEnum.Wifi, true);
						}
						else {
							planConfig = getEngine().getPlanConfig(PlanModeTypeEnum.Wifi, false);
						}
						break;
					case Mobile:
						if (networkMonitor.isRoaming()) {
							planConfig = getEngine().getPlanConfig(PlanModeTypeEnum.Roaming, true);
						} else {
							planConfig = getEngine().getPlanConfig(PlanModeTypeEnum.Mobile, false);
						}
						break;
					case Vpn:
						planConfig = resolvePlanConfig(networkMonitor);
						break;
					default:
						planConfig = null;
						break;
				}

                // Fall back to the plan config of the snapshot
                if (planConfig == null) {
                	 // When the interface type gives no plan config, the snapshot's plan config is
                	 // used. It is non-null on this path.
                	 planConfig = currentSnapshotState.planConfig;
                }

                // Zero-rating depends on the chosen plan config, so the same app can be flagged
                // differently on Wi-Fi and on mobile.
                boolean isZeroRateApp = ZeroRatedHelper.getIsAppZeroRated(store, planConfig, appVersion.getApp());
                boolean isZeroRateTime = ZeroRatedHelper.getIsTimeZeroRated(store, planConfig, timestamp);

                // Flag bits: 4 for tag 1, 8 for a zero-rated app, 32 for a zero-rated time, 16 for
                // denied usage access, 64 for an unreachable setting, 128 for backfill. Example: a
                // tag 1 record of a zero-rated app during backfill gives 4 | 8 | 128 = 140.
                long usageFlags = 0L
                		| ((statRecord.tag == 1) ? 4L : 0L)
                        // App zero-rated indicator
                        | ((isZeroRateApp) ? 8L : 0L)
                        // Time zero-rated indicator
                        | ((isZeroRateTime) ? 32L : 0L)
                        // No usage permission indicator
						| ((hasAppUsageAccess == false) ? 16L : 0L)
						// App Usage Setting is unreachable
						| ((isAppUsageAccessKnown == false) ? 64L : 0L)
                        // Backfill indicator
						| (backfillFlag ? 128L : 0L);

                // The flags are part of the key, so one app record whose flags change within the
                // hour is split across separate Usage rows.
                String usageKey = English.format("%s|%d", statRecord.key(), usageFlags);

                // lastSnapshot is null right after updateSnapshot, so the first write of a period
                // compares against an empty map.
                if (this.lastSnapshot == null) {
                    this.lastSnapshot = new NetworkStatsMap(FetchType.DetailedApplicationStats, 0L);
                }

                // deltaStatsStore is cumulative since the baseline, while lastSnapshot holds the
                // cumulative values written last time, keyed without flags. Their difference is
                // the bytes new since the last write.
                NetworkUsageRecord lastSeenStatRecordFromLastSnapshot = this.lastSnapshot.usageByIface.get(statRecord.key());
                long rxBytes, txBytes;
                // Example: a first poll with 500 bytes writes 500. A second poll with a cumulative
                // 800 adds 300 to the same row. If scaling lowers a cumulative value, nothing is
                // added.
                if (lastSeenStatRecordFromLastSnapshot != null) {
                    // Default to 0 if we have a negative delta.
                	rxBytes = Math.max(statRecord.rxBytes - lastSeenStatRecordFromLastSnapshot.rxBytes, 0);
                    txBytes = Math.max(statRecord.txBytes - lastSeenStatRecordFromLastSnapshot.txBytes, 0);
                } else {
                    rxBytes = statRecord.rxBytes;
                    txBytes = statRecord.txBytes;
                }

                // Records with no new bytes since the last write are left untouched.
                if ((rxBytes + txBytes) != 0) {

                    Usage usage = usageRecords.get(usageKey);
                    new StringBuilder("uid: ").append(uid).append(". key: ").append(statRecord.key());
                    if (usage == null) {
                        usage = new Usage();
                    }

                    usage.addIngressUsage(rxBytes);
                    usage.addEgressUsage(txBytes);

                    // The counter grows with each written row's delta total for the snapshot's
                    // plan mode, and it is checked for significance after the loop.
                    planModeDeltas[planModeType.ordinal()] += usage.getTotalDeltaUsage();

                    usage.setMobileNetwork(currentSnapshotState.mobileNetwork);
                    usage.setRadioAccessTechnology(currentSnapshotState.rat);
                    usage.setWifiNetwork(currentSnapshotState.wifiNetwork);
                    usage.setLocation(currentSnapshotState.location);
                    usage.setUsageCategory(UsageCategoryEnum.Data);
                    // Every row in this period is stamped with the snapshot's hour-clamped session
                    // start, not the time of the write.
                    usage.setUsageTimestamp(currentSnapshotState.sessionStart);
                    usage.setPlanConfig(planConfig);
                    usage.setTimeZoneOffset(currentSnapshotState.timeZoneOffset);
                    usage.setScreenSession(currentSnapshotState.screenSession);
                    usage.setAppVersion(appVersion);
                    usage.setFlags(usageFlags);

                    if (backfillFlag) {
                        usage.setBackfillPeriod(backfillDelta);
                    }

                    if (packageMonitor.getAppVersion(uid) == null) {
                        new StringBuilder("appVersion is null. uid = ").append(uid);
                    }

                    // An id of 0 means the row has not been stored yet. It is created and cached
                    // under usageKey, and later writes in the same period update it.
                    if (usage.getId() == 0) {
                        store.createUsage(usage);

                        // Add to lookup for incrementing if an update occurs in the same hour slot
                        usageRecords.put(usageKey, usage);
                        new StringBuilder("Create a new record. TimeStamp: ").append(usage.getUsageTimestamp());
                    } else {
                        store.updateUsage(usage);
                        new StringBuilder("Found an existing record. TimeStamp: ").append(usage.getUsageTimestamp());
                    }
                }
            }

            boolean isSignificant = false;
            // Crossing 1048576 bytes (1 MiB) for a plan mode notifies listeners once and restarts
            // that mode's counter at zero.
            if (planModeDeltas[planModeType.ordinal()] > (1 * 1024 * 1024)) {
                planModeDeltas[planModeType.ordinal()] = 0;
                isSignificant = true;
            }
            new StringBuilder("checkIfUsageDeltaSignificant. planModeType: ").append(planModeType.name())
                    .append(", delta: ").append(planModeDeltas[planModeType.ordinal()]).append(". isSignificant:").append(isSignificant);

            if (isSignificant) {
            	notifySignificantUsage(planModeType);
            }

            long lastSnapshotTimeInMillis = SystemClock.elapsedRealtime();

            // This time bounds how large a counter reset hasNewUsage will accept on the next poll.
            updateLastSnapshotTime();

       	  	notifyUsageProcessed();

 			// This becomes the comparison set for the next write in the same period.
 			this.lastSnapshot = deltaStatsStore;

            snapshotStore.clear();

            // Saves the current counters as a recovery snapshot. If the process dies, the next
            // MSG_START counts the usage between now and then from this snapshot.
            UsageSnapshot newSnapshot = createSnapshot(currentStats, lastSeenStats, new Date());
            snapshotStore.save(newSnapshot);
        }
    }

	/**
	 * Synchronised, unlike most fields here, so it can be read from outside the handler thread.
	 */
	synchronized private void updateLastSnapshotTime() {
		lastSnapshotTime = SystemClock.elapsedRealtime();
	}

	synchronized private long getLastSnapshotTime() {
		return lastSnapshotTime;
	}

    /**
     * Persists against the old baselines first, then replaces them, so no usage is lost between
     * the two.
     */
    private void persistUsageAndUpdateSnapshot(NetworkStatsMap newStats, NetworkStatsMap lastStats) {
		Date timestamp = new Date();
		persistUsage(newStats, lastStats);
		updateSnapshot(newStats, lastStats, timestamp);
	}

	private UsageSnapshot createSnapshot(NetworkStatsMap newStats, NetworkStatsMap lastStats, Date timestamp) {
		boolean isRealTetherEnabled = false, isRelativeTetheredEnabled = false;
		String tetheredRealInterface, tetheredRelativeInterface;

		NetworkContextMonitor networkMonitor = (NetworkContextMonitor) getEngine().getMonitor(MonitorType.NetworkContextMonitor);
		tetheredRealInterface = networkMonitor.networkContextState.usbInterface;
		tetheredRelativeInterface = networkMonitor.networkContextState.wifiInterface;
		// Tethering counts as on only when the monitor reports it and the interface name is
		// non-empty. Otherwise persistUsage never compares interface names against a null name.
		isRealTetherEnabled = networkMonitor.networkContextState.usbTethered && tetheredRealInterface != null && !tetheredRealInterface.isEmpty();
		isRelativeTetheredEnabled = networkMonitor.networkContextState.wifiTethered && tetheredRelativeInterface != null && !tetheredRelativeInterface.isEmpty();

		LocationMonitor locationMonitor = (LocationMonitor) getEngine().getMonitor(MonitorType.LocationMonitor);
		NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor) getEngine().getMonitor(MonitorType.NetworkContextMonitor);
		ScreenStateMonitor screenStateMonitor = (ScreenStateMonitor) getEngine().getMonitor(MonitorType.ScreenStateMonitor);

		UsageSnapshot result = new UsageSnapshot();
		result.mobileStats = newStats;
		result.location = locationMonitor.getCurrentLocation();
		result.mobileNetwork = networkContextMonitor.mobileNetwork;
		result.rat = networkContextMonitor.networkContextState.rat;
		// Clamping to the hour gives all rows of a period the same timestamp, and it is what the
		// poll's one-hour check measures against.
		result.sessionStart = TimeUtils.clampDateToHour(timestamp);
		result.wifiNetwork = networkContextMonitor.wifiNetwork;
		result.timeZoneOffset = TimeUtils.getTimeZoneOffset();
		result.screenSession = screenStateMonitor.currentSession;
		result.roaming = networkContextMonitor.isRoaming();
		result.active = networkContextMonitor.isAnyConnected();
		// The interface counters become the baseline for the tether and interface totals in
		// persistUsage.
		result.interfaceStats = lastStats;

		result.usbTethered = isRealTetherEnabled;
		result.wifiTethered = isRelativeTetheredEnabled;
		result.usbTetherIface = tetheredRealInterface;
		result.wifiTetherIface = tetheredRelativeInterface;

		// A null plan config makes every persist against this snapshot write nothing.
		result.planConfig = this.resolvePlanConfig(networkContextMonitor);

		new StringBuilder("snapshot.PlanConfig: ").append(result.planConfig);

		return result;
	}

	/**
	 * Replaces the snapshot state with a new snapshot of the given stats.
	 *
	 * @param currentStats
	 *            Most recent app usage stats
	 * @param lastSeenStats
	 *            Most recent interface stats
	 * @param timestamp
	 *            Time to use on the snapshot
	 */
	private void updateSnapshot(NetworkStatsMap currentStats, NetworkStatsMap lastSeenStats, Date timestamp) {
		// Clearing the open rows and lastSnapshot starts a new period. The next write creates new
		// Usage rows and counts from the new baselines.
		setSnapshotState(createSnapshot(currentStats, lastSeenStats, timestamp));
		usageRecords.clear();
		this.lastSnapshot = null;
	}

    /**
     * Decide the plan configuration with respect to Wi-Fi vs mobile, and roaming vs not roaming
     */
    private PlanConfig resolvePlanConfig(NetworkContextMonitor networkMonitor) {

        PlanConfig planConfig = null;

        // Wi-Fi takes precedence over mobile. When neither is connected, the result is null.
        if (networkMonitor.networkContextState.wifiConnected) {
                if (networkMonitor.isRoaming()) {
                    planConfig = getEngine().getPlanConfig(PlanModeTypeEnum.Wifi, true);
                } else {
                    planConfig = getEngine().getPlanConfig(PlanModeTypeEnum.Wifi, false);
                }
    	} else if (networkMonitor.networkContextState.connected) {
                // Roaming on mobile uses the Roaming plan mode rather than the Mobile one.
                if (networkMonitor.isRoaming()) {
                    planConfig = getEngine().getPlanConfig(PlanModeTypeEnum.Roaming, true);
                } else {
                    planConfig = getEngine().getPlanConfig(PlanModeTypeEnum.Mobile, false);
                }
        }

        // Logged whenever no plan config resolves, whether from no connection or because the
        // engine returned none.
        if (planConfig == null) {
            Log.w("DataUsageCollector", "planConfig == null. getIsWifiConnected: " + networkMonitor.networkContextState.wifiConnected
                    + ". getIsMobileConnected: "+ networkMonitor.networkContextState.connected);
        }

        return planConfig;
    }

    /**
     * Every registered listener must be a PlanModeHandler, or the cast throws ClassCastException.
     * The same holds for the two notifiers below.
     */
    private void notifySignificantUsage(PlanModeTypeEnum planModeType) {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                ((PlanModeHandler) listener).onPlanModeChanged(planModeType);
            }
        }
    }

    /**
     * Called when a new hour or time zone starts a new baseline. Each listener's start() is
     * invoked.
     */
    private void notifyNewPeriod() {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                ((PlanModeHandler) listener).start();
            }
        }
    }

    /**
     * Called after every poll outcome that does not start a new period, including polls where
     * nothing was written.
     */
    private void notifyUsageProcessed() {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                ((PlanModeHandler) listener).stop();
            }
        }
    }

	/**
	 * Checks whether any interface counter of the untracked snapshot is higher than the current one,
	 * or whether an interface of the untracked snapshot is missing from the current stats.
	 *
	 * @param existingUntrackedSnapshot
	 *            Existing untracked snapshot to check
	 * @param currentStats
	 *            Current snapshot of interface statistics
	 * @return True if a counter went down or false otherwise
	 */
    private static boolean hasIfaceCountersDecreased(UsageSnapshot existingUntrackedSnapshot, NetworkStatsMap currentStats) {
        // Any saved interface counter above the current one, or any saved interface missing now,
        // returns true at once. A null snapshot or an empty saved map returns false.
        boolean otherRateChanged = false;

        if (existingUntrackedSnapshot == null) {
            return false;
        }

        Map<String, NetworkUsageRecord> existingIfaceStats = existingUntrackedSnapshot.interfaceStats.usageByIface;

        if (existingIfaceStats != null) {
            for (Map.Entry<String, NetworkUsageRecord> entry : existingIfaceStats.entrySet()) {
                NetworkUsageRecord existingUntrackedSnapshotStat = entry.getValue();
                NetworkUsageRecord currentStat = currentStats.usageByIface.get(entry.getKey());

                // Lookup is by the saved map's key, so both maps must use the same key scheme.
                if (currentStat != null) {
                    otherRateChanged = (currentStat.rxBytes < existingUntrackedSnapshotStat.rxBytes || currentStat.txBytes < existingUntrackedSnapshotStat.txBytes);
                } else {
                    otherRateChanged = true;
                }

                if (otherRateChanged)
                    break;
            }
        }

        return otherRateChanged;
    }

    /**
     * Cached after the first lookup, so later persists reuse the same monitor.
     */
    private InstalledPackageMonitor getInstalledPackageMonitor() {
        if (packageMonitor == null) {
            packageMonitor = (InstalledPackageMonitor) getEngine().getMonitor(MonitorType.InstalledPackageMonitor);
        }

        return packageMonitor;
    }

    // Records when the collector last processed, to detect reboots since then.
    private void updateHealthCheckTime() {
        // Wall-clock milliseconds under engine_health_check_time. MSG_START compares this against
        // the boot time to detect reboots.
        getEngine().getPersistentStoreManager().updatePersistentContext("engine_health_check_time", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Determines the current VPN state.
     *
     * @return The VPN active state.
     */
    private boolean isVpnConnected() {
        // Read live from the monitor. Polls compare it with the saved vpnConnected to decide on a
        // forced persist.
        NetworkContextMonitor monitor = (NetworkContextMonitor) getEngine().getMonitor(MonitorType.NetworkContextMonitor);
        new StringBuilder("getIsVpnConnected: ").append(monitor.vpnActive);
        return monitor.vpnActive;
    }

    /**
     * Screen callbacks post a transition only when the live state differs from the timer's state.
     * The handler checks again before replacing the timer.
     */
    private ScreenStateListener screenListener = new ScreenStateListener() {

		@Override
		public final void onScreenOn() {
			if (getScreenState() != screenState) {
                sendEmptyMessage(MSG_SCREEN_STATE_TRANSITION);
            }
		}

		@Override
	    public final void onScreenOff() {
			if (getScreenState() != screenState) {
				sendEmptyMessage(MSG_SCREEN_STATE_TRANSITION);
	        }
	    }
	};

    /**
     * Network callbacks only post messages, so all persisting happens on the handler thread.
     */
    private NetworkContextListener networkListener = new NetworkContextListener() {

        @Override
        public final void onNetworkContextChanged() {
			sendEmptyMessage(MSG_NETWORK_CONNECTION_CHANGING);
        }

        @Override
        public final void onSimChanged(boolean isNewSim) {
			// A SIM change is handled like any other context change: persist, then take new
			// baselines.
			sendEmptyMessage(MSG_NETWORK_CONNECTION_STABLE);
        }

        @Override
        public final void onTetherStateChanged() {
			// The message is posted before the tether state is read, and the handler later
			// captures the new tether interfaces in createSnapshot.
			sendEmptyMessage(MSG_TETHER_INTERFACES_CHANGED);
			NetworkContextMonitor monitor = (NetworkContextMonitor) getEngine().getMonitor(MonitorType.NetworkContextMonitor);

		    new StringBuilder("USB tether enabled: ").append(monitor.networkContextState.usbTethered).append(". Iface: ").append(monitor.networkContextState.usbInterface);
		    new StringBuilder("Wifi tether enabled: ").append(monitor.networkContextState.wifiTethered).append(". Iface: ").append(monitor.networkContextState.wifiInterface);
        }
    };

    /**
     * A location change persists and takes new baselines, so each Usage row carries a single
     * location.
     */
    private LocationMonitorListener locationListener = new LocationMonitorListener() {

        @Override
        public final void onStateChanged() {
			sendEmptyMessage(MSG_LOCATION_CHANGED);
        }
    };

    /**
     * Clock and zone changes are handled in the same case. Only the NetworkStats source discards
     * the usage in between.
     */
    private TimeChangeObserver timeListener = new TimeChangeObserver() {

        @Override
        public final void onTimeChanged() {
			sendEmptyMessage(MSG_TIME_CHANGE);
        }

        @Override
		public final void onTimeZoneChanged() {
			sendEmptyMessage(MSG_TIME_ZONE_CHANGE);
        }
    };
}
