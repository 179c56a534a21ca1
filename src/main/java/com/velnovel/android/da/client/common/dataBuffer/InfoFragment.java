package com.velnovel.android.da.client.common.databuffer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovel.android.da.R;

/**
 * Base of the data buffer info pages: a hero image, an optional caption, a body text and an action
 * button that is hidden unless a page shows it. Each page fills these in bindContent.
 */
public abstract class InfoFragment extends BaseFragment {

    protected ImageView heroImage;
    protected TextView captionView;
    protected TextView textView;
    protected View actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_buffer_info, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        bindContent();
    }

    /**
     * Finds the views and hides the caption and the action button until a page sets them.
     */
    protected void setupViews() {
        heroImage = (ImageView) rootView.findViewById(R.id.hero_image);
        captionView = (TextView) rootView.findViewById(R.id.caption);
        textView = (TextView) rootView.findViewById(R.id.body);
        actionButton = rootView.findViewById(R.id.action_button);
        captionView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    public abstract void bindContent();

    protected final void setHeroImage(Drawable drawable) {
        heroImage.setImageDrawable(drawable);
    }

    protected final void setCaption(String caption) {
        captionView.setText(caption);
        captionView.setVisibility(View.VISIBLE);
    }

    protected final void setBody(String body) {
        textView.setText(body);
    }

    /**
     * Closes the info page.
     */
    public final class InfoActionListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }
}
