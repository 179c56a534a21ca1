package com.velnovel.android.da.client.common.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.velnovel.android.da.common.sdk.Intents;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.WidgetData;
import com.velnovel.android.da.common.utilities.ResourceUtil;
import com.velnovel.android.da.common.utilities.WidgetUtil;

import java.util.ArrayList;

/**
 * Home-screen plan widget. The engine broadcasts WIDGET_UPDATE with its widget data and the
 * configs of the widgets to draw; removed widgets and new sizes go back to the engine as
 * WIDGET_REMOVED and WIDGET_CONFIG_CHANGED broadcasts.
 */
public class WidgetPlans extends AppWidgetProvider
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intents.WIDGET_UPDATE.equals(intent.getAction()))
        {
            WidgetData widgetData = intent.getParcelableExtra(Intents.WidgetExtras.WIDGET_DATA);
            ArrayList<WidgetConfig> widgetConfigs = intent.getParcelableArrayListExtra(Intents.WidgetExtras.WIDGET_CONFIGS);

            if (widgetData != null && widgetConfigs != null)
            {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (WidgetConfig widgetConfig : widgetConfigs)
                {
                    RemoteViews views = new RemoteViews(context.getPackageName(),
                            ResourceUtil.getResourceIdByNameAndType(context, "widget_plans", ResourceUtil.RESOURCE_LAYOUT));
                    // No mode is passed, so the widget shows the Mobile series.
                    WidgetUtil.updatePlanWidgetViews(context, views, widgetData, null);
                    appWidgetManager.updateAppWidget(widgetConfig.getId(), views);
                }
            }
        }
        else
        {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        Intent intent = new Intent(Intents.WIDGET_CONFIG_REMOVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(Intents.WidgetExtras.WIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        // Type 0 makes the engine store only the new size of the widget.
        WidgetConfig widgetConfig = new WidgetConfig();
        widgetConfig.setType(0);
        widgetConfig.setId(appWidgetId);
        widgetConfig.setWidth(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
        widgetConfig.setHeight(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));

        Intent intent = new Intent(Intents.WIDGET_CONFIG_CHANGED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(Intents.WidgetExtras.WIDGET_CONFIG, widgetConfig);
        context.sendBroadcast(intent);
    }
}
