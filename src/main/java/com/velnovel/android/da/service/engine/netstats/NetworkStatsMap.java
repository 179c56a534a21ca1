package com.velnovel.android.da.service.engine.netstats;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A convenience wrapper class for aggregating net stats data. Records are keyed by their
 * iface/uid/set/tag information; for records sharing a key, the one holding the most
 * bytes is kept.
 */
public final class NetworkStatsMap implements Serializable {

    FetchType owner;
    Map<String, NetworkUsageRecord> usageByIface;

    private final long startTime;

    /**
     * Default constructor
     * 
     * @param owner Indicate the {@link FetchType} of the object.
     * @param startTime StartTime of the object.
     */
    public NetworkStatsMap(FetchType owner, long startTime) {
        this.owner = owner;
        this.startTime = startTime;
        usageByIface = new HashMap<String, NetworkUsageRecord>();
    }

    /**
     * Records usage and stores it in the internal {@link Map}. In doing so, if an associated record
     * already exists in the Map, we will store whichever is considered to hold the highest number
     * of net stats data.
     * 
     * @param usage {@link NetworkUsageRecord object} containing net stats data.
     */
    public final void recordUsage(NetworkUsageRecord usage) {
        // On a tie in total bytes the record already stored is kept. Example: stored 100 bytes,
        // new 100 bytes, nothing changes; new 101 bytes replaces it.
        final NetworkUsageRecord mapped = usageByIface.get(usage.key());
        if (mapped != null) {
            if (usage.totalBytes() > mapped.totalBytes()) {
                usageByIface.put(usage.key(), usage);
            }
        } else {
            usageByIface.put(usage.key(), usage);
        }
    }

    /**
     * Return the record stored under the key (see {@link NetworkUsageRecord#key()}).
     * 
     * @param key {@link String} containing key to return from {@link Map}
     * 
     * @return {@link NetworkUsageRecord object} associated with key or null
     */
    public final NetworkUsageRecord getUsage(String key) {
        return usageByIface.get(key);
    }

    /**
     * Lookup net stats usage data based on the interface provided. Note, if no data is available
     * for the provided iface, null will be returned.
     * 
     * @param iface {@link String} containing iface to return associated data
     * 
     * @return {@link NetworkUsageRecord object} associated with iface or null
     */
    public final NetworkUsageRecord findUsage(String iface) {
        // Several records can share an iface with different uid/set/tag values. The one returned
        // is whichever the HashMap iterates first, which has no defined order.
        for (NetworkUsageRecord usage : usageByIface.values()) {
            if (usage.iface == null ? iface == null : usage.iface.equals(iface)) {
                return usage;
            }
        }
        return null;
    }

    /**
     * Sums the net stats totals per iface in our {@link Map} and builds a debug message for each.
     */
    public final void logTotals() {
        Map<String, Long> ifaceTotals = new HashMap<String, Long>();
        for (NetworkUsageRecord usage : usageByIface.values()) {
            String iface = usage.iface;
            // Records without an interface are totalled under the empty string, together with any
            // record whose iface is actually "".
            if (iface == null) {
                iface = "";
            }
            Long ifaceTotal = ifaceTotals.get(iface);
            long previousTotal = ifaceTotal == null ? 0L : ifaceTotal.longValue();
            ifaceTotals.put(iface, usage.totalBytes() + previousTotal);
        }
        for (Map.Entry<String, Long> entry : ifaceTotals.entrySet()) {
            new StringBuilder("  Iface: ").append(entry.getKey()).append(".     Total: ")
                    .append(entry.getValue());
        }
    }
}
