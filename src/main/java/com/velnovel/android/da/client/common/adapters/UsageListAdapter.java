package com.velnovel.android.da.client.common.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.Log;

import java.util.List;

/**
 * Shows one row per app. When regularUseStart is above zero, rows before it form a free-usage
 * group, with headers at row 0 and at regularUseStart.
 */
public final class UsageListAdapter extends ArrayAdapter<IUsageStat> {

    public interface IconEditListener {
        void onEditIconClicked();
    }

    public int regularUseStart;
    public boolean hasFreeUsage;
    public long totalUsage;
    public long maxUsage;
    public boolean hideEditIcon;

    private Integer zeroRatedColor;
    private int listRowLayout;
    private Context context;
    private Resources resources;
    private IconEditListener iconEditListener;
    private LruCache<String, Drawable> iconCache;

    public UsageListAdapter(Context context, IconEditListener iconEditListener, List<IUsageStat> appUsages
            , long totalUsage, long maxUsage, int regularUseStart, boolean hideEditIcon) {
        super(context, R.layout.app_list_row, appUsages);
        this.hideEditIcon = hideEditIcon;
        // Zero or a negative value leaves hasFreeUsage false and regularUseStart at 0, so no
        // headers and no zero-rated colors appear.
        if (regularUseStart > 0) {
            this.hasFreeUsage = true;
            this.regularUseStart = regularUseStart;
        }
        this.maxUsage = maxUsage;
        this.totalUsage = totalUsage;
        this.listRowLayout = R.layout.app_list_row;
        this.context = context;
        this.resources = context.getResources();
        this.iconEditListener = iconEditListener;
        // The default LruCache sizeOf counts each entry as 1, so this caps the cache at 524288
        // icons rather than at a byte size.
        this.iconCache = new LruCache<>(512 * 1024);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returning false for every position makes every row display-only, so none can be selected or
     * clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Reuse a recycled row only when its tag holds a ViewHolder; otherwise inflate a new row
        // and attach a holder to it.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.app_list_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        IUsageStat usageStat = getItem(position);
        if (usageStat != null) {
            // A recycled row may still show a header from an earlier position, so hide it first
            // and show it again only on row 0 or regularUseStart.
            holder.headerTextContainer.setVisibility(View.GONE);
            if (hasFreeUsage) {
                if (position == 0) {
                    holder.headerText.setText(resources.getString(R.string.FreeUsage));
                    holder.headerTextContainer.setVisibility(View.VISIBLE);
                    if (hideEditIcon) {
                        holder.editIcon.setVisibility(View.GONE);
                    } else {
                        holder.editIcon.setVisibility(View.VISIBLE);
                        // The click listener is replaced each time row 0 is bound, so only the
                        // latest binding is active.
                        holder.editIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (iconEditListener != null) {
                                    iconEditListener.onEditIconClicked();
                                }
                            }
                        });
                    }
                } else if (position == regularUseStart) {
                    holder.headerText.setText(resources.getString(R.string.RegularUseApps));
                    holder.editIcon.setVisibility(View.GONE);
                    holder.headerTextContainer.setVisibility(View.VISIBLE);
                }
            }

            holder.icon.setImageDrawable(loadAppIcon(usageStat));

            styleProgressBar(holder.progressBarMobile, usageStat, PlanModeTypeEnum.Mobile, position);
            styleProgressBar(holder.progressBarWifi, usageStat, PlanModeTypeEnum.Wifi, position);
            styleProgressBar(holder.progressBarRoaming, usageStat, PlanModeTypeEnum.Roaming, position);
            holder.appName.setText(usageStat.getApp().getDisplayName());
            // This is the row's share of totalUsage as a whole percent. For example, 1500 of
            // 200000 bytes gives 0.75, shown as "1", while 800 of 200000 gives 0.4, which rounds
            // to "0" and is shown as "< 1".
            String percentUsage = totalUsage > 0 ? String.format("%.0f", (double) ((usageStat.getTotalUsage() * 100.0)) / (double) totalUsage) : "0";
            if (Integer.parseInt(percentUsage) <= 0) {
                percentUsage = "< 1";
            }
            holder.amountUsed.setText(BinaryUnitType.byteCountToString(context, usageStat.getTotalUsage()) + " - " + percentUsage + "%");
        }
        convertView.setEnabled(false);
        return convertView;
    }

    /**
     * The bar's layout weight is this mode's usage as a percent of maxUsage. For example, 30 of
     * 120 bytes gives a weight of 25.
     */
    private void styleProgressBar(View progressBar, IUsageStat usage, PlanModeTypeEnum planMode, int position) {
        // calculate percentage, NOT total usage, for this planMode
        long denominatorValue = maxUsage;
        long numerator = usage.getUsage(planMode);
        // Any nonzero usage gets a weight of at least 1 so a tiny share stays visible. For
        // example, 1 of 1000 gives 100*1/1000 = 0 by long division, which is raised to 1.
        long usageScaled = (numerator == 0 ? 0 : 1);
        float weightSum = Math.max(usageScaled, denominatorValue == 0 ? 0 : 100 * numerator / denominatorValue);

        // A width of 0 combined with a weight lets the parent LinearLayout split its width among
        // the bars by weight.
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weightSum));
        int color = 0;

        // Rows before regularUseStart are free usage and take the zero-rated color for every plan
        // mode.
        if (hasFreeUsage && position < regularUseStart) {
            // The zero-rated color is resolved once and reused, while the per-mode colors are
            // resolved again on every call.
            if (zeroRatedColor == null) {
                zeroRatedColor = ThemeAttributes.resolveColor(getContext(), R.attr.zero_rated);
            }
            color = zeroRatedColor;
        } else {
            switch (planMode) {
                case Mobile:
                    color = ThemeAttributes.resolveColor(getContext(), R.attr.mobile);
                    break;
                case Wifi:
                    color = ThemeAttributes.resolveColor(getContext(), R.attr.wifi);
                    break;
                case Roaming:
                    color = ThemeAttributes.resolveColor(getContext(), R.attr.roaming);
                    break;
                default:
                    color = ThemeAttributes.resolveColor(getContext(), R.attr.mobile);
                    break;
            }
        }

        progressBar.setBackgroundColor(color);
    }

    private Drawable loadAppIcon(IUsageStat usage) {
        String packageName = usage.getApp().getPackageName();
        // Keyed by package name. Both found icons and fallback icons are stored, so each name is
        // looked up only once until it is evicted.
        Drawable drawable = iconCache.get(packageName);
        if (drawable == null) {
            try {

                String item = packageName;
                // These names are not installed packages, so they map to bundled drawables instead
                // of going through PackageManager.
                if (item.equals("OS Services")) {
                    drawable = resources.getDrawable(R.drawable.ic_os_services);
                } else if (item.equals("system.media")) {
                    drawable = resources.getDrawable(R.drawable.ic_streaming_media);
                } else if (item.equals("Wifi Tethering")) {
                    drawable = resources.getDrawable(R.drawable.ic_os_services);
                } else if (item.equals("Usb Tethering")) {
                    drawable = resources.getDrawable(R.drawable.ic_os_services);
                } else {
                    Context context = this.getContext();
                    drawable = context.getPackageManager().getApplicationIcon(packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.format("Lookup default icon for [%s]", packageName);
                // An uninstalled name starting with "system." gets the OS services icon; any other
                // gets the default app icon.
                if (packageName.startsWith("system.")) {
                    drawable = resources.getDrawable(R.drawable.ic_os_services);
                } else {
                    drawable = resources.getDrawable(R.drawable.ic_default_app);
                }
            }
            iconCache.put(packageName, drawable);
        }
        return drawable;
    }

    /**
     * Holds the row's child views so that bound rows skip repeated findViewById calls.
     */
    private final class ViewHolder {
        View editIcon;
        TextView headerText;
        ViewGroup headerTextContainer;
        ImageView icon;
        TextView appName;
        TextView amountUsed;
        View progressBarMobile;
        View progressBarWifi;
        View progressBarRoaming;

        public ViewHolder(View target) {
            this.editIcon = target.findViewById(R.id.edit_icon);
            this.headerText = (TextView) target.findViewById(R.id.header_text_view);
            this.headerTextContainer = (ViewGroup) target.findViewById(R.id.header_text_view_container);
            this.icon = (ImageView) target.findViewById(R.id.icon);
            this.appName = (TextView) target.findViewById(R.id.app_name);
            this.amountUsed = (TextView) target.findViewById(R.id.amount_used);
            this.progressBarMobile = target.findViewById(R.id.progress_bar_mobile);
            this.progressBarWifi = target.findViewById(R.id.progress_bar_wifi);
            this.progressBarRoaming = target.findViewById(R.id.progress_bar_roaming);
        }
    }
}
