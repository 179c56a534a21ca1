/*
 * Hosts a ShareReferralFragment and feeds it through LabelSizeProvider with values read from the
 * database. getWidth returns the stored referral count, getHeight the referral points, and
 * getSubtitle the install URI with a built-in fallback. The screen is tracked from onResume to
 * onPause.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.view.Menu;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.databuffer.ShareReferralFragment;
import com.velnovel.android.da.client.common.interfaces.LabelSizeProvider;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;

public class DataBufferShareReferralActivity extends BaseDataBufferActivity implements LabelSizeProvider {
    // Instance
    private Screen shareSection = Screen.DataBufferShareReferral;

    private ShareReferralFragment shareFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shareFragment = new ShareReferralFragment();

        // The fragment replaces whatever is in content_frame, and the commit runs later.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, shareFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Track analytics screen view.
        AnalyticsHelper.startPage(this, shareSection);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Do nothing
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Track analytics screen end.
        AnalyticsHelper.endPage(this, shareSection);
    }

    @Override
    protected final int getTitleResId() {
        return R.string.Title_ShareReferral;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //region LabelSizeProvider
    @Override
    public final String getReferralCode() {
        // Returns an empty string when no referral code is stored.
        return ApiProvider.getInstance().getDatabaseManager().getString("referral_code", "");
    }

    @Override
    public final int getWidth() {
        // Returns the stored referral count, not a size. Unset, it defaults to 4 here, while the
        // check-in screen reads the same key with a default of 0.
        return ApiProvider.getInstance().getDatabaseManager().getInt("referrals", 4);
    }

    @Override
    public final int getHeight() {
        // The default of 30 matches the referral entry screen's getReferralPoints.
        return ApiProvider.getInstance().getDatabaseManager().getInt("referral_points", 30);
    }

    @Override
    public final String getSubtitle() {
        // The built-in fallback is used only when app_install_uri is unset; the force-update
        // screen reads the same key with an empty default.
        return ApiProvider.getInstance().getDatabaseManager().getString("app_install_uri", "http://sj.qq.com/myapp/detail.htm?apkName=com.velnovel.android.da");
    }
    //endregion
}
