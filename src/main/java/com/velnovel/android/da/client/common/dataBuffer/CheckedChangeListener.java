/*
 * Reacts to the welcome checkbox changing state by enabling or disabling the host's toggle,
 * updating the continue control through WelcomeFragment, and logging an analytics event on every
 * change, whether ticked or unticked.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.widget.CompoundButton;

import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final WelcomeFragment welcomeFragment;

    CheckedChangeListener(WelcomeFragment welcomeFragment)
    {
        this.welcomeFragment = welcomeFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // This also runs for changes made in code, such as the flip from CheckboxToggleListener.
        welcomeFragment.welcomeListener.setEnabled(isChecked);

        welcomeFragment.updateAgreement(isChecked);

        // Send checkbox event
        AnalyticsHelper.trackEvent(welcomeFragment.getActivity(),
                AnalyticsEvent.WelcomeCheckbox);
    }
}
