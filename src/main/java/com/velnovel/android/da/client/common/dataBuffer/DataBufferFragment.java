/*
 * Drives the data buffer screen: a robot face, coin balances, a row of shortcut tiles, a seven-day
 * streak strip with a progress bar and treasure chest, and a bonus collect button. refresh pulls
 * counts from the attached DataBufferView host and waits for the first layout pass so the bar
 * width is known. chooseState then picks the highest-priority pending reward or streak change, and
 * setState plays that state's numbered steps through a handler chain, highest step first. When the
 * chain ends, chooseState runs again, and with nothing pending updateView draws the resting
 * screen. The animating flag is shared by the step chain, refresh and the robot click handler, and
 * onPause clears it to stop the chain.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.activity.AboutActivity;
import com.velnovel.android.da.client.common.activity.DataBufferActivity;
import com.velnovel.android.da.client.common.activity.DataBufferCheckInActivity;
import com.velnovel.android.da.client.common.activity.DataBufferInfoPageActivity;
import com.velnovel.android.da.client.common.activity.DataBufferShareReferralActivity;
import com.velnovel.android.da.client.common.activity.DataBufferStoreActivity;
import com.velnovel.android.da.client.common.activity.FullscreenWebViewActivity;
import com.velnovel.android.da.client.common.activity.SummaryActivity;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;
import com.velnovel.android.da.client.common.interfaces.DataBufferView;
import com.velnovel.android.da.client.common.interfaces.StartStopActions;
import com.velnovel.android.da.client.common.remoteConfiguration.RemoteConfigManager;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.view.CoinTransitionView;
import com.velnovel.android.da.client.common.view.DataBufferCountingTextView;
import com.velnovel.android.da.client.common.view.RobotFaceView;
import com.velnovel.android.da.client.common.view.RobotShineView;
import com.velnovel.android.da.client.common.view.RobotView;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for the Data Buffer screen
 */
public final class DataBufferFragment extends BaseFragment implements StartStopActions {

    /**
     * These reward fields are assigned inside chooseState's condition chain as it checks each
     * source in turn. runStateAnimation reads the coins or day of the one matching the current
     * state.
     */
    private DataBufferActivity.ActivityState redeemedReward;
    private DataBufferActivity.BonusReward referralReward;
    private DataBufferActivity.BonusReward bonusReward;
    private DataBufferActivity.DailyStreakReward streakReward;
    private DataBufferActivity.DailyStreakInfo streakInfo;

    private View rootView;
    /**
     * Seven entries each, one per streak day, filled in onViewCreated from the day container.
     * Index 6 is the last day.
     */
    private View[] coinViews;
    private View[] coinValueViews;
    private View[] checkViews;
    private View dailyProgress;
    private View treasureChest;
    private View loadingView;
    private ImageView hand;
    private ProgressBar progressBar;
    private TextView dailyProgressText;
    /**
     * Per-day coin values from the host's getTabIndices. They are only written to the views when
     * streakValid holds, which requires exactly seven entries.
     */
    private int[] dailyStreakDays;
    /**
     * Countdown of the current state's remaining steps. runStateAnimation plays the step with this
     * number and then decrements it, so steps run from the highest number down to 1, and a final
     * pass at 0 ends the sequence.
     */
    private int animationStep;
    /**
     * Milliseconds until the next step, rebuilt on every runStateAnimation call. A value of zero
     * or less ends the sequence instead of queuing another step.
     */
    private int animationDelay;
    /**
     * Number of coins the transition flies, set by initCoinCounter to at most 15.
     */
    private int animStep;
    /**
     * Progress bar pixels per streak day: the bar width divided by six, so day 1 sits at 0 and day
     * 7 at the full width. Example: a 600 px bar gives 100, and day 4 sits at 300.
     */
    private int stepWidth;
    /**
     * True when the host returned exactly seven day values. It controls the streak views'
     * visibility and whether a click on the active chest resets the buffer.
     */
    private boolean streakValid;

    /**
     * Result of the host's isActive call from the latest layout-ready refresh. It switches between
     * the loading visuals and the data-driven screen.
     */
    private boolean hasData;

    /**
     * Balance as reported by the host. initCoinCounter counts the display up toward this value,
     * and onCoinTransitionEnd writes it exactly.
     */
    private int coinBalance;
    /**
     * Float balance shown during a coin flight. It starts below coinBalance by the reward and
     * grows by coinIncrement on each coin step.
     */
    private float displayedBalance;
    private float coinIncrement = 1.0F;

    private DataBufferCountingTextView balanceText;
    private CoinTransitionView coinTransition;
    private TextView totalCoinsText;

    private View balanceCoinIcon;

    /**
     * Set when refresh is called before the first layout pass. The layout listener replays refresh
     * once it has measured the progress bar.
     */
    private boolean pendingRefresh;

    // Click-to-interact members
    private RobotView robotView;
    RobotShineView robotShine;
    /**
     * Single lazily created runnable that ends a robot click reaction. Reposting it replaces any
     * earlier pending run.
     */
    private Runnable idleResetTask;
    /**
     * Click thresholds: five further clicks inside the 2000 ms window lock the robot, the lock
     * lasts 5000 ms, and an ordinary click reaction lasts 4000 ms.
     */
    private final int maxClicks = 5;
    private final long clickWindowMillis = 2000L;
    private final long robotHitDelayMillis = 5000L;
    private final long randomMessageDelayMillis = 4000L;
    private View lifeTimeContainer;
    private ViewGroup toolbar;
    private FrameLayout bonusButtonWrapper;
    /**
     * Shine speed used while the robot is locked after rapid clicks. The idle speed of 0.036 is
     * restored by the idle reset and by onResume.
     */
    private final float shineOffset = -0.36F;
    /**
     * Measured pixel width of the progress bar, used as its maximum so progress values are plain
     * pixel offsets.
     */
    private int progressMax;

