package com.velnovel.android.da.service.engine.collector.netstats;

/**
 * Raw network statistics files that can be exported for debugging, with the name each is
 * written under.
 */
public enum ExportStatsType {
    stats("stats"),
    iface_stats_fmt("iface_stat_fmt"),
    iface_stat_all("iface_stat_all"),
    wireless("wireless"),
    uid_stat("uid_stat.zip"),
    version("version"),
    statsFromOwnProcessDir("stats_own_process");

    public final String fileName;

    ExportStatsType(String fileName) {
        this.fileName = fileName;
    }
}
