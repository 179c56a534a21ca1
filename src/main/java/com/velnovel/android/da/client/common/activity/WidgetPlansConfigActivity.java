/*
 * Configures a newly placed plan details home screen widget. onCreate builds a WidgetConfig from
 * the widget id in the intent extras, with type 1, page 0 and a minimum size in dp taken from
 * dimension resources. It returns RESULT_OK with that id, or finishes with RESULT_CANCELED when
 * extras are missing or the id is invalid. Once the engine connects, the config is sent to the
 * service and the activity finishes whether or not saving succeeds.
 */
package com.velnovel.android.da.client.common.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.utilities.Log;

/**
 * Creates a configuration Activity for creating a widget Plan Details home screen widget.
 */
public class WidgetPlansConfigActivity extends UsageViewBaseActivity
{
    private final WidgetConfig widgetConfig = new WidgetConfig();
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Canceled is set first so any early finish tells the widget host to drop the new widget.
        setResult(RESULT_CANCELED);
        
        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
        {
            // Set up the initial WidgetConfig data
            Resources resources = getResources();
            
            widgetConfig.setType(1);
            widgetConfig.setId(extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
            widgetConfig.setPage(0);
            // Divides the pixel dimension by the screen density to get dp, rounding down; for
            // example 330 px at density 1.5 gives 220.
            widgetConfig.setWidth((int) Math.floor(resources.getDimension(R.dimen.widget_normal_min_width)
                    / resources.getDisplayMetrics().density));
            widgetConfig.setHeight((int) Math.floor(resources.getDimension(R.dimen.widget_normal_min_height)
                    / resources.getDisplayMetrics().density));
            
            // Bail out if the widget id is invalid.
            if (widgetConfig.getId() == AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                Log.e("WidgetPlansConfig", "Invalid widget id");
                finish();
            }
            else
            {
                AnalyticsHelper.trackEvent(WidgetPlansConfigActivity.this, AnalyticsEvent.AddWidget);
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
                // The host expects the same widget id back in the result intent before it keeps
                // the widget.
                setResult(RESULT_OK, resultValue);
            }
        }
        else
        {
            Log.e("WidgetPlansConfig", "No widget extras");
            finish();
        }
    }
    
    @Override
    protected final void onEngineConnected()
    {
        super.onEngineConnected();

        try
        {
            Log.format("Saving new widget (%s)", widgetConfig.toString());
            // A remote service call; a RemoteException is logged and the activity still finishes
            // below.
            DataAssistantApplication.getService().addWidgetConfig(widgetConfig);
        }
        catch (RemoteException e)
        {
            Log.e("WidgetPlansConfig", Log.format("Error saving widget (%s)", widgetConfig.toString()));
        }

        finish();
    }
}
