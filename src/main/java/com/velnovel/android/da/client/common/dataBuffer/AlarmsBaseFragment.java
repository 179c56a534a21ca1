/*
 * Base for the alarm fragments: at view creation it caches the context, resources and inflater and
 * inflates a hidden vertical layout for subclasses to fill and then reveal. On attach, the host
 * activity becomes the AlertRuleHost delegate that subclasses call.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.AlertRuleHost;
import com.velnovel.android.da.common.utilities.Log;

public abstract class AlarmsBaseFragment extends BaseFragment
{

    // ================== INTERFACES =============================
    protected AlertRuleHost delegate;

    // ================== MEMBERS ================================

    protected View rootView;
    protected Context context;
    protected LayoutInflater inflater;
    protected Resources res;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = this.getActivity();
        res = this.getResources();
        /* Inflate the layout for this fragment */
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.linear_layout_vertical, container, false);
        // The layout starts GONE, so it takes no space until a subclass such as AddItemFragment
        // sets it visible in onViewCreated.
        rootView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try
        {
            delegate =(AlertRuleHost) activity;
        }
        catch(ClassCastException e){
            Log.e("AlarmsBaseFragment", "Activity must implement IAlarmsConfigureDelegate");
        }
    }

}
