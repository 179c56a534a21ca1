/*
 * Shows the screen asking for usage-data permission. It hides the second variant container,
 * inserts the first variant's view into the apps root and sends taps on the permission frame to
 * UsagePermissionClickListener. The casts mean the host must be a DrawerActivity.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.activity.DrawerActivity;

/**
 * A fragment which handles displaying the no data permission UI
 */
public final class NoDataPermissionFragment extends BaseFragment {
    /**
     * Creates a new instance of {@link NoDataPermissionFragment}
     */
    public static NoDataPermissionFragment newInstance() {
        return new NoDataPermissionFragment();
    }

    /**
     * Inflater used for creating our views
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is stored because onViewCreated needs it later to inflate the variant view.
        this.inflater = inflater;
        this.resources = getResources();

        return this.inflater.inflate(R.layout.apps_no_data_permission, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.variant_2_container).setVisibility(View.GONE);

        ViewGroup root = (ViewGroup) view.findViewById(R.id.apps_root);

        // Passing root without attaching it gives the child root's layout parameters, and addView
        // then attaches it once.
        root.addView(inflater.inflate(R.layout.summary_usage_permission_variant_1, root, false));

        view.findViewById(R.id.usagePermissionFrame).setOnClickListener(new UsagePermissionClickListener(this));

        ((DrawerActivity) getActivity()).requestUsagePopup(false);
    }
}
