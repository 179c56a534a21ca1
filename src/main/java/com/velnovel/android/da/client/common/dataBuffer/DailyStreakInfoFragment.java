/*
 * Fills the daily streak info screen with its hero image, caption and body from resources, hiding
 * the caption view when its string is empty and showing it otherwise.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.velnovel.android.da.R;

public final class DailyStreakInfoFragment extends InfoFragment {

    @Override
    public void bindContent() {
        setHeroImage(ContextCompat.getDrawable(getActivity(), R.drawable.ldb_img_hero_treasurechest));

        String caption = getString(R.string.DataBuffer_Info_DailyStreakSystem_Caption);
        if (caption.isEmpty()) {
            captionView.setVisibility(View.GONE);
        } else {
            captionView.setVisibility(View.VISIBLE);
            captionView.setText(caption);
        }

        String body = getString(R.string.DataBuffer_Info_DailyStreakSystem_Body);
        setBody(body);
    }
}
