/*
 * Hosts an EnterReferralFragment under a toolbar and handles submission of a referral code. The
 * TitledCounter setTitle callback is the submit path: it puts the fragment into a loading state,
 * passes the string to the data-buffer manager's markFailed, and tracks SubmitReferralCode.
 * onReferralCodeEvent clears loading and either finishes with RESULT_OK or shows a status message.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferReferralEvent;
import com.velnovel.android.da.client.common.databuffer.EnterReferralFragment;
import com.velnovel.android.da.client.common.interfaces.TitledCounter;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataBufferEnterReferralActivity extends BaseDataBufferActivity implements TitledCounter {

    private EnterReferralFragment referralFragment;

    @Override
    protected final int getTitleResId() {
        return R.string.DataBuffer_EnterReferral_PageTitle;
    }

    @Override
    protected final int getToolbarLayoutId() {
        return R.layout.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar is set up after this layout is in place.
        setContentView(R.layout.phone_layout_toolbar);

        // Setup the toolbar items.
        setupToolbar();

        referralFragment = new EnterReferralFragment();

        addFragment(referralFragment);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public final void setTitle(String title) {
        if (referralFragment != null) {
            referralFragment.setLoading(true);
        }

        // The string handed to setTitle is forwarded unchanged to markFailed.
        ApiProvider.getInstance().getDataBufferManager().markFailed(title);

        AnalyticsHelper.trackEvent(this, AnalyticsEvent.SubmitReferralCode);
    }

    @Override
    public final int getReferralPoints() {
        // Falls back to 30 when no referral_points value is stored.
        return ApiProvider.getInstance().getDatabaseManager().getInt("referral_points", 30);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReferralCodeEvent(DataBufferReferralEvent event) {
        if (referralFragment != null) {
            // Loading is cleared for every result, including failed events, which show nothing
            // else.
            referralFragment.setLoading(false);
            if (event.isSuccessful()) {
                // A count of 1 closes the screen with RESULT_OK, 2 reports an invalid code, 3
                // reports a code that cannot be used, and any other value only clears loading.
                switch (event.referralCount) {
                    case 1:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 2:
                        referralFragment.setStatusMessage(R.string.DataBuffer_EnterReferral_CodeInvalid);
                        break;
                    case 3:
                        referralFragment.setStatusMessage(R.string.DataBuffer_EnterReferral_CodeCannotBeUsed);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
