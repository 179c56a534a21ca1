package com.velnovel.android.da.service.engine.ipport;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class SocketEntry {

    int slot;
    String localAddress;
    String remoteAddress;
    String status;
    int uid;
    int inode;

    @Override
    public final String toString() {
        List<String> values = new ArrayList<String>();
        values.add(Log.format("mSlot [%d]", slot));
        values.add(Log.format("mLocalAddress [%s]", localAddress));
        values.add(Log.format("mRemoteAddress [%s]", remoteAddress));

        SocketStatus ss = SocketStatus.values()[Integer.parseInt(status, 16)];

        values.add(Log.format("mSocketStatus [%s]", ss));
        values.add(Log.format("mUid [%d]", uid));
        values.add(Log.format("mInode [%d]", inode));

        return StringUtil.join(values, ",");
    }

    /**
     * Parse a Socketdata.Address field and return a parsed version
     * @param address to parse example "00000000000000000000FFFF7F000001:6016"
     * @return the address part before the colon, or null if the field is empty
     */
    static String parseAddress(String address) {
        String value = null;
        if (!StringUtil.isEmpty(address)) {
            String tokens[] = address.split(":");

            value = tokens[0];
        }

        return value;
    }

    /**
     * Parse a Socketdata.Address field and return a parsed version
     * @param address to parse example "00000000000000000000FFFF7F000001:6016"
     * @return parsed hex port example 24598, or 0 if the field is empty
     */
    static int parsePort(String address) {
        int value = 0;
        if (!StringUtil.isEmpty(address)) {
            String tokens[] = address.split(":");

            value = Integer.valueOf(tokens[1], 16);
        }

        return value;
    }

}
