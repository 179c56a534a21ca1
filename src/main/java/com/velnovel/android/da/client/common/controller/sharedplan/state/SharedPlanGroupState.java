package com.velnovel.android.da.client.common.controller.sharedplan.state;

import com.velnovel.android.da.client.common.controller.PlanStateController;
import com.velnovel.android.da.client.common.controller.RemotePlanController;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;

import java.util.List;

/**
 * A step the setup screen shows. Steps that need the group server send their request and wait in
 * a PlanStateMachine.PendingRequest until the reply arrives.
 */
public final class SharedPlanGroupState extends PlanStateEntry {
    private final int stateCode;

    public SharedPlanGroupState(PlanStateMachine machine, int stateCode) {
        super(machine);
        this.stateCode = stateCode;
    }

    @Override
    public int getStateCode() {
        return stateCode;
    }

    @Override
    public void advance(PlanStateController context) {
        RemotePlanController helper = context.getSyncHelper();
        switch (stateCode) {
            case 0:
                // Create (request state 1) sends the device name; join (2) looks the group up by PIN.
                if (context.pendingRequestState == 1) {
                    if (!startRequest(context, 2)) {
                        return;
                    }
                    context.saveDisplayName();
                    helper.asyncSendGroupCreateRequest(context.userDisplayName);
                } else if (context.pendingRequestState == 2) {
                    if (!startRequest(context, 1)) {
                        return;
                    }
                    helper.asyncSendGroupFetchRequestWithPin(context.planLabel);
                }
                break;
            case 1:
                if (!startRequest(context, 2)) {
                    return;
                }
                context.saveDisplayName();
                helper.asyncSendCombinedJoinAndRegisterRequest();
                break;
            case 2:
                // Only the owner sends the plan config; a member is done.
                machine.currentState = new SharedPlanGroupState(machine, context.pendingRequestState == 1 ? 3 : 4);
                break;
            case 3:
                if (!startRequest(context, 4)) {
                    return;
                }
                context.applyPlanChanges();
                helper.asyncSendGroupUpdateRequest(helper.syncFetchPreference("guid", ""), null,
                        (SharedPlanPlanConfig) context.planConfig, true, false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleBack(PlanStateMachine stateMachine, PlanStateController context) {
        // A verified PIN goes back to PIN entry.
        if (stateCode == 1) {
            stateMachine.currentState = new SharedPlanGroupState(stateMachine, 0);
            return true;
        }
        return false;
    }

    /**
     * Waits for the request about to be sent; false when offline, which the view reports.
     */
    private boolean startRequest(PlanStateController context, int nextState) {
        if (context.listener != null && !context.listener.isViewVisible()) {
            return false;
        }
        machine.currentState = new PlanStateMachine.PendingRequest(machine, this,
                new SharedPlanGroupState(machine, nextState));
        context.setRemoteRequestPending(true);
        return true;
    }
}
