package com.velnovel.android.da.client.common.controller.sharedplan.state;

import com.velnovel.android.da.client.common.controller.PlanStateController;

/**
 * Holds the current step of the shared plan setup for one PlanStateController.
 */
public final class PlanStateMachine {
    public PlanStateEntry currentState;
    public final PlanStateController stateContext;

    public PlanStateMachine(PlanStateController controller) {
        this.stateContext = controller;
    }

    /**
     * A configured shared plan opens on its group: the owner (request state 1) on the plan config,
     * a member on the group. Anything else starts idle.
     */
    public void init() {
        if (stateContext.planConfigured) {
            currentState = new SharedPlanGroupState(this, stateContext.pendingRequestState == 1 ? 3 : 2);
        } else {
            reset();
        }
    }

    public void reset() {
        currentState = new SharedPlanGroupState(this, 0);
    }

    /**
     * Whether the current step has what it needs to move on: a valid limit to create, a PIN to
     * verify, a device name to join. False while a request is out.
     */
    public boolean isActive() {
        if (currentState instanceof PendingRequest) {
            return false;
        }
        switch (currentState.getStateCode()) {
            case 0:
                if (stateContext.pendingRequestState == 1) {
                    long limit = stateContext.planConfig.getUsageLimit();
                    return limit > 0 || limit == -1;
                }
                return stateContext.pendingRequestState == 2
                        && stateContext.planLabel != null && !stateContext.planLabel.isEmpty();
            case 1:
                return stateContext.userDisplayName != null && !stateContext.userDisplayName.isEmpty();
            default:
                return true;
        }
    }

    /**
     * A step waiting for the reply to its request.
     */
    static final class PendingRequest extends PlanStateEntry {
        private final PlanStateEntry from;
        private final PlanStateEntry next;

        PendingRequest(PlanStateMachine machine, PlanStateEntry from, PlanStateEntry next) {
            super(machine);
            this.from = from;
            this.next = next;
        }

        @Override
        public int getStateCode() {
            return from.getStateCode();
        }

        @Override
        public void advance(PlanStateController context) {
        }

        @Override
        public void revert(PlanStateController context) {
            machine.currentState = from;
        }

        @Override
        public void complete() {
            machine.currentState = next;
        }
    }
}