    /**
     * Coins waiting to be collected through the bonus button. updateBonusButton shows and enables
     * the button only when this is positive.
     */
    int bonusCount = 0;

    TextView bonusButton;

    /**
     * firstLoad lets the no-data branch of refresh draw the screen only once. layoutReady flips
     * when the first global layout has measured the views.
     */
    private boolean firstLoad = true;
    private boolean layoutReady = false;

    private int totalCoins = 0;

    DataBufferView dataBufferHost;

    /**
     * Pools for a random robot click reaction: face animation types, or string ids of messages to
     * show.
     */
    int[] faceAnimationTypes;
    int[] faceMessageIds;
    private TextView bonusButtonCaption;

    /**
     * Reward or streak situations the screen can animate. steps is how many numbered steps
     * runStateAnimation plays, in descending order. Example: BONUS_COLLECTED plays step 3 (coins
     * fly), then 2 (earned text), then 1 (face).
     */
    private enum DataBufferState {
        DAILY_STREAK_REWARD_COLLECTED(3),
        DAILY_STREAK_COMPLETE(3),
        DAILY_STREAK_PROGRESS(3),
        DAILY_STREAK_REGRESS(2),
        BONUS_COLLECTED(3),
        UNGATED(2),
        REDEEMED(1),
        REFERRAL_COLLECTED(1);

        int steps;

        DataBufferState(int steps) {
            this.steps = steps;
        }
    }

    /**
     * State whose steps are playing, read by runStateAnimation on every step.
     */
    private DataBufferState currentState;

    /**
     * Main-thread handler that queues the delayed state steps. onPause removes the queued step
     * from it.
     */
    final Handler handler = new Handler();

    /**
     * True from setState until a step ends the sequence or onPause clears it. While true, refresh
     * does not choose a new state and robot clicks are ignored.
     */
    boolean animating = false;

