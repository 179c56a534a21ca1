package com.velnovel.android.da.service.engine.netstats;

/**
 * Source a {@link NetworkStatsMap} is read from. NetworkStatsFactory probes the types from the
 * last declared one to the first, so the order is the order of preference, reversed.
 */
public enum FetchType {
    InterfaceStatsIpLayerOnly,
    InterfaceStatsAllLayers,
    NetworkStats,
    ApplicationStats,
    DetailedApplicationStats
}
