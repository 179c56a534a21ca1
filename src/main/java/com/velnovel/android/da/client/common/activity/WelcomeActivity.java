/*
 * Routes the user after the engine connects: if the stored ONBOARDING_COMPLETE preference is "1"
 * it opens the main screen, otherwise it shows WelcomeFragment. It also serves as that fragment's
 * ToggleControl. termsOptIn starts from the metadata config's touPreChecked flag and setEnabled
 * changes it. toggle accepts the terms, marks onboarding complete and opens the main screen only
 * when the flag is set and the database is available.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.application.ActivityRoute;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.databuffer.WelcomeFragment;
import com.velnovel.android.da.client.common.interfaces.ToggleControl;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.utilities.AppsFlyerManager;

public class WelcomeActivity extends BasePhoenixActivity implements ToggleControl 
{
    /**
     * Opt-in state read by toggle; seeded in onCreate and overwritten by setEnabled.
     */
    private boolean termsOptIn;
	private WelcomeFragment touFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_layout_empty_no_scroll);
        termsOptIn = ApiProvider.getInstance().getDataBufferManager().getMetadataConfig().touPreChecked;
		// Kept per activity instance so onEngineConnected can test isAdded on the same object.
		touFragment = new WelcomeFragment();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	AnalyticsHelper.startPage(this, Screen.Welcome);
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	AnalyticsHelper.endPage(this, Screen.Welcome);
    }
    
    @Override
    public final void onEngineConnected()
    {
        super.onEngineConnected();        
        // The preference defaults to "0", so a missing value counts as onboarding not complete.
        if ("1".equals(getPhoenixHelper().syncFetchPreference("ONBOARDING_COMPLETE", "0"))) {
            launchMainScreen();
        } else if (!touFragment.isAdded()) {
        	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, touFragment).commit();
        }
    }
    
	@Override
	public final void toggle() {
		// Continue is enabled first and disabled again in the else branch when acceptance cannot
		// go ahead.
		touFragment.setContinueEnabled(true);
		// Both conditions are required; for example, opted in but with no database the button is
		// disabled and the user stays here.
		if (termsOptIn && getPhoenixHelper().isDatabaseAvailable()) {
            getPhoenixHelper().syncAcceptTermsOfService(true);
            AppsFlyerManager.trackEvent(getApplicationContext(), LeanplumEventsEnum.EVENT_ACCEPT_TOS.getEventName(), "true");
            // Once stored, the check in onEngineConnected sends later launches straight to the
            // main screen.
            getPhoenixHelper().syncUpdatePreference("ONBOARDING_COMPLETE", "1");
			launchMainScreen();
		} else {
			touFragment.setContinueEnabled(false);
		}
	}

	@Override
	public final void setEnabled(boolean enabled) {
        termsOptIn = enabled;
		if (!enabled) {
            // Clearing the opt-in also records that the terms are not accepted; setting it true
            // records nothing until toggle runs.
            getPhoenixHelper().syncAcceptTermsOfService(false);
		}
	}

	@Override
	public final boolean isChecked() {
        // Reports the config's pre-checked value rather than termsOptIn, and logs an opt-in or
        // opt-out event on every call.
        boolean checked = ApiProvider.getInstance().getDataBufferManager().getMetadataConfig().touPreChecked;
		AnalyticsHelper.trackEvent(WelcomeActivity.this, checked ? AnalyticsEvent.TouOptIn : AnalyticsEvent.TouOptOut);
	    return checked;
	}

	private void launchMainScreen() 
	{
		Intent intent = new Intent(this, ActivityRoute.DataBuffer.activityClass);
        // NEW_TASK with CLEAR_TASK starts the main screen in a fresh task, removing any activities
        // beneath it so Back cannot return to onboarding.
        final int flags = Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		intent.addFlags(flags);
		startActivity(intent);
		finish();
	}
}
