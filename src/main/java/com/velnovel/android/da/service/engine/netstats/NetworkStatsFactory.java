/*
 * Collects per-interface and per-app network traffic counters, either by parsing kernel statistics
 * files under a base directory (normally /proc/) or by querying the platform NetworkStatsManager
 * for Wi-Fi and mobile buckets. The constructor picks a fetch strategy with determineStatsType2,
 * which runs trial fetches and keeps the first whose records are not all attributed to this app's
 * own uid. fetchStats runs that strategy and may re-pick it once a minute has passed.
 * fetchStatsOfType refreshes the interface-name-to-type map first, because the readers and the
 * NetworkStats query consult it through getInterfaceType. getInterfaceType also keeps a
 * size-capped JSON list of interfaces seen so far in the engine's persistent store.
 */
package com.velnovel.android.da.service.engine.netstats;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.utilities.AppOpsUtil;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkInterfaceType;
import com.velnovel.android.da.service.engine.monitor.networkContext.PersistedInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

public final class NetworkStatsFactory
{
    private static final String                 TAG                    = "StatsFactory";

    /**
     * Source of the Context, the persistent store and the NetworkContextMonitor; every fetch path
     * depends on it.
     */
    private IEngine                             engine;

    /**
     * Obtained lazily on the first NetworkStats query and then reused for later queries.
     */
    private NetworkStatsManager                 networkStatsManager;
    /**
     * Used only to read the MAC address of the current Wi-Fi connection, so interfaces with that
     * MAC can be classed as Wi-Fi.
     */
    private WifiManager                         wifiManager;
    private ConnectivityManager                 connectivityManager;

    /**
     * Cache of interfaces already written to the persistent store, keyed by interface name; null
     * until getInterfaceType first loads it from JSON.
     */
    private Map<String, PersistedInterface>     knownInterfaces;
    /**
     * Interface name to type map consulted by getInterfaceType; it is replaced on each
     * fetchStatsOfType and may be the NetworkContextMonitor's own map instance.
     */
    private Map<String, NetworkInterfaceType>   interfaceTypes;
    
    /* Stats file locations relative to the base path */
    final File                                  wirelessFile;
    /**
     * Per-uid, per-tag counters that readDetailedApplicationStats parses.
     */
    final File                                  qtaguidStatsFile;
    /**
     * Per-interface counters with a header line, parsed by readInterfaceStatsIpLayerOnly.
     */
    final File                                  ifaceStatFmtFile;
    /**
     * Per-interface counters without a header, parsed by readInterfaceStatsAllLayers.
     */
    final File                                  ifaceStatAllFile;
    /**
     * Directory that holds one subdirectory per uid, each with tcp_rcv and tcp_snd files.
     */
    final File                                  uidStatFile;
    final File                                  versionFile;
    /**
     * Resolved under this process's own pid directory, so it holds the counters as this process
     * sees them.
     */
    final File                                  pidStatsFile;
    
    private static final String                 ifaceStatFmtPath       = "net/xt_qtaguid/iface_stat_fmt";
    private static final String                 uidStatDirName         = "uid_stat";
    private static final String                 tcpRcvName             = "tcp_rcv";
    private static final String                 tcpSndName             = "tcp_snd";
    private static final String                 versionName            = "version";

    /**
     * Filled in with an interface name; the file exists only for tun devices, which isTunInterface
     * treats as VPN.
     */
    private static final String                 tunFlagsPathFormat     = "/sys/class/net/%s/tun_flags";

    /* Backoff for NetworkStats attribution errors: at most a fixed number of attempts per hour. */
    private int                                 attributionFailures;
    /**
     * Wall-clock start of the current failure-counting window; 0 means no window has started yet.
     */
    private long                                windowStart;
    private static final long                   attributionWindowMillis = 2 * 60 * 60 * 1000l;

    /**
     * Once this many NetworkStats failures fall within one window, NetworkStats queries are
     * skipped until the window resets.
     */
    private static final int                    maxAttributionFailures = 5;


    /** ******************************************************************************************************************************************************** **/
    /*                                                                      Construction                                                                        */
    /** ******************************************************************************************************************************************************** **/

    public NetworkStatsFactory(final Context context, final IEngine engine)
    {
        // Production entry point: every stats file is resolved under /proc/.
        this(context, new File("/proc/"), engine);
    }

    private NetworkStatsFactory(final Context context, final File basePath, final IEngine engine)
    {
        // Fields are assigned before determineStatsType2 runs, because its trial fetches already
        // use the engine, the managers and the file paths.
        this.engine = engine;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Each path is relative to basePath, so a different base directory redirects all of the
        // file readers together.
        wirelessFile = new File(basePath, "net/wireless");
        qtaguidStatsFile = new File(basePath, "net/xt_qtaguid/stats");
        ifaceStatFmtFile = new File(basePath, ifaceStatFmtPath);
        ifaceStatAllFile = new File(basePath, "net/xt_qtaguid/iface_stat_all");
        uidStatFile = new File(basePath, uidStatDirName);
        versionFile = new File(basePath, versionName);
        pidStatsFile = new File(basePath, String.valueOf(android.os.Process.myPid()) + "/net/xt_qtaguid/stats");

        // Field initializers run before this body, so forcePolling is still null here and the
        // persisted debug flag gets loaded. this.fetchType is also still null, so no earlier
        // choice is kept and every candidate type is tested.
        fetchType = determineStatsType2();
    }

    /** ******************************************************************************************************************************************************** **/
    /*                                                             Public Interface Methods                                                                     */
    /** ******************************************************************************************************************************************************** **/


    FetchType fetchType;