    /**
     * Only inflates the layout and keeps it in rootView. All lookups happen in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_buffer, container, false);
        return rootView;
    }

    RobotFaceView robotFace;

    /**
     * Looks up views, wires the menu tiles and click handlers, and fills the seven day slots, then
     * draws the streak views and calls refresh. It calls dataBufferHost methods directly, so it
     * relies on onAttach having stored a host that implements DataBufferView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        robotView = (RobotView) rootView.findViewById(R.id.robot);
        robotFace = robotView.getFace();

        robotShine = (RobotShineView) rootView.findViewById(R.id.robot_shine);

        coinTransition = (CoinTransitionView) rootView.findViewById(R.id.coin_transition_overlay);

        lifeTimeContainer = rootView.findViewById(R.id.life_time_container);

        totalCoinsText = (TextView) rootView.findViewById(R.id.text_total_coins);

        balanceText = (DataBufferCountingTextView) rootView.findViewById(R.id.data_buffer_balance);
        balanceCoinIcon = rootView.findViewById(R.id.balance_coin_icon);

        loadingView = view.findViewById(R.id.progress_circular_robot);
        bonusButtonWrapper = (FrameLayout) view.findViewById(R.id.bonus_button_wrapper);
        bonusButtonCaption = (TextView) view.findViewById(R.id.bonus_button_caption);

        // The listener removes itself on its first call, so it runs once per view. It sizes the
        // progress bar, marks the layout ready and replays a refresh that was deferred.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver obs = rootView.getViewTreeObserver();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeOnGlobalLayoutListener(this);
                        } else {
                            obs.removeGlobalOnLayoutListener(this);
                        }
                        // Example: a 600 px bar gives a maximum of 600 and a stepWidth of 100. The
                        // division is integer, so any remainder is dropped before rounding.
                        progressMax = progressBar.getWidth();
                        stepWidth = Math.round(progressBar.getWidth() / 6);
                        if (progressBar != null) {
                            progressBar.setMax(progressMax);
                        }

                        layoutReady = true;
                        if (pendingRefresh) refresh();
                    }
                });

        toolbar = (ViewGroup) rootView.findViewById(R.id.toolbar);

        ViewCompat.setOnApplyWindowInsetsListener(toolbar, dataBufferHost.getPager());

        // Each tile opens its screen with a slide-in-from-bottom transition and logs an analytics
        // event. The hex values are ARGB colours for the tile's icon background.
        addMenuItem(
                R.id.check_in,
                R.string.DataBuffer_Summary_Menu_CheckIn,
                R.string.ic_check_in,
                0xFFC61652,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DataBufferCheckInActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
                        AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.CheckInPage);
                    }
                }
        );

        addMenuItem(
                R.id.store,
                R.string.DataBuffer_Summary_Menu_Store,
                R.string.ic_data_store,
                0xFFEE6F55,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DataBufferStoreActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
                        AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.DataAndCreditStore);
                    }
                }
        );

        // This tile and the next open the same full-screen web view. Each passes a different value
        // from the data buffer manager as the content_url extra.
        addMenuItem(
                R.id.duiba,
                R.string.DataBuffer_Summary_Menu_Duiba,
                R.string.ic_gift_store,
                0xFFFCB22C,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), FullscreenWebViewActivity.class);
                        intent.putExtra("content_url", ApiProvider.getInstance().getDataBufferManager().getLastId());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
                        AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.DuibaStore);
                    }
                }
        );

        addMenuItem(
                R.id.lucky_wheel,
                R.string.DataBuffer_Summary_Menu_Gamble,
                R.string.ic_gamble,
                0xFF940173,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), FullscreenWebViewActivity.class);
                        intent.putExtra("content_url", ApiProvider.getInstance().getDataBufferManager().getLastCode());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
                        AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.DuibaLuckyWheel);
                    }
                }
        );

        // Read once here, so the data management slot shows either About or Data management for
        // the life of this view. The click handler checks the same captured flag.
        final boolean showAbout = RemoteConfigManager.getConfig().menuMode == 1;

        addMenuItem(
                R.id.data_management,
                showAbout ? R.string.DataBuffer_Summary_Menu_About : R.string.DataBuffer_Summary_Menu_DataMangement,
                showAbout ? R.string.ic_about : R.string.ic_data_management,
                0xFF29A0FC,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showAbout) {
                            Intent intent = new Intent(getActivity(), AboutActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
                            AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.AboutUs);

                        } else {
                            Intent intent = new Intent(getActivity(), SummaryActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
                            AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.DataManagement);
                        }
                    }
                }

        );


        addMenuItem(
                R.id.referral,
                R.string.DataBuffer_Summary_Menu_Referral,
                R.string.ic_referral,
                0xFF40C3A1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DataBufferShareReferralActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
                        AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.Referral);
                    }
                }
        );

        bonusButton = (TextView) rootView.findViewById(R.id.bonus_button);

        // A first click opens a 2000 ms window, and each later click in it increments clickCount.
        // The sixth click inside the window reaches maxClicks, plays face 6, speeds the shine and
        // locks clicks for 5000 ms. Clicks do nothing while a state animation plays or the lock
        // holds, but the analytics event is logged for every click.
        robotFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!animating && !clickLocked) {
                    if (firstClickTime > 0) {
                        if (++clickCount >= maxClicks) {
                            if (robotFace.isAnimating) {
                                robotFace.cancelAnimation();
                            }
                            clickLocked = true;
                            robotFace.animateFace(6, 0);
                            robotShine.setSpeed(shineOffset);
                            scheduleIdleReset(robotHitDelayMillis);
                        }

                    } else {
                        firstClickTime = System.currentTimeMillis();

                        // Closes the window when it expires by resetting both counters, so the
                        // next click starts a fresh count.
                        clickHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                firstClickTime = -1;
                                clickCount = 0;
                            }
                        }, clickWindowMillis);

                    }

                    // Runs on every unlocked click, including the first. It cancels any face
                    // animation, shows a random face or a random message with equal chance, and
                    // ends the reaction after 4000 ms.
                    if (!clickLocked) {
                        if (robotFace.isAnimating) {
                            robotFace.cancelAnimation();
                        }
                        if (Math.random() > 0.5) {
                            robotFace.animateRandomFace(faceAnimationTypes[Util.randInt(0, faceAnimationTypes.length)]);
                        } else {
                            robotFace.animateRandomText(getString(faceMessageIds[Util.randInt(0, faceMessageIds.length)]));
                        }
                        scheduleIdleReset(randomMessageDelayMillis);
                    }

                }

                AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.RobotFaceClicked);

            }
        });

        balanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.ToolbarCoinsBalance);
                Intent intent = new Intent(getActivity(), DataBufferInfoPageActivity.class);
                intent.putExtra("info.page.type", DataBufferInfoPageActivity.InfoPageType.PointsSystem);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
            }
        });


        bonusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collecting needs pending coins and an attached host. Disabling the button right
                // after clearDataBuffer keeps repeat taps from firing until updateBonusButton
                // enables it again.
                if (bonusCount > 0 && dataBufferHost != null) {
                    AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.CollectCoins);

                    dataBufferHost.clearDataBuffer();
                    bonusButton.setEnabled(false);
                }
            }
        });

        faceAnimationTypes = new int[]{1, 0, 2, 5};
        faceMessageIds = new int[]{R.string.DataBuffer_RobotFace_Hello, R.string.DataBuffer_RobotFace_FreeData,
                R.string.DataBuffer_RobotFace_CheckIn_Everyday, R.string.DataBuffer_RobotFace_GoodLuck};


        // Find streak related Views
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        dailyProgress = rootView.findViewById(R.id.daily_progress);
        dailyProgressText = (TextView) rootView.findViewById(R.id.daily_progress_text);
        treasureChest = rootView.findViewById(R.id.treasure_chest);
        hand = (ImageView) rootView.findViewById(R.id.hand);
        // progressMax is still zero here unless layout has already run. The global layout listener
        // later sets the measured maximum.
        progressBar.setMax(progressMax);


        ViewGroup dayContainer = (ViewGroup) rootView.findViewById(R.id.daily_streak_day_container);
        coinViews = new View[7];
        coinValueViews = new View[7];
        checkViews = new View[7];

        // Day views sit at even child indices of the container, so the odd children between them
        // are skipped.
        for (int i = 0; i < 7; ++i) {
            View dayView = dayContainer.getChildAt(i * 2);
            coinViews[i] = dayView.findViewById(R.id.coin);
            coinValueViews[i] = dayView.findViewById(R.id.coin_value);
            checkViews[i] = dayView.findViewById(R.id.circle_check);
        }

        // Hide the last day's coin for daily streak
        coinViews[6].setVisibility(View.INVISIBLE);
        coinValueViews[6].setVisibility(View.INVISIBLE);

        updateStreakViews();

        // Before the first layout pass this only sets pendingRefresh.
        refresh();

    }

    /**
     * Restarts the robot and shine animations at the idle shine speed. onPause stops them again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            robotView.start(getActivity());
            robotShine.start(getActivity());
            robotShine.setSpeed(0.036F);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag and removing the queued step stops the animation steps.
        animating = false;
        handler.removeCallbacks(delayedAnimationRunnable);
        robotView.stop();
        robotShine.stop();
        coinTransition.stop();
    }

    /**
     * Stores the host activity as dataBufferHost. If the activity does not implement
     * DataBufferView, only an error is logged and the field stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof DataBufferView) {
            dataBufferHost = (DataBufferView) context;
        } else {
            Log.e("DataBufferFragment", "Activity attaching this fragment should implement IDataBufferActivity");
        }

    }

    /**
     * Fills one tile container. It sets the label and icon text from string resources, hides the
     * secondary label, tints the icon background with the given colour and puts the click listener
     * on the whole container.
     */
    private void addMenuItem(int containerId, int textInt, int icon, int color, View.OnClickListener listener) {
        ViewGroup container = (ViewGroup) rootView.findViewById(containerId);

        TextView textView = (TextView) container.findViewById(R.id.text);
        TextView labelView = (TextView) container.findViewById(R.id.label);
        TextView iconView = (TextView) container.findViewById(R.id.icon);

        textView.setText(textInt);
        iconView.setText(icon);
        labelView.setVisibility(View.GONE);

        Drawable background = iconView.getBackground();
        // SRC_IN keeps the drawable's shape and replaces its pixels with the colour.
        background.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // Devices before API 16 only have the older setBackgroundDrawable method.
        if (Build.VERSION.SDK_INT < 16) {
            iconView.setBackgroundDrawable(background);
        } else {
            iconView.setBackground(background);
        }

        container.setOnClickListener(listener);
    }


