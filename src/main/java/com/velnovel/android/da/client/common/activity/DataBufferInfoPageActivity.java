/*
 * Shows one of four data-buffer info pages, chosen from the "info.page.type" intent extra and
 * defaulting to Redeem. onCreate picks the fragment, the title and the analytics screen for that
 * type. onResume and onPause use the same screen to start and end page tracking. For the
 * Unsupported page, the base class's unsupported redirect is skipped so that the page can be
 * shown.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.view.Menu;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.databuffer.DailyStreakInfoFragment;
import com.velnovel.android.da.client.common.databuffer.InfoFragment;
import com.velnovel.android.da.client.common.databuffer.PointsSystemInfoFragment;
import com.velnovel.android.da.client.common.databuffer.RedeemInfoFragment;
import com.velnovel.android.da.client.common.databuffer.UnsupportedDataFragment;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;

public class DataBufferInfoPageActivity extends BaseDataBufferActivity {
    // Enum
    public enum InfoPageType {
        Redeem,
        PointsSystem,
        Unsupported,
        DailyStreakSystem
    }

    // Class variables
    private InfoFragment infoFragment;

    // Helper state
    private InfoPageType pageType = InfoPageType.Redeem;
    /**
     * Must hold the same value at onResume and onPause so that start and end tracking name the
     * same screen.
     */
    private Screen infoPageSection = Screen.DataBufferInfoStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the page type
        Bundle extras = getIntent().getExtras();
        // The type is read before super.onCreate, so redirectIfUnsupported sees the requested page
        // even when the base onCreate calls it.
        if (extras != null && extras.containsKey("info.page.type")) {
            // Without the extra, pageType stays Redeem.
            pageType = (InfoPageType) extras.getSerializable("info.page.type");
        }

        super.onCreate(savedInstanceState);

        // Every current enum value sets infoFragment, so the default branch is not reached for
        // these four types.
        switch (pageType) {
            case Redeem:
                infoFragment = new RedeemInfoFragment();
                infoPageSection = Screen.DataBufferInfoStore;
                setTitle(getString(R.string.Title_DataBufferInfo_Store));
                break;
            case Unsupported:
                infoFragment = new UnsupportedDataFragment();
                infoPageSection = Screen.DataBufferInfoUnavailable;
                setTitle(getString(R.string.Title_DataBufferInfo_Unsupported));
                break;
            case PointsSystem:
                infoFragment = new PointsSystemInfoFragment();
                infoPageSection = Screen.DataBufferPointsSystem;
                setTitle(getString(R.string.Title_DataBufferInfo_PointsSystem));
                break;
            case DailyStreakSystem:
                infoFragment = new DailyStreakInfoFragment();
                infoPageSection = Screen.DataBufferDailyStreakSystem;
                setTitle(getString(R.string.Title_DataBufferInfo_DailyStreakSystem));
                break;

            default:
                break;
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, infoFragment).commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Do nothing
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Track analytics screen view.
        AnalyticsHelper.startPage(this, infoPageSection);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Track analytics screen end.
        AnalyticsHelper.endPage(this, infoPageSection);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected final int getTitleResId() {
        return 0;
    }

    @Override
    protected final void redirectIfUnsupported() {
        // The Unsupported page skips the redirect; every other type keeps the base behaviour.
        if (pageType != InfoPageType.Unsupported) {
            super.redirectIfUnsupported();
        }
    }
}
