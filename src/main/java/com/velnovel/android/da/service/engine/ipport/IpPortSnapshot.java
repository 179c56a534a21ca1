package com.velnovel.android.da.service.engine.ipport;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public final class IpPortSnapshot {

    final long timestamp;
    IpVersion ipVersion;
    List<SocketEntry> entries;

    public IpPortSnapshot(IpVersion ipVersion, long timestamp) {
        this.ipVersion = ipVersion;
        this.timestamp = timestamp;
        this.entries = new ArrayList<SocketEntry>();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(Log.format("[%s] @ [%d]", ipVersion.name(), timestamp));
        builder.append("{");

        List<String> tuples = new ArrayList<String>();
        for (SocketEntry entry : entries) {
            tuples.add(entry.toString());
        }
        for (int i = 0; i < tuples.size(); i++) {
            builder.append(i == 0 ? "" : ", ").append(tuples.get(i));
        }
        builder.append("}");

        return builder.toString();
    }
}
