/*
 * Forwards a click on the add row to the host through the fragment's delegate, which then runs
 * refreshAlerts.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.view.View;

final class AddClickListener implements View.OnClickListener
{
    final AddItemFragment fragment;

    AddClickListener(AddItemFragment fragment) {this.fragment = fragment;}

    @Override
    public void onClick(View view) {
        fragment.delegate.refreshAlerts();
    }
}
