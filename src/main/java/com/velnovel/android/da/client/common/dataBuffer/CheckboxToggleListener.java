/*
 * Lets a tap anywhere on the terms container flip the WelcomeFragment checkbox; because the state
 * always changes, the flip fires that checkbox's change listener just like a direct tap.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.view.View;

final class CheckboxToggleListener implements View.OnClickListener
{
    final WelcomeFragment welcomeFragment;

    CheckboxToggleListener(WelcomeFragment welcomeFragment)
    {
        this.welcomeFragment = welcomeFragment;
    }

    @Override
    public final void onClick(View v)
    {
        welcomeFragment.ppTouCheckbox.setChecked(!welcomeFragment.ppTouCheckbox.isChecked());
    }
}