    /**
     * Returns the stats of the current fetch type. Unless that type is DetailedApplicationStats,
     * the choice is rechecked once at least 60 seconds have passed since it was last made.
     */
    public final NetworkStatsMap fetchStats(final long timeOfLastMark)
    {
        /* On all devices the stats type can change if the ability to read it fails on a different type.
         * Force this check periodically. */
        if (fetchType != FetchType.DetailedApplicationStats) {
            new StringBuilder("Not an ideal StatsFetchType! ").append(fetchType);

            // statsTypeTimestamp is set by determineStatsType2 in wall-clock milliseconds. For
            // example, a type chosen 90 000 ms ago is re-evaluated now, while one chosen 30 000 ms
            // ago is kept.
            long timeSinceStatsTypeSet = System.currentTimeMillis() - statsTypeTimestamp;
            if (timeSinceStatsTypeSet >= 60 * 1000) {
                fetchType = determineStatsType2();
                new StringBuilder("StatsFetchType is now changed to ").append(fetchType);
            }
        }

        return fetchStatsOfType(fetchType, timeOfLastMark);
    }

    /**
     * Runs one fetch strategy and never returns null. A read failure that the readers report as
     * IllegalStateException, or a skipped NetworkStats query, yields an empty map tagged with the
     * requested type.
     */
    public final NetworkStatsMap fetchStatsOfType(final FetchType statsFetchType, final long timeOfLastMark)
    {
        NetworkStatsMap      networkStatsMap = null;

        // Refreshed before every read, so that readers calling getInterfaceType see interfaces
        // that appeared since the last fetch.
        interfaceTypes = appendKnownInterfaceTypes2();

        try {
            switch(statsFetchType) {
                case InterfaceStatsIpLayerOnly:
                    networkStatsMap = readInterfaceStatsIpLayerOnly();
                    break;
                case InterfaceStatsAllLayers:
                    networkStatsMap = readInterfaceStatsAllLayers();
                    break;
                case NetworkStats: {
                    // NetworkStats needs usage-access permission. Without it, networkStatsMap
                    // stays null and the empty fallback map is returned.
                    if (!AppOpsUtil.getIsAppUsagePermissionDenied(engine.getContext())) {
                        long currentTimeMillis = System.currentTimeMillis();

                        // Starts a new window when none exists or the current one is more than one
                        // hour old, and clears the failure count. For example, with a window start
                        // at t and a failure count of 5, a call at t + 3 700 000 ms resets the
                        // count to 0.
                        if (windowStart == 0 || currentTimeMillis - windowStart > 60 * 60 * 1000) {
                            windowStart = currentTimeMillis;
                            attributionFailures = 0;
                        }

                        // Leaves the switch with a null map, so the caller gets an empty
                        // NetworkStats map and no query is made.
                        if (attributionFailures >= maxAttributionFailures) {
                            break;
                        }


                        // Created before the SDK check, so devices below API 23 get an empty map
                        // of this type instead of the fallback path.
                        networkStatsMap = new NetworkStatsMap(FetchType.NetworkStats, SystemClock.elapsedRealtime());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Query Wi-Fi and, unless that hit an error, mobile as well.
                            currentTimeMillis = System.currentTimeMillis();
                            // The query window reaches two hours (7 200 000 ms) before the last
                            // mark and two hours past now, so buckets that straddle either end are
                            // included. For example, a mark at 10:00 queries from 08:00 to two
                            // hours after the current time.
                            boolean failed = queryNetworkStats(ConnectivityManager.TYPE_WIFI,
                                                timeOfLastMark - 7200000, currentTimeMillis + 7200000,
                                                networkStatsMap);

                            // Mobile is queried only after Wi-Fi succeeds. Both calls add into the
                            // same map, so records from the two networks accumulate in one result.
                            if (failed == false) {
                                failed = queryNetworkStats(ConnectivityManager.TYPE_MOBILE,
                                        timeOfLastMark - 7200000, currentTimeMillis + 7200000,
                                        networkStatsMap);
                            }

                            // Each failed fetch counts once toward the window cap and asks the
                            // store to add a check-in with this reason if one is not already
                            // there.
                            if (failed) {
                                attributionFailures++;
                                engine.getPersistentStoreManager().
                                        insertReporterCheckInIfNotExist(
                                                CheckInReasonEnum.NetworkStatsAttributionException);
                            }
                        }
                    }
                }
                break;
                case ApplicationStats:
                    networkStatsMap = readApplicationStats();
                    break;
                case DetailedApplicationStats:
                    networkStatsMap = readDetailedApplicationStats();
                    break;
            }
        }
        catch(IllegalStateException exception) {
            // Discards any partial map so that the caller gets a freshly created empty map instead
            // of half-parsed data.
            networkStatsMap = null;
            Log.e(TAG,
                  Log.format("Problem fetching stats [%s], error [%s]",
                             statsFetchType.name(),
                             exception.getMessage()));
        }

        // Never return null; fall back to an empty map of the requested type.
        if (networkStatsMap == null) {
            networkStatsMap = new NetworkStatsMap(statsFetchType, SystemClock.elapsedRealtime());
        }

