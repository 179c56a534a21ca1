package com.velnovel.android.da.client.common.databuffer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.activity.DataBufferCheckInActivity;
import com.velnovel.android.da.client.common.activity.DataBufferInfoPageActivity;
import com.velnovel.android.da.client.common.adapters.CheckInAdapter;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.interfaces.CheckInMilestonesView;
import com.velnovel.android.da.client.common.interfaces.MilestoneItemView;
import com.velnovel.android.da.client.common.interfaces.StartStopActions;
import com.velnovel.android.da.client.common.persistentStore.entities.CheckInMilestoneItem;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.view.CoinTransitionView;
import com.velnovel.android.da.client.common.view.RobotShineView;
import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Check-in screen that shows the balance and the milestone list, and flies coins into the balance
 * when points arrive.
 */
public final class CheckInFragment extends BaseFragment implements StartStopActions,
        MilestoneItemView
{
    public TextView                                            daysText;
    public TextView                                            balanceText;
    public Button                                              checkInButton;
    public Button                                              anotherTimeButton;

    private View                                               containerView;
    private View                                               progressView;
    private List<CheckInMilestoneItem>                         milestones                       = new ArrayList<CheckInMilestoneItem>();

    /**
     * Refills the same list in place from listener.getAllMilestones(), so the adapter that was handed
     * this list sees the new contents. Without a listener the previous contents are returned
     * unchanged.
     */
    public List<CheckInMilestoneItem>                          getMilestones()
                                                               {
                                                                   if (listener != null)
                                                                   {
                                                                       if (milestones != null)
                                                                           milestones.clear();
                                                                       else
                                                                           milestones = new ArrayList<CheckInMilestoneItem>();

                                                                       milestones.addAll(listener
                                                                               .getAllMilestones());
                                                                   }

                                                                   return milestones;
                                                               }

    private RobotShineView                                     robotShineView;
    private View                                               balanceIcon;
    private CoinTransitionView                                 coinTransitionView;
    private RecyclerView                                       recyclerView;

    /**
     * Set only after the first global layout. Until then startCoinAnimation does nothing, because
     * view positions and sizes are not yet measured.
     */
    private boolean                                            layoutReady                      = false;

    public boolean                                             checkInDone                      = false;

    /**
     * True while coins fly toward a target. Cleared when the coins finish and on pause.
     */
    public boolean                                             animating                        = false;
    public CheckInMilestonesView                               listener;
    private ViewGroup                                          drawerIconContainer;
    public CheckInAdapter                                      adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_data_buffer_checkin, container, false);
        return rootView;
    }

    private ViewGroup toolbar;

    @Override
    @SuppressLint("NewApi")
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        containerView = rootView.findViewById(R.id.container);
        progressView = rootView.findViewById(R.id.progress_checkin);
        balanceText = (TextView) rootView.findViewById(R.id.data_buffer_balance);
        daysText = (TextView) rootView.findViewById(R.id.checkin_days);
        robotShineView = (RobotShineView) rootView.findViewById(R.id.robot_shine);
        balanceIcon = rootView.findViewById(R.id.balance_coin_icon);
        coinTransitionView = (CoinTransitionView) rootView
                .findViewById(R.id.coin_transition_overlay);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.checkin_item_container);

        //Create the adapter
        adapter = new CheckInAdapter(getActivity(), getMilestones(), this);

        //Start the coin animation once the layout has been measured.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout()
                    {
                        //Remove this listener to prevent re-executing.
                        ViewTreeObserver vto = rootView.getViewTreeObserver();
                        // removeOnGlobalLayoutListener exists from API 16. Older versions only
                        // have the deprecated name.
                        if (Build.VERSION.SDK_INT >= 16)
                        {
                            vto.removeOnGlobalLayoutListener(this);
                        }
                        else
                        {
                            vto.removeGlobalOnLayoutListener(this);
                        }
                        // Must be set before startCoinAnimation, which checks it.
                        layoutReady = true;
                        startCoinAnimation();
                    }
                });
        //Assign adapter
        recyclerView.setAdapter(adapter);
        //Assign layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        drawerIconContainer = (ViewGroup) rootView.findViewById(R.id.drawer_icon_container);
        toolbar = (ViewGroup) rootView.findViewById(R.id.toolbar);

        //Catch menu clicks.
        drawerIconContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.checkIn();
                }
            }
        });

        balanceText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), DataBufferInfoPageActivity.class);
                // The extra key and page type select which info page opens.
                intent.putExtra("info.page.type",
                        DataBufferInfoPageActivity.InfoPageType.PointsSystem);
                //Open it from the bottom
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
            }
        });
        //Apply the host's check-in view setting to the toolbar.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar,
                listener.getCheckInView());

        checkInButton = (Button) rootView.findViewById(R.id.checkin_button);
        anotherTimeButton = (Button) rootView.findViewById(R.id.checkin_another_time_button);

        //Check in when the button is clicked.
        checkInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The check-in state only changes when a listener is attached, but the analytics
                // event is tracked either way.
                if (listener != null)
                {
                    // The buttons switch to the done state before the host is called.
                    setCheckInDone(true);
                    listener.undoCheckIn();
                }

                //Track the click
                AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.CheckInClicked);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // getActivity() is null while detached, and robotShineView.start needs the activity.
        if (getActivity() != null)
        {
            robotShineView.start(getActivity());
            //This is so we have a robot fade in effect
            robotShineView.setSpeed(0.036f);
            // Runs on every resume. The isAnimating and layoutReady checks keep it from restarting
            // a running animation or starting before layout.
            startCoinAnimation();
        }
    }

    /**
     * Animate the coin transition coins as they swirl onscreen.
     */
    private void startCoinAnimation()
    {
        //Start it if possible
        if (!coinTransitionView.isAnimating() && layoutReady)
        {
            //Use current position of balance text icon to begin transition.
            int[] location = new int[2];
            //Get location in window (taking transparent toolbar into account)
            balanceIcon.getLocationInWindow(location);
            //Pass updated measure + positions to the transitionview, centering to icon.
            coinTransitionView.prepare(this.getActivity(), this, 0, 0, 0, location[0]
                    + balanceIcon.getWidth()
                    / 2, location[1] + balanceIcon.getHeight() / 2, rootView.getWidth() / 3.0f);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Get rid of the shiny robot animation when we aren't on the screen
        robotShineView.stop();
        // Get rid of the coin animation when we aren't on the screen
        coinTransitionView.stop();

        // Animations stopped here never reach onCoinTransitionEnd, so the flag is cleared here
        // instead.
        animating = false;
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);

        //Require that the attaching activity implements the balance listener
        if (activity instanceof CheckInMilestonesView)
        {
            // If the activity does not implement the interface, listener stays null. onViewCreated
            // and onCoinTransitionEnd use it without a check, so the host must implement it.
            listener = (CheckInMilestonesView) activity;
        }
        else
        {
            Log.e("DBCheckInFragment",
                    "Activity attaching this fragment should implement IDataBufferStoreActivity");
        }
    }

    @Override
    public void onDetach()
    {
        // After detach, the null-checked callbacks become no-ops.
        super.onDetach();

        //Release listener on detch
        listener = null;
    }

    /**
     * milestone is the number of coins to fly (at most 15), animatedValue is the balance shown
     * during the flight, and valueIncrement is added per arriving coin.
     */
    private int                       milestone;
    private float                     animatedValue;
    private float                     valueIncrement;

    //Coins must be popped at equal intervals.
    //So we fly out some, and pop on interval.
    public final void refreshCheckIn()
    {
        // Does nothing before onViewCreated has set coinTransitionView.
        if (listener != null && coinTransitionView != null)
        {
            DataBufferCheckInActivity.MilestoneCollectState milestoneState = listener
                    .getCheckInListener();
            // A collect state takes priority over pending points.
            if (milestoneState != null)
            {
                //Milestone done, so pass target coin position on collect button.
                //Get collect button from item position if it's on screen.

                //Get our balance
                int balance = listener.getCompletedCount();
                //Set up animation initial numbers.
                setupAnimation(balance, milestoneState.points);

                //Button should be on screen.
                boolean foundButton = false;
                int[] location = new int[2];
                int centerX = 0;
                int centerY = 0;
                // Only attached children are searched. If the matching collect button is scrolled
                // off screen, no coins fly and the balance is set directly.
                for (int x = 0; x < recyclerView.getChildCount(); x++)
                {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView
                            .getChildAt(x));
                    if (holder instanceof CheckInAdapter.CheckInItemHolder)
                    {
                        CheckInAdapter.CheckInItemHolder itemHolder = (CheckInAdapter.CheckInItemHolder) holder;
                        if (itemHolder.item.checkinMilestoneId == milestoneState.milestoneId)
                        {
                            //Get it.
                            View collectButton = recyclerView.getChildAt(x).findViewById(
                                    R.id.button_collect);
                            collectButton.getLocationInWindow(location);
                            centerX = location[0] + Math.round(collectButton.getWidth() / 2);
                            centerY = location[1] + Math.round(collectButton.getHeight() / 2);
                            foundButton = true;
                            break;
                        }
                    }
                }

                //Initialize the target.
                if (foundButton)
                {
                    // Coins fly to the centre of the collect button, in window coordinates.
                    coinTransitionView.animateCoinsFrom(milestone, centerX, centerY);
                    animating = true;
                }
                else
                {
                    //Set the balance text if nothing to animate.
                    balanceText.setText(Integer.toString(balance));
                }
            }
            else
            {
                DataBufferCheckInActivity.PendingPointsState pendingMilestone = listener
                        .getCheckInTimer();
                if (pendingMilestone != null)
                {
                    setupAnimation(listener.getCompletedCount(), pendingMilestone.points);
                    // Pending points fly to the centre of the root view instead.
                    coinTransitionView.animateCoinsFrom(milestone, rootView.getWidth() / 2,
                            rootView.getHeight() / 2);
                    animating = true;
                }
            }
        }
    }

    /**
     * Example: 40 points fly 15 coins, each adding 40 / 15 = 2 (integer division). The display
     * starts at balance - 40 and ends 10 short, which onCoinTransitionEnd corrects. With 6 points, 6
     * coins add 1 each. With 0 points, no coins fly and the increment is 1.
     */
    private void setupAnimation(int balance, int milestoneScore)
    {
        //Initialize the numbers for the balance increment transition.
        //At most 15 coins are animated.
        milestone = Math.min(15, milestoneScore);
        animatedValue = balance - milestoneScore;
        if (milestoneScore <= milestone)
            valueIncrement = 1;
        else
            valueIncrement = milestoneScore / milestone;
    }

    /**
     * Hands the current check-in count to the adapter, which reads it when rows are bound.
     */
    public final void bindProgress()
    {
        adapter.currentDay = getMilestoneIndex();
    }

    @Override
    public int getMilestoneIndex()
    {
        // Returns 0 when no listener is attached.
        return listener != null ? listener.getTotalCount() : 0;
    }

    /**
     * Steps the displayed balance towards its new value.
     */
    @Override
    public void onCoinStep()
    {
        animatedValue += valueIncrement;
        // Rounds up so fractional increments never show a lower number than reached.
        balanceText.setText(String.valueOf((int) Math.ceil(animatedValue)));
    }

    /**
     * Shows the final balance and ends the animation.
     */
    @Override
    public void onCoinTransitionEnd()
    {
        // Shows the exact balance, covering any shortfall from the truncated per-coin increment.
        balanceText.setText(String.valueOf(listener.getCompletedCount()));
        animating = false;
    }

    @Override
    public void setMilestone(CheckInMilestoneItem item)
    {
        if (listener != null)
            listener.addMilestone(item);
    }

    /**
     * Switches which elements are visible based on whether or not a check in is done
     * 
     * @param checkInDone
     *            If the check-in has been completed
     */
    public final void setCheckInDone(boolean checkInDone)
    {
        //Ensure we aren't unecessarily refreshing this
        if (this.checkInDone != checkInDone)
        {
            //Initial setup of buttons.
            anotherTimeButton.setText(checkInDone ? ""
                    : getString(R.string.DataBuffer_CheckIn_Tomorrow));
            // Views only change on a real state change. Since checkInDone starts false, a first
            // call with false leaves the layout's defaults.
            anotherTimeButton.setVisibility(checkInDone ? View.VISIBLE : View.GONE);
            checkInButton.setVisibility(checkInDone ? View.GONE : View.VISIBLE);
            progressView.setVisibility(checkInDone ? View.VISIBLE : View.GONE);
        }
        //Indicate that states have changed
        this.checkInDone = checkInDone;
    }
}
