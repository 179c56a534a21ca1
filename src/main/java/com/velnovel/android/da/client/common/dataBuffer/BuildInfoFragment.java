package com.velnovel.android.da.client.common.databuffer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.R;

/**
 * About screen content: the build identifier, filled in by AboutActivity once the engine is
 * connected. The content stays hidden until then.
 */
public final class BuildInfoFragment extends BaseFragment
{
    public View contentView;
    public TextView buildIdentifierText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_build_info, container, false);
        contentView = rootView.findViewById(R.id.build_info_content);
        buildIdentifierText = (TextView) rootView.findViewById(R.id.build_identifier_text);
        contentView.setVisibility(View.INVISIBLE);
        return rootView;
    }
}
