package com.velnovel.android.da.client.common.databuffer;

import android.view.View;

import com.velnovel.android.da.client.common.activity.DrawerActivity;

/**
 * Listener for clicks on the usage permission frame
 */
final class UsagePermissionClickListener implements View.OnClickListener {
    /**
     * The fragment this listener is handling
     */
    final NoDataPermissionFragment fragment;

    UsagePermissionClickListener(NoDataPermissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Resolved at click time, so the host activity must be a DrawerActivity.
        DrawerActivity activity = (DrawerActivity) fragment.getActivity();
        activity.maybeShowUsagePopup(false, true);
    }
}
