package com.velnovel.android.da.client.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.PlanData;
import com.velnovel.android.da.client.common.databuffer.DataAllocationFragment;
import com.velnovel.android.da.client.common.interfaces.SharedPlanHost;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;

import java.util.List;

/**
 * Splits a shared plan's data between the group's devices. Save sends the devices with their
 * quotas to the group; the screen closes once the group accepted them.
 */
public class DataAllocationActivity extends UsageViewBaseActivity implements SharedPlanHost
{
    private PlanModeTypeEnum planType = PlanModeTypeEnum.Mobile;
    private SharedPlanPlanConfig sharedPlanConfig;
    private List<SharedPlanDevice> devices;
    private DataAllocationFragment allocationFragment;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_layout_toolbar);
        setupToolbar(false);
        setToolbarTitle(getString(R.string.Title_DataAllocation));

        if (getIntent().hasExtra("ARG_PLAN_MODE_TYPE"))
        {
            planType = getIntent().getParcelableExtra("ARG_PLAN_MODE_TYPE");
        }
    }

    @Override
    protected void onEngineConnected()
    {
        super.onEngineConnected();

        // The fragment reads the plan and its devices as it is created.
        if (allocationFragment == null)
        {
            sharedPlanConfig = syncFetchSharedPlanConfigForPlanModeType(planType);
            devices = syncFetchAllSharedPlanDevices();
            allocationFragment = new DataAllocationFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, allocationFragment)
                    .commit();
        }
    }

    @Override
    protected final boolean shouldRefreshOnUsageUpdate()
    {
        return false;
    }

    @Override
    protected final PlanData createDataKey()
    {
        // this view does not use the usage data
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (menu.findItem(R.id.save_plan) == null)
        {
            getMenuInflater().inflate(R.menu.set_plan_menu, menu);
        }
        this.menu = menu;
        refreshDevices();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.save_plan)
        {
            asyncSendGroupUpdateRequest(getStoredGuid(), null, sharedPlanConfig,
                    sharedPlanConfig.getSharedPlanGroup().getQuotaType() == SharedPlanQuotaTypeEnum.Relative, devices);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleSharedPlanSuccess(SharedPlanResponse response)
    {
        super.handleSharedPlanSuccess(response);
        if (response.getRequestType() == SharedPlanRequestTypeEnum.SendGroupUpdateRequest)
        {
            finish();
        }
    }

    @Override
    public final SharedPlanPlanConfig getSharedPlanConfig()
    {
        return sharedPlanConfig;
    }

    @Override
    public final List<SharedPlanDevice> getDevices()
    {
        return devices;
    }

    @Override
    public final Context getContext()
    {
        return this;
    }

    /**
     * The fragment changed a device's quota: save is offered while the quotas differ from the
     * group's.
     */
    @Override
    public final void refreshDevices()
    {
        if (menu != null && menu.findItem(R.id.save_plan) != null)
        {
            menu.findItem(R.id.save_plan).setEnabled(allocationFragment != null && allocationFragment.isAdded() && allocationFragment.hasChanges());
        }
    }
}
