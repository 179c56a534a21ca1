package com.velnovel.android.da.service.engine.netstats;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.INetworkStatsService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Robolectric has no NetworkStatsManager shadow: answers queryDetails with the buckets set per network type. */
@Implements(NetworkStatsManager.class)
public class ShadowNetworkStatsManager {
    private static final Map<Integer, List<NetworkStats.Bucket>> BUCKETS = new HashMap<Integer, List<NetworkStats.Bucket>>();

    /** Sets the bytes one uid has used on the network type (ConnectivityManager.TYPE_*) since midnight. */
    public static synchronized void setBytes(int networkType, int uid, long rxBytes, long txBytes) {
        // Robolectric publishes no netstats service, so the manager could not be created at all.
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                ReflectionHelpers.createNullProxy(INetworkStatsService.class));
        if (!BUCKETS.containsKey(networkType)) {
            BUCKETS.put(networkType, new ArrayList<NetworkStats.Bucket>());
        }
        List<NetworkStats.Bucket> buckets = BUCKETS.get(networkType);
        for (NetworkStats.Bucket bucket : buckets) {
            if (bucket.getUid() == uid) {
                buckets.remove(bucket);
                break;
            }
        }
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        ReflectionHelpers.setField(bucket, "mUid", uid);
        ReflectionHelpers.setField(bucket, "mRxBytes", rxBytes);
        ReflectionHelpers.setField(bucket, "mTxBytes", txBytes);
        buckets.add(bucket);
    }

    public static synchronized void reset() {
        BUCKETS.clear();
    }

    @Implementation
    protected synchronized NetworkStats queryDetails(int networkType, String subscriberId, long startTime, long endTime) {
        NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
        List<NetworkStats.Bucket> buckets = BUCKETS.get(networkType);
        ((ShadowNetworkStats) Shadow.extract(stats)).buckets =
                buckets == null ? new ArrayList<NetworkStats.Bucket>() : new ArrayList<NetworkStats.Bucket>(buckets);
        return stats;
    }

    @Implements(NetworkStats.class)
    public static class ShadowNetworkStats {
        List<NetworkStats.Bucket> buckets;
        private int next;

        @Implementation
        protected boolean hasNextBucket() {
            return next < buckets.size();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            NetworkStats.Bucket source = buckets.get(next++);
            ReflectionHelpers.setField(bucket, "mUid", source.getUid());
            ReflectionHelpers.setField(bucket, "mRxBytes", source.getRxBytes());
            ReflectionHelpers.setField(bucket, "mTxBytes", source.getTxBytes());
            return true;
        }

        @Implementation
        protected void close() {
        }
    }
}
