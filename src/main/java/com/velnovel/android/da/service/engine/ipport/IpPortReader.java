package com.velnovel.android.da.service.engine.ipport;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.NumberUtil;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class IpPortReader {

    private final File tcpFile;
    private final File tcp6File;

    public IpPortReader() {
        this(new File("/proc/"));
    }

    private IpPortReader(File procRoot) {
        this.tcpFile = new File(procRoot, "net/tcp");
        this.tcp6File = new File(procRoot, "net/tcp6");
    }

    /**
     * Parses /proc/net/tcp[6] into a snapshot of SocketEntry
     *
     * @param ver enum representing the ipVersion we would like to process
     * @return guaranteed instance of a snapshot holding the parsed entries
     */
    IpPortSnapshot readEntries(IpVersion ver) {
        // snapshot stamped with the current time
        IpPortSnapshot snapshot = new IpPortSnapshot(ver, System.currentTimeMillis());

        BufferedReader reader = null;
        try {
            File file = ver == IpVersion.Ipv4 ? tcpFile : tcp6File;

            reader = new BufferedReader(new FileReader(file));
            String line = null;

            while ((line = reader.readLine()) != null) {
                String tokens[] = line.trim().split("\\s+");

                if (!StringUtil.isAlpha(tokens[0])) {
                    SocketEntry entry = new SocketEntry();
                    entry.slot = Integer.valueOf(tokens[0].replace(":", ""), 10);
                    entry.localAddress = tokens[1];
                    entry.remoteAddress = tokens[2];
                    entry.status = tokens[3];

                    int index = 0;
                    while (StringUtil.isEmpty(tokens[7 + index])) {
                        index += 1;
                    }

                    entry.uid = NumberUtil.createInteger(tokens[7 + index]);

                    String inode = tokens[9 + index];

                    if (!StringUtil.isEmpty(inode))
                        entry.inode = NumberUtil.createInteger(inode);

                    // skip sockets owned by root (uid 0)
                    if (entry.uid > 0) {
                        snapshot.entries.add(entry);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("IpPortFactory", Log
                .format("Problem parsing [%s%s] [%s]", "/proc/",
                        "net/tcp", e
                    .getMessage()));
        } finally {
            closeQuietly(reader);
        }

        return snapshot;
    }

    private static void closeQuietly(BufferedReader reader) {
        if ( reader != null ) {
            try {
                reader.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