    /**
     * Clearing the host makes refresh and chooseState return early after detach, and the animated
     * views are stopped as well.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        dataBufferHost = null;
        robotView.stop();
        robotShine.stop();
        coinTransition.stop();

    }

    /**
     * Each coin step adds coinIncrement to the displayed balance and shows it rounded up. Example:
     * 40 coins flown in 15 steps of 2 leaves the display 10 below coinBalance until
     * onCoinTransitionEnd.
     */
    @Override
    public void onCoinStep() {
        displayedBalance += coinIncrement;
        balanceText.setText(String.valueOf((int) Math.ceil(displayedBalance)));
    }

    /**
     * Writes the exact balance, covering any remainder left by the whole-number step size.
     */
    @Override
    public void onCoinTransitionEnd() {
        balanceText.setText(String.valueOf(coinBalance));
    }

    /**
     * Sets up the overlay to fly coins from the bonus button's centre to the balance coin icon's
     * centre, in window coordinates. The fourth argument is a quarter of the button width and the
     * last a third of the root width. Nothing happens while the overlay is already animating or
     * before layout.
     */
    private void startCoinTransition() {
        if (!coinTransition.isAnimating() && layoutReady) {
            int[] loc = new int[2];
            int[] loc2 = new int[2];

            bonusButton.getLocationInWindow(loc);
            balanceCoinIcon.getLocationInWindow(loc2);

            coinTransition.prepare(getActivity(), DataBufferFragment.this,
                    loc[0] +
                            bonusButton.getWidth() / 2,
                    loc[1] +
                            bonusButton.getHeight() / 2,
                    bonusButton.getWidth() / 4.0F,
                    loc2[0] +
                            balanceCoinIcon.getWidth() / 2,
                    loc2[1] +
                            balanceCoinIcon.getHeight() / 2,
                    rootView.getWidth() / 3.0F
            );
        }
    }

    /**
     * Picks the next state in a fixed priority: ungating, redeemed reward, bonus, streak reward,
     * referral, then streak change. The first source that returns non-null wins and is kept in its
     * field. With nothing pending, updateView(true) draws the resting screen.
     */
    private void chooseState() {

        if (dataBufferHost == null) return;

        // Ungating applies when the current gate is Available and the next one is not.
        // advanceDataBuffer runs before the animation starts.
        if (dataBufferHost.getGateState() == GateStateEnum.Available && dataBufferHost.getNextGateState() != GateStateEnum.Available) {
            dataBufferHost.advanceDataBuffer();
            setState(DataBufferState.UNGATED);

        } else if ((redeemedReward = dataBufferHost.getActivityState()) != null) {
            setState(DataBufferState.REDEEMED);

        } else if ((bonusReward = dataBufferHost.getFirstListener()) != null) {
            setState(DataBufferState.BONUS_COLLECTED);

        } else if ((streakReward = dataBufferHost.getFirstFormatter()) != null) {
            setState(DataBufferState.DAILY_STREAK_REWARD_COLLECTED);

        } else if ((referralReward = dataBufferHost.getSecondListener()) != null) {
            setState(DataBufferState.REFERRAL_COLLECTED);

        } else if ((streakInfo = dataBufferHost.getFirstTimer()) != null) {
            // Example: previousDay 5 and currentDay 2 selects REGRESS, while 2 to 5, or equal
            // days, select PROGRESS.
            if (streakInfo.complete) {
                setState(DataBufferState.DAILY_STREAK_COMPLETE);
            } else if (streakInfo.currentDay < streakInfo.previousDay) {
                setState(DataBufferState.DAILY_STREAK_REGRESS);
            } else {
                setState(DataBufferState.DAILY_STREAK_PROGRESS);
            }

        } else {
            updateView(true);
        }
    }