        return networkStatsMap;
    }

    /* If true, always use NetworkStats. */
    Boolean forcePolling = null;

    /* Time the stats type was last determined. */
    private long statsTypeTimestamp;

    /**
     * Chooses the fetch type by trying candidates in reverse declaration order of FetchType and
     * stopping at the first one whose trial fetch passes areDataStatsConsideredValid2. If none
     * pass, the last candidate tried is returned. With the persisted debug flag set, NetworkStats
     * is chosen without any trial fetch.
     */
    final FetchType determineStatsType2()
    {
        FetchType fetchType = null;
        boolean dataStatsValid = false;

        if (forcePolling == null) {
            // Loaded once per instance; a stored value of 0 or a missing value (default 0) means
            // no forced polling.
            forcePolling = engine.getPersistentStoreManager().fetchPersistentContextAsInt("debug_force_network_stats_polling", 0) != 0;
        }

        if (!forcePolling) {
            // Build list of all potential stats fetch types to test
            List<FetchType> possibleStatsTypes = new ArrayList<FetchType>(Arrays.asList(FetchType.values()));
            // The iterator starts past the last element so that previous() walks the constants
            // from last to first.
            ListIterator<FetchType> lstIter = possibleStatsTypes.listIterator(possibleStatsTypes.size());
            while(lstIter.hasPrevious() && !dataStatsValid) {
                fetchType = lstIter.previous();
                // The mobile NetworkStats query needs the phone-state permission, so NetworkStats
                // is not even tried without it.
                if (fetchType == FetchType.NetworkStats && !AppOpsUtil.isReadPhoneStatePermissionGranted(engine.getContext())) {
                    // Skip netstats as we can't get mobile data use without phone state permission.
                    continue;
                }
                // Compares the previous choice (the field), not the candidate. Once NetworkStats
                // is in use and usage access is still granted, it is kept without a trial fetch.
                if (this.fetchType == FetchType.NetworkStats && !AppOpsUtil.getIsUAPDenied(engine.getContext())) {
                    // Already using NetworkStats and usage access is granted, so keep it.
                    fetchType = FetchType.NetworkStats;
                    break;
                } else {
                    NetworkStatsMap map = null;
                    // File-based readers ignore timeOfLastMark. NetworkStats gets the current
                    // time, which makes its trial query cover the two hours either side of now.
                    if (fetchType != FetchType.NetworkStats) {
                        map = fetchStatsOfType(fetchType, 0);
                    } else {
                        map = fetchStatsOfType(fetchType, System.currentTimeMillis());
                    }

                    // The loop condition stops at the first valid map, leaving fetchType set to
                    // that candidate.
                    dataStatsValid = areDataStatsConsideredValid2(map);
                }
            }
        } else {
            // With forced polling, NetworkStats is used even if its permissions are missing;
            // fetchStatsOfType then returns empty maps.
            fetchType = FetchType.NetworkStats;
        }

        Log.format("<-- determineStatsType([%s])", (fetchType == null) ? "null" : fetchType.name());
        // Marks when the choice was made, which fetchStats uses to schedule the next recheck.
        this.statsTypeTimestamp = System.currentTimeMillis();

        return fetchType;
    }

    /**
     * True as soon as any record has a uid different from this app's uid. An empty map, or one
     * holding only this app's records, is invalid. Interface-level readers store uid -1, so any
     * interface record already makes their map valid.
     */
    private static boolean areDataStatsConsideredValid2(final NetworkStatsMap networkStatsMap)
    {
        Log.format("--> areDataStatsConsideredValid(%s)", networkStatsMap.owner.name());

        boolean valid = false;

        final int myUid = android.os.Process.myUid();
        Log.format("    myUid [%d]", myUid);

        final Iterator<NetworkUsageRecord> networkUsageRecordIterator = networkStatsMap.usageByIface.values().iterator();

        while(networkUsageRecordIterator.hasNext() && !valid) {
            final int uid = networkUsageRecordIterator.next().uid;
            Log.format("    uid [%d]", uid);
            valid = uid != myUid;
        }

        Log.format("<-- areDataStatsConsideredValid(%s)", String.valueOf(valid));

        return valid;
    }

    /**
     * Returns the NetworkContextMonitor's interface map, first asking the monitor to populate it
     * if it is missing. Interfaces the system reports but the map lacks are then added with a
     * type. Because the monitor's map object is returned and changed in place, the additions are
     * visible to the monitor as well.
     */
    private Map<String, NetworkInterfaceType> appendKnownInterfaceTypes2()
    {
        Map<String, NetworkInterfaceType> interfaceTypes = null;

        try {
            NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor) engine.getMonitor(MonitorType.NetworkContextMonitor);
            // Only a null map triggers population; an existing map, even an empty one, is extended
            // below instead.
            if (networkContextMonitor.interfaceTypes == null)
            {
                networkContextMonitor.populateInterfaceMap();
            }

            interfaceTypes = networkContextMonitor.interfaceTypes;

            Log.format("--> appendKnownInterfaceTypes(%d)", interfaceTypes.size());

            final List<String> wirelessInterfaceNames = getKnownWirelessInterfaceNames2();
            // The Wi-Fi MAC is read once per refresh and compared with each interface's formatted
            // hardware address.
            final String wifiInterfaceMacAddress = wifiManager.getConnectionInfo().getMacAddress();

            try {
                Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();

                while (networkInterfaceEnumeration.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                    String networkInterfaceDisplayName = networkInterface.getDisplayName();
                    // The type suggested by the name is the default, and the checks below may
                    // override it for new interfaces.
                    NetworkInterfaceType networkInterfaceType = NetworkInterfaceType.fromName(networkInterfaceDisplayName);

                    // Interfaces already in the map keep their type; only new names are classified
                    // and inserted.
                    if (!interfaceTypes.containsKey(networkInterfaceDisplayName)) {
                        // Checks run in priority order: loopback first, then tun devices as VPN,
                        // then Wi-Fi detection.
                        if (networkInterface.isLoopback()) {
                            networkInterfaceType = NetworkInterfaceType.LoopBack;
                        } else if (isTunInterface(networkInterfaceDisplayName)) {
                            networkInterfaceType = NetworkInterfaceType.Vpn;
                        } else {
                            final String networkInterfacMacAddress = formatMacAddress(networkInterface);

                            // Both addresses must be non-empty, so an interface without a hardware
                            // address never matches through an empty Wi-Fi MAC string.
                            final boolean isWifiMacAddress = !StringUtil.isEmpty(networkInterfacMacAddress)
                                                             && !StringUtil.isEmpty(wifiInterfaceMacAddress)
                                                             && StringUtil.equalsIgnoreCase(networkInterfacMacAddress, wifiInterfaceMacAddress);

                            // An interface named in /proc/net/wireless or the wifi.interface
                            // property, or with the Wi-Fi MAC, becomes Wifi, unless its name
                            // already gave WifiLink, which is kept.
                            if ((wirelessInterfaceNames.contains(networkInterfaceDisplayName) || isWifiMacAddress) && networkInterfaceType != NetworkInterfaceType.WifiLink) {
                                networkInterfaceType = NetworkInterfaceType.Wifi;
                            }
                        }

                        interfaceTypes.put(networkInterfaceDisplayName, networkInterfaceType);

                        Log.format("Interface [%s] => Type [%s]", networkInterfaceDisplayName, networkInterfaceType.name());
                    }
                }
            } catch (Exception exception) {
                // A failure while enumerating keeps the entries added so far; the map is still
                // returned.
                Log.e(TAG,
                      Log.format("Problem populating known network interfaces map [%s]", exception.getMessage()));
            }
            finally {
                Log.format("<-- appendKnownInterfaceTypes(%d)", interfaceTypes.size());
            }
        }
        catch (Exception exception) {
            // Any failure before enumeration, such as no usable monitor, yields an empty map, so
            // that callers never get null.
            interfaceTypes = new HashMap<String, NetworkInterfaceType>();
            Log.e(TAG,
                  Log.format("Problem populating network interface map [%s]", exception.getMessage()));
        }

        logInterfaceTypes(interfaceTypes);

        return interfaceTypes;
    }


    /**
     * Combines the names listed in the wireless stats file with the wifi.interface system
     * property. Either source may be missing; names can repeat, which does no harm because callers
     * only use contains().
     */
    private List<String> getKnownWirelessInterfaceNames2()
    {
        List<String>    names = new ArrayList<String>();

        try {
            // A read or parse failure of the wireless file is logged and the property lookup still
            // runs.
            names.addAll(readWirelessInterfaceNames());
        } catch (IllegalStateException e) {
            Log.w(TAG, "Could not read file /proc/net/wireless");
        }

        String wifiIfaceName = readWifiInterfaceName();
        if (StringUtil.isNotEmpty(wifiIfaceName)) {
            names.add(wifiIfaceName);
        }

        Log.format("<-- getKnownWirelessInterfaceNames(%d)", names.size());
        return names;
    }

    /**
     * Renders the hardware address byte by byte with the %02X pattern, separated by colons. A null
     * or empty address, or any exception, gives null, and the caller then treats the interface as
     * not matching the Wi-Fi MAC.
     */
    private static String formatMacAddress(final NetworkInterface networkInterface)
    {
        String  formattedAddress = null;

        try {
            byte[] address = networkInterface.getHardwareAddress();
            if (address != null && address.length > 0)
            {
                StringBuilder buffer = new StringBuilder();
                for (byte addressByte : address) {
                    if (buffer.length() > 0) {
                        buffer.append(":");
                    }
                    buffer.append(English.format("%02X", addressByte));
                }

                formattedAddress = buffer.toString();
            }
        }
        catch (Exception exception) {
            Log.e(TAG,
                  Log.format("getHardwareAddress(Error [%s])",
                             exception.getMessage()));
        }

        return formattedAddress;
    }

    /**
     * An interface counts as a tun device when its tun_flags file exists under sysfs. Any error
     * checking the file is logged and the interface is treated as not tun.
     */
    private static boolean isTunInterface(final String interfaceName)
    {
        boolean isTun = false;
        final String tunFlagsPath = String.format(tunFlagsPathFormat, interfaceName);

        try {
            isTun = new File(tunFlagsPath).exists();
        } catch (Exception exception) {
            Log.w(TAG,
                  Log.format("Unable to determine status of interface [%s] could not be read", tunFlagsPath));
        }

        return isTun;
    }


    /**
     * Parses the wireless stats file. After two header lines, each line starts with a token of the
     * form name:... and the text before the first ':' is kept as the interface name. IO errors
     * surface as IllegalStateException, which getKnownWirelessInterfaceNames2 catches.
     */
    private List<String> readWirelessInterfaceNames() throws IllegalStateException
    {
        List<String>   interfaceNames = new ArrayList<String>();
        StatsFileReader statsFileReader = null;
        String          interfaceName = null;

        try {
            try {
                statsFileReader = new StatsFileReader(new FileInputStream(wirelessFile));
                statsFileReader.skipLine();  // Skip the header line
                statsFileReader.skipLine();  // Skip another header line
                 // Starting at line #3, each line starts with an interface name, followed by a ':', a number and the rest of the line should be skipped.
                while (statsFileReader.hasBufferedData()) {
                    interfaceName = statsFileReader.readString();
                    if (interfaceName.length() > 0) {
                        // Only the part before the colon is kept. For example, a leading token
                        // "wlan0:" yields "wlan0", and the rest of that line is skipped.
                        String iface = interfaceName.substring(0, interfaceName.indexOf(":"));
                        statsFileReader.skipLine();
                        interfaceNames.add(iface);
                    }
                }
            }
            catch(IOException exception) {
                throw(new IllegalStateException(English.format("Problem parsing interface [%s] [%s]", interfaceName, exception.getMessage())));
            }
            finally {
                // Runs on both success and failure, so the file is closed before any exception
                // leaves the method.
                if (statsFileReader != null) statsFileReader.close();
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        return interfaceNames;
    }

    /**
     * Runs the getprop command and returns the first line of its output, or null if the command
     * cannot be started or prints nothing. The child process is destroyed afterwards in every
     * case.
     */
    private static String readWifiInterfaceName()
    {
        BufferedReader reader = null;
        Process p = null;
        String line = null;
        try {
            p = Runtime.getRuntime().exec("getprop wifi.interface");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            line = reader.readLine();
        } catch (IOException e) {
            Log.e(TAG, Log.format("Error [%s]", e));
        } finally {
            if (p != null) {
                p.destroy();
            }
        }

        return line;
    }

    /** **************************************************************************************************************************************************** **/
    /*                                                            File Reader Factory Methods                                                               */
    /** **************************************************************************************************************************************************** **/

    private NetworkStatsMap readInterfaceStatsIpLayerOnly() throws IllegalStateException
    {
        // Tracks the interface being parsed so that an error message can name it.
        String          interfaceName = null;
        StatsFileReader statsFileReader = null;
        // Reads iface_stat_fmt into one record per interface. After the header, each row is an
        // interface name followed by sixteen counters read in a fixed order, and anything after
        // them is skipped.
        NetworkStatsMap statsReport = new NetworkStatsMap(FetchType.InterfaceStatsIpLayerOnly,
                SystemClock.elapsedRealtime());

        try {
            try {
                NetworkUsageRecord networkSample;
                statsFileReader = new StatsFileReader(new FileInputStream(ifaceStatFmtFile));
                statsFileReader.skipLine();  // Skip the header line.
                while (statsFileReader.hasBufferedData()) {
                    networkSample = new NetworkUsageRecord();
                    interfaceName = statsFileReader.readString();

                    networkSample.iface        = interfaceName;
                    // Tag, uid and set of -1 mark a record as an interface total rather than a
                    // per-app record.
                    networkSample.tag          = -1;
                    networkSample.uid          = -1;
                    networkSample.set          = -1;

                    // The reads must follow the file's column order exactly; changing the order
                    // would put values into the wrong fields without raising any error.
                    networkSample.rxBytes      = statsFileReader.readLong();
                    networkSample.rxBytesCopy  = statsFileReader.readLong();
                    networkSample.txBytes      = statsFileReader.readLong();
                    networkSample.txBytesCopy  = statsFileReader.readLong();
                    networkSample.rxPackets    = statsFileReader.readLong();
                    networkSample.txPackets    = statsFileReader.readLong();
                    networkSample.rxTcpBytes   = statsFileReader.readLong();
                    networkSample.rxTcpPackets = statsFileReader.readLong();
                    networkSample.rxUdpBytes   = statsFileReader.readLong();
                    networkSample.rxUdpPackets = statsFileReader.readLong();
                    networkSample.rxOtherBytes = statsFileReader.readLong();
                    networkSample.rxOtherPackets = statsFileReader.readLong();
                    networkSample.txTcpBytes   = statsFileReader.readLong();
                    networkSample.txTcpPackets = statsFileReader.readLong();
                    networkSample.txUdpBytes   = statsFileReader.readLong();
                    networkSample.txUdpPackets = statsFileReader.readLong();
                    // Moves past any extra columns so that the next loop iteration starts on the
                    // next row's interface name.
                    statsFileReader.skipLine();

                    statsReport.recordUsage(networkSample);
                }
            }
            catch(NumberFormatException exception) {
                // Both number and IO errors become IllegalStateException, the one type
                // fetchStatsOfType catches in order to fall back to an empty map.
                throw(new IllegalStateException(English.format("Problem parsing interface [%s] [%s]", interfaceName, exception.getMessage()), exception));
            }
            catch(IOException exception) {
                throw(new IllegalStateException(English.format("Problem parsing interface [%s] [%s]", interfaceName, exception.getMessage()), exception));
            }
            finally {
                if (statsFileReader != null) statsFileReader.close();
            }
        } catch (IllegalStateException e) {
            throw e;
        }
        return statsReport;
    }

    private NetworkStatsMap readInterfaceStatsAllLayers() throws IllegalStateException
    {
        String          interfaceName = null;
        StatsFileReader statsFileReader = null;
        // Reads iface_stat_all, which has no header line. Each row holds an interface name, a flag
        // and four counters; a non-zero flag adds a second group of four.
        NetworkStatsMap statsReport = new NetworkStatsMap(FetchType.InterfaceStatsAllLayers, SystemClock.elapsedRealtime());

        try {
            try {
                NetworkUsageRecord networkSample;
                statsFileReader = new StatsFileReader(new FileInputStream(ifaceStatAllFile));
                while (statsFileReader.hasBufferedData()) {
                    networkSample = new NetworkUsageRecord();
                    interfaceName = statsFileReader.readString();

                    networkSample.iface        = interfaceName;
                    // Resolving the type here may refresh or extend interfaceTypes and write the
                    // persisted interface list.
                    networkSample.interfaceType = getInterfaceType(networkSample.iface);
                    networkSample.tag          = -1;
                    networkSample.uid          = -1;
                    networkSample.set          = -1;

                    // A non-zero flag means a second set of counters follows and is added to the first.
                    final boolean hasV6Stats   = statsFileReader.readInt() != 0;
                    // The first four values are assigned directly and form the base that the
                    // optional second group adds to.
                    networkSample.rxBytes      = statsFileReader.readLong();
                    networkSample.rxBytesCopy  = statsFileReader.readLong();
                    networkSample.txBytes      = statsFileReader.readLong();
                    networkSample.txBytesCopy  = statsFileReader.readLong();
                    if (hasV6Stats) {
                        // Received and sent totals go through the record's add methods, while the
                        // copy counters are summed directly.
                        networkSample.addRxBytes(statsFileReader.readLong());
                        networkSample.rxBytesCopy  += statsFileReader.readLong();
                        networkSample.addTxBytes(statsFileReader.readLong());
                        networkSample.txBytesCopy  += statsFileReader.readLong();
                    }
                    // Skips the remainder of the row, so extra trailing columns do not shift later
                    // rows.
                    statsFileReader.skipLine();

                    statsReport.recordUsage(networkSample);
                }
            }
            catch(NumberFormatException exception) {
                throw(new IllegalStateException(English.format("Problem parsing interface [%s] [%s]", interfaceName, exception.getMessage()), exception));
            }
            catch(IOException exception) {
                throw(new IllegalStateException(English.format("Problem parsing interface [%s] [%s]", interfaceName, exception.getMessage()), exception));
            }
            finally {
                if (statsFileReader != null) statsFileReader.close();
                // Internal builds only: bytes are totalled per interface type name in a sorted map
                // after each read, including a read that failed part way.
                if (Util.getIsInternalBuild(this.engine.getContext()) == true) {
                    Map<String, Long> sums = new TreeMap<>();
                    for (Map.Entry<String, NetworkUsageRecord> entry : statsReport.usageByIface.entrySet())
                    {
                        NetworkUsageRecord record = entry.getValue();
                        String key = record.interfaceType.toString();
                        Long type = sums.get(key);
                        if (type == null) {
                            type = record.totalBytes();
                        } else {
                            type += record.totalBytes();
                        }
                        sums.put(key, type);
                    }
                    for (Map.Entry<String, Long> entry : sums.entrySet())
                    {
                        new StringBuilder("NwkStats - total - iface: ").append(entry.getKey()).append(" : ").append(entry.getValue());
                    }
                }
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        return statsReport;
    }

    /**
     * Builds per-app TCP totals from the uid_stat directory. Each subdirectory name is parsed as a
     * uid, and the first number in its tcp_rcv and tcp_snd files gives received and sent bytes. A
     * non-numeric name or an unreadable file aborts the whole read with IllegalStateException.
     */
    private NetworkStatsMap readApplicationStats() throws IllegalStateException
    {
        StatsFileReader rcvStatsFileReader = null;
        StatsFileReader sndStatsFileReader = null;
        NetworkStatsMap statsReport = new NetworkStatsMap(FetchType.ApplicationStats, SystemClock.elapsedRealtime());
        String          uid = null;

        try {
            try {
                NetworkUsageRecord networkSample;
                final String uidListing[] = uidStatFile.list();
                // A missing or unreadable directory lists as null, which gives an empty map rather
                // than an error.
                if (uidListing != null) {
                    for (int item = 0; item < uidListing.length; item++) {
                        uid = uidListing[item];
                        final File    uidFile     = new File(uidStatFile, uid);
                        final File    rcvSizeFile = new File(uidFile, tcpRcvName);
                        final File    sndSizeFile = new File(uidFile, tcpSndName);

                        // The uid is remembered before the files are opened, so error messages
                        // name the directory that failed.
                        rcvStatsFileReader = new StatsFileReader(new FileInputStream(rcvSizeFile));
                        sndStatsFileReader = new StatsFileReader(new FileInputStream(sndSizeFile));

                        long rx = rcvStatsFileReader.readLong();
                        long tx = sndStatsFileReader.readLong();
                        // Readers are nulled after closing so that the finally block does not
                        // close them a second time.
                        rcvStatsFileReader.close();
                        rcvStatsFileReader = null;
                        sndStatsFileReader.close();
                        sndStatsFileReader = null;

                        // Negative counters are only logged here; the clamping below keeps them
                        // out of the totals.
                        if (rx < 0 || tx < 0) {
                            Log.e(TAG,
                                  Log.format("Unexpected negative values in app stats: rx [%d], tx [%d]",
                                             rx,
                                             tx));
                        }

                        // A uid with both counters at zero or below produces no record. For
                        // example, rx 500 and tx -3 log an error and record rx 500 with tx 0.
                        if (rx > 0 || tx > 0) {
                            networkSample = new NetworkUsageRecord();
                            networkSample.iface        = NetworkUsageRecord.DEFAULT_IFACE;
                            networkSample.tag          = -1;
                            // Interface totals are unknown from these files, so every record goes
                            // under the default interface name with uid as the only distinguishing
                            // field.
                            networkSample.uid          = Integer.parseInt(uid);
                            networkSample.set          = -1;
                            networkSample.txBytes      = Math.max(0, tx);
                            networkSample.rxBytes      = Math.max(0, rx);

                            statsReport.recordUsage(networkSample);
                        }

                        if (rx == 0 || tx == 0) {
                            new StringBuilder("Found a null value. Uid: ").append(uid).append("Rx: ").append(rx).append(". Tx: ").append(tx);
                        }
                    }
                }
            }
            catch(NumberFormatException exception) {
                throw(new IllegalStateException(English.format("Problem parsing [/proc/uid_stat/%s], error [%s]", uid, exception.getMessage()), exception));
            }
            catch(IOException exception) {
                throw(new IllegalStateException(English.format("Problem reading [/proc/uid_stat/%s], error [%s]", uid, exception.getMessage()), exception));
            }
            finally {
                if (rcvStatsFileReader != null) rcvStatsFileReader.close();
                if (sndStatsFileReader != null) sndStatsFileReader.close();
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        return statsReport;
    }

    /**
     * Parses the qtaguid stats file into untagged per-uid records for Wi-Fi, mobile and VPN
     * interfaces. Row indices must rise by exactly one, starting at 2, or the read aborts with
     * IllegalStateException. Rows on other interfaces, and tagged rows, are read only up to their
     * interface or tag field and then skipped.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private NetworkStatsMap readDetailedApplicationStats() throws IllegalStateException
    {
        StatsFileReader statsFileReader = null;
        NetworkStatsMap statsReport = new NetworkStatsMap(FetchType.DetailedApplicationStats, SystemClock.elapsedRealtime());
        // Starting at 1 means the first data row must carry index 2. For example, indices 2, 3, 4
        // pass, while 2, 4 throws with expected 3 and actual 4.
        int             indexExpected = 1;
        int             indexActual   = 1;

        try {
            try {
                NetworkUsageRecord networkSample;
                statsFileReader = new StatsFileReader(new FileInputStream(qtaguidStatsFile));

                statsFileReader.skipLine();  // Skip the header line

                while (statsFileReader.hasBufferedData()) {
                    indexActual = statsFileReader.readInt();

                    // A gap or repeat means the rows are out of step with the parser, so the whole
                    // read is abandoned rather than risk mixing up columns.
                    if (indexActual != indexExpected + 1) {
                        throw(new IllegalStateException(English.format("Bad index expected [%d], actual [%d]", ++indexExpected, indexActual)));
                    }

                    networkSample = new NetworkUsageRecord();

                    networkSample.iface        = statsFileReader.readString();
                    // Looked up before the other columns are read, because rows on other interface
                    // types are skipped without parsing.
                    NetworkInterfaceType interfaceType = getInterfaceType(networkSample.iface);

                    if (interfaceType == NetworkInterfaceType.Wifi ||
                        interfaceType == NetworkInterfaceType.Mobile ||
                        interfaceType == NetworkInterfaceType.Vpn) {

                        // The tag is the tag field without its last 8 hex digits; short fields mean no tag.
                        String tagString   = statsFileReader.readString();
                        int tagStringLength = tagString.length();

                        // Fields of ten characters or fewer count as tag 0. Longer ones lose their
                        // last eight characters before decoding; for example, "0x0000000100000000"
                        // becomes "0x00000001", which is tag 1, so that row is not recorded.
                        if (tagStringLength > 10) {
                            networkSample.tag = Long.decode(tagString.substring(0, tagStringLength - 8)).intValue();
                        } else {
                            networkSample.tag = 0;
                        }

                        // Only untagged records are recorded.
                        if (networkSample.tag == 0) {
                            // Uid and set are read only for untagged rows; for other rows these
                            // columns are consumed by the skipLine below.
                            networkSample.uid          = statsFileReader.readInt();
                            networkSample.set          = statsFileReader.readInt();

                            networkSample.rxBytes      = statsFileReader.readLong();
                            networkSample.rxBytesCopy  = statsFileReader.readLong();
                            networkSample.txBytes      = statsFileReader.readLong();
                            networkSample.txBytesCopy  = statsFileReader.readLong();
                            networkSample.rxPackets    = statsFileReader.readLong();
                            networkSample.txPackets    = statsFileReader.readLong();
                            networkSample.rxTcpBytes   = statsFileReader.readLong();
                            networkSample.rxTcpPackets = statsFileReader.readLong();
                            networkSample.rxUdpBytes   = statsFileReader.readLong();
                            networkSample.rxUdpPackets = statsFileReader.readLong();
                            networkSample.rxOtherBytes = statsFileReader.readLong();
                            networkSample.rxOtherPackets = statsFileReader.readLong();
                            networkSample.txTcpBytes   = statsFileReader.readLong();
                            networkSample.txTcpPackets = statsFileReader.readLong();
                            networkSample.txUdpBytes   = statsFileReader.readLong();
                            networkSample.txUdpPackets = statsFileReader.readLong();

                            networkSample.interfaceType = interfaceType;
                            statsReport.recordUsage(networkSample);
                        }
                    }

                    // Runs for every row, recorded or not, so the next iteration starts on the
                    // next row's index.
                    statsFileReader.skipLine();

                    // The actual index becomes the baseline that the next row's index must exceed
                    // by exactly one.
                    indexExpected = indexActual;
                }
            }
            catch(NumberFormatException exception) {
                throw(new IllegalStateException(English.format("Problem parsing index [%d] [%s]", indexActual, exception.getMessage()), exception));
            }
            catch(IOException exception) {
                throw(new IllegalStateException(English.format("Problem parsing index [%d] [%s]", indexActual, exception.getMessage()), exception));
            }
            finally {
                if (statsFileReader != null) statsFileReader.close();
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        return statsReport;
    }

    /* Returns true only if the query ran into a NullPointerException. */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean queryNetworkStats(final int networkType, final long startTime, final long endTime,
                                      final NetworkStatsMap networkStatsMap) {

        NetworkStats nwkStats = null;

        NetworkContextMonitor nwkMonitor =  (NetworkContextMonitor)
                engine.getMonitor(MonitorType.NetworkContextMonitor);

        // Every type other than TYPE_WIFI is treated as mobile.
        NetworkInterfaceType interfaceType = (networkType == ConnectivityManager.TYPE_WIFI) ?
                NetworkInterfaceType.Wifi : NetworkInterfaceType.Mobile;

        // Wi-Fi is queried with an empty subscriber id; mobile uses the subscriber id held by the
        // NetworkContextMonitor's current state.
        final String subscriberId =   (networkType == ConnectivityManager.TYPE_WIFI) ?
                "": nwkMonitor.networkContextState.subscriberId;

        // The type name is used as the interface name, so every bucket for one uid and network
        // type merges into a single record.
        final String iface = interfaceType.toString();

        Map<String, Long> sums = new TreeMap<>();

        boolean isInternalBuild = Util.getIsInternalBuild(this.engine.getContext());

        if (isInternalBuild) {
            new StringBuilder("NwkStats - start time: ").append(new Date(startTime).toString());
            new StringBuilder("NwkStats - end time: ").append(new Date(endTime).toString());
        }

        try {
            // Looked up once and cached in the field for later queries.
            if (networkStatsManager == null) {
                networkStatsManager = (NetworkStatsManager) engine.getContext().
                        getSystemService(Context.NETWORK_STATS_SERVICE);
            }

            // Per-uid buckets for the window; the finally block closes the result whether or not
            // iteration completes.
            nwkStats = networkStatsManager.queryDetails(networkType, subscriberId, startTime, endTime);

            NetworkStats.Bucket bucket;
            while(nwkStats.hasNextBucket()) {
                // A fresh bucket object is filled on each iteration.
                bucket = new NetworkStats.Bucket();
                nwkStats.getNextBucket(bucket);

                int uid = bucket.getUid();

                // Skip the bucket of removed apps.
                if (uid == -4)
                {
                    continue;
                }

                long rxBytes = bucket.getRxBytes();
                long txBytes = bucket.getTxBytes();

                // Internal builds only: sums received plus sent bytes per bucket time range, keyed
                // by the formatted start and end dates.
                if (isInternalBuild) {
                    String timeBucket = new Date(bucket.getStartTimeStamp()).toString() + " - " + new Date(bucket.getEndTimeStamp()).toString();
                    Long timeBytes = sums.get(timeBucket);
                    if (timeBytes == null) {
                        timeBytes = rxBytes + txBytes;
                    } else {
                        timeBytes += rxBytes +txBytes;
                    }
                    sums.put(timeBucket, timeBytes);
                }

                // Attribute the tethering bucket to the tethering super app.
                if (uid == -5) {
                    uid = SuperApps.SuperAppEnum.ANY_TETHERING.getUid();
                }

                int tag = -1;

                // Buckets with no positive byte count are dropped, and negatives in the rest are
                // clamped to 0.
                if (rxBytes > 0 || txBytes > 0) {
                    NetworkUsageRecord networkSample_old = new NetworkUsageRecord();

                    networkSample_old.iface = iface;
                    networkSample_old.tag = tag;
                    networkSample_old.uid = uid;
                    networkSample_old.set = -1;
                    networkSample_old.txBytes = Math.max(0, txBytes);
                    networkSample_old.rxBytes = Math.max(0, rxBytes);
                    networkSample_old.interfaceType = interfaceType;

                    // Buckets whose record key() matches an existing record are added into it. For
                    // example, two Wi-Fi buckets for one uid with rx 100 and 200 end as a single
                    // record with rx 300.
                    NetworkUsageRecord query = networkStatsMap.usageByIface.get(networkSample_old.key());

                    if (query != null) {
                        query.addRxBytes(networkSample_old.rxBytes);
                        query.addTxBytes(networkSample_old.txBytes);
                    } else {
                        networkStatsMap.usageByIface.put(networkSample_old.key(), networkSample_old);
                    }
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Caught a RemoteException. e: " + e.getMessage());
            // A RemoteException is logged but counts as success, so it neither stops the mobile
            // query nor adds to the failure count.
            return false;
        } catch (NullPointerException e) {
            Log.e(TAG, "Caught a NullPointerException. e: " + e.getMessage());
            // Only a NullPointerException reports failure, which makes fetchStatsOfType skip the
            // mobile query and count a failure.
            return true;
        } finally  {
            // Closing in finally releases the query result on every exit path, including the early
            // returns above.
            if (nwkStats != null) {
                nwkStats.close();
            }

            if (Util.getIsInternalBuild(this.engine.getContext()) == true) {
                for (Map.Entry<String, Long> entry : sums.entrySet())
                {
                    Long sum = entry.getValue();
                    new StringBuilder("NwkStats - ").append(entry.getKey()).append(" : ").append(entry.getValue());
                }
            }
        }

        return false;
    }

    /** ***************************************************************************************************** **/
    /*                                                   Misc and Junk                                         */
    /** ***************************************************************************************************** **/

    private static void logInterfaceTypes(final Map<String, NetworkInterfaceType> interfaceTypes)
    {
        // Writes every name-to-type pair at warning level on each refresh.
        for(Map.Entry<String, NetworkInterfaceType> entry : interfaceTypes.entrySet()) {
            Log.w(TAG,
                  Log.format("Interface [%s] => Type [%s]",
                             entry.getKey(),
                             entry.getValue().name()));
        }
    }


    /**
     * Returns the type for an interface name, so it never yields null for a name. Unknown names
     * first trigger a refresh from the system, then fall back to a type derived from the name,
     * defaulting to Unknown. As a side effect, each name seen for the first time is added to the
     * persisted JSON list.
     */
    public NetworkInterfaceType getInterfaceType(final String interfaceName)
    {
        NetworkInterfaceType interfaceType = null;
        NetworkInterfaceType typeFromAndroid = null;

        // Supports calls made before any fetch: the map is built on demand here.
        if (interfaceTypes == null) {
            interfaceTypes = appendKnownInterfaceTypes2();
        }
        else if(!interfaceTypes.containsKey(interfaceName)) {
            // A name not yet in the map triggers a refresh, so newly created interfaces are
            // classified by their properties before the name-based fallback is used.
            interfaceTypes.putAll(appendKnownInterfaceTypes2());
        }

        NetworkInterfaceType knownType = interfaceTypes.get(interfaceName);
        interfaceType = knownType;

        // Fall back to a type derived from the interface name.
        if (interfaceType == null) {
            // The fallback result is stored, so later lookups for this name skip the refresh
            // above.
            interfaceType = typeFromAndroid = NetworkInterfaceType.fromNameOrDefault(interfaceName, NetworkInterfaceType.Unknown);
            interfaceTypes.put(interfaceName, interfaceType);
        }

        // Loaded from the store only once per instance. Unparseable JSON or a null result from
        // parsing leaves the cache empty, so every name is treated as new.
        if (this.knownInterfaces == null)
        {
            this.knownInterfaces = new HashMap<>();

            String jsonOfKnownInterfaces = this.engine.getPersistentStoreManager().fetchPersistentContextAsString("network_interfaces", "");
            List<PersistedInterface> persistedInterfaces = null;
            try {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<List<PersistedInterface>>() {}.getType();
                persistedInterfaces = gson.fromJson(jsonOfKnownInterfaces, collectionType);
            }
            catch (JsonSyntaxException ex) {
                Log.e(TAG, "Caught JsonSyntaxException when reading network interfaces from persistent store. " + ex.getMessage());
            }
            catch (Exception ex) {
                Log.e(TAG, "Caught an exception when reading network interfaces from persistent store. " + ex.getMessage());
            }

            // Entries are keyed by their persisted name; if two entries share a name, the later
            // one wins.
            if (persistedInterfaces != null && !persistedInterfaces.isEmpty())
            {
                for (PersistedInterface persistedInterface : persistedInterfaces)
                {
                    this.knownInterfaces.put(persistedInterface.name, persistedInterface);
                }
            }

        }

        // Only names not yet persisted cause a write, so repeated lookups of known interfaces do
        // not touch the store.
        if (!this.knownInterfaces.containsKey(interfaceName))
        {
            PersistedInterface persistedInterface = new PersistedInterface();

            // A null name is stored as an empty string in the JSON but kept under the null key in
            // the cache.
            if (interfaceName != null)
            {
                persistedInterface.name = interfaceName;
            }
            else
            {
                persistedInterface.name = "";
            }

            // type records what the system-derived map said, and fallbackType records the
            // name-derived result. Exactly one of them is non-empty, depending on which produced
            // interfaceType.
            if (knownType != null)
            {
                persistedInterface.type = knownType.toString();
            }
            else
            {
                persistedInterface.type = "";
            }

            if (typeFromAndroid != null)
            {
                persistedInterface.fallbackType = typeFromAndroid.toString();
            }
            else
            {
                persistedInterface.fallbackType = "";
            }

            // The new entry is cached before serializing, so the written list includes it.
            this.knownInterfaces.put(interfaceName, persistedInterface);

            List<PersistedInterface> persistedInterfaces = new ArrayList<>();
            for(Map.Entry<String, PersistedInterface> entry : this.knownInterfaces.entrySet())
            {
                persistedInterfaces.add(entry.getValue());
            }
            Gson gson = new Gson();
            String interfaceJson = gson.toJson(persistedInterfaces);

            // Lists whose JSON is longer than 2048 characters are not written; an empty string is
            // stored in their place, which the next load turns into an empty cache.
            if (interfaceJson == null || interfaceJson.length() > 2048)
            {
                interfaceJson = "";
            }

            this.engine.getPersistentStoreManager().updatePersistentContext("network_interfaces", interfaceJson);
        }

        return interfaceType;
    }
}
