/*
 * Tracks the device's SIM, cellular, Wi‑Fi and tethering state in one process-wide instance. It
 * keeps that state in a shared ActiveNetworkContextState and persists mobile networks, Wi‑Fi
 * networks and subscribers through the engine's persistent store. start obtains the system
 * services, resets the cached objects, reads the tether regexes and hotspot state, runs the SIM,
 * mobile and Wi‑Fi updates in that order, then creates the receiver; stop clears all of it.
 * Receiver intents and handler messages are routed to notifyStateChanged, handleTetherStateChanged
 * or updateSimState. Each update locks networkContextState, compares fresh readings with cached
 * values and returns whether anything changed, which decides if listeners are notified. Last known
 * roaming, MCC, MNC, country and subscriber values are persisted so the getters can fall back to
 * them before fresh readings exist.
 */
package com.velnovel.android.da.service.engine.monitor.networkContext;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.common.utilities.AppOpsUtil;
import com.velnovel.android.da.common.utilities.Invoker;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.NumberUtil;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;
import com.velnovel.android.da.service.engine.common.http.XmlHttpClient;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;
import com.velnovel.android.da.service.engine.monitor.BaseMonitor;
import com.velnovel.android.da.service.engine.netstats.DataUsageCollector;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreHelper;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for checking network state changes
 */
public class NetworkContextMonitor extends BaseMonitor
{
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed object.
     */
    private static volatile NetworkContextMonitor instance;
    private final String getMethodPrefix = "get";
    private final String systemPropertiesClass = "android.os.SystemProperties";

    /**
     * Set only at the end of the interface-map helpers, so it reflects the most recent
     * populateInterfaceMap call and keeps its old value if that call throws first.
     */
    public boolean vpnActive;
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Shared state object and also the lock for the update methods; it exists only between start
     * and stop, so any method that reads it needs the monitor to be started.
     */
    public ActiveNetworkContextState networkContextState;
    /**
     * Cached entity objects; the update methods compare new lookups against these with equals to
     * decide whether a change is reported.
     */
    public WifiNetwork wifiNetwork;
    public MobileSubscriber mobileSubscriber;
    public MobileNetwork mobileNetwork;
    public MobileNetwork homeNetwork;
    /**
     * Interface name to type, rebuilt from scratch on each populateInterfaceMap call.
     */
    public Map<String, NetworkInterfaceType> interfaceTypes;

    /**
     * regex list for usb tethering.
     */
    private String[] usbRegexes;

    /**
     * regex list for wifi tethering.
     */
    private String[] wifiRegexes;

    /**
     * Current receiver instance, replaced or dropped only through setReceiverEnabled.
     */
    private NetworkContextReceiver receiver;

    /**
     * Endpoint requested by the Wi‑Fi probe in updateWifiState; the probe compares its response
     * body with ServerConfig.apiKeyHash.
     */
    private static final String probeUrl = ServerConfig.plainProtocol + "://" + ServerConfig.invalidUrlTestPath;

    private NetworkContextMonitor()
    {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two racing
     * threads from each constructing one.
     */
    public static NetworkContextMonitor getInstance()
    {
        if (instance == null)
        {
            synchronized (NetworkContextMonitor.class)
            {
                if (instance == null)
                {
                    instance = new NetworkContextMonitor();
                }
            }
        }
        return instance;
    }

    @Override
    public void start(IEngine engine)
    {
        // Base start runs first, because the later steps here call getEngine() and getContext().
        super.start(engine);

        // Services come from the application context so they are not tied to the lifetime of
        // whatever context the engine holds.
        telephonyManager = (TelephonyManager) engine.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) engine.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) engine.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // A fresh state object is created before any update method runs, since those methods
        // synchronize on it and would fail on null.
        networkContextState = new ActiveNetworkContextState();
        /**
         * reset cached network objects.
         */
        mobileNetwork = null;
        // Clearing the cached objects makes the first updates after start compare against null, so
        // any network found counts as a change.
        homeNetwork = null;
        mobileSubscriber = null;
        wifiNetwork = null;

        /** Fetch tether regexes */
        usbRegexes = getTetherableRegexes("getTetherableUsbRegexs");
        // Must follow the connectivityManager assignment above because getTetherableRegexes
        // reflects on it; a failed lookup yields an empty array, which simply matches nothing
        // later.
        wifiRegexes = getTetherableRegexes("getTetherableWifiRegexs");

        /**
         * Fetch tether info
         */
        boolean wifiTethered = false;
        try
        {
            // isWifiApEnabled is looked up by reflection; if the lookup or the call fails, the
            // exception is logged and the hotspot is treated as off.
            final Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            final Object obj = method.invoke(wifiManager);
            wifiTethered = obj != null ? ((Boolean) obj).booleanValue() : false;
        }
        catch (final NoSuchMethodException e)
        {
            Log.e("NetworkContextMonitor", "isWifiApEnabled NoSuchMethodException: " + e.getMessage());
        }
        catch (final IllegalArgumentException e)
        {
            Log.e("NetworkContextMonitor", "isWifiApEnabled IllegalArgumentException: " + e.getMessage());
        }
        catch (final IllegalAccessException e)
        {
            Log.e("NetworkContextMonitor", "isWifiApEnabled IllegalAccessException: " + e.getMessage());
        }
        catch (final InvocationTargetException e)
        {
            Log.e("NetworkContextMonitor", "isWifiApEnabled InvocationTargetException: " + e.getMessage());
        }

        // Only the Wi‑Fi hotspot state is checked at start; USB tethering is set only when a
        // tether intent arrives.
        if (wifiTethered)
        {
            String wifiInterface = null;
            /** loop through network interfaces */
            for (final String iface : DataUsageCollector.getInterfaceNames(getEngine().getContext()))
            {
                /** loop through wifi tethering regexes */
                for (final String wifiRegex : wifiRegexes)
                {
                    // String.matches needs the whole interface name to match the regex, not just
                    // part of it.
                    if (iface.matches(wifiRegex))
                    {
                        wifiInterface = iface;
                        break;
                    }
                }
                // The first interface matching any Wi‑Fi regex is recorded and the outer loop
                // stops there.
                if (wifiInterface != null)
                {
                    /** this must be a wifi tethered interface */
                    networkContextState.wifiTethered = true;
                    networkContextState.wifiInterface = wifiInterface;
                    break;
                }
            }
        }

