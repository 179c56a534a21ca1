package com.velnovel.android.da.client.common.databuffer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnovel.android.da.client.common.utils.DimensionUtils;
import com.velnovel.android.da.client.common.view.UsageGraphDrawable;

/**
 * History screen content: the bar graph that GraphActivity fills with its series.
 */
public final class GraphFragment extends BaseFragment
{
    public UsageGraphDrawable graphDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ImageView graphImage = new ImageView(getActivity());
        graphImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(getResources(), 240)));
        graphImage.setScaleType(ImageView.ScaleType.FIT_XY);
        graphDrawable = new UsageGraphDrawable(getActivity());
        graphImage.setImageDrawable(graphDrawable);
        rootView = graphImage;
        return rootView;
    }
}
