package com.velnovel.android.da.service.engine.ipport;

/**
 * TCP socket state, indexed by the hex state code of /proc/net/tcp[6] (01 = Established ...
 * 0C = NewSynRecv). Code 00 is not used by the kernel.
 */
public enum SocketStatus {
    Unknown,
    Established,
    SynSent,
    SynRecv,
    FinWait1,
    FinWait2,
    TimeWait,
    Close,
    CloseWait,
    LastAck,
    Listen,
    Closing,
    NewSynRecv
}