    /**
     * Hides the button and caption, shows the wrapper, then shows at most one element, checked in
     * order. With no data it shows an empty caption. When the host is not paused it shows the
     * connection message. With pending coins it shows an enabled collect button. When ready it
     * shows the collect caption, and when not complete the all-collected caption. If none match,
     * the wrapper stays empty.
     */
    private void updateBonusButton() {
        bonusButton.setVisibility(View.GONE);
        bonusButtonCaption.setVisibility(View.GONE);
        bonusButtonWrapper.setVisibility(View.VISIBLE);

        if (!hasData) {
            bonusButtonCaption.setVisibility(View.VISIBLE);

            bonusButtonCaption.setText("");

        } else if (!dataBufferHost.isPaused()) {
            bonusButtonCaption.setVisibility(View.VISIBLE);
            bonusButtonCaption.setText(R.string.DataBuffer_DailyStreakSystem_No_Internet_Connection_Message);

        } else if (bonusCount > 0) {
            bonusButton.setVisibility(View.VISIBLE);
            bonusButton.setEnabled(true);
            bonusButton.setText(getString(R.string.DataBuffer_Summary_Button_Collect, bonusCount));

        } else if (dataBufferHost.isDataBufferReady()) {
            bonusButtonCaption.setVisibility(View.VISIBLE);

            bonusButtonCaption.setText(R.string.DataBuffer_DailyStreakSystem_Streak_Completed_Collect);
        } else if (!dataBufferHost.isDataBufferComplete()) {
            bonusButtonCaption.setVisibility(View.VISIBLE);

            // Joins the two strings with a comma and no space.
            bonusButtonCaption.setText(String.format("%s,%s",
                    getString(R.string.DataBuffer_Summary_Button_AllCollected),
                    getString(R.string.DataBuffer_Summary_TryAgainTomorrow)));
        }
    }

    /**
     * Needs a non-null host. coinBalance, bonusCount and totalCoins come from the host's second,
     * third and first counts.
     */
    private void loadStreakData() {
        coinBalance = dataBufferHost.getSecondCount();
        bonusCount = dataBufferHost.getThirdCount();
        totalCoins = dataBufferHost.getFirstCount();
    }

    /**
     * @param isNewState - Whether to use a random face animation type
     */
    private void updateView(boolean isNewState) {

        // With data, the loading view is hidden. A paused host gets a path animation plus a
        // refreshDataBuffer call; otherwise face 6 plays. Without data, the face shows empty text
        // and the loading view appears.
        if (hasData) {
            loadingView.setVisibility(View.GONE);

            if (dataBufferHost.isPaused()) {
                // isNewState picks a random animation type; otherwise type 0 is used.
                robotFace.animatePath(isNewState ? RobotFaceView.getRandomAnimationType() : 0);
                dataBufferHost.refreshDataBuffer();

            } else {
                robotFace.animateFace(
                        6,
                        isNewState ? RobotFaceView.getRandomAnimationType() : 0);
            }
        } else {
            robotFace.animateText("", isNewState ? RobotFaceView.getRandomAnimationType() : 0);
            loadingView.setVisibility(View.VISIBLE);
        }

        balanceText.setText(String.valueOf(coinBalance));
        totalCoinsText.setText(String.valueOf(totalCoins));

        updateBonusButton();
        updateStreakViews();

        // The host's current tab is used as the streak day, and isDataBufferReady decides whether
        // the chest shows as active.
        int day = dataBufferHost.getCurrentTab();
        boolean complete = dataBufferHost.isDataBufferReady();
        setStreakProgress(day, complete);
        if (hasData)
            showDaysMessage(day, complete);
        else
            dailyProgressText.setText(R.string.DataBuffer_DailyStreakSystem_Looking_For_Coins_On_Internet);

    }

    /**
     * Entry point for redrawing from host data. It returns when the fragment is not added or has
     * no host, and defers until the first layout. With data it reloads the counts and starts state
     * selection unless an animation runs. Without data it draws only once, on the first load.
     */
    public void refresh() {

        // If the fragment is not attached we don't want to access anything - it will crash
        if (!isAdded()) return;
        if (dataBufferHost == null) return;

        if (layoutReady) {
            hasData = dataBufferHost.isActive();

            if (hasData) {
                loadStreakData();

                // A running sequence calls chooseState itself when it ends, so the reloaded counts
                // are used then.
                if (!animating) {
                    chooseState();
                }
            } else {

                if (firstLoad) {
                    loadStreakData();

                    updateView(false);

                    firstLoad = false;
                }
            }
        } else
            pendingRefresh = true;


    }


    //--------------------------------------------------
    // Click-to-interact state and logic
    //--------------------------------------------------


    boolean clickLocked = false;
    /**
     * A value of zero or less means no click window is open.
     */
    long firstClickTime = -1;
    Handler clickHandler = new Handler();
    int clickCount = 0;

    /**
     * Posts the shared reset after delayMs, cancelling a pending one first so the most recent
     * delay wins. The reset unlocks clicks, plays a random path animation and restores the idle
     * shine speed.
     */
    private void scheduleIdleReset(long delayMs) {
        if (idleResetTask == null) {
            idleResetTask = new Runnable() {

                @Override
                public void run() {
                    clickLocked = false;
                    robotFace.animatePath(RobotFaceView.getRandomAnimationType());
                    robotShine.setSpeed(0.036F);
                }
            };
        } else {
            clickHandler.removeCallbacks(idleResetTask);
        }

        clickHandler.postDelayed(idleResetTask, delayMs);
    }


    /**
     * Hides the loading view, sets animating and plays the state's highest step at once. The
     * remaining steps chain through delayedAnimationRunnable.
     */
    private void setState(DataBufferState state) {
        loadingView.setVisibility(View.GONE);
        animating = true;
        currentState = state;
        animationStep = currentState.steps;
        runStateAnimation(animationStep);
    }


