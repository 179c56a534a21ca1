/*
 * Shows the build-information screen. onCreate puts a BuildInfoFragment into the content frame.
 * Each reloadUsage call, once the engine is bound, reads the stored "guid" preference, writes it
 * into the fragment's build identifier text and makes the content view visible. Usage data is not
 * used, so no data key is created, and each visit is timed for analytics between onResume and
 * onPause.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.view.View;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.PlanData;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.databuffer.BuildInfoFragment;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;

public class AboutActivity extends UsageViewBaseActivity
{
    /** The logging identifier for this class */
    @SuppressWarnings("unused")
    private static final String TAG = AboutActivity.class.getSimpleName();

    /**
     * Guid last shown. It stays null until the first bound reload, so the first reload always
     * fills the text, and later reloads skip the view work when the preference is unchanged.
     */
    private String lastGuid;

    private BuildInfoFragment buildInfoFragment;

    /* (non-Javadoc)
     * @see com.velnovel.android.da.client.common.activity.UsageViewBaseActivity#shouldRefreshOnUsageUpdate()
     */
    @Override
    protected final boolean shouldRefreshOnUsageUpdate()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.activity_data_buffer);

        buildInfoFragment = new BuildInfoFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, buildInfoFragment)
                .commit();

        setupToolbar(false);
    }

    /*
     * (non-Javadoc)
     * @see com.velnovel.android.da.client.common.activity.UsageViewBaseActivity#reloadUsage()
     */
    @Override
    protected final void reloadUsage()
    {
        if (isEngineBound())
        {
            // Falls back to an empty string when the preference is absent; an empty guid still
            // counts as a change from null and is shown.
            String guid = syncFetchPreference("guid", "");
            // if anything was changed, load the changed items
            if ((lastGuid == null) || (lastGuid.compareTo(guid) != 0))
            {
                lastGuid = guid;

                buildInfoFragment.buildIdentifierText.setText(String.format(
                        getString(R.string.BuildIdentifier), guid));
                buildInfoFragment.contentView.setVisibility(View.VISIBLE);
            }
        }

        // Clears the loading state even when the engine isn't bound and nothing was shown.
        setUsageLoading(false);
    }

    /*
     * (non-Javadoc)
     * @see com.velnovel.android.da.client.common.activity.UsageViewBaseActivity#createDataKey()
     */
    @Override
    protected final PlanData createDataKey()
    {
        // this view does not use the usage data so returning null
        return null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with endPage in onPause so each visit is timed.
        AnalyticsHelper.startPage(this, Screen.About);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AnalyticsHelper.endPage(this, Screen.About);
    }
}
