package com.velnovel.android.da.client.common.databuffer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.activity.PhoneNumberVerificationActivity;
import com.velnovel.android.da.client.common.activity.SurveyActivity;
import com.velnovel.android.da.client.common.interfaces.GateView;
import com.velnovel.android.da.common.utilities.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The gate checklist: verify the phone number, complete the qualifying survey and grant usage
 * access. A step is activated when done and disabled while locked; tapping an open step starts it.
 */
public final class GateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key of the step the user should take next.
     */
    public static final String KEY_CURRENT_STEP = "current_step";

    /**
     * Id of the survey that opens the gate.
     */
    private static final int QUALIFYING_SURVEY_ID = 23;

    public GateView host;
    public View headerView;
    public View contentView;
    public final Map<String, View> stepViews = new HashMap<String, View>();

    private View phoneStep;
    private View registrationStep;
    private View permissionStep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_buffer_gate, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerView = rootView.findViewById(R.id.gate_header);
        contentView = rootView.findViewById(R.id.gate_content);
        phoneStep = rootView.findViewById(R.id.step_phone);
        registrationStep = rootView.findViewById(R.id.step_registration);
        permissionStep = rootView.findViewById(R.id.step_permission);

        phoneStep.setOnClickListener(this);
        registrationStep.setOnClickListener(this);
        permissionStep.setOnClickListener(this);

        stepViews.put(KEY_CURRENT_STEP, phoneStep);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GateView) {
            host = (GateView) context;
        } else {
            Log.e("DBGateFragment", "Activity attaching this fragment should implement GateView");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Shows or hides both views, fading them in when animated.
     */
    public static void setViewsShown(View header, View content, boolean shown, boolean animate) {
        for (View v : new View[]{header, content}) {
            v.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            if (animate && shown) {
                v.setAlpha(0f);
                v.animate().alpha(1f).start();
            } else {
                v.setAlpha(1f);
            }
        }
    }

    /**
     * Marks the given step as the selected one.
     */
    public final void selectStep(View step, boolean animate) {
        for (View v : new View[]{phoneStep, registrationStep, permissionStep}) {
            v.setSelected(v == step);
        }
        if (animate && step != null) {
            step.setAlpha(0f);
            step.animate().alpha(1f).start();
        }
    }

    public final void setPhoneVerified(boolean verified) {
        phoneStep.setActivated(verified);
        updateCurrentStep();
    }

    public final void setRegistrationStep(boolean done, boolean locked) {
        setStepState(registrationStep, done, locked);
        updateCurrentStep();
    }

    public final void setPermissionStep(boolean done, boolean locked) {
        setStepState(permissionStep, done, locked);
        updateCurrentStep();
    }

    private static void setStepState(View step, boolean done, boolean locked) {
        step.setActivated(done);
        step.setEnabled(!locked);
        step.setAlpha(locked ? 0.4f : 1f);
    }

    /**
     * The next step is the first one not yet done.
     */
    private void updateCurrentStep() {
        View current = permissionStep;
        if (!phoneStep.isActivated()) {
            current = phoneStep;
        } else if (!registrationStep.isActivated()) {
            current = registrationStep;
        }
        stepViews.put(KEY_CURRENT_STEP, current);
    }

    @Override
    public void onClick(View v) {
        if (host == null || !v.isEnabled() || v.isActivated()) {
            return;
        }
        if (v == phoneStep) {
            startActivity(new Intent(getActivity(), PhoneNumberVerificationActivity.class));
        } else if (v == registrationStep) {
            Intent intent = new Intent(getActivity(), SurveyActivity.class);
            intent.putExtra("survey.id.key", QUALIFYING_SURVEY_ID);
            startActivity(intent);
        } else if (v == permissionStep) {
            host.toggleGate();
        }
    }
}
