/*
 * Offers two buttons, one to create a shared plan and one to join one. Each tap posts a runnable
 * on a new Handler, and after `animationDelayMs` the runnable calls the host activity through
 * SharedPlanCreateOrJoin. The listener is set in `onAttach` and cleared in `onDetach`. The
 * runnable checks it for null, so a detach during the delay drops the call.
 */
package com.velnovel.android.da.client.common.planconfig;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.da.R;

/**
 * Lets the user choose between creating and joining a shared plan.
 */
public final class SharedPlanSetupFragment extends Fragment
{
    /**
     * Delay before the chosen action is passed on to the listener.
     */
    static final int animationDelayMs = Build.VERSION.SDK_INT >= 21
            ? 300
            : 0;

    /**
     * Callback that the host activity must implement; `onAttach` throws otherwise.
     */
    public interface SharedPlanCreateOrJoin
    {
        void onCreateSharedPlan();

        void onJoinSharedPlan();
    }

    SharedPlanCreateOrJoin listener;

    private ViewGroup rootView;

    public static SharedPlanSetupFragment newInstance()
    {
        return new SharedPlanSetupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated with attachToRoot false, and the fragment manager adds the
        // returned view to the container.
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_plan_setup_shared, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final View createButton = rootView.findViewById(R.id.create_shared_plan_button);
        final View joinButton = rootView.findViewById(R.id.join_shared_plan_button);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created on the thread that runs the click, the UI thread, so the
                // callback runs there too. The delay is 300 ms on API 21 and later, and 0 on older
                // versions.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCreateSharedPlan();
                        }
                    }
                }, animationDelayMs);
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onJoinSharedPlan();
                        }
                    }
                }, animationDelayMs);
            }
        });
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Only an activity implementing SharedPlanCreateOrJoin can host this fragment.
        if (activity instanceof SharedPlanCreateOrJoin) {
            listener = (SharedPlanCreateOrJoin)activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement ISharedPlanCreateOrJoin");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

}
