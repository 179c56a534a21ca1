/*
 * Hosts the ungate confirmation fragment in an empty layout, with 0 for both the toolbar layout
 * and the title. It also answers the fragment's VisibilityState question about whether a referral
 * code can be entered.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.databuffer.DataBufferUngateConfirmationFragment;
import com.velnovel.android.da.client.common.interfaces.VisibilityState;

public class DataBufferUngateConfirmationActivity extends BaseDataBufferActivity implements
        VisibilityState {

    private DataBufferUngateConfirmationFragment ungateFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_layout_empty);

        this.ungateFragment = new DataBufferUngateConfirmationFragment();
        addFragment(this.ungateFragment);
    }


    @Override
    protected final int getToolbarLayoutId() {

        return 0;
    }


    @Override
    protected final int getTitleResId() {

        return 0;
    }


    @Override
    public void onBackPressed() {

        // The exit animation is set before super.onBackPressed(), so the screen slides out to the
        // bottom as it closes.
        overridePendingTransition(0, R.anim.slide_out_bottom);
        super.onBackPressed();
    }


    @Override
    public final boolean canEnterReferralCode() {

        // Only the presence of the key is checked; the stored value is never read.
        return ApiProvider.getInstance().getDatabaseManager()
                .containsKey("can_enter_referral_code");
    }
}
