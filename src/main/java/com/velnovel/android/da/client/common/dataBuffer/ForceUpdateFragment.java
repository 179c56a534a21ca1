/*
 * Shows a screen that blocks the feature until the app is updated. newInstance stores a caption
 * and an update URI in the fragment arguments, and onViewCreated reads them back. It then shows
 * the caption, or a default string when the caption is empty. The confirm button opens the update
 * URI, or a fixed store page when the URI is empty, and then finishes the activity. onAttach casts
 * the activity without a check, so the fragment can only be attached to
 * DataBufferForceUpdateActivity.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.activity.DataBufferForceUpdateActivity;
import com.velnovel.android.da.client.common.utils.AppHelper;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;

/**
 * Fragment showing notification for forcing users to update their app to access data buffer.
 */
public final class ForceUpdateFragment extends BaseFragment
{
    private View                            layoutView;
    private DataBufferForceUpdateActivity   host;
    String                                  updateUri;
    private String                          caption;
    private CustomTypeFaceButton            confirmButton;
    private TextView                        captionText;

    /**
     * The values travel in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment, rather than in fields.
     */
    public static ForceUpdateFragment newInstance(String updateUri, String shortDescription)
    {
        ForceUpdateFragment fragment = new ForceUpdateFragment();
        Bundle args = new Bundle();
        args.putString("forceUpdateCaption", shortDescription);
        args.putString("forceUpdateUri", updateUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        layoutView = inflater.inflate(R.layout.fragment_data_buffer_force_update, container, false);
        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Fills the resources field inherited from BaseFragment.
        resources = getResources();

        // These keys must match the ones written in newInstance; when a key is absent, the field
        // keeps its previous value.
        if (getArguments() != null && getArguments().containsKey("forceUpdateCaption"))
        {
            caption = getArguments().getString("forceUpdateCaption");
        }
        if (getArguments() != null && getArguments().containsKey("forceUpdateUri"))
        {
            updateUri = getArguments().getString("forceUpdateUri");
        }

        confirmButton = (CustomTypeFaceButton) layoutView.findViewById(R.id.confirm_button);
        captionText = (TextView) layoutView.findViewById(R.id.force_update_caption);
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //If a server provided update url exists, go to that, otherwise send users to the default store page.
                AppHelper.openUrl(getActivity(), updateUri.isEmpty() ? "http://sj.qq.com/myapp/detail.htm?apkName=com.example.datamanager" : updateUri);
                //Finish host activity
                getActivity().finish();
            }
        });

        //Set caption text. If size 0, show default.
        captionText.setText(caption.isEmpty()?getString(R.string.DataBuffer_Force_Update_Caption):caption);

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host of any other type throws ClassCastException here, during attach.
        host = (DataBufferForceUpdateActivity) activity;
    }
}
