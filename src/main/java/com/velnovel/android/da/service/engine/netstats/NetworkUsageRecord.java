package com.velnovel.android.da.service.engine.netstats;

import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkInterfaceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Net stats usage for a single iface/uid/set/tag combination.
 */
public final class NetworkUsageRecord implements Serializable {

    /**
     * Records built without an interface name use this null value.
     */
    public static final String DEFAULT_IFACE = null;

    String iface;
    NetworkInterfaceType interfaceType;
    int uid;
    int set;
    int tag;
    long txPackets;
    long txBytes;
    long rxBytes;
    long rxBytesCopy;
    long txBytesCopy;
    long rxPackets;
    long txBytesDropped;
    long txBytesRoaming;
    long txBytesTethered;
    long txBytesBackground;
    long txBytesForeground;
    long rxBytesDropped;
    long rxBytesRoaming;
    long rxBytesTethered;
    long rxBytesBackground;
    long rxBytesForeground;
    long operations;
    long rxTcpBytes;
    long rxTcpPackets;
    long rxUdpBytes;
    long rxUdpPackets;
    long rxOtherBytes;
    long rxOtherPackets;
    long txTcpBytes;
    long txTcpPackets;
    long txUdpBytes;
    long txUdpPackets;

    /**
     * Default constructor
     */
    public NetworkUsageRecord() {
    }

    /**
     * Copy constructor
     * 
     * @param other {@link NetworkUsageRecord object} to copy.
     */
    public NetworkUsageRecord(NetworkUsageRecord other) {
        iface = other.iface;
        tag = other.tag;
        uid = other.uid;
        set = other.set;
        rxBytes = other.rxBytes;
        rxBytesCopy = other.rxBytesCopy;
        txBytesCopy = other.txBytesCopy;
        txBytes = other.txBytes;
        rxPackets = other.rxPackets;
        txPackets = other.txPackets;
        rxBytesForeground = other.rxBytesForeground;
        txBytesForeground = other.txBytesForeground;
        rxBytesBackground = other.rxBytesBackground;
        txBytesBackground = other.txBytesBackground;
        rxBytesRoaming = other.rxBytesRoaming;
        txBytesRoaming = other.txBytesRoaming;
        rxBytesTethered = other.rxBytesTethered;
        txBytesTethered = other.txBytesTethered;
        rxBytesDropped = other.rxBytesDropped;
        txBytesDropped = other.txBytesDropped;
        operations = other.operations;
        rxTcpBytes = other.rxTcpBytes;
        rxTcpPackets = other.rxTcpPackets;
        rxUdpBytes = other.rxUdpBytes;
        rxUdpPackets = other.rxUdpPackets;
        rxOtherBytes = other.rxOtherBytes;
        rxOtherPackets = other.rxOtherPackets;
        txTcpBytes = other.txTcpBytes;
        txTcpPackets = other.txTcpPackets;
        txUdpBytes = other.txUdpBytes;
        txUdpPackets = other.txUdpPackets;
        interfaceType = other.interfaceType;
    }

    /**
     * @return total number of bytes in this record.
     */
    public final long totalBytes() {
        // Used by NetworkStatsMap to decide which of two records with the same key is kept.
        return rxBytes + txBytes;
    }

    /**
     * Generate an identifiable key for this object. Records which share the same
     * iface/uid/set/tag information have the same key.
     * 
     * @return key related to this object.
     */
    public final String key() {
        // Example: iface "wlan0", uid 10023, set 1, tag 0 gives "wlan0|10023|1|0|". Records
        // differing only in byte counts share a key.
        return English.format("%s|%d|%d|%d|", iface, uid, set, tag);
    }

    /**
     * Add rx bytes to the existing entry
     * 
     * @param rxBytes Number of rx bytes to be added.
     */
    public final void addRxBytes(long rxBytes) {
        // Additive, so repeated calls accumulate onto the existing count rather than replacing it.
        this.rxBytes += rxBytes;
    }

    /**
     * Add tx bytes to the existing entry
     * 
     * @param txBytes Number of tx bytes to be added.
     */
    public final void addTxBytes(long txBytes) {
        this.txBytes += txBytes;
    }

    @Override
    public final String toString() {
        List<String> fields = new ArrayList<String>();
        
        fields.add(Log.format("mInterfaceType [%s]", (interfaceType == null) ? "null" : interfaceType.name()));
        fields.add(Log.format("mTag [%d]", tag));
        fields.add(Log.format("mUid[%d]", uid));
        fields.add(Log.format("mSet [%d]", set));
        fields.add(Log.format("mRxBytes [%d]", rxBytes));
        fields.add(Log.format("mTxBytes [%d]", txBytes));
        
        return StringUtil.join(fields, ",");
    }
}
