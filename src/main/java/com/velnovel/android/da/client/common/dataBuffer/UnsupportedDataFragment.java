/*
 * An InfoFragment page that fills in bindContent with an error hero image plus the
 * unsupported-data caption and body text.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.support.v4.content.ContextCompat;

import com.velnovel.android.da.R;

public final class UnsupportedDataFragment extends InfoFragment
{

    @Override
    public void bindContent()
    {
        // Set up Info
        setHeroImage(ContextCompat.getDrawable(getActivity(), R.drawable.ldb_img_hero_error));

        setCaption(getString(R.string.DataBuffer_Info_Unsupported_Caption));
        setBody(getString(R.string.DataBuffer_Info_Unsupported_Body));
    }

}
