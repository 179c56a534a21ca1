/*
 * Hosts a list of apps that can be marked with checkboxes. The list starts hidden, and
 * AppItemClickListener forwards row taps to appSelectionHost, which onAttach takes from the
 * activity.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.AppCheckboxAdapter;
import com.velnovel.android.da.client.common.interfaces.CheckBoxListView;

/**
 * Zero-rated apps fragment
 * @class ZeroRateAppFragment
 */
public final class ZeroRateAppFragment extends BaseFragment
{
    private Context context;
    private View rootView;
    private LayoutInflater layoutInflater;
    public ListView appList;
    public AppCheckboxAdapter appAdapter;
    /**
     * Used by AppItemClickListener. A host that is not a CheckBoxListView throws
     * ClassCastException in onAttach, because that cast is not caught.
     */
    public CheckBoxListView appSelectionHost;

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        appSelectionHost = (CheckBoxListView) activity;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState)
    {
        context = getActivity();
        layoutInflater = inflater;

        rootView = layoutInflater.inflate(R.layout.zero_rate_app,
                container,
                false);

        appList = (ListView) rootView.findViewById(R.id.list_view);
        // The cache color hint matches the theme background drawn behind the list.
        appList.setCacheColorHint(resolveThemeAttr(R.attr.activity_background));

        // Starts as GONE, taking no layout space; nothing in this class makes it visible again.
        appList.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
}
