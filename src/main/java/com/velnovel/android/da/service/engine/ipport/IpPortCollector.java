package com.velnovel.android.da.service.engine.ipport;

import android.os.Environment;
import android.os.Message;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.collector.BaseCollector;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.enums.ToggleState;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.ITimer;
import com.velnovel.android.da.service.engine.manager.timer.MessageTask;
import com.velnovel.android.da.service.engine.manager.timer.TimerManager;
import com.velnovel.android.da.service.engine.monitor.foregroundApp.UsageStatsMonitor;
import com.velnovel.android.da.service.engine.monitor.installedPackage.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateListener;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Periodically reads the procfs TCP socket tables and dumps new entries to CSV files
 *
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class IpPortCollector extends BaseCollector {

    private ITimer periodicTimer;
    private UsageStatsMonitor foregroundAppMonitor;
    private InstalledPackageMonitor installedPackageMonitor;
    private ScreenStateMonitor screenStateMonitor;
    private Map<String, SocketEntry> ipv4Entries;
    private Map<String, SocketEntry> ipv6Entries;
    private File dumpDirectory;
    private File ipv4File;
    private File ipv6File;
    private IpPortReader procReader;
    private TimerManager timerManager;

    public boolean running = false;

    /**
     * Platform line separator used to terminate dump lines
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static volatile IpPortCollector instance = null;

    private IpPortCollector() {

    }

    public static IpPortCollector getInstance() {
        if (instance == null) {
            synchronized (IpPortCollector.class) {
                if (instance == null) {
                    instance = new IpPortCollector();
                }
            }
        }

        return instance;
    }

    /**
     * Attaches the screen state listener and enables or disables
     * the periodic timer based on the screen state.
     */
    @Override
    public void start(IEngine engine) {
        running = true;
        super.start(engine);

        // attach this to the screen state
        super.setMonitorListener(MonitorType.ScreenStateMonitor, screenStateListener, true);

        enableOrDisablePeriodicTimer(getScreenState());
    }

    /**
     * Stops and removes the periodic timer and removes the screen state listener
     */
    @Override
    public void stop() {
        if (running) {

            stopAndWait();

            ITimer timer = getPeriodicTimer();
            if (timer != null) {
                TimerManager tm = getTimerManager();
                tm.stopTimer(timer);
                tm.removeTimer(timer);
            }

            // detach the Collector from screen state
            super.setMonitorListener(MonitorType.ScreenStateMonitor, screenStateListener, false);

            periodicTimer = null;
            timerManager = null;
            screenStateMonitor = null;

            super.stop();

            running = false;
        }
    }

    @Override
    public final void processMessage(Message message) {
        super.processMessage(message);

        Log.format("--> processMessage(%d)", message.what);
        switch (message.what) {
            case 1: // periodic timer fired
                if (foregroundAppMonitor == null) {
                    foregroundAppMonitor = (UsageStatsMonitor) getEngine().getMonitor(MonitorType.ForegroundAppMonitor);
                }
                AppVersion fgApp = foregroundAppMonitor.foregroundTopApp;

                if (procReader == null) {
                    procReader = new IpPortReader();
                }

                IpPortReader reader = procReader;

                // process both Ipv4 and Ipv6 snapshots
                List<IpPortSnapshot> snapshots =  new ArrayList<IpPortSnapshot>();
                snapshots.add(reader.readEntries(IpVersion.Ipv4));
                snapshots.add(reader.readEntries(IpVersion.Ipv6));

                for (IpPortSnapshot snapshot : snapshots) {
                    Map<String, SocketEntry> dumps = snapshot.ipVersion == IpVersion.Ipv4 ? getIpv4Entries() : getIpv6Entries();
                    dumpEntries(dumps, snapshot, fgApp);
                }
                break;

            case 2: // screen on
                enableOrDisablePeriodicTimer(ToggleState.On);
                break;
            case 3: // screen off
                enableOrDisablePeriodicTimer(ToggleState.Off);
                break;
            default:
                Log.w("IpPortCollector", Log.format("[%d] was unexpected", message.what));
                break;
        }
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    /**
     * Lazy initialisation of timer manager instance
     * @return an instance of TimerManager
     */
    private TimerManager getTimerManager() {
        if (this.timerManager == null) {
            this.timerManager = this.getEngine().getTimerManager();
        }
        return this.timerManager;
    }

    /**
     * Lazy initialisation of periodic timer
     * @return instance of the periodic timer
     */
    private ITimer getPeriodicTimer() {
        if (this.periodicTimer == null) {
            IEngine engine = this.getEngine();
            TimerManager manager = engine.getTimerManager();

            // posts message 1 (periodic timer fired) every second
            MessageTask timerTask = new MessageTask(this.getHandler(), 1);
            this.periodicTimer = manager.createPeriodicTimer(timerTask, 1000, 1000);
        }
        return this.periodicTimer;
    }

    /**
     * Lazy initialisation of dump directory
     *
     * @return guaranteed instance of File to the dump directory on external storage
     */
    private File getDumpDirectory() {
        if (this.dumpDirectory == null) {
            File localDir = Environment.getExternalStorageDirectory();
            this.dumpDirectory = new File(localDir + "/mdm/ip/");
            this.dumpDirectory.mkdirs();
        }

        return this.dumpDirectory;
    }

    /**
     * @return instance of the Map containing Ipv4Entries
     */
    private Map<String, SocketEntry> getIpv4Entries() {
        if (this.ipv4Entries == null) {
            this.ipv4Entries = new HashMap<String, SocketEntry>();
        }

        return this.ipv4Entries;
    }

    /**
     * @return instance of the Map containing Ipv6Entries
     */
    private Map<String, SocketEntry> getIpv6Entries() {
        if (this.ipv6Entries == null) {
            this.ipv6Entries = new HashMap<String, SocketEntry>();
        }

        return this.ipv6Entries;
    }

    /**
     * Implements periodic timer enable/disable logic
     *
     * @param state to use when setting up timer
     */
    private void enableOrDisablePeriodicTimer(ToggleState state) {

        ITimer timer = this.getPeriodicTimer();
        Log.format("<--> enableOrDisablePeriodicTimer(%s)", state.name());
        switch (state) {
            case On:
                TimerManager timerManager = this.getTimerManager();
                timerManager.startAlignedTimer(timer, false);
                break;
            case Off:
                timerManager = this.getTimerManager();
                timerManager.stopTimer(timer);
                break;
        }


        // clear the mappings
        this.getIpv4Entries().clear();
        this.getIpv6Entries().clear();
    }

    /**
     * @return screenState
     */
    private ToggleState getScreenState() {
        ToggleState screenState = ToggleState.Unknown;

        // peek at ScreenStateMonitor's ScreenState
        if (this.screenStateMonitor == null) {
            this.screenStateMonitor = (ScreenStateMonitor) this.getEngine().getMonitor(MonitorType.ScreenStateMonitor);
        }

        ScreenStateMonitor screenStateMonitor = this.screenStateMonitor;
        if (screenStateMonitor != null) {
            screenState = screenStateMonitor.screenState;
        }

        return screenState;
    }

    /**
     * Dumps socket entries as CSVs to mdm/ip on external storage,
     * filtering duplicates through the given Map so that
     * the same entry is never written twice
     *
     * Timestamp, AppName, PackageName, SrcIp, SrcPort, DstIp, DstPort, IsTop, line separator
     *
     * @param map instance of the mappings Map to filter out duplicate entries
     * @param snapshot object of IpPortSnapshot to dump to file
     * @param topApp object of AppVersion which represents the top foreground App
     */
    private void dumpEntries(Map<String, SocketEntry> map, IpPortSnapshot snapshot, AppVersion topApp) {
        List<String> slots = new ArrayList<String>();
        boolean isFirst = map.size() == 0;

        for (SocketEntry entry : snapshot.entries) {
            String id =  English.format("%s|%s|%d|%d", entry.localAddress, entry.remoteAddress, entry.uid, entry.inode);

            // de-dupe on the way in
            if (!map.containsKey(id)) {
                map.put(id, entry);
                slots.add(id);
            }
        }

        // nothing is written on the first pass, while the map was still empty
        if (!isFirst) {

            StringBuilder builder = new StringBuilder();
            for (String slot : slots) {

                SocketEntry entry = map.get(slot);

                if (installedPackageMonitor == null) {
                    installedPackageMonitor = (InstalledPackageMonitor) getEngine().getMonitor(MonitorType.InstalledPackageMonitor);
                }
                AppVersion app = installedPackageMonitor.getAppVersion(entry.uid);
                String appName = app == null ? "[null]" : app.getLocalizedDisplayName();
                String packageName = app == null ? "[null]" : app.getApp().getPackageName();

                // isTop when the foreground app equals this entry's app
                boolean isTop = topApp == null ? false : topApp.equals(app);

                builder.append(
                        English.format(
                            "%d,%s,%s,%s,%d,%s,%d,%s,%s", snapshot.timestamp, appName, packageName,
                            SocketEntry.parseAddress(entry.localAddress), SocketEntry.parsePort(entry.localAddress),
                            SocketEntry.parseAddress(entry.remoteAddress), SocketEntry.parsePort(entry.remoteAddress),
                            String.valueOf(isTop), LINE_SEPARATOR));

            }

            if (builder.length() > 0) {

                File file;
                if (snapshot.ipVersion == IpVersion.Ipv4) {
                    if (this.ipv4File == null) {
                        this.ipv4File = new File(this.getDumpDirectory() + "/ipv4.csv");
                    }
                    file = this.ipv4File;
                } else {
                    if (this.ipv6File == null) {
                        this.ipv6File = new File(this.getDumpDirectory() + "/ipv6.csv");
                    }
                    file = this.ipv6File;
                }

                String line = builder.toString();
                try {
                    FileWriter overwriting = new FileWriter(file, true);
                    BufferedWriter writer = new BufferedWriter(overwriting);
                    writer.write(line);
                    writer.close();
                } catch (Exception e) {
                    Log.format("<--> dumpToFile(%s)", e.getMessage());
                }
            }
        }
    }

    /**
     * Screen State Listener
     */
    private ScreenStateListener screenStateListener = new ScreenStateListener() {

        @Override
        public final void onScreenOn() {
            ToggleState screenState = IpPortCollector.this.getScreenState();
            if (screenState == ToggleState.On) {
                // message 2: screen on
                IpPortCollector.this.sendEmptyMessage(2);
            }
        }

        @Override
        public final void onScreenOff() {
            ToggleState screenState = IpPortCollector.this.getScreenState();
            if (screenState == ToggleState.Off) {
                // message 3: screen off
                IpPortCollector.this.sendEmptyMessage(3);
            }
        }
    };
}
