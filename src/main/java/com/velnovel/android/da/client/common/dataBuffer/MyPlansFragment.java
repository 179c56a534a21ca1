package com.velnovel.android.da.client.common.databuffer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.activity.DataAllocationActivity;
import com.velnovel.android.da.client.common.activity.DataRolloverActivity;
import com.velnovel.android.da.client.common.activity.SetHourActivity;
import com.velnovel.android.da.client.common.activity.SetPlanActivity;
import com.velnovel.android.da.client.common.activity.ZeroRateAppActivity;
import com.velnovel.android.da.client.common.activity.ZeroRatedTimeActivity;
import com.velnovel.android.da.client.common.adapters.FabPopupMenuAdapter;
import com.velnovel.android.da.client.common.adapters.PlanCardAdapter2;
import com.velnovel.android.da.client.common.data.NamedCount;
import com.velnovel.android.da.client.common.data.PlanSelection;
import com.velnovel.android.da.client.common.interfaces.PlanConfigManager;
import com.velnovel.android.da.client.common.interfaces.PlanSelectionView;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class MyPlansFragment extends BaseFragment implements PlanConfigManager
{
    // VARIABLES

    private static PlanSelectionView planController;

    private View mRootView;

    public ListPopupWindow mPopupMenu;

    public List<NamedCount> mMenuItems;

    private OvershootInterpolator mInterpolator;

    // Plan card management

    private RecyclerView mPlanList;

    private LinearLayoutManager mLayoutManager;

    private PlanCardAdapter2 mAdapter;

    private List<PlanSelection> mPlans = new ArrayList<PlanSelection>();

    public boolean mMenuOpen = false;

    private View mAnchor;

    private View mOverlay;

    private FloatingActionButton mFAB;

    private int mGravity;

    private FabPopupMenuAdapter mMenuAdapter;

    private View mEmptyView;

    /**
     * Pending action codes, consumed by resumePendingAction: 0 and 1 reopen the add flow with
     * setup type 3, 2 applies mPendingConfig, 3 opens data allocation for mPendingConfig's mode, 4
     * requests a PIN reset for mPendingConfig's shared group, and -1 means nothing is pending.
     */
    private int mPendingAction = -1;

    /**
     * Set only together with pending actions 2, 3 and 4, and read only by those cases. It is not
     * cleared after use, so it can hold a stale config until the next one is stored.
     */
    private IPlanConfig mPendingConfig;

    private LayoutInflater mInflater;

    private boolean mAutoOpenFAB = false;

    private boolean mShowPlanRecommender = false;

    // PUBLIC METHODS

    public static MyPlansFragment newInstance (boolean autoOpenFab, boolean showPlanRecommender,
            PlanSelectionView planController)
    {
        MyPlansFragment mPlanFragment = new MyPlansFragment();
        Bundle mArgs = new Bundle();
        mArgs.putBoolean("extra.auto.open.fab", autoOpenFab);
        mArgs.putBoolean("extra.plan.recommender.available", showPlanRecommender);
        mPlanFragment.setArguments(mArgs);
        // Overwrites the controller for all existing instances of this fragment as well.
        MyPlansFragment.planController = planController;
        return mPlanFragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialize the overshoot interpolator
        mInterpolator = new OvershootInterpolator();

        // Handle any arguments passed in to the fragment.
        Bundle mArgs = getArguments();
        if (mArgs != null)
        {
            mAutoOpenFAB = mArgs.getBoolean("extra.auto.open.fab", false);
            mShowPlanRecommender = mArgs.getBoolean("extra.plan.recommender.available", false);

            // Clear the auto-open argument so the menu is only auto-opened once.
            getArguments().remove("extra.auto.open.fab");
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;

        mRootView = inflater.inflate(R.layout.fragment_my_plans, container, false);

        // The popup menu can only be auto-opened once the view has been laid out,
        // so it is done on the first layout pass and then the listener is removed.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout ()
                    {
                        // The observer is fetched again inside the callback because the one used
                        // to register may no longer be alive. Removing the listener from a dead
                        // observer throws.
                        ViewTreeObserver mTreeObserver = mRootView.getViewTreeObserver();

                        // Check if we have to auto-open the fab
                        if (mAutoOpenFAB)
                        {
                            // Only open the menu if there are plans left to add
                            if (mMenuAdapter.getCount() > 0)
                            {
                                // Set Alpha change, visibility of overlay and plan screen
                                // deactivation
                                mPopupMenu.show();
                                // Rotate the fab, without animation when auto-opening
                                if (mAutoOpenFAB)
                                {
                                    mFAB.setRotation(135f);
                                } else
                                {
                                    ViewCompat
                                            .animate(mFAB)
                                            .rotation(135f)
                                            .withLayer()
                                            .setDuration(300L)
                                            .setInterpolator(mInterpolator)
                                            .start();
                                }
                                mMenuOpen = true;
                                // Scrim the toolbar
                                getActivity().findViewById(R.id.toolbar_container)
                                        .setAlpha(0.5f);
                                // Screen darkening overlay
                                mOverlay.setVisibility(View.VISIBLE);

                                planController.setSelectionMode(true);
                            }

                            // Reset the value so it is used only once.
                            mAutoOpenFAB = false;
                        }

                        // Remove the Layout listener, old and new way
                        if (Build.VERSION.SDK_INT >= 16)
                        {
                            mTreeObserver.removeOnGlobalLayoutListener(this);
                        } else
                        {
                            mTreeObserver.removeGlobalOnLayoutListener(this);
                        }
                    }
                }
        );

        // Popup menu anchor
        mAnchor = mRootView.findViewById(R.id.menu_anchor);

        // Empty view (visible if no plans)
        mEmptyView = mRootView.findViewById(R.id.empty_view);

        // Add the FAB
        mFAB = (FloatingActionButton) mRootView.findViewById(R.id.plans_fab);

        // Menu customization
        mMenuItems = new ArrayList<>();
        // The adapter keeps this list instance, and refreshPlanList clears and refills it in
        // place. Reassigning mMenuItems would leave the adapter showing the old list.
        mMenuAdapter =
                new FabPopupMenuAdapter(getActivity(), mMenuItems);

        // Store the gravity of the FAB
        CoordinatorLayout.LayoutParams mParams = (CoordinatorLayout.LayoutParams) mFAB.getLayoutParams();
        mGravity = mParams.gravity;

        // Create the plan card list
        mPlanList = (RecyclerView) mRootView.findViewById(R.id.plan_list);
        // Same rule for mPlans: the adapter holds this list, so it must only be mutated, never
        // replaced.
        mAdapter = new PlanCardAdapter2(getActivity(), mPlans, this);
        mLayoutManager = new LinearLayoutManager(getActivity());

        // Initialize plan list
        mPlanList.setItemAnimator(new DefaultItemAnimator());
        mPlanList.setLayoutManager(mLayoutManager);
        mPlanList.setAdapter(mAdapter);

        // Hide views until conditions met
        mEmptyView.setVisibility(View.GONE);
        // Both stay hidden until refreshPlanList decides which one to show. If it never runs, the
        // screen shows neither.
        mPlanList.setVisibility(View.GONE);

        return mRootView;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Initialize the dim overlay to shade toolbar, default: hidden
        mOverlay = view.findViewById(R.id.overlay);

        // Initialize the popup menu
        mPopupMenu = new ListPopupWindow(getActivity());
        mPopupMenu.setAnchorView(mAnchor); // To align menu to the left of FAB plus margin
        mPopupMenu.setForceIgnoreOutsideTouch(true); // Popup menu does not consume overlay click
        mPopupMenu.setAdapter(mMenuAdapter);// Custom fab menu list adapter

        mPopupMenu.setDropDownGravity(Gravity.TOP);

        // Set the popup menu width, custom value.
        int mByOrigin = getResources().getDimensionPixelSize(R.dimen.popup_menu_width);// Horizontal.
        int mMargin = getResources().getDimensionPixelOffset(R.dimen.fab_size_normal) / 2;
        // Shifts the popup left by its width minus half the FAB size, so it ends half a FAB past
        // the anchor. For example, a 200px popup and a 56px FAB give a margin of 28 and an offset
        // of -172.
        mPopupMenu.setHorizontalOffset(-1 * (mByOrigin - mMargin));
        mPopupMenu.setWidth(mByOrigin);

        // Sets a transparent background on the popup menu.
        mPopupMenu.setBackgroundDrawable(null);
        // Disable list item highlight
        mPopupMenu.setListSelector(null);
        // The vertical offset direction differs from API 24 on
        int oneNEG = Build.VERSION.SDK_INT >= 24 ? -1 : 1;
        // On API 24 and up, refreshPlanList replaces this offset depending on the item count. On
        // lower APIs this positive offset stays in place.
        mPopupMenu.setVerticalOffset(oneNEG * getResources().getDimensionPixelSize(R.dimen.fab_menu_vertical_padding));
        // Disable the system animation up to API 21
        if (Build.VERSION.SDK_INT <= 21)
        {
            mPopupMenu.setAnimationStyle(-1);
        }

        // To open menu
        mFAB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // Open the menu
                if (mMenuOpen)
                {
                    hideMenu();
                } else
                {
                    // Set Alpha change, visibility of overlay and plan screen deactivation
                    mPopupMenu.show();
                    // Rotate the fab
                    if (mAutoOpenFAB)
                    {
                        mFAB.setRotation(135f);
                    } else
                    {
                        ViewCompat
                                .animate(mFAB)
                                .rotation(135f)
                                .withLayer()
                                .setDuration(300L)
                                .setInterpolator(mInterpolator).start();
                    }
                    mMenuOpen = true;
                    // Scrim the toolbar
                    getActivity().findViewById(R.id.toolbar_container).setAlpha(0.5f);
                    // Screen darkening overlay
                    mOverlay.setVisibility(View.VISIBLE);

                    // Paired with setSelectionMode(false) in hideMenu, so every path that opens the
                    // menu must also close through hideMenu.
                    planController.setSelectionMode(true);
                }
            }
        });

        // To close menu
        mOverlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                hideMenu();
            }
        });

        // Listener to launch new intents
        mPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int pos, long id)
            {
                hideMenu();

                // The index doubles as the setup type passed to SetPlanActivity. The list built in
                // refreshPlanList only holds 1 (regular) and 2 (roaming), and type 0 starts
                // nothing.
                int type = ((NamedCount) mMenuAdapter.getItem(pos)).index;
                if (type == 3 && planController.isRoamingWarningPending())
                {
                    // Set pending action and show the roaming warning first
                    mPendingAction = 0;
                    planController.showRoamingWarning();
                } else if (type != 0)
                {
                    // Start set plan activity
                    Intent addPlan = new Intent(getActivity(), SetPlanActivity.class);
                    addPlan.putExtra("intent.setup.type", type);
                    // Roaming data is only allowed while no roaming warning is pending
                    addPlan.putExtra("intent.allow.roaming.data", planController.isRoamingWarningPending() ? false
                            : true);
                    addPlan.putExtra("intent.planrecommender.available", mShowPlanRecommender);
                    startActivity(addPlan);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
            }
        });

        // Check if we have any plans and update the visibility of the menu
        if (planController.arePlansLoaded())
        {
            // Plans are only listed once the controller reports them loaded. Otherwise another
            // refreshPlanList call has to fill the list later.
            refreshPlanList();
        }
    }

    @Override
    public void onAttach (Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach ()
    {
        // Make sure to close the menu or we will leak the window
        hideMenu();

        super.onDetach();
    }

    // PUBLIC METHODS (a-z)

    /** Populate the plan list, or update. Must only be called when both views are valid */
    public void refreshPlanList ()
    {
        // Avoid a null reference if the PlanManager callback is received while activity is closing
        if (planController != null && mFAB != null && mMenuAdapter != null)
        {
            IPlanConfig mobile = planController.findPlanByMode(PlanModeTypeEnum.Mobile);
            IPlanConfig roaming = planController.findPlanByMode(PlanModeTypeEnum.Roaming);

            // Set visibility of items in the menu
            mMenuItems.clear();
            // The menu only offers modes that are not configured yet. With both configured the
            // list is empty and the FAB is hidden below.
            if (!mobile.getIsConfigured())
            {
                mMenuItems.add(new NamedCount(1,
                        getString(R.string.MyPlans_PopupMenu_Regular_Plan), R.string.ic_mobile));
            }
            if (!roaming.getIsConfigured())
            {
                mMenuItems.add(new NamedCount(2,
                        getString(R.string.MyPlans_PopupMenu_Roaming_Plan), R.string.ic_roaming));
            }

            // Update the view adapter
            mMenuAdapter.notifyDataSetChanged();

            CoordinatorLayout.LayoutParams mParams = (CoordinatorLayout.LayoutParams) mFAB.getLayoutParams();

            // Control visibility of FAB
            if (mMenuItems.isEmpty())
            {
                // Detach the behavior and hide the FAB
                mParams.setBehavior(null);
                // requestLayout makes the changed layout params take effect before the FAB is
                // hidden.
                mFAB.requestLayout();
                mFAB.setVisibility(View.GONE);
            } else
            {
                mFAB.requestLayout();
                mFAB.setVisibility(View.VISIBLE);
            }

            // If only 1 item in menu then reduce padding
            if (Build.VERSION.SDK_INT >= 24)
            {
                // Only API 24 and up is adjusted here, because there the offset is negative. A
                // single item uses the smaller one-item padding.
                if (mMenuAdapter.getCount() == 1)
                {
                    mPopupMenu.setVerticalOffset(-1
                            * getResources().getDimensionPixelSize(R.dimen.fab_menu_padding_one_item));
                } else
                {
                    mPopupMenu.setVerticalOffset(-1
                            * getResources().getDimensionPixelSize(R.dimen.fab_menu_vertical_padding));
                }
            }

            // Update the plan list adapter
            mobile = planController.findPlanByMode(PlanModeTypeEnum.Mobile);
            roaming = planController.findPlanByMode(PlanModeTypeEnum.Roaming);

            // Clear the existing list before we begin
            mPlans.clear();

            // Wrap up mobile plan in a dummy struct
            if (mobile.getIsConfigured())
            {
                // Retrieve the group from a shared plan config
                if (mobile.getIsShared())
                {
                    // A shared config is assumed to be a SharedPlanPlanConfig, otherwise the cast
                    // throws.
                    SharedPlanGroup mGroup = ((SharedPlanPlanConfig) mobile).getSharedPlanGroup();

                    mPlans.add(new PlanSelection(mobile, planController.getPlanUsage(PlanModeTypeEnum.Mobile), planController.getSharedDeviceCount(), mGroup));
                } else
                {
                    mPlans.add(new PlanSelection (mobile, planController.getPlanUsage(PlanModeTypeEnum.Mobile)));
                }
            }
            // Wrap up roaming plan in a dummy struct
            if (roaming.getIsConfigured())
            {
                mPlans.add(new PlanSelection (roaming, planController.getPlanUsage(PlanModeTypeEnum.Roaming)));
            }

            // Notify adapter so it updates the view
            mAdapter.notifyDataSetChanged();

            // No data? Show only an icon and hint else show list
            mEmptyView.setVisibility(mPlans.isEmpty() ? View.VISIBLE : View.GONE);
            mPlanList.setVisibility(mPlans.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /** Dismiss the menu, set state to false */
    public void hideMenu ()
    {
        // mPopupMenu is created in onViewCreated, after mFAB and mOverlay exist. A non-null popup
        // therefore implies those views are set, and a call before the view is created does
        // nothing.
        if (mPopupMenu != null)
        {
            // Hide the menu
            mPopupMenu.dismiss();
            mMenuOpen = false;
            // Rotate the fab back
            ViewCompat.animate(mFAB).rotation(0f).withLayer()
                    .setDuration(300L).setInterpolator(mInterpolator).start();
            // Remove scrim on the toolbar
            getActivity().findViewById(R.id.toolbar_container).setAlpha(1f);
            // Remove overlay
            mOverlay.setVisibility(View.GONE);
            // Set plan back to active screen
            planController.setSelectionMode(false);
        }
    }

    /** Open the set plan screen with setup type 4 */
    public void openSetPlan ()
    {
        planController.markPlanConfigToSharedPlan();
        Intent mSetPlanRecommender = new Intent(getActivity(), SetPlanActivity.class);
        mSetPlanRecommender.putExtra("intent.setup.type", 4);
        startActivity(mSetPlanRecommender);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }

    /** Resume the pending action after the roaming warning was accepted */
    public void resumePendingAction (boolean generating)
    {
        // Only resume the pending action when requested
        if (generating)
        {
            // When generating is false, the pending action is dropped without running, because the
            // reset below always happens.
            switch (mPendingAction)
            {
                case 0:
                case 1:
                    // Cases 0 and 1 both re-enter the add flow as setup type 3 after a short
                    // delay, rather than starting it inline.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run ()
                        {
                            // Start the Intent in question
                            addPlanSwitch(3);
                        }
                    }, 300L);
                    break;
                case 2:
                    // The stored config must be a PlanConfig here, otherwise the cast throws.
                    planController.applyPlanConfig((PlanConfig) mPendingConfig);
                    break;
                case 3:
                {
                    // Start new activity to configure plan
                    Intent addPlan = new Intent(getActivity(), DataAllocationActivity.class);
                    addPlan.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) mPendingConfig.getPlanModeType());
                    startActivity(addPlan);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                    break;
                }
                case 4:
                {
                    SharedPlanGroup group = ((SharedPlanPlanConfig) mPendingConfig).getSharedPlanGroup();
                    planController.requestGroupPinReset(group.getAmGroupOwner());
                    break;
                }
                default:
                    break;
            }
        }
        // Reset to invalidate anything as a pending action
        mPendingAction = -1;
    }

    // OVERRIDDEN METHODS (a-z)

    @Override
    public void addPlan (IPlanConfig plan)
    {
        // Setup type mapping: a non-shared mobile plan gives 1, a shared mobile plan gives 3 (or
        // pending action 1 while the roaming warning is pending), roaming gives 2, and any other
        // mode gives 0, which starts nothing.
        int call = 1;
        switch (plan.getPlanModeType())
        {
            case Mobile:
                if (plan.getIsShared())
                {
                    if (planController.isRoamingWarningPending())
                    {
                        // Show the roaming warning first and resume afterwards
                        mPendingAction = 1;
                        planController.showRoamingWarning();
                        return;
                    } else
                    {
                        call = 3;
                    }
                }
                break;
            case Roaming:
                call = 2;
                break;
            default:
                call = 0;
                break;
        }
        // The handler just gives a little wiggle room for the ripple effect
        final int setupType = call;
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run ()
            {
                // isRoamingWarningPending is checked again because it can change during the 300ms
                // delay. If the warning became pending, type 3 defers to the warning instead of
                // opening the screen.
                if (setupType == 3 && planController.isRoamingWarningPending())
                {
                    // Set pending action and show the roaming warning first
                    mPendingAction = 0;
                    planController.showRoamingWarning();
                } else if (setupType != 0)
                {
                    Intent addPlan = new Intent(getActivity(), SetPlanActivity.class);
                    addPlan.putExtra("intent.setup.type", setupType);
                    // Roaming data is only allowed while no roaming warning is pending
                    addPlan.putExtra("intent.allow.roaming.data", planController.isRoamingWarningPending() ? false
                            : true);
                    addPlan.putExtra("intent.planrecommender.available", mShowPlanRecommender);
                    startActivity(addPlan);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
            }
        }, 300L);
    }

    @Override
    public void removePlan (final IPlanConfig plan)
    {
        // Non-shared plans are ignored here. Only shared groups are handled.
        if (plan.getIsShared())
        {
            SharedPlanGroup group = ((SharedPlanPlanConfig) plan).getSharedPlanGroup();

            // If the pin is still valid just show the share pin dialog
            if(!group.getHasPinExpired())
            {
                ViewHelper.sharePin(getActivity(), group.getGroupPin());
            } else
            {
                // While the roaming warning is pending, show it first and resume afterwards
                if (planController.isRoamingWarningPending())
                {
                    // Set pending action
                    mPendingAction = 4;
                    mPendingConfig = plan;
                    planController.showRoamingWarning();
                }
                else
                {
                    planController.requestGroupPinReset(group.getAmGroupOwner());
                }
            }
        }
    }

    @Override
    public void updatePlan (final IPlanConfig plan)
    {
        planController.confirmRemovePlan(plan);
    }

    @Override
    public void selectPlan(final IPlanConfig plan)
    {
        // Apply the plan configuration, showing the roaming warning first while it is pending
        if(planController.isRoamingWarningPending())
        {
            mPendingAction = 2;
            mPendingConfig = plan;
            planController.showRoamingWarning();
        }
        else
        {
            planController.applyPlanConfig((PlanConfig)plan);
        }
    }

    @Override
    public void addPlanAt(final IPlanConfig plan, final int call)
    {
        // Data allocation
        if (call == 4)
        {
            // While the roaming warning is pending, show it first and resume afterwards
            if (planController.isRoamingWarningPending())
            {
                mPendingAction = 3;
                mPendingConfig = plan;
                planController.showRoamingWarning();
            } else
            {
                // Start new activity to configure plan
                Intent addPlan = new Intent(getActivity(), DataAllocationActivity.class);
                addPlan.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) plan.getPlanModeType());
                startActivity(addPlan);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
            }
        } else
        {
            // Stays null for unknown call values, which skips the launch below.
            Intent addPlan = null;
            switch (call)
            {
                case 0:
                    // Start new activity to configure plan
                    addPlan = new Intent(getActivity(), SetHourActivity.class);
                    // Unlike the other cases, the whole config is passed, so it must be
                    // Serializable.
                    addPlan.putExtra("PLAN_CONFIG", (Serializable) plan);
                    break;
                case 1:
                    // Start new activity to configure plan
                    addPlan = new Intent(getActivity(), ZeroRateAppActivity.class);
                    addPlan.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) plan.getPlanModeType());
                    break;
                case 2:
                    // Start new activity to configure plan
                    addPlan = new Intent(getActivity(), ZeroRatedTimeActivity.class);
                    addPlan.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) plan.getPlanModeType());
                    break;
                case 3:
                    // Start new activity to configure plan
                    addPlan = new Intent(getActivity(), DataRolloverActivity.class);
                    addPlan.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) plan.getPlanModeType());
                    break;
                default:
                    break;
            }

            // Start the activity
            if (addPlan != null)
            {
                startActivity(addPlan);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
            }
        }
    }

    // PRIVATE METHODS

    /** Open the set plan screen for the given setup type, or show the roaming warning first when
     * a shared mobile plan is added while the warning is pending */
    private void addPlanSwitch (final int call)
    {
        // Same decision as the menu click handler and addPlan's delayed runnable, so all three
        // must stay in step.
        if (call == 3 && planController.isRoamingWarningPending())
        {
            // Set pending action and show the roaming warning first
            mPendingAction = 0;
            planController.showRoamingWarning();
        } else if (call != 0)
        {
            Intent addPlan = new Intent(getActivity(), SetPlanActivity.class);
            addPlan.putExtra("intent.setup.type", call);
            // Roaming data is only allowed while no roaming warning is pending
            addPlan.putExtra("intent.allow.roaming.data", planController.isRoamingWarningPending() ? false
                    : true);
            addPlan.putExtra("intent.planrecommender.available", mShowPlanRecommender);
            startActivity(addPlan);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
        }
    }
}
