/*
 * Handles the continue tap on the welcome screen. Nothing happens until the agreement checkbox is
 * ticked; after that the tap is logged, the checkbox is locked and the host toggles to the next
 * page.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.view.View;

import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;

final class ContinueClickListener implements View.OnClickListener
{
    final WelcomeFragment welcomeFragment;

    ContinueClickListener(WelcomeFragment welcomeFragment)
    {
        this.welcomeFragment = welcomeFragment;
    }

    @Override
    public final void onClick(View view)
    {
        if (welcomeFragment.ppTouCheckbox.isChecked())
        {
            AnalyticsHelper.trackEvent(welcomeFragment.getActivity(),
                    AnalyticsEvent.WelcomeContinue);

            // The checkbox stays disabled until WelcomeFragment.onResume enables it again.
            welcomeFragment.ppTouCheckbox.setEnabled(false);

            // Show the next page
            welcomeFragment.welcomeListener.toggle();
        }
    }
}
