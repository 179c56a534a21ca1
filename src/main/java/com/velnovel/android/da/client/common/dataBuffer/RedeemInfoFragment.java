/*
 * Info page with a hero image, caption and body text, whose text view is left-aligned after the
 * base setup.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.velnovel.android.da.R;

public final class RedeemInfoFragment extends InfoFragment {

   @Override
   protected void setupViews() {
      super.setupViews();
      // Runs after super.setupViews so the left alignment replaces the base gravity.
      textView.setGravity(Gravity.LEFT);
   }

   @Override
   public void bindContent() {
      setHeroImage(ContextCompat.getDrawable(getActivity(), R.drawable.ldb_img_hero_info));
      setCaption(getString(R.string.DataBuffer_Info_Redeem_Caption));
      setBody(getString(R.string.DataBuffer_Info_Redeem_Body));
   }
}
