package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.controller.PlanStateController;
import com.velnovel.android.da.client.common.controller.sharedplan.state.PlanStateEntry;
import com.velnovel.android.da.client.common.controller.sharedplan.state.PlanStateMachine;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.data.PlanJoinType;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.ErrorDialogFactory;
import com.velnovel.android.da.client.common.dialog.SharedPlanOptInDialogFactory;
import com.velnovel.android.da.client.common.planconfig.BaseSetPlanFragment;
import com.velnovel.android.da.client.common.planconfig.MobilePlanFragment;
import com.velnovel.android.da.client.common.planconfig.PlanConfigBaseFragment;
import com.velnovel.android.da.client.common.planconfig.RoamingPlanConfigFragment;
import com.velnovel.android.da.client.common.planconfig.SharedJoinPlanFragment;
import com.velnovel.android.da.client.common.planconfig.SharedPlanSetupFragment;
import com.velnovel.android.da.client.common.planconfig.SharedSetPlanFragment;
import com.velnovel.android.da.client.common.interfaces.DialogListener;
import com.velnovel.android.da.client.common.interfaces.TextInputSink;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.Currency;
import java.util.Locale;

/**
 * Activity for creating or modifying a plan
 */
public class SetPlanActivity extends BaseActivity implements
												  PlanStateController.PlanStateView,
												  BaseSetPlanFragment.IPlanSetup,
												  SharedPlanSetupFragment.SharedPlanCreateOrJoin,
												  TextInputSink,
												  DialogListener
{
	private static final String LOG_TAG = "SetPlanActivity";
	
	/**
	 * Indicates the type of the plan to be set up
	 */
	private int mSetupType = 0;
	
	/**
	 * Flag indicating whether the UI is in a modified state
	 * and therefore any pending saved changes should be discarded.
	 */
	private boolean mDiscardChanges = true;
	
	/**
	 * Plan configuration object
	 */
	private IPlanConfig mPlanConfig;
	
	/**
	 * Current options menu
	 */
	private Menu mMenu;
	
	/**
	 * Spinner shown while a request is in progress
	 */
	private ProgressBar mLoadingSpinner;
	
	/**
	 * Fragment for the plan editor portion of this activity.
	 */
	private Fragment mFragment;
	
	/**
	 * Shared plan flag
	 */
	private boolean mSharedPlanFlag = false;
	
	/**
	 * Indicates if this activity was launched by onboarding workflow 
	 */
    private boolean mLaunchedFromOnboarding = false;
	
    /**
     * Indicates if the save button was pressed.
     */
	private boolean mSavePressed;
	/**
	 * Shared plan PIN passed in the launch intent
	 */
	private String mSharedPlanPin = null;
	
	/**
	 * Controller for the plan and shared plan state.
	 */
	private PlanStateController mPlanStateController = new PlanStateController();
	
	/**
	 * Currently displayed dialog
	 */
	private BaseDialogFragment mDialog;
	
	/**
	 * No plan fragment is added here; it appears once the controller calls refresh or a shared
	 * plan is created or joined.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
				
		// This view only makes use of a toolbar layout, not a navigation drawer
		setContentView(R.layout.phone_layout_toolbar);
				
		// Set up the toolbar
		setupToolbar(false);
		
		mPlanStateController.listener = this;
		
		// Determine if we should show the mobile or roaming fragment
		Intent launchIntent = getIntent();
		// Without a setup type no launch extra is read and the loading spinner is never looked up.
		if (!launchIntent.hasExtra("intent.setup.type"))
		{
			Log.e(LOG_TAG, "Missing EXTRA_SETUP_TYPE. Pass a valid SetupType in the intent");
		}
		else
		{

            if (launchIntent.hasExtra("intent.planrecommender.available")) {
                mPlanStateController.pendingFlag = launchIntent.getBooleanExtra("intent.planrecommender.available", false);
            }

            if(launchIntent.hasExtra("ARG_SHARED_PLAN_PIN")) {
                mSharedPlanPin = launchIntent.getStringExtra("ARG_SHARED_PLAN_PIN");
                // Pending join request
                mPlanStateController.pendingRequestState = 2;
            }
			
			if (launchIntent.hasExtra("extra.from.onboarding")) {
			    mLaunchedFromOnboarding = launchIntent.getBooleanExtra("extra.from.onboarding", false);
			}

			// Setup types handled here: 1 mobile, 2 roaming, 3 shared with the plan already
			// fetched, 4 shared create-or-join. 0, the default, or any other value falls through
			// to the mobile fragment.
			mSetupType = launchIntent.getIntExtra("intent.setup.type", 0);
			
			mPlanStateController.roamingChecked = launchIntent.getBooleanExtra("intent.allow.roaming.data", false);
			
			switch (mSetupType)
			{
				case 1:
					mPlanStateController.setPlanModeType(PlanModeTypeEnum.Mobile);
					break;
					
				case 2:
					mPlanStateController.setPlanModeType(PlanModeTypeEnum.Roaming);
					break;
					
				case 3:
					mPlanStateController.planFetched = true;
					mPlanStateController.setPlanModeType(PlanModeTypeEnum.Mobile);
					break;
					
				// This overrides the join state that a PIN extra set above, so setup type 4 always
				// opens on the create-or-join choice.
				case 4:
					// Pending choice between creating and joining a shared plan
					mPlanStateController.pendingRequestState = 3;
					mPlanStateController.setPlanModeType(PlanModeTypeEnum.Mobile);
					break;
					
				default:
					break;
			}
			
			mLoadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The controller may have been replaced by onRestoreInstanceState after onCreate ran, so
		// the view has to be attached again here or the restored controller would call back into
		// nothing.
		mPlanStateController.listener = this;
		mPlanStateController.getSyncHelper().resume();
		AnalyticsHelper.startPage(this, Screen.SetPlan);
	}
	
	@Override
	protected void onPause()
	{	
		// Shared plan changes are discarded only when leaving for good and no save or clean exit
		// has cleared the flag. Clearing it here stops onDestroy from discarding a second time.
		if (isFinishing() && mDiscardChanges)
		{
			discardSharedPlanChanges();
			mDiscardChanges = false;
		}
		
		// Dismiss existing dialogs
		if (mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
		}
		
		// hide loading spinner
		hideLoading();
	
		super.onPause();
		// The view is detached after the dialog and spinner are cleaned up, so controller
		// callbacks while paused reach no UI. The sync helper stops here, matching the start in
		// onResume.
		mPlanStateController.listener = null;
		mPlanStateController.getSyncHelper().pause();
		AnalyticsHelper.endPage(this, Screen.SetPlan);
	}

	/**
	 * Discards pending shared plan changes if needed
	 */
	@Override
	protected void onDestroy() {
		// onPause clears the flag after discarding on finish, so this only discards when the
		// activity is finishing and the flag was never cleared.
		if( mDiscardChanges && isFinishing() ){
			discardSharedPlanChanges();
		}
		super.onDestroy();
	}
	
	/**
	 * React to configuration changes that might result in Activity being destroyed (device rotation).
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("extra.plan.state.controller", mPlanStateController);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the saved plan state controller
		if (savedInstanceState.containsKey("extra.plan.state.controller")
				&& savedInstanceState.getParcelable("extra.plan.state.controller") != null)
		{
			// The restored controller replaces the one built in onCreate, along with every launch
			// extra copied into it there. It comes back without a view; onResume attaches it.
			mPlanStateController = savedInstanceState.getParcelable("extra.plan.state.controller");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is inflated only once, so the save item is never duplicated.
		if (menu.findItem(R.id.save_plan) == null)
		{
			getMenuInflater().inflate(R.menu.set_plan_menu, menu);
			mMenu = menu;
			
			// Update the visibility/enabled state of the save menu item
			// based on the current state of the plan config object
			updateSaveMenuItem(mPlanStateController.refreshCycleStatus());
		}
				
		return super.onCreateOptionsMenu(menu);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Application icon in action bar acts as back button
				onBackPressed();
				break;
				
			case R.id.save_plan:
				// Remembered so that reaching shared plan state 4 closes the screen only after an
				// explicit save.
				mSavePressed = true;
				switch (mSetupType)
				{
					case 1:
					case 2:
					{
						if (mSetupType == 1)
						{
							AnalyticsHelper.trackEvent(this, AnalyticsEvent.SetMobilePlan);
						}
						else
						{
							AnalyticsHelper.trackEvent(this, AnalyticsEvent.SetRoamingPlan);
						}
						
						// Mark the plan as configured
						mPlanStateController.planConfig.setIsConfigured(true);
						
						// The configured flag is set before applying, so the applied config
						// already carries it.
						mPlanStateController.applyPlanChanges();
						
						// Flag discard changes so the modified state will not be
						// discarded in onPause.
						mDiscardChanges = false;
	
						// Finish and show the All Set screen
						finishAndShowAllSet();
	
						break;
					}
					// For shared plans, save only advances the state machine. The activity
					// finishes later, when showSharedPlanState sees state 4 with mSavePressed set.
					case 3:
					case 4:
						// Track analytics event
						AnalyticsHelper.trackEvent(this, AnalyticsEvent.SetSharedPlan);
	
						// configure shared plan
						mPlanStateController.advanceSharedPlanState();
						break;
					default:
						break;
				}
				break;
				
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
				
		return handled;
	}
	 
	@Override
	public void onBackPressed()
	{
        
		boolean consumed;
		
		// Try to step the shared plan state back first
		if (mPlanStateController.planConfig.getIsShared())
		{
			PlanStateMachine stateMachine = mPlanStateController.sharedPlanStateHolder;
			// The shared plan state machine gets the first chance to handle back; only if it does
			// not is the discard check made.
			if (stateMachine.currentState.handleBack(stateMachine, stateMachine.stateContext))
			{
				if (mPlanStateController.listener != null)
				{
					mPlanStateController.listener.showSharedPlanStateChange(mPlanStateController.sharedPlanStateHolder.currentState);
				}
				consumed = true;
			}
			else
			{
				consumed = false;
			}
		}
		else
		{
			Log.e("PlanStateController", "Can't reverse the shared plan state, mPlanConfig is not a shared plan");
			consumed = false;
		}
		
		if (!consumed)
		{
			// Back button pressed, make sure we check for changes and notify
			// the user to save or discard the changes if any were made
			if (!mPlanStateController.isPlanUnchanged())
			{
				BaseDialogFragment discardChangesDialog = BaseDialogFragment.create(DialogType.SetPlanDiscardChangesDialog);
				showDialog(discardChangesDialog);
			}
			else
			{
				mDiscardChanges = false;
				exitActivity();
			}
		}
	}
	
	private void exitActivity()
	{
		// This calls the framework back handling directly, skipping the discard-changes checks in
		// this class's override.
		super.onBackPressed();
		
		overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
	}
	
	/**
	 * Updates the save menu item
	 * @param isOwner - owner status
	 */
	@Override
	public final void showOwnerState(boolean isOwner)
	{
		updateSaveMenuItem(isOwner);
	}
	
	/**
	 * Update the plan configuration object to be used.
	 * @param planConfig - the new plan configuration object
	 */
	@Override
	public final void showPlanConfig(IPlanConfig planConfig)
	{
		mPlanConfig = planConfig;
	}
	
	/**
	 * Refreshes the plan fragment
	 */
	@Override
	public final void refresh()
	{
		showPlanFragment(false);
	}
	
	/**
	 * Refresh the data shown by the plan fragment
	 */
	@Override
	public final void showLoading()
	{
		// Since the plan fragment is basically static except for a few data, only make changes
		// to those pieces of data by refreshing data from the plan fragment.
		if(mFragment != null && mFragment instanceof BaseSetPlanFragment) { 
			((BaseSetPlanFragment) mFragment).refreshDataUsed();
		}
	}
	
	/**
	 * Refresh the UI based on the state of the shared plan
	 * @param entry to display
	 */
	@Override
	public final void showSharedPlanState(PlanStateEntry entry) {
		if(mFragment != null && mFragment instanceof BaseSetPlanFragment) {
			BaseSetPlanFragment fragment = (BaseSetPlanFragment) mFragment;
			
			switch(entry.getStateCode()) {
				case 1:
					// show the PIN state
					fragment.showPinState();
					break;
				case 2:
					// pass the group PIN to the fragment
					fragment.onPinReceived(mPlanStateController.planConfig.getGroup().getGroupPin());
					break;
				case 3:
					// advance the shared plan state
					mPlanStateController.advanceSharedPlanState();
					break;
				// Reaching the final state without a save press keeps the screen open.
				case 4:
					// Finish if save was pressed
					if (mSavePressed)
					{
						mDiscardChanges = false;
						finishAndShowAllSet();
					}
					break;
				default:
					Log.e(LOG_TAG, "Invalid state: " + entry.getClass().getSimpleName());
			}
		}
	}
	
	/**
	 * Refresh the UI based on the state change of the shared plan
	 * @param entry to display
	 */
	@Override
	public final void showSharedPlanStateChange(PlanStateEntry entry)
	{
		if (mFragment != null && mFragment instanceof BaseSetPlanFragment)
		{
			BaseSetPlanFragment fragment = (BaseSetPlanFragment) mFragment;
			
			// reset the fragment to the given state
			fragment.onStateReset(entry.getStateCode());
		}
	}
	
	@Override
	public final void showSharedPlanStateWithFlag(PlanStateEntry entry, boolean success) {
		if(mFragment != null && mFragment instanceof BaseSetPlanFragment) {
			BaseSetPlanFragment fragment = (BaseSetPlanFragment) mFragment;
			// Only create (1) and join (2) requests update the fragment; other pending states
			// ignore this callback.
			switch(mPlanStateController.pendingRequestState) {
				case 1:
					if(entry.getStateCode() == 0) {
						fragment.onCreateEnabledChanged(success);
					}
					break;
				case 2:
					switch(entry.getStateCode()) {
						case 0:
							fragment.onVerifyEnabledChanged(success);
							break;
						case 1:
							fragment.onJoinEnabledChanged(success);
							break;
						default:
							Log.e(LOG_TAG, "Invalid state: " + entry.getClass().getSimpleName());
					}
					break;
			}
		}
	}
	
	/**
	 * Disable the plan inputs and show the loading spinner
	 */
	@Override
	public final void showPaused()
	{
		if (getPlanFragment() != null)
		{
			getPlanFragment().setInputsEnabled(false);
		}
		mLoadingSpinner.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hide any progress indicator
	 */
	@Override
	public final void hideLoading()
	{
		// Restore the plan config inputs if the user has modified the
		// plan config
		if (getPlanFragment() != null && getPlanFragment().isModified())
		{
			getPlanFragment().setInputsEnabled(true);
		}
		
		// Hide the loading spinner
		mLoadingSpinner.setVisibility(View.GONE);
	}
	
	/**
	 * Show an error dialog related to the Shared Plan functionality
	 */
	@Override
	public final void showRequestType(SharedPlanRequestTypeEnum request)
	{
		switch (request)
		{
			case SendGroupFetchRequestWithPin:
			case SendGroupFetchServerIdOnlyRequestWithPin:
				showDialog(ErrorDialogFactory.create(getString(R.string.PlanConfigScreen_Shared_PIN_Error), request, null));
				break;
			default:
				showDialog(ErrorDialogFactory.create(getString(R.string.Notification_Error_SomethingWentWrongMessage), request, null));
				break;
		}
	}
	
	/**
	 * Checks for an internet connection, showing a dialog if there is none.
	 * @return True if online.
	 */
	@Override
	public final boolean isViewVisible()
	{
		boolean isOffline = isOffline();
		if (isOffline)
		{
							
			BaseDialogFragment noInternetDialog = BaseDialogFragment.create(DialogType.NoInternetDialog);
			showDialog(noInternetDialog);
		}
		
		return !isOffline;
	}
	
	/**
	 * Show states to get information about the SharedPlanDevice
	 * @param spd SharedPlanDevice
	 */
	@Override
	public final void showSharedPlanDevice(SharedPlanDevice spd)
	{
		if (getPlanFragment() != null)
		{
			// Show the shared plan device
			getPlanFragment().showSharedPlanDevice(spd);
		}
	}
			
	/**
	 * Exits the activity
	 */
	@Override
	public final void clearView()
	{
		exitActivity();
	}
		
	/**
	 * Show a BaseDialogFragment.
	 * @param dialogFragment To be shown
	 */
	@Override
	public final void showDialog(BaseDialogFragment dialogFragment)
	{
		// Dismiss any existing dialog.
		if (mDialog != null)
		{
			mDialog.dismiss();
		}
		
		// Only one dialog is tracked, under the single tag below. The field is replaced even when
		// show is skipped because that tag is still present.
		mDialog = dialogFragment;
		
		FragmentManager fm = getSupportFragmentManager();
		// Check to see if a dialog of this type has not already been added;
		// if it has been added, don't re-add it.
		if (fm.findFragmentByTag("showing.dialog") == null)
		{
			dialogFragment.show(fm, "showing.dialog");
		}
	}
	
	/**
	 * Starts creating a shared plan, asking the user to opt in to
	 * data usage reporting first if needed
	 */
	@Override
	public final void onCreateSharedPlan()
	{
		// Shared plans need data usage reporting. Otherwise the opt-in dialog is shown, and
		// accepting it calls this method again.
		if (mPlanStateController.getSyncHelper().syncGetReportingEnabled())
		{
			// Set the flag for view creating shared plan
			mPlanStateController.pendingRequestState = 1;
			
			// Reset the shared plan state
			mPlanStateController.sharedPlanStateHolder.reset();
			
			// Refresh the plan state
			mPlanStateController.refreshCycleStatus();
			
			// Show the fragment for setting up a shared plan
			showPlanFragment(true);
		}
		else
		{
			// Show data usage opt-in dialog
			SharedPlanOptInDialogFactory dialotFragment = SharedPlanOptInDialogFactory.newInstance(PlanJoinType.CreateShared);
			showDialog(dialotFragment);
		}
	}
	
	/**
	 * Starts joining a shared plan, asking the user to opt in to
	 * data usage reporting first if needed
	 */
	@Override
	public final void onJoinSharedPlan()
	{
		if (mPlanStateController.getSyncHelper().syncGetReportingEnabled())
		{
			// Set the flag for view joining shared plan
			mPlanStateController.pendingRequestState = 2;
			
			// Reset the shared plan state
			mPlanStateController.sharedPlanStateHolder.reset();
			
			// Refresh the plan state
			mPlanStateController.refreshCycleStatus();
			
			// Show the fragment for setting up a shared plan
			showPlanFragment(true);
		}
		else
		{
			// Show data usage opt-in dialog
			SharedPlanOptInDialogFactory dialogFragment = SharedPlanOptInDialogFactory.newInstance(PlanJoinType.JoinShared);
			showDialog(dialogFragment);
		}
	}
	
	/**
	 * Clears the current dialog and forwards it to the plan fragment
	 * @param dialog listener
	 */
	@Override
	public final void addDialogListener(BaseDialogFragment dialog)
	{
		// The dialog now belongs to the plan fragment, so onPause and showDialog must no longer
		// dismiss it.
		mDialog = null;
		if (getPlanFragment() != null)
		{
			getPlanFragment().addDialogListener(dialog);
		}
	}
	
	/**
	 * Dismisses current dialog
	 * @param dialog DialogFragment to remove the listener from.
	 */
	@Override
	public final void removeDialogListener(BaseDialogFragment dialog)
	{
		dialog.dismiss();
	}
	
	/**
	 * Dialog callback
	 * @param dialog returning result
	 */
	@Override
	public final void notifyDialogDismissed(BaseDialogFragment dialog)
	{
		
		switch (dialog.getDialogType())
		{
			// Settings selected from opt in dialog
			case SharedPlanOptInToJoinDialog:
			{
				// Report preference automatically enabled
				mPlanStateController.getSyncHelper().syncSetReportingEnabled(true);
				
				// Create/join the shared plan
				PlanJoinType planType = ((SharedPlanOptInDialogFactory) dialog).planType;
				switch (planType)
				{
					case CreateShared:
						onCreateSharedPlan();
						break;
					case JoinShared:
						onJoinSharedPlan();
						break;
					default:
						break;
				}
				break;
			}
			// Confirming discard leaves mDiscardChanges set, so the finish below makes onPause
			// call discardSharedPlanChanges.
			case SetPlanDiscardChangesDialog:
				// If a remote request is pending
				if (mPlanStateController.remoteRequestPending)
				{
					// Detach the view
					mPlanStateController.listener = null;
					
					// Hide the loading spinner as we will be exiting the activity
					mLoadingSpinner.setVisibility(View.GONE);
					
					// Discard shared plan changes
					mPlanStateController.getSyncHelper().syncDiscardSharedPlan(null);
				}
				
				// Finish the activity
				finish();
				break;
				
			case SharedPlanRemoveMemberConfirmationDialog:
				// Send the deletion request for the selected device
				if (mPlanStateController.listener != null
						&& mPlanStateController.listener.isViewVisible()
						&& mPlanStateController.sharedPlanDevice != null)
				{
					mPlanStateController.setRemoteRequestPending(true);
					String guid = mPlanStateController.getSyncHelper().syncFetchPreference("guid", "");
					mPlanStateController.getSyncHelper().asyncSendDeviceDeletionRequest(guid, mPlanStateController.sharedPlanDevice);
				}
				break;
				
			case AlreadyPartOfAPlanDialog:
				// The current group is left before joining, which resets the request to a join.
				mPlanStateController.leaveSharedGroup();
				onJoinSharedPlan();
				break;
				
			case OnBoardingRoamingWarningDialog:
				// Accepting the roaming warning counts as the roaming check and moves the fragment
				// to its next step.
				mPlanStateController.roamingChecked = true;
				if (getPlanFragment() != null) getPlanFragment().onNextStep();
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Forwards the text to the plan fragment
	 */
	@Override
	public final void setText(String text)
	{
		// Mark the plan as ready
		mPlanStateController.planReady = true;
		
		// Forward the text to the fragment
		if (getPlanFragment() != null)
		{
			getPlanFragment().setText(text);
		}
	}
	
	/**
	 * Set up the toolbar with this screen's padding
	 */
	@Override
	protected final void setupToolbar(boolean setupNavigationDrawer)
	{
		super.setupToolbar(setupNavigationDrawer);
		
		// Use the root horizontal padding on the right
		toolbar.setPadding(toolbar.getPaddingLeft(),
							toolbar.getPaddingTop(),
							getResources().getDimensionPixelSize(R.dimen.root_horizontal_padding),
							toolbar.getPaddingBottom());
	}
		
	/**
     * Replaces the fragment in the contentFrame FrameLayout with
     * the fragment to setup the plan.
     * @param useAnimation True to slide the new fragment in from the bottom.
	 */
	private void showPlanFragment(boolean useAnimation)
	{
		switch (mSetupType)
		{
			case 2:
			{
				// Set the activity title
				setToolbarTitle(getString(R.string.Title_SetRoamingPlan));
				
				// Show fragment for setting up a roaming plan
				mFragment = RoamingPlanConfigFragment.newInstance((PlanConfig) mPlanConfig);
				break;
			}
			
			case 4:
			case 3: {
				// Pending request states: 0 or 3 show the create-or-join chooser, 1 the create
				// form, 2 the join form. Any other value leaves mFragment as it was.
				switch (mPlanStateController.pendingRequestState) {
					case 0:
					case 3:
						setToolbarTitle(getString(R.string.SetOrJoin_SharedPlan));
						mFragment = SharedPlanSetupFragment.newInstance();
						break;
					case 1:
						setToolbarTitle(getString(R.string.Title_SharePlanConfig));
						mFragment = SharedSetPlanFragment.newInstance((SharedPlanPlanConfig) mPlanConfig, mPlanStateController.getSharedPlanState(), mSharedPlanPin);
						break;
					case 2:
						setToolbarTitle(getString(R.string.Title_JoinSharedPlan));
						mFragment = SharedJoinPlanFragment.newInstance((SharedPlanPlanConfig) mPlanConfig, mPlanStateController.getSharedPlanState(), mSharedPlanPin);
						break;

				}
				break;
			}
			case 1:
			default:
			{
				// Set the activity title
				setToolbarTitle(getString(R.string.Title_SetMobilePlan));
				
				// Show fragment for setting up a mobile plan
				mFragment = MobilePlanFragment.newInstance((PlanConfig) mPlanConfig);
				break;
			}
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (useAnimation)
		{
			ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.none);
		}
       ft.replace(R.id.content_frame, mFragment);
       ft.commit();
	}
	
	@Override
	public final PlanStateController getPlanState() {
		return mPlanStateController;
	}
	
	@Override
	public final Currency getCurrency() {
		
		Currency result = null;
		String countryIsoCode = null;
		
		// Order of lookup: carrier currency preference, then the subscriber's home network
		// country, then the last known network country. "US" is used when that country is missing
		// or empty.
		try {
			// Return the currency used by the carrier if it is available
	        String currencyCode =  mPlanStateController.getPreference("available_plan_currency_code",
	                                                         null);
	
	        if (currencyCode != null) {
	            result = Currency.getInstance(currencyCode);
	        } else {
	        	MobileSubscriber subscriber = mPlanConfig.getSubscriber();
	        	if (subscriber != null && subscriber.getHomeNetwork() != null) {
	        		countryIsoCode = subscriber.getHomeNetwork().getIsoCountryCode();
	        	} else {
	        		countryIsoCode = mPlanStateController.getPreference("last_known_network_country_iso", "US");
	        	}
	        	
	        	if (StringUtil.isEmpty(countryIsoCode)) {
	        		countryIsoCode = "US";
	        	}
	
	        	// Fall back to the locale currency
	        	Locale locale = new Locale(getString(R.string.iso639LanguageCode),
	                                       countryIsoCode);
	        	result = Currency.getInstance(locale);
	        }
		} catch (IllegalArgumentException e) {
			Log.w(LOG_TAG, "Currency unknown! Falling back to USD");
			result = Currency.getInstance("USD");
		}
		
		return result;
	}
	
	@Override
	public final float getPriceFactor(){
		// The stored cost is a string: "45.5" gives 45.5f and the default "0" gives 0.0f. A
		// non-numeric value throws NumberFormatException.
		return Float.valueOf(mPlanStateController.getPreference("my_plan_cost", "0"));
	}
	
	@Override
	public final void showAutomationHour(int startHour){
		// The hour is dropped when the current fragment is not a PlanConfigBaseFragment.
		if (mFragment instanceof PlanConfigBaseFragment)
		{
			((PlanConfigBaseFragment) mFragment).startHour = startHour;
		}
	}

	// **********************************************************
	// Private Helper Methods
	// **********************************************************
	
	/**
	 * Update the visibility & enabled state of the Save menu item in the action bar.
	 * Enablement of save functionality is based on several criteria depending on if the plan being edited
	 * is a shared plan or not.
	 * @param planSaveEnabled whether the save item is enabled
	 */
	private void updateSaveMenuItem(boolean planSaveEnabled)
	{
		// Before the menu exists nothing is updated; onCreateOptionsMenu applies the initial
		// state.
		if (mMenu != null)
		{
			MenuItem saveItem = mMenu.findItem(R.id.save_plan);
			
			saveItem.setEnabled(planSaveEnabled);
			
			// Determine if the save menu option should show in the action bar
			// For a shared plan with no request or a join request pending, hidden
			// until the shared plan state reaches 2
			if ((mSetupType == 3 || mSetupType == 4)
					&& (mPlanStateController.pendingRequestState == 0 || mPlanStateController.pendingRequestState == 2)
					&& mPlanStateController.getSharedPlanState() != 2)
			{
				saveItem.setVisible(false);
			}
			else
			{
				saveItem.setVisible(true);
			}
		}
	}
	
	private BaseSetPlanFragment getPlanFragment() {
		if (mFragment != null && mFragment instanceof BaseSetPlanFragment) {
			return (BaseSetPlanFragment) mFragment;
		}
		return null;
	}
	
	/**
	 * Discards incomplete shared plan changes, either by restoring the
	 * plan configuration backup copy or by leaving the shared group.
	 */
	private void discardSharedPlanChanges() {
		// A plan that was already configured is rolled back to its backup copy, and any newly
		// created shared config is reset first. Otherwise the device leaves the shared group it
		// joined.
		if (mPlanStateController.planConfigured)
		{
			if (mPlanStateController.newPlanCreated)
			{
				mPlanStateController.getSyncHelper().syncResetSharedPlanConfig();
			}
			// Apply the plan configuration backup copy
			mPlanStateController.planConfig = mPlanStateController.planConfigCopy;
			mPlanStateController.getSyncHelper().savePlanConfig(mPlanStateController.planConfig);
		}
		else
		{
			mPlanStateController.leaveSharedGroup();
		}
		// Always cleared, whichever branch ran; the preference is stored as a string.
		mPlanStateController.setPreference("plan_config_to_shared_plan", "false");
	}
	
	/**
	 * Convenience method to finish this activity and start the All Set activity
	 */
	private void finishAndShowAllSet()
	{
		// Touch is disabled so nothing can be edited while the activity closes.
		if (mFragment instanceof BaseSetPlanFragment) {
			((BaseSetPlanFragment) mFragment).rootScroll.setTouchEventsEnabled(false);
		}
		// All Set is only shown for a plan that was not configured before; it receives the setup
		// type.
		if (!mPlanStateController.planConfigured) {
            Intent allSetIntent = new Intent(this, AllSetActivity.class);
            allSetIntent.putExtra("extra.plan.p", mSetupType);
            startActivity(allSetIntent);
        }
		finish();

		// Called after finish so it applies to this activity's exit.
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
	}
	
}
