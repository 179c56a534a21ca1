package com.velnovel.android.da.client.common.databuffer;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.UsageListAdapter;

/**
 * A fragment which displays the user's app usage
 */
public final class AppsUsageFragment extends BaseFragment {
    //ui
    /**
     * The list view of apps
     */
    public ListView appsList;

    /**
     * The adapter for the list view
     */
    public UsageListAdapter appAdapter;

    /**
     * Text view to display, if no usage is reported
     */
    public TextView noUsageText;

    /**
     * Layout that holds the app list view and the no usage TextView
     */
    private LinearLayout rootLayout;

    //external parameters
    /**
     * The inflater being used to populate the views
     */
    private LayoutInflater inflater;

    /**
     * The group that will be the parent view of the views
     */
    private ViewGroup containerGroup;

    //internal
    /**
     * The view we inflated in {@link AppsUsageFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    private View containerView;

    /**
     * The resources of this fragment
     */
    private Resources resources;

    /**
     * The parent group the container view is inflated into
     */
    private ViewGroup parentGroup;

    /**
     * Keeps the inflater, container and resources for later use. The list and the empty-state text
     * both start hidden.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.containerGroup = container;
        this.resources = getResources();

        parentGroup = container;
        // Passing false leaves attaching to the fragment framework. The parent still supplies the
        // layout params.
        containerView = this.inflater.inflate(R.layout.apps_list_container, parentGroup, false);

        appsList = (ListView) containerView.findViewById(R.id.list_view);
        rootLayout = (LinearLayout) containerView.findViewById(R.id.root);
        // Looked up under rootLayout, so no_usage must be inside the R.id.root layout.
        noUsageText = (TextView) rootLayout.findViewById(R.id.no_usage);

        // Uses the theme's activity background as the cache colour hint, so the list matches the
        // screen behind it while scrolling.
        appsList.setCacheColorHint(resolveThemeAttr(R.attr.activity_background));

        // Neither view is made visible here.
        appsList.setVisibility(View.GONE);
        noUsageText.setVisibility(View.GONE);

        return containerView;
    }
}