    /**
     * Does nothing if animating has been cleared, as onPause does, so a leftover post cannot
     * resume the sequence.
     */
    private final Runnable delayedAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            if (DataBufferFragment.this.animating) {
                runStateAnimation(animationStep);
            }
        }
    };

    private List<Object> pendingEvents = new ArrayList<>();

    /**
     * Plays one step of currentState and sets animationDelay to its duration plus a pause. It then
     * decrements animationStep and queues the next step. A step with no delay ends the sequence:
     * it clears animating and calls chooseState. This includes the final pass at step 0, where no
     * case matches.
     */
    private void runStateAnimation(int step) {

        animationDelay = 0;

        switch (currentState) {

            case UNGATED:

                switch (step) {
                    case 1:
                        // UNGATED plays step 2 first (face 2), then this welcome text.
                        animationDelay = robotFace.animateRandomText(getString(R.string.DataBuffer_RobotFace_Welcome)) + 2000;
                        break;
                    case 2:
                        animationDelay = robotFace.animateRandomFace(2) + 2000;
                        break;
                }
                break;

            case REDEEMED:

                switch (step) {

                    case 1:
                        int textAnimTime = robotFace.animateRandomText(getString(R.string.DataBuffer_RobotFace_Congrats));

                        // Count the balance up from zero unless it is already counting
                        int chargeTime;
                        if (!balanceText.counting) {
                            balanceText.targetValue = coinBalance;
                            balanceText.counting = true;
                            balanceText.animator = ValueAnimator.ofInt(0, coinBalance);
                            balanceText.animator.setInterpolator(balanceText.interpolator);
                            balanceText.animator.setDuration(3000L);
                            balanceText.animator.addUpdateListener(balanceText.getAnimatorUpdateListener());
                            balanceText.animator.addListener(balanceText.getAnimatorListener());
                            balanceText.animator.start();
                            chargeTime = 3000;
                        } else {
                            chargeTime = 0;
                        }

                        // Waits for the longer of the 3000 ms count and the text animation, plus
                        // 2000 ms.
                        animationDelay = Math.max(chargeTime, textAnimTime) + 2000;
                        break;

                }

                break;

            case REFERRAL_COLLECTED:

                switch (step) {
                    case 1:
                        startCoinTransition();
                        // initCoinCounter runs before animateCoinsFrom so that animStep holds this
                        // reward's coin count. The coins start from the centre of the root view.
                        initCoinCounter(coinBalance, referralReward.coins);
                        animationDelay = coinTransition.animateCoinsFrom(animStep, rootView.getWidth() / 2, rootView.getHeight() / 2) + 1000;

                        break;
                }

                break;

            case DAILY_STREAK_REWARD_COLLECTED:

                switch (step) {

                    case 1:
                        // Runs last, after the chest coins in step 3 and the earned text in step
                        // 2. It animates from day 7 to the reward day with the chest shown, and a
                        // reward day of 7 is set directly.
                        animationDelay = animateDays(7, streakReward.day, true, false) + 500;
                        break;

                    case 2:
                        // The earned message is formatted with the reward's coins using US locale
                        // digits.
                        animationDelay = robotFace.animateRandomText(String.format(Locale.US, getString(R.string.DataBuffer_RobotFace_Earned), streakReward.coins)) + 1500;
                        break;

                    case 3:
                        int treasureAnimTime = robotFace.animateFace(4, 0);

                        startCoinTransition();

                        initCoinCounter(coinBalance, streakReward.coins);

                        int[] treasureLoc = new int[2];
                        // The chest's centre, in screen coordinates, is where the coins start.
                        treasureChest.getLocationOnScreen(treasureLoc);
                        final int x = treasureChest.getWidth() / 2 + treasureLoc[0];
                        final int y = treasureChest.getHeight() / 2 + treasureLoc[1];
                        final int transitionAnimTime = coinTransition.animateCoinsFrom(animStep, x, y);

                        // Waits for whichever of the face and the coin flight takes longer, with
                        // no extra pause.
                        animationDelay = Math.max(treasureAnimTime, transitionAnimTime);
                        break;
                }
                break;

            case DAILY_STREAK_COMPLETE:

                switch (step) {

                    case 1:
                        updateBonusButton(); // will show a "collect" bonus button
                        // A 1 ms delay keeps the chain going, because a delay of zero would end
                        // the sequence here.
                        animationDelay = 1;
                        break;

                    case 2:
                        final int randomFaceAnimTime = robotFace.animateRandomFace(1);
                        // The face and the day animation start together, and the step waits for
                        // the longer of the two.
                        final int dayAnimTime = animateDays(streakInfo.previousDay, streakInfo.currentDay, streakInfo.treasureActive, streakInfo.complete);

                        animationDelay = Math.max(randomFaceAnimTime, dayAnimTime) + 2000;
                        break;

                    case 3:
                        animationDelay = robotFace.animateRandomText(getString(R.string.DataBuffer_RobotFace_WelcomeBack)) + 2000;
                        break;
                }
                break;


            case DAILY_STREAK_PROGRESS:

                switch (step) {

                    case 1:
                        updateBonusButton();
                        animationDelay = 1;
                        break;

                    case 2:
                        final int randomFaceAnimTime = robotFace.animateRandomFace(0);
                        final int dayAnimTime = animateDays(streakInfo.previousDay, streakInfo.currentDay, streakInfo.treasureActive, streakInfo.complete);

                        animationDelay = Math.max(randomFaceAnimTime, dayAnimTime) + 2000;
                        break;

                    case 3:
                        animationDelay = robotFace.animateRandomText(getString(R.string.DataBuffer_RobotFace_WelcomeBack)) + 2000;
                        break;
                }
                break;


            case DAILY_STREAK_REGRESS:

                switch (step) {

                    case 1:
                        updateBonusButton();
                        // Runs after step 2, which has already animated the days and played face
                        // 3.
                        animationDelay = robotFace.animateRandomFace(5) + 2000;
                        break;

                    case 2:
                        final int dayAnimTime = animateDays(streakInfo.previousDay, streakInfo.currentDay, streakInfo.treasureActive, streakInfo.complete);
                        final int randomFaceAnimTime = robotFace.animateRandomFace(3);

                        animationDelay = Math.max(randomFaceAnimTime, dayAnimTime) + 1500;
                        break;

                }
                break;


            case BONUS_COLLECTED:

                switch (step) {

                    case 1:
                        animationDelay = robotFace.animateRandomFace(1) + 2000;
                        break;

                    case 2:
                        animationDelay = robotFace.animateRandomText(String.format(Locale.US, getString(R.string.DataBuffer_RobotFace_Earned), bonusReward.coins)) + 2000;
                        break;

                    case 3:
                        updateBonusButton();

                        startCoinTransition();

                        initCoinCounter(coinBalance, bonusReward.coins);

                        // Unlike the chest and referral states, this flight is given no start
                        // point here.
                        animationDelay = coinTransition.animateCoins(animStep) + 1000;
                        break;
                }


                break;
        }


        // The pass at step 0 always ends the sequence, even if a case had set a delay.
        if (animationStep == 0) {
            animationDelay = 0;
        } else {
            animationStep--;
        }

        if (animationDelay > 0) {
            // The queued runnable rechecks animating before playing the next step.
            handler.postDelayed(delayedAnimationRunnable, animationDelay);
        } else {
            animating = false;
            chooseState();
        }
    }


    /**
     * Reads the per-day coin values. With exactly seven, it writes each value and a tag holding
     * the day index into the coin labels. Otherwise it hides the progress bar, progress view, text
     * and chest.
     */
    private void updateStreakViews() {
        int[] dbi = dataBufferHost.getTabIndices();
        streakValid = dbi != null && dbi.length == 7;
        dailyStreakDays = dbi;

        if (streakValid) {
            for (int i = 0; i < dailyStreakDays.length; ++i) {
                TextView coinValueView = (TextView) coinValueViews[i];
                coinValueView.setText(String.valueOf(dailyStreakDays[i]));

                coinValueView.setTag(String.format(Locale.US, "view_tag_daily_steak_day %d", i));
            }
        }

        int visibility = streakValid ? View.VISIBLE : View.INVISIBLE;

        progressBar.setVisibility(visibility);
        dailyProgress.setVisibility(visibility);
        dailyProgressText.setVisibility(visibility);
        treasureChest.setVisibility(visibility);
    }

    /**
     * Sets the streak progress: day check marks, treasure chest state and progress bar
     *
     * @param day      - the day to count up to
     * @param complete - Whether or not we are at complete state (will display treasure chest active)
     */
    private void setStreakProgress(int day, boolean complete) {
        // Example: day 3 fills indices 0 to 2 and sets the progress to 2 × stepWidth. Day 0 gives
        // a negative progress, which ProgressBar clamps to zero.
        for (int i = 0; i < 7; ++i) {
            setDayState(i, i < day);
        }

        setTreasureState(complete);

        progressBar.setProgress((day - 1) * stepWidth);
    }


    /**
     * Update the progress bar and check marks for streak day animation
     *
     * @param oldDay   - The day we are coming from
     * @param newDay   - The new day we are playing animation to
     * @param treasure - the treasure chest state shown at the old day
     * @param complete - Has the streak been completed or not
     * @return total time to play this animation (in ms)
     */
    public int animateDays(final int oldDay, final int newDay, final boolean treasure, final boolean complete) {

        // Pixel positions of the two days, where day 0 or less maps to 0.
        final int newValue = newDay > 0 ? (newDay - 1) * stepWidth : 0;
        final int oldValue = oldDay > 0 ? (oldDay - 1) * stepWidth : 0;

        // Equal days count as forward. A backward move dims the progress strip and chest to half
        // alpha.
        final boolean forward = newDay >= oldDay;

        setProgressAlpha(forward ? 1.0f : 0.5f);

        ValueAnimator progressAnimator;

        int animationTime = 0;

        // Returns 0 from here. Since && binds tighter than ||, this covers a forward move onto day
        // 1 or no change at all.
        if (forward && newDay == 1 || oldDay == newDay) {
            // Nothing to animate, set the final progress directly
            setStreakProgress(newDay, complete);
            showDaysMessage(newDay, complete);

        } else {
            setStreakProgress(oldDay, treasure);

            // A backward move always runs down to 0, not to newValue, and a forward replay from
            // zero follows in its end listener. Example: going from 2 to 5 takes 3 × 800 = 2400
            // ms.
            progressAnimator = ValueAnimator.ofFloat((float) oldValue, forward ? (float) newValue : 0f);
            int duration = (Math.max(newDay, oldDay) - Math.min(newDay, oldDay)) * 800;
            animationTime += duration;

            progressAnimator.setDuration(duration);
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Remembers the last day index marked, so each day's view is set only once as the
                // value passes it.
                int lastDay = -1;
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (getView() != null) {
                        // Turns the animated pixel value into a day index, rounding down going
                        // forward and up going back.
                        int day = forward ? (int) Math.floor((Float) animation.getAnimatedValue() / stepWidth)
                                : (int) Math.ceil((Float) animation.getAnimatedValue() / stepWidth);
                        int value = Math.round((Float) animation.getAnimatedValue());

                        if (day != lastDay) {
                            lastDay = day;
                            setDayState(lastDay, forward);
                        }

                        progressBar.setProgress(value);
                    }
                }
            });

            // Index of the last day to mark, never below 0.
            final int finalNewDay = Math.max(0, newDay - 1);

            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Marks the final day even if the last frame landed on a different index.
                    setDayState(finalNewDay, forward);
                }
            });
            if (forward) {
                progressAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // End callbacks can fire after the fragment is gone, so the isAdded and
                        // getView checks keep them from touching the views.
                        if (isAdded()) {

                            showDaysMessage(newDay, complete);
                            if (complete) {

                                // Half a second after a completed streak reaches its last day, the
                                // chest turns active and the hand plays a 1000 ms move_top_left
                                // animation.
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            setTreasureState(true);
                                            hand.setVisibility(View.VISIBLE);
                                            Animation slideLeft = android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.move_top_left);
                                            slideLeft.setDuration(1000L);
                                            hand.startAnimation(slideLeft);
                                        }
                                    }
                                }, 500); // Delay the chest click animation
                            }
                        }
                    }
                });
            } else {
                // Pads the missed-days display to at least 500 ms, aiming for about 3500 ms before
                // the replay. Example: going from 5 to 2 lasts 2400 ms, so delta is 1100 and the
                // returned time is 2400 + 2 × 800 + 1100 = 5100.
                final long srcTime = progressAnimator.getDuration();
                final long tgtTime = 3500L;
                final long delta = Math.max(500, tgtTime - srcTime);

                // Includes the forward replay from day 0, which runs at 800 ms per day.
                animationTime += newDay * 800 + delta; // Add extra time for the days missed animation to play in the future

                dailyProgressText.setText(R.string.DataBuffer_DailyStreakSystem_Day_Missed_Message);

                progressAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (isAdded()) {
                            // A nonzero target replays forward from day 0 after delta. A target of
                            // 0 just restores full alpha and the message.
                            if (newDay != 0) {
                                rootView.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            animateDays(0, newDay, false, complete);
                                        }
                                    }
                                }, delta);
                            } else {
                                setProgressAlpha(1.0f);
                                showDaysMessage(newDay, complete);
                            }
                        }
                    }
                });

                // Turns off a chest that was active at the old day, unless the streak is complete.
                if (treasure && !complete) {
                    setTreasureState(false);
                }
            }

            progressAnimator.start();
        }

        return animationTime;
    }

    /**
     * Sets the chest's selected state and swaps its click action. When active, a click resets the
     * data buffer if the streak is valid, deactivates the chest and hides the hand. When inactive,
     * a click opens the daily streak info page.
     */
    private void setTreasureState(final boolean treasure) {
        treasureChest.setSelected(treasure);

        if (treasure) {
            treasureChest.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (streakValid) {
                        dataBufferHost.resetDataBuffer();
                        setTreasureState(false);
                        hand.setVisibility(View.INVISIBLE);
                    }
                }
            });


        } else {
            treasureChest.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DataBufferInfoPageActivity.class);
                    intent.putExtra("info.page.type", DataBufferInfoPageActivity.InfoPageType.DailyStreakSystem);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
                }
            });
        }

    }

    /**
     * Dims or restores the progress strip and the chest together.
     */
    private void setProgressAlpha(float alpha) {

        dailyProgress.setAlpha(alpha);
        treasureChest.setAlpha(alpha);

    }

    /**
     * Set the current day state
     *
     * @param day    - the day index to set state on
     * @param active - true if the day is active, false if inactive
     */
    private void setDayState(int day, boolean active) {

        // day must be 0 to 6, the size of the view arrays. An active day shows the filled drawable
        // and full alpha.
        checkViews[day].setBackgroundResource(active ? R.drawable.progress_filled : R.drawable.progress_empty);
        coinViews[day].setAlpha(active ? 1.0f : 0.5f);
        coinValueViews[day].setAlpha(active ? 1.0f : 0.5f);


    }

    /**
     * Set the current days message
     *
     * @param day      - the current streak day
     * @param complete - Whether the streak is complete or not
     */
    private void showDaysMessage(int day, boolean complete) {

        // Example: day 3 when not complete shows 4 days remaining, while a complete streak shows 7
        // with the completed message.
        int daysStringId = R.string.DataBuffer_DailyStreakSystem_Days_Remaining_Message;
        int daysEnding = complete ? 7 : 7 - day;

        if (complete) {
            daysStringId = R.string.DataBuffer_DailyStreakSystem_Streak_Completed_Message;
        }

        String days = String.valueOf(daysEnding);

        // The count is inserted as text so its position in the result can be found for the bold
        // span.
        String format = String.format(getString(daysStringId), days);

        SpannableStringBuilder sb = new SpannableStringBuilder(format);

        // Make the day count bold
        sb.setSpan(
                new StyleSpan(android.graphics.Typeface.BOLD),
                format.indexOf(days),
                format.indexOf(days) + days.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        dailyProgressText.setText(sb);
    }

    /**
     * Initialize the coin animation counter
     *
     * @param currentCoins  - The current amount of coins we have
     * @param coinsToAccept - The amount of coins that will be accepted from the reward
     */
    private void initCoinCounter(int currentCoins, int coinsToAccept) {
        // Caps the coin steps at 15. Example: 40 coins give 15 steps of 2 through integer
        // division, and 8 coins give 8 steps of 1. 0 coins give no steps with increment 1, so no
        // division by zero happens.
        animStep = Math.min(15, coinsToAccept);
        // The display starts coinsToAccept below currentCoins, so the coin steps count up toward
        // the full balance.
        displayedBalance = currentCoins - coinsToAccept;
        if (coinsToAccept <= animStep) {
            coinIncrement = 1;
        } else {
            coinIncrement = coinsToAccept / animStep;
        }
    }

}
