/*
 * Shows an app-usage series in three fixed slots, each with an app icon, an amount and a unit, and
 * hides itself when the series is empty. updateApps keeps the series in pendingSeries while no
 * view exists, and onViewCreated applies it. onDestroyView clears rootView, so updates that arrive
 * later are kept for the next view. After each update, the parent CellularSeriesFactory is told
 * whether this child is visible.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.SummarySeries;
import com.velnovel.android.da.client.common.interfaces.UsageChartView;
import com.velnovel.android.da.client.common.view.CustomTextView;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.CollectionUtil;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class RecentAppsFragment extends BaseFragment {

    private ArrayList<LinearLayout> appViews;
    private UsageChartView listener;

    /**
     * App data that arrives before the view has been created is cached here.
     */
    private SummarySeries pendingSeries;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement UsageChartView fails here with ClassCastException.
        this.listener = (UsageChartView)activity;
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With rootView null, updateApps caches data instead of writing to views that no longer
        // exist.
        rootView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recent_apps, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appViews = new ArrayList<>();
        appViews.add((LinearLayout) rootView.findViewById(R.id.app_1));
        appViews.add((LinearLayout) rootView.findViewById(R.id.app_2));
        appViews.add((LinearLayout) rootView.findViewById(R.id.app_3));

        //apply any data cached before the view was created
        updateApps(pendingSeries);
    }

    public void updateApps(SummarySeries series) {
        //There is no recent app view yet so cache data to be used when the view is created
        if(rootView == null) {
            pendingSeries = series;
            return;
        }

        // A null series and a series with no usages take the same hidden path.
        List<Usage> usages = series == null ? null : series.usages;
        if(CollectionUtil.isEmpty(usages)) {
            rootView.setVisibility(View.GONE);
            for(LinearLayout appView : appViews) {
                appView.setVisibility(View.GONE);
            }
            ((CellularSeriesFactory)getParentFragment()).setChildVisible(rootView, false);
        } else {
            rootView.setVisibility(View.VISIBLE);
            int index = 0;
            for(Usage usage : usages) {
                // The usages must number at most three, because each one takes the next of the
                // three slots.
                LinearLayout appView = appViews.get(index++);
                ImageView icon = (ImageView)appView.findViewById(R.id.icon);
                TextView usageView = ((CustomTextView)appView.findViewById(R.id.usage));
                TextView unitsView = ((CustomTextView)appView.findViewById(R.id.usageUnits));
                appView.setVisibility(View.VISIBLE);
                icon.setImageDrawable(getAppIcon(usage.getAppVersion()));
                long count = usage.getTotalUsage();
                // The formatted text must be a number, a space and a unit; text such as "12 MB"
                // gives "12" and "MB", and text without a space has no second part.
                String[] countWithUnit = BinaryUnitType.byteCountToString(getActivity(), count).split(" ");
                usageView.setText(countWithUnit[0]);
                unitsView.setText(countWithUnit[1]);
            }
            // Hides the slots that received no usage; for example, two usages leave the third slot
            // hidden.
            for(; index < appViews.size(); index++) {
                appViews.get(index).setVisibility(View.GONE);
            }
            ((CellularSeriesFactory)getParentFragment()).setChildVisible(rootView, true);
        }
    }

    /**
     * Four fixed pseudo package names map to bundled drawables, and any other name is looked up as
     * an installed package. A name that is not installed falls back by prefix: "system." names get
     * the OS services icon and all others get the default app icon.
     */
    private Drawable getAppIcon(AppVersion appVersion) {
        Drawable icon;
        String appName = appVersion.getApp().getPackageName();
        PackageManager pm = getActivity().getPackageManager();
        try {
            if(StringUtil.equals(appName, "OS Services")) {
                icon = resources.getDrawable(R.drawable.ic_os_services);
            }
            else if(StringUtil.equals(appName, "system.media")) {
                icon = resources.getDrawable(R.drawable.ic_streaming_media);
            }
            else if(StringUtil.equals(appName, "Wifi Tethering")) {
                icon = resources.getDrawable(R.drawable.ic_os_services);
            }
            else if(StringUtil.equals(appName, "Usb Tethering")) {
                icon = resources.getDrawable(R.drawable.ic_os_services);
            }
            else {
                icon = pm.getApplicationIcon(appName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if(appName.startsWith("system.")) {
                icon = resources.getDrawable(R.drawable.ic_os_services);
            } else {
                icon = resources.getDrawable(R.drawable.ic_default_app);
            }
        }

        return icon;
    }
}