        // SIM state goes first because updateMobileNetworkState reads the home MCC, MNC, country
        // and subscriberId that it stores; the change flags are ignored here and no listeners are
        // notified.
        updateSimState();
        this.updateMobileNetworkState();
        this.updateWifiState();

        // The receiver is created last, so anything it delivers finds the services and state
        // already in place.
        setReceiverEnabled(true);
    }

    @Override
    public void stop()
    {
        stopListening();

        wifiNetwork = null;
        mobileSubscriber = null;
        mobileNetwork = null;
        homeNetwork = null;
        // From here until the next start, any method that reads networkContextState or the system
        // managers would hit null.
        networkContextState = null;
        wifiManager = null;
        connectivityManager = null;
        telephonyManager = null;

        setReceiverEnabled(false);

        super.stop();
    }

    /**
     * Always drops an existing receiver first, so calling with true replaces it and calling with
     * false leaves none; constructing a new NetworkContextReceiver is the only step this method
     * takes to enable one.
     */
    private void setReceiverEnabled(final boolean value) {
        if (receiver != null) {
            // Reset the instance. Unregister the receiver if needed.
            final NetworkContextReceiver oldReceiver = receiver;
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is logged and teardown carries on.
                oldReceiver.engine.getContext().unregisterReceiver(oldReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("NetworkContextReceiver",
                        "Caught an IllegalArgumentException while unregistering receiver. Ex: " + e.getMessage());
            }
            // Allow it to get garbage collected
            receiver = null;
        }
        // Setup the receiver if we're not stopping
        if (value) {
            receiver = new NetworkContextReceiver(getEngine());
        }
    }

    /**
     * Handle messages from the handler thread/looper.
     *
     * @param msg
     */
    @Override
    protected final void processMessage(final Message msg)
    {
        super.processMessage(msg);

        // 1001 drains one queued receiver intent, 1 refreshes everything but notifies listeners
        // only on a real change, and 2 refreshes SIM data without notifying anyone.
        switch (msg.what)
        {
            case 1001:
            {
                processReceiverIntent(getNextReceiverIntent());
                break;
            }
            case 1:
            {
                notifyStateChanged(true);
                break;
            }
            case 2:
            {
                updateSimState();
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Process the intent received from the receiverHandler message.
     *
     * @param intent
     *            the {@link Intent} used to invoke the receiverHandler message.
     */
    @Override
    public void processReceiverIntent(final Intent intent)
    {
        new StringBuilder("processReceiverIntent. intent: ").append(intent);

        /** Handle received intent */
        final IntentTypeEnum ite = IntentTypeEnum.fromAction(intent.getAction());
        // The action string is mapped to an IntentTypeEnum; types not handled below only log a
        // warning.
        switch (ite)
        {
            // RAT and connectivity changes pass false, so listeners are notified even when none of
            // the tracked values changed.
            case RatStateChanged:
            case ConnectivityChanged:
            {
                @SuppressWarnings("unused")
                final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                /** Notify state changed */
                notifyStateChanged(false);
                break;
            }
            case TetherStateChanged:
            {
                handleTetherStateChanged(intent);
                break;
            }
            // The return value is ignored, so listeners hear about SIM changes only through
            // onSimChanged when the subscriber id changes.
            case SimStateChanged:
            {
                updateSimState();
                new StringBuilder("Current ActiveNetworkContextState - ").append(networkContextState);
                break;
            }
            default:
            {
                Log.w("NetworkContextMonitor", Log.format("Unexpected intent type: %s", ite.name()));
                break;
            }
        }
    }

    /**
     * Returns "" when the telephony manager is missing, the read-phone-state permission is not
     * granted, or a SecurityException is thrown.
     */
    public final String getImei()
    {
        String imei = "";
        if (telephonyManager != null)
        {
            try
            {
                if (AppOpsUtil.isReadPhoneStatePermissionGranted(getContext()))
                {
                    imei = telephonyManager.getDeviceId();
                }
            }
            catch (final SecurityException se)
            {
                Log.e("NetworkContextMonitor", "Caught an exception while getting IMEI. ex: " + se.getMessage());
            }
        }
        return imei;
    }

    /** Method to get wiFi Mac Address */
    public final String getWifiMacAddress()
    {
        // Only SecurityException is caught; in that case the result stays null.
        String result = null;
        try {
            result = wifiManager.getConnectionInfo().getMacAddress();
        } catch (SecurityException e) {
            Log.e("NetworkContextMonitor", "Can't access wifi state: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * This method will generate a map of interface names to interface types.
     * <p>Calls different methods depending on Android version.
     * <p>{@link #vpnActive} will be set to true if VPN transport type is active.
     */
    public final void populateInterfaceMap()
    {
        // A new map is assigned before filling, so entries from earlier calls are dropped; if
        // filling throws, the partly filled map stays in place.
        interfaceTypes = new HashMap<String, NetworkInterfaceType>();

        try
        {
            // Lollipop and later can list every network directly, while older releases fall back
            // to reflection on a fixed set of types.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                appendLollipopInterfaceTypes(interfaceTypes);
            }
            else
            {
                appendPreLollipopInterfaceTypes(interfaceTypes);
            }
        }
        catch (Exception e)
        {
            Log.e("NetworkContextMonitor", Log.format("Problem populating network interface map [%s]", e.getMessage()));
        }
    }

    /**
     * Returns null when the SecurityException is caught, and otherwise whatever getLine1Number
     * returns.
     */
    public final String getPhoneNumber()
    {
        String result = null;
        try {
            result = telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            Log.e("NetworkContextMonitor", "Can't access phone state: " + e.getMessage(), e);
        }
        return result;
    }

    private boolean isCdmaPhone()
    {
        // Used to choose CDMA-specific paths for the home operator, home country and the roaming
        // decision.
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    /**
     * Map network interface type to interface name
     * <p>populate the interfaceTypes Map if the interface type is not "unknown"
     * <p>update vpnActive if any active interface is of type "VPN"
     * <p>This method is Lollipop specific. This uses link properties and network info to get the network interface type.
     */
    @TargetApi(21)
    private void appendLollipopInterfaceTypes(final Map<String, NetworkInterfaceType> interfaceTypes)
    {
        Log.format("--> appendLollipopNetworkInterfaceTypes(%d)", interfaceTypes.size());
        // VPN presence is gathered in a local flag and written to the field once at the end, so
        // the field is never left half-updated.
        boolean vpnActive = false;
        final Network[] networks = connectivityManager.getAllNetworks();
        for (final Network network : networks)
        {
            final LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            final NetworkInterfaceType interfaceType = NetworkInterfaceType.fromType(networkInfo.getType());
            // Networks whose type maps to Unknown are left out of the map, but the VPN check below
            // still looks at them.
            if (interfaceType != NetworkInterfaceType.Unknown)
            {
                interfaceTypes.put(linkProperties.getInterfaceName(), interfaceType);
            }

            // The VPN check uses the raw connectivity type, independent of whether that network
            // was added to the map.
            if (networkInfo.getType() == ConnectivityManager.TYPE_VPN)
            {
                vpnActive = true;
                new StringBuilder("VPN interface found: ").append(linkProperties.getInterfaceName()).append(". STATE: ").append(networkInfo.getState());
            }
        }
        this.vpnActive = vpnActive;
        Log.format("<-- appendLollipopNetworkInterfaceTypes(%d)", interfaceTypes.size());
    }

    /**
     * Populate interfaceTypes Map for Pre-Lollipop devices only.
     * <p>interfaceTypes is a map of Interface Name to {@link NetworkInterfaceType}
     * <p>vpnActive will be set to true if VPN type interface type transport is present.
     */
    private void appendPreLollipopInterfaceTypes(final Map<String, NetworkInterfaceType> interfaceTypes)
    {
        // Only mobile, Wi‑Fi and VPN are probed; the other connectivity types never reach the map
        // on older releases.
        final int[] types = new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_VPN };
        Log.format("--> appendPreLollipopNetworkInterfaceTypes(%d)", interfaceTypes.size());
        boolean vpnActive = false;
        for (int i = 0; i < types.length; ++i)
        {
            final int networkType = types[i];
            // A null LinkProperties or interface name means that type has no link, so it is
            // skipped entirely.
            final LinkProperties linkProperties = this.getLinkPropertiesForType(networkType);
            final String interfaceName = getInterfaceName(linkProperties);
            if (!StringUtil.isEmpty(interfaceName))
            {
                // Interfaces named with the p2p prefix stay out of the map, yet a VPN type still
                // sets vpnActive.
                if (!interfaceName.startsWith("p2p"))
                {
                    /* We do not need 'p2p*' */
                    interfaceTypes.put(interfaceName, NetworkInterfaceType.fromType(networkType));
                }
                if (networkType == ConnectivityManager.TYPE_VPN)
                {
                    vpnActive = true;
                }
            }
        }
        this.vpnActive = vpnActive;
        Log.format("<-- appendPreLollipopNetworkInterfaceTypes(%d)", interfaceTypes.size());
    }

    /**
     * Calls the per-type getLinkProperties(int) by reflection; returns null when the method is
     * missing or the call throws.
     */
    private LinkProperties getLinkPropertiesForType(final int networkType)
    {
        LinkProperties linkProperties = null;
        try
        {
            Method method = connectivityManager.getClass().getMethod("getLinkProperties", int.class);
            if (method != null)
            {
                linkProperties = (LinkProperties) method.invoke(connectivityManager, networkType);
            }
        }
        catch (NoSuchMethodException e)
        {
            Log.w("NetworkContextMonitor", "Method getLinkProperties is not defined");
        }
        catch (Exception e)
        {
            Log.w("NetworkContextMonitor", Log.format("Error [%s]", e.getMessage()));
        }
        return linkProperties;
    }

    /**
     * Reads the interface name by reflection; returns null for null input or when the call fails.
     */
    private static String getInterfaceName(final LinkProperties linkProperties)
    {
        String interfaceName = null;
        if (linkProperties != null)
        {
            try
            {
                final Method method = linkProperties.getClass().getMethod("getInterfaceName");
                if (method != null)
                {
                    interfaceName = (String) method.invoke(linkProperties);
                }
            }
            catch (NoSuchMethodException e)
            {
                Log.w("NetworkContextMonitor", "Method getInterfaceName is not defined");
            }
            catch (Exception e)
            {
                Log.w("NetworkContextMonitor", Log.format("Error [%s]", e.getMessage()));
            }
        }
        return interfaceName;
    }

    /**
     * Update SIM, mobile and wifi state and notify listeners.
     *
     * @param checkActiveNetworkState
     *            when true, listeners are only notified if a state changed; when false, they are always notified.
     */
    private void notifyStateChanged(final boolean checkActiveNetworkState)
    {
        // Each update is called in its own statement, so all three always run and store their
        // readings even when an earlier one already reported a change.
        boolean changed = false;
        changed = updateSimState();
        changed |= updateMobileNetworkState();
        changed |= updateWifiState();

        // Non-short-circuit OR: notify when something changed, or always when the caller passed
        // false.
        if (changed | !checkActiveNetworkState)
        {
            synchronized (listeners)
            {
                // Every registered listener must be a NetworkContextListener, because each one is
                // cast before the callback.
                if (listeners.size() > 0)
                {
                    for (final ListenerCallback lc : listeners)
                    {
                        NetworkContextListener listener = (NetworkContextListener) lc;
                        listener.onNetworkContextChanged();
                    }
                }
            }
        }

        // Runs whether or not listeners were notified, passing the country codes for the home MCC
        // and for the current or last known network MCC.
        getEngine().determineIfGoogleServicesAreSuppressed(PersistentStoreHelper.getCountryIso(networkContextState.homeMcc),
                PersistentStoreHelper.getCountryIso(getNetworkMcc()));

        new StringBuilder("Current ActiveNetworkContextState - ").append(networkContextState);
    }

    /** method to handle extra tether information */
    private void handleTetherStateChanged(final Intent intent)
    {
        // The activeArray extra lists the currently tethered interfaces; a missing extra becomes
        // an empty list, which clears both tether flags below.
        ArrayList<String> activeArray = intent.getStringArrayListExtra("activeArray");

        if (activeArray == null)
        {
            activeArray = new ArrayList<String>();
        }

        new StringBuilder("activeArray: ").append(activeArray);

        // All four tether values start empty, so each intent fully replaces the previous tether
        // state instead of merging with it.
        String usbInterface = null;
        String wifiInterface = null;
        boolean usbTethered = false;
        boolean wifiTethered = false;

        /**
         * loop through tethered interface names.
         */
        for (final String iface : activeArray)
        {
            /**
             * loop through usb tethering regexes.
             */
            for (final String usbRegex : usbRegexes)
            {
                // For example, if one USB regex matches "rndis0" exactly, usbInterface becomes
                // "rndis0" and the search ends there; only the first matching interface is kept.
                if (iface.matches(usbRegex))
                {
                    usbInterface = iface;
                    usbTethered = true;
                    break;
                }
            }
            if (usbInterface != null)
            {
                /**
                 * this must be a usb tethered interface
                 */
                break;
            }
        }

        // A second pass over the same list finds the Wi‑Fi interface independently, so USB and
        // Wi‑Fi tethering can both be reported at once.
        for (final String iface : activeArray)
        {
            for (final String wifiRegex : wifiRegexes)
            {
                if (iface.matches(wifiRegex))
                {
                    wifiInterface = iface;
                    wifiTethered = true;
                    break;
                }
            }
            if (wifiInterface != null)
            {
                /** this must be a wifi tethered interface */
                break;
            }
        }

        networkContextState.usbTethered = usbTethered;
        networkContextState.usbInterface = usbInterface;
        networkContextState.wifiTethered = wifiTethered;
        networkContextState.wifiInterface = wifiInterface;
        // Listeners are notified only after all four tether fields have been written.
        notifyTetherStateChanged();
    }

    private void notifyTetherStateChanged()
    {
        synchronized (listeners)
        {
            if (listeners.size() > 0)
            {
                for (final ListenerCallback lc : listeners)
                {
                    NetworkContextListener listener = (NetworkContextListener) lc;
                    listener.onTetherStateChanged();
                }
            }
        }
    }

    /**
     * Reads a tethering regex list by reflection on the connectivity manager; starts as an empty
     * array so failure leaves callers with nothing to match.
     */
    private String[] getTetherableRegexes(final String methodName)
    {
        String[] regexes = new String[0];
        Method method = null;
        try
        {
            method = connectivityManager.getClass().getMethod(methodName);
        }
        catch (final NoSuchMethodException e)
        {
            Log.e("NetworkContextMonitor", methodName + " NoSuchMethodException: " + e.getMessage());
        }

        try
        {
            if (method != null)
            {
                regexes = (String[]) method.invoke(connectivityManager);
            }
        }
        catch (final IllegalArgumentException e)
        {
            Log.e("NetworkContextMonitor", methodName + " IllegalArgumentException: " + e.getMessage());
        }
        catch (final IllegalAccessException e)
        {
            Log.e("NetworkContextMonitor", methodName + " IllegalAccessException: " + e.getMessage());
        }
        catch (final InvocationTargetException e)
        {
            Log.e("NetworkContextMonitor", methodName + " InvocationTargetException: " + e.getMessage());
        }
        catch (final Exception e)
        {
            Log.e("NetworkContextMonitor", methodName + " Exception: " + e.getMessage());
        }

        return regexes;
    }

    private boolean updateMobileNetworkState()
    {
        // Holding the state lock keeps the read, compare and write below consistent with the other
        // update methods.
        synchronized (networkContextState)
        {
            /* Mobile data connection state variables. */
            boolean isMobileConnected = false;
            /* Check radio access technology (RAT) state */
            final RatEnum rat = RatEnum.fromTelephonyManagerType(telephonyManager.getNetworkType());
            final String mobileDataOperator = telephonyManager.getNetworkOperatorName();
            String countryIso = telephonyManager.getNetworkCountryIso();
            /* Formatting of operator: MCC MNC */
            final String mccmnc = telephonyManager.getNetworkOperator().trim();
            final String colonSeperatedOperator = mccmnc;
            /*
             * Operator name is MCC and MNC in continuous string without delimiter. If there is MCC then there is MNC.
             */
            String initialMcc = getNetworkMcc();
            String initialMnc = getNetworkMnc();
            /* Starts from the last known roaming state */
            boolean isToNotifyMobileData = isRoaming();
             /* Check if a RAT change occurred */
            boolean bRatChanged = rat != networkContextState.rat;
            final String simHomeMccMnc = networkContextState.homeMcc + networkContextState.homeMnc;

            // Split only digit-only strings of 4 to 6 characters, e.g. "310260" gives MCC "310"
            // and MNC "260"; anything shorter, longer or with non-digits keeps the fallback
            // values.
            if (!TextUtils.isEmpty(colonSeperatedOperator) && TextUtils.isDigitsOnly(colonSeperatedOperator))
            {
                int length = colonSeperatedOperator.length();
                if (length > 3 && length < 7)
                {
                    initialMcc = colonSeperatedOperator.substring(0, 3);
                    initialMnc = colonSeperatedOperator.substring(3, length);
                }
            }

            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // True when the MCC converts to a positive number; it gates the MCC-based country
            // lookup and the MCC comparison below.
            boolean isConvertedCellularOpCodeValid = (NumberUtil.toInt(initialMcc) > 0);

            if (activeNetworkInfo != null)
            {
                // Any mobile variant or WiMAX as the active network counts as mobile connected;
                // Wi‑Fi or no active network leaves it false.
                switch (activeNetworkInfo.getType())
                {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_WIMAX: {
                        isMobileConnected = true;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                Log.format("isMobileRoaming = %s, isMobileConnected = %s", String.valueOf(isToNotifyMobileData), String.valueOf(isMobileConnected));
                Log.format("activeNetworkInfo.getType() = %s, activeNetworkInfo = %s", activeNetworkInfo.getTypeName(), activeNetworkInfo.toString());
            }

            /**
             * Prefer the roaming flag reported by the connectivity manager.
             */
            if (activeNetworkInfo != null && activeNetworkInfo.isRoaming())
            {
                isToNotifyMobileData = true;
            }
            else if (isCdmaPhone() && !isValidSimOperator(simHomeMccMnc))
            {
                /* CDMA phone without a valid SIM operator: MCC is not used to determine roaming */
                isToNotifyMobileData = activeNetworkInfo != null ? activeNetworkInfo.isRoaming() : false;
            }
            else
            {
                // The country comes from telephony, then the last known network country, then a
                // lookup of the network MCC.
                if (TextUtils.isEmpty(countryIso))
                {
                    countryIso = getNetworkCountryIso();
                }
                if (TextUtils.isEmpty(countryIso) && isConvertedCellularOpCodeValid)
                {
                    countryIso = PersistentStoreHelper.getCountryIso(NumberUtil.toInt(initialMcc));
                }

                // Case-insensitive, so network "us" against home "US" is not roaming, while "gb"
                // against "US" is; without a country it compares MCCs as numbers, so 310 against
                // 310 is not roaming.
                if (!TextUtils.isEmpty(countryIso))
                {
                    isToNotifyMobileData = !countryIso.equalsIgnoreCase(networkContextState.homeCountryIso);
                }
                else if (isConvertedCellularOpCodeValid)
                {
                    isToNotifyMobileData = (NumberUtil.toInt(initialMcc) != NumberUtil.toInt(networkContextState.homeMcc));
                }
            }

            /** Check if a connected state change occurred */
            boolean isConnectedChanged = networkContextState.connected != isMobileConnected;
            /** Check if a roaming change occurred */
            boolean isRoamingChanged = isRoaming() != isToNotifyMobileData;
            /** apply changes */
            networkContextState.rat = rat;
            networkContextState.operatorName = mobileDataOperator;
            networkContextState.connected = isMobileConnected;
            // Roaming is written and persisted only when it differs from the current or persisted
            // value, avoiding a store write on every update.
            if (isRoaming() != isToNotifyMobileData)
            {
                networkContextState.roaming = isToNotifyMobileData;
                getEngine().getPersistentStoreManager().updatePersistentContext("last_known_roaming_state", String.valueOf(isToNotifyMobileData));
            }
            // getNetworkMcc returns the in-memory or persisted value, so the MCC, and likewise the
            // MNC and country below, are persisted only when they really change.
            if (!TextUtils.equals(initialMcc, getNetworkMcc()))
            {
                networkContextState.mcc = initialMcc;
                getEngine().getPersistentStoreManager().updatePersistentContext("last_known_network_mcc", initialMcc);
            }
            if (!TextUtils.equals(initialMnc, getNetworkMnc()))
            {
                networkContextState.mnc = initialMnc;
                getEngine().getPersistentStoreManager().updatePersistentContext("last_known_network_mnc", initialMnc);
            }
            if (!TextUtils.equals(countryIso, getNetworkCountryIso()))
            {
                networkContextState.countryIso = countryIso;
                getEngine().getPersistentStoreManager().updatePersistentContext("last_known_network_country_iso", countryIso);
            }

            /* Fetch the Mobile Network instance */
            Log.format("ratChanged: %s, connectionStateChanged: %s, roamingStateChanged: %s", String.valueOf(bRatChanged), String.valueOf(isConnectedChanged), String.valueOf(isRoamingChanged));
            // Read back after the writes above, so these hold the newly applied or last known
            // values.
            String initialNetworkMcc = getNetworkMcc();
            String initialNetworkMnc = getNetworkMnc();
            String networkCountryIso = getNetworkCountryIso();
            MobileNetwork newMobileNetwork = null;
            // A network entity is built only once a subscriber id exists and the MCC is a positive
            // number; a non-numeric MNC is stored as "-1".
            if (networkContextState.subscriberId != null)
            {
                if (StringUtil.isNumeric(initialNetworkMcc) && Integer.valueOf(initialNetworkMcc).intValue() > 0)
                {
                    if (!StringUtil.isNumeric(initialNetworkMnc))
                    {
                        initialNetworkMnc = "-1";
                    }
                    newMobileNetwork = getOrCreateMobileNetwork(initialNetworkMcc, initialNetworkMnc, networkCountryIso);
                }
            }

            /* Update the objects */
            final boolean changed = newMobileNetwork != null && !newMobileNetwork.equals(mobileNetwork);
            if (changed)
            {
                mobileNetwork = newMobileNetwork;
            }

            // Non-short-circuit OR of the network, RAT, connection and roaming change flags.
            return changed | bRatChanged | isConnectedChanged | isRoamingChanged;
        }
    }

    private boolean updateWifiState()
    {
        boolean changed = false;
        boolean wifiConnected = false;
        String wifiBssid = null;
        String wifiSsid = null;

        synchronized (networkContextState)
        {
            WifiInfo wifiInfo = null;
            try
            {
                // A SecurityException leaves wifiInfo null, so BSSID and SSID stay null and Wi‑Fi
                // counts as disconnected.
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (SecurityException e)
            {
                Log.e("NetworkContextMonitor", "Can't access wifi state: " + e.getMessage(), e);
            }
            if (wifiInfo != null)
            {
                wifiBssid = wifiInfo.getBSSID();
                wifiSsid = wifiInfo.getSSID();
                // The connected flag comes from the connectivity manager's Wi‑Fi entry rather than
                // from WifiInfo.
                final NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifiConnected = (wifiNetworkInfo != null) && wifiNetworkInfo.isConnected();
            }

            WifiNetwork newWifiNetwork = null;

            /* Update the state */
            networkContextState.wifiBssid = wifiBssid;
            networkContextState.wifiSsid = wifiSsid;
            // The state's public flag is set false here on each update; the public decision is
            // kept on the WifiNetwork entity instead.
            networkContextState.wifiPublic = false;
            networkContextState.wifiConnected = wifiConnected;

            /* Persist wifi network */
            final IPersistentStore mgr = getEngine().getPersistentStoreManager();
            final String BSSID = networkContextState.wifiBssid;
            final String SSID = networkContextState.wifiSsid;
            final boolean isWifiConnected = networkContextState.wifiConnected;

            // Without a BSSID there is no network object, and it counts as a change only if one
            // was cached before.
            if (StringUtil.isEmpty(BSSID))
            {
                /* Without a BSSID there is no wifi network */
                changed = wifiNetwork != null;
            }
            else
            {
                // Looked up by BSSID and SSID, with a null SSID stored and searched as "".
                newWifiNetwork = mgr.fetchWifiNetworkByBssidAndSsid(BSSID, (SSID == null ? "" : SSID));

                // An unknown network gets a new entity, which saveWifiNetwork creates rather than
                // updates when its id is 0.
                if (newWifiNetwork == null)
                {
                    newWifiNetwork = new WifiNetwork();
                    newWifiNetwork.setBssid(BSSID);
                    newWifiNetwork.setSsid(SSID == null ? "" : SSID);
                }

                // Networks already marked public are neither saved again nor probed.
                if (!newWifiNetwork.getIsPublic())
                {
                    // While connected, a known public network with the same SSID passes its flag
                    // on; otherwise the network is saved as not public and then probed.
                    if (isWifiConnected)
                    {
                        /* Reuse the public flag of a known network with the same SSID, otherwise probe for a captive portal */
                        WifiNetwork cachedWifiNetworkData = mgr.fetchWifiNetworkBySsid(newWifiNetwork.getSsid() == null ? "" : newWifiNetwork.getSsid());
                        if (cachedWifiNetworkData != null && cachedWifiNetworkData.getIsPublic())
                        {
                            newWifiNetwork.setIsPublic(true);
                            saveWifiNetwork(mgr, newWifiNetwork);
                        }
                        else
                        {
                            newWifiNetwork.setIsPublic(false);
                            saveWifiNetwork(mgr, newWifiNetwork);
                            final WifiNetwork finalWifiNetwork = newWifiNetwork;
                            // The probe is asynchronous: its callback updates the same entity
                            // after this method has returned and the lock is released, so the
                            // change result below reflects the state before the probe.
                            XmlHttpClient.get(getContext(), probeUrl, new AsyncHttpResponseHandler()
                            {
                                /**
                                 * The hotspot is public unless the response body matches the expected api key hash.
                                 */
                                private boolean isPublicResponse(final byte[] responseBody)
                                {
                                    String responseString = null;
                                    boolean isPublicWifiResponse = false;
                                    try
                                    {
                                        if (responseBody != null)
                                        {
                                            responseString = new String(responseBody, "UTF-8");
                                        }

                                        if (responseString == null || responseString.isEmpty() || !responseString.equals(ServerConfig.apiKeyHash))
                                        {
                                            isPublicWifiResponse = true;
                                        }
                                    }
                                    catch (UnsupportedEncodingException e)
                                    {
                                        // If decoding fails, the flag keeps its initial false, so
                                        // the network is treated as not public.
                                        e.printStackTrace();
                                    }

                                    return isPublicWifiResponse;
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                                {
                                    // A successful response decides the flag from its body and
                                    // saves the entity again.
                                    finalWifiNetwork.setIsPublic(isPublicResponse(responseBody));
                                    saveWifiNetwork(mgr, finalWifiNetwork);
                                    new StringBuilder("onSuccess. headers: ").append(headers);
                                    new StringBuilder("onSuccess. responseString: ").append(responseBody);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                                {
                                    /**
                                     * A redirect (3xx) is checked against the response body; any other failure means not public
                                     */
                                    if ((statusCode >= 300) && (statusCode < 400))
                                    {
                                        finalWifiNetwork.setIsPublic(isPublicResponse(responseBody));
                                        saveWifiNetwork(mgr, finalWifiNetwork);
                                    }
                                    else
                                    {
                                        finalWifiNetwork.setIsPublic(false);
                                        saveWifiNetwork(mgr, finalWifiNetwork);
                                    }

                                    new StringBuilder("onFailure. headers: ").append(headers);
                                    new StringBuilder("onFailure. responseString: ").append(responseBody);
                                }

                            });

                        }
                    }
                    else
                    {
                        // Networks that are not connected are saved with their public flag
                        // unchanged.
                        saveWifiNetwork(mgr, newWifiNetwork);
                    }
                }
                // Compared with the cached network through equals.
                changed = !newWifiNetwork.equals(wifiNetwork);
            }
            // Assigned even when null, so losing the BSSID clears the cached network.
            this.wifiNetwork = newWifiNetwork;
        }

        return changed;
    }

    /**
     * Update SIM and subscriber information of the active network context state.
     *
     * @return true when the home network or the mobile subscriber changed.
     */
    private boolean updateSimState()
    {
        // Returns true when the home network or the mobile subscriber object changed; a new or
        // changed SIM also triggers onSimChanged.
        boolean simPresent = false;
        String subId = null;
        String phoneNumber = null;
        String homeMnc = null;
        String homeMcc = null;
        String homeOperatorName = null;
        String homeCountryIso = null;
        boolean changed = false;

        synchronized (networkContextState)
        {
            /** Test whether a SIM is present */
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
            {
                /** Pull MCC/MNC from SIM */
                String hmop = null;

                hmop = telephonyManager.getSimOperator();

                // On CDMA phones whose SIM operator is not usable, the home operator is read from
                // the ro.cdma.home.operator.numeric system property through Invoker.
                if (!isValidSimOperator(hmop) && isCdmaPhone())
                {
                    hmop = (String) Invoker.invokeMethodForNameNoThrow("get", "android.os.SystemProperties", new Class[]{String.class}, "ro.cdma.home.operator.numeric");
                }

                /** If MCC/MNC isn't present. */
                if (TextUtils.isEmpty(hmop) || hmop.length() < 5)
                {
                    simPresent = false;
                }
                else
                {
                    simPresent = true;
                    homeMcc = hmop.substring(0, 3); /** Grab the first 3 digits as our MCC */
                    homeMnc = hmop.substring(3, hmop.length()); /** Grab the remaining digits as our MNC */
                    homeOperatorName = telephonyManager.getSimOperatorName(); /** Pull carrier name from SIM */
                    // CDMA phones derive the home country from the MCC instead of asking the SIM.
                    if (isCdmaPhone())
                    {
                        homeCountryIso = PersistentStoreHelper.getCountryIso(homeMcc);
                    }
                    else
                    {
                        homeCountryIso = telephonyManager.getSimCountryIso();
                    }
                    try
                    {
                        if (AppOpsUtil.isReadPhoneStatePermissionGranted(getContext()))
                        {
                            /* Pull subscriberId (IMSI on GSM) from SIM */
                            subId = telephonyManager.getSubscriberId();
                        }
                    }
                    catch (SecurityException e)
                    {
                        Log.w("NetworkContextMonitor", "No permission. ex: " + e.getMessage());
                    }
                    finally
                    {
                        /** Build a Pseudo-SubscriberId since you couldn't pull one from the SIM */
                        if (subId == null || subId.isEmpty())
                        {
                            subId = Util.buildPseudoSubscriberId(homeMcc, homeMnc);
                        }
                    }
                    try
                    {
                        phoneNumber = telephonyManager.getLine1Number();
                    }
                    catch (SecurityException e)
                    {
                        // A denied read gives "", while a null from getLine1Number stays null.
                        phoneNumber = "";
                        Log.w("NetworkContextMonitor", "No permission. ex: " + e.getMessage());
                    }


                }
            }
            else
            {
                simPresent = false;
            }
            /** Apply detected changes */

            networkContextState.simPresent = simPresent;

            // State fields are overwritten only with a SIM present; without one, the previous
            // subscriber and home values stay and only simPresent becomes false.
            if (simPresent)
            {
                networkContextState.subscriberId = subId;
                networkContextState.phoneNumber = phoneNumber;
                networkContextState.homeMcc = homeMcc;
                networkContextState.homeMnc = homeMnc;
                networkContextState.homeOperatorName = homeOperatorName;
                networkContextState.homeCountryIso = homeCountryIso;
                networkContextState.simPresent = simPresent;

                /* Fetch the home Mobile Network instance */
                MobileNetwork newHomeNetwork = getOrCreateMobileNetwork(networkContextState.homeMcc, networkContextState.homeMnc, networkContextState.homeCountryIso);

                /* Update the objects */
                if (!newHomeNetwork.equals(homeNetwork))
                {
                    homeNetwork = newHomeNetwork;
                    changed = true;
                }
            }

            /** Fetch the persistent instance of the MobileSubscriber from the persistentStoreManager */
            MobileSubscriber newMobileSubscriber = null;
            IPersistentStore mgr = getEngine().getPersistentStoreManager();
            String subscriberId = null;
            String phoneNo = null;

            // Taken from state, so without a current SIM this may still be the subscriber from an
            // earlier read.
            subscriberId = (networkContextState.subscriberId != null) ? networkContextState.subscriberId : null;
            phoneNo = (networkContextState.subscriberId != null) ? networkContextState.phoneNumber : null;

            // "-1" marks an unknown subscriber; with no subscriber id the last persisted hash is
            // reused, and otherwise the id is hashed with SHA-256.
            String hashedImsi = (subscriberId == null) ? mgr.fetchPersistentContextAsString("last_known_subscriber_id", "-1") : Util.sha256(subscriberId);
            String hashedPhoneNumber = (phoneNo == null) ? "-1" : Util.sha256(phoneNo);
            String md5HashedImsi = (subscriberId == null) ? "-1" : Util.md5(subscriberId);

            boolean subscriberNew = false;
            boolean subscriberChanged = false;

            // The store is keyed by the SHA-256 hash, so the same subscriber id maps to the same
            // stored subscriber.
            newMobileSubscriber = mgr.fetchMobileSubscriber(hashedImsi);
            /** Fetch subscriber */
            if (newMobileSubscriber == null)
            {
                /** Create a new subscriber */
                newMobileSubscriber = new MobileSubscriber();
                newMobileSubscriber.setHashedIMSI(hashedImsi);
                newMobileSubscriber.setHashedPhoneNumber(hashedPhoneNumber);
                newMobileSubscriber.setHomeNetwork(homeNetwork);
                newMobileSubscriber.setMD5HashedIMSI(md5HashedImsi);
                mgr.createMobileSubscriber(newMobileSubscriber, true);
                // A subscriber created under the "-1" key is not counted as a new SIM.
                subscriberNew = !(hashedImsi.equals("-1"));
            }
            else
            {
                String s_id_value = mgr.fetchPersistentContextAsString("subscriber_id", null);
                // Changed means a real hash that differs from the persisted subscriber_id value.
                subscriberChanged = !hashedImsi.equals("-1") && !hashedImsi.equals(s_id_value);

                // Fills in or corrects the MD5 hash on an existing subscriber, and counts that as
                // a change too.
                if (!md5HashedImsi.equals("-1") && !md5HashedImsi.equals(newMobileSubscriber.getMD5HashedIMSI()))
                {
                    newMobileSubscriber.setMD5HashedIMSI(md5HashedImsi);
                    /** Commit changes to database */
                    mgr.updateMobileSubscriber(newMobileSubscriber);
                    subscriberChanged = true;
                }
            }
            // Replaces the cached subscriber whenever the fetched or created one is not equal to
            // it.
            if (!newMobileSubscriber.equals(mobileSubscriber))
            {
                mobileSubscriber = newMobileSubscriber;
                changed = true;
            }

            /** Update persistence layer */
            if (subscriberNew || subscriberChanged)
            {
                mgr.updatePersistentContext("subscriber_id", hashedImsi);

                // Only real ids are kept as the last known subscriber and trigger onSimChanged;
                // "-1" updates subscriber_id alone.
                if (!hashedImsi.equals("-1"))
                {
                    mgr.updatePersistentContext("last_known_subscriber_id", hashedImsi);
                    onSimChanged(subscriberNew);
                }
            }

        }
        return changed;
    }

    /**
     * Valid means at least 5 characters whose first three digits map to a known country; null or
     * empty input is invalid.
     */
    private static boolean isValidSimOperator(final String hmop)
    {
        return !TextUtils.isEmpty(hmop) && hmop.length() >= 5 && !TextUtils.isEmpty(PersistentStoreHelper.getCountryIso(hmop.substring(0, 3)));
    }

    /**
     * Returns the stored network for the MCC/MNC pair, creating it when missing; an existing
     * entry's country is updated only by a non-null value that differs.
     */
    private MobileNetwork getOrCreateMobileNetwork(final String mcc, final String mnc, final String countryIso)
    {
        final IPersistentStore mgr = getEngine().getPersistentStoreManager();

        MobileNetwork mobileNetwork = mgr.fetchMobileNetworkByMccMnc(mcc, mnc);
        if (mobileNetwork == null)
        {
            mobileNetwork = new MobileNetwork();
            mobileNetwork.setMcc(mcc);
            mobileNetwork.setMnc(mnc);
            mobileNetwork.setIsoCountryCode(countryIso);
            mgr.createMobileNetwork(mobileNetwork);
        }
        else if (countryIso != null && !countryIso.equals(mobileNetwork.getIsoCountryCode()))
        {
            mobileNetwork.setIsoCountryCode(countryIso);
            mgr.updateMobileNetwork(mobileNetwork);
        }
        return mobileNetwork;
    }

    /**
     * Insert or update {@link WifiNetwork} to database.
     */
    static void saveWifiNetwork(final IPersistentStore mgr, final WifiNetwork wifiNetwork)
    {
        // An id of 0 marks an entity not yet stored, so it is created; any other id is updated in
        // place.
        if (wifiNetwork.getId() == 0)
        {
            mgr.createWifiNetwork(wifiNetwork);
        }
        else
        {
            mgr.updateWifiNetwork(wifiNetwork);
        }
    }

    private void onSimChanged(boolean isNewSim)
    {
        // A check-in reason is recorded only while not all engine components have started;
        // listeners are notified either way.
        if (!getEngine().getIsAllComponentsStarted()) {
            CheckInReasonEnum reason = isNewSim ? CheckInReasonEnum.NewSim : CheckInReasonEnum.SimChange;
            getEngine().getPersistentStoreManager().insertReporterCheckIn(reason);
        }

        synchronized (listeners)
        {
            final int size = listeners.size();
            if (size > 0)
            {
                for (final ListenerCallback lc : listeners)
                {
                    NetworkContextListener listener = (NetworkContextListener) lc;
                    listener.onSimChanged(isNewSim);
                }
            }
        }
    }

    /* Conveniance Methods */

    public final boolean isAnyConnected()
    {
        // True if either mobile data or Wi‑Fi is connected.
        return networkContextState.connected || networkContextState.wifiConnected;
    }

    /**
     * Roaming on the cellular network, i.e. roaming and not connected to wifi.
     */
    public final boolean isCellularRoaming()
    {
        // Roaming counts here only while Wi‑Fi is not connected.
        return isRoaming() && !networkContextState.wifiConnected;
    }

    /**
     * Get state of Data over Cellular
     *
     * @return <code>true</code> when the device's mobile data is enabled.
     */
    public final boolean isMobileDataEnabled()
    {
        // Reads the mobile_data secure setting, which counts as enabled when the setting is absent
        // because the default is 1.
        return Settings.Secure.getInt(getEngine().getContext().getContentResolver(), "mobile_data", 1) == 1;
    }

    /**
     * Current roaming state, falling back to the last persisted roaming state when it is not known yet.
     *
     * @return true when roaming
     */
    public final boolean isRoaming()
    {
        /** Use the in-memory state when known */
        if (networkContextState.roaming != null)
        {
            // roaming is a nullable Boolean that stays null until updateMobileNetworkState decides
            // a value differing from the persisted one.
            return networkContextState.roaming;
        }
        else
        { /** Otherwise use the last known roaming value persisted to disk */
            // Falls back to the persisted value, which is false when nothing was stored.
            return getEngine().getPersistentStoreManager().fetchPersistentContextAsBoolean("last_known_roaming_state", false);
        }
    }

    public final String getNetworkCountryIso()
    {
        // Returns "" when neither an in-memory nor a persisted country is available.
        String result = "";
        if (!TextUtils.isEmpty(networkContextState.countryIso))
        {
            result = networkContextState.countryIso;
        }
        else
        {
            result = getEngine().getPersistentStoreManager().fetchPersistentContextAsString("last_known_network_country_iso", "");
        }
        return result;
    }

    private String getNetworkMcc()
    {
        // "-1" is the sentinel for an unknown MCC, and the MNC getter below works the same way;
        // updateMobileNetworkState treats it as not numeric or not positive.
        String result = "-1";
        if (!TextUtils.isEmpty(networkContextState.mcc))
        {
            result = networkContextState.mcc;
        }
        else
        {
            result = getEngine().getPersistentStoreManager().fetchPersistentContextAsString("last_known_network_mcc", "-1");
        }
        return result;
    }

    private String getNetworkMnc()
    {
        String result = "-1";
        if (!TextUtils.isEmpty(networkContextState.mnc))
        {
            result = networkContextState.mnc;
        }
        else
        {
            result = getEngine().getPersistentStoreManager().fetchPersistentContextAsString("last_known_network_mnc", "-1");
        }
        return result;
    }
}
