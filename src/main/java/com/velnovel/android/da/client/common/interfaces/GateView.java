/*
 * Declares the gate state, three boolean gate status queries and a command that toggles the gate.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;

public interface GateView {
    GateStateEnum getGateState();

    boolean isGateLocked();
    boolean isDataBufferSupported();
    boolean isGatePending();

    void toggleGate();
}
