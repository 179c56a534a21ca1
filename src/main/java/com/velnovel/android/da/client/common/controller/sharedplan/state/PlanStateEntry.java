package com.velnovel.android.da.client.common.controller.sharedplan.state;

import com.velnovel.android.da.client.common.controller.PlanStateController;

/**
 * One step of the shared plan setup. The machine holds the current step; the steps act on the
 * PlanStateController given as context.
 */
public abstract class PlanStateEntry {
    protected final PlanStateMachine machine;

    protected PlanStateEntry(PlanStateMachine machine) {
        this.machine = machine;
    }

    /**
     * 0 idle, 1 PIN verified (join), 2 in the group with its PIN, 3 plan config to send (owner),
     * 4 done. A step waiting for a request reports the code of the step it started from.
     */
    public abstract int getStateCode();

    /**
     * Moves on from this step.
     */
    public abstract void advance(PlanStateController context);

    /**
     * The request this step waits for failed.
     */
    public void revert(PlanStateController context) {
    }

    /**
     * The request this step waits for succeeded.
     */
    public void complete() {
    }

    /**
     * Back was pressed; returns true when this step went back itself.
     */
    public boolean handleBack(PlanStateMachine stateMachine, PlanStateController context) {
        return false;
    }
}
