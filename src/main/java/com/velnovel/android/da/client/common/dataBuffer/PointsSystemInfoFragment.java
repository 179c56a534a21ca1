/*
 * Info page that sets a hero image and body text, shows the action button and wires it to
 * InfoFragment's shared action listener.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.velnovel.android.da.R;

public final class PointsSystemInfoFragment extends InfoFragment {

   @Override
   public void bindContent() {
      setHeroImage(ContextCompat.getDrawable(getActivity(), R.drawable.ldb_img_hero_info));
      setBody(getString(R.string.DataBuffer_Info_PointsSystem_Body));
      actionButton.setVisibility(View.VISIBLE);

      actionButton.setOnClickListener(new InfoFragment.InfoActionListener());
   }
}
