/*
 * Binds AppInfo entries to navigation drawer rows in a RecyclerView. An entry whose sortOrder is 1
 * gets a share-button row, and any other value gets a navigation row. Badge drawables and the
 * selected and default colors are resolved from the theme once, at construction.
 * setSelectedItemKey marks as active each entry whose state label matches the key, and that flag
 * picks the colors when a row is bound. Tapping a navigation row passes the entry's state to the
 * ApplicationCallbacks listener, while the share button calls onApplicationReady.
 */
package com.velnovel.android.da.client.common.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.AppInfo;
import com.velnovel.android.da.client.common.interfaces.ApplicationCallbacks;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;

import java.util.List;

public final class NavigationDrawerAdapter extends RecyclerView.Adapter {
    /**
     * Key compared with each entry's state.label to decide which entries are active.
     */
    private String selectedItemKey;

    private List<AppInfo> items;

    private ApplicationCallbacks listener;

    private Context context;

    private int selectedTextColor;
    private int selectedIconColor;
    private int defaultTextColor;
    private int defaultIconColor;
    private Drawable warningBadge;
    private Drawable defaultBadge;

    public NavigationDrawerAdapter(Context context, List<AppInfo> entries, ApplicationCallbacks applicationListener, String selectedItemKey) {

        this.listener = applicationListener;
        this.context = context;
        this.items = entries;

        // Must run after items is assigned, since it walks the list and sets each entry's active
        // flag.
        this.setSelectedItemKey(selectedItemKey);

        // Theme lookups happen once here, so each bind only applies values that are already
        // resolved.
        warningBadge = ThemeAttributes.resolveDrawable(context, R.attr.warning_badge_circle_outlined);
        defaultBadge = ThemeAttributes.resolveDrawable(context, R.attr.badge_circle_outlined);

        defaultTextColor = ThemeAttributes.resolveColor(context, R.attr.color_primary_2);
        defaultIconColor = ThemeAttributes.resolveColor(context, R.attr.drawer_default_icon_color);

        selectedTextColor = ThemeAttributes.resolveColor(context, R.attr.color_primary_1);
        selectedIconColor = ThemeAttributes.resolveColor(context, R.attr.drawer_primary_icon_color);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppInfo entry = items.get(position);
        // The cast holds because both holder types created in onCreateViewHolder extend
        // DrawerViewHolder.
        DrawerViewHolder vh = (DrawerViewHolder) holder;
        vh.bind(entry);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root;
        RecyclerView.ViewHolder vh = null;

        // viewType is the entry's sortOrder, taken from getItemViewType, so any value other than 1
        // falls to the navigation row layout.
        switch (viewType) {
            // view type 1 is the share button row
            case 1:
                root = getInflater().inflate(R.layout.drawer_list_item_share, parent, false);
                vh = new ShareButtonViewHolder(root);
                break;

            default:
                root = getInflater().inflate(R.layout.drawer_list_item, parent, false);
                vh = new NavItemViewHolder(root);
                break;
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        AppInfo entry = items.get(position);
        // Uses sortOrder as the view type. For example, an entry with sortOrder 1 is inflated as
        // the share row, and one with sortOrder 0 or 5 as a navigation row.
        return entry.sortOrder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Base holder for both row kinds; it toggles the divider, which both layouts must contain.
     */
    public class DrawerViewHolder extends RecyclerView.ViewHolder {
        private AppInfo boundEntry;

        protected final View rootView;
        protected final View divider;

        public DrawerViewHolder(View v) {
            super(v);

            this.rootView = v;
            this.divider = v.findViewById(R.id.divider);
        }

        public void bind(AppInfo entry) {
            boundEntry = entry;
            // The divider shows only for entries that need a permission.
            divider.setVisibility(boundEntry.needsPermission ? View.VISIBLE : View.GONE);
        }

    }

    public final class NavItemViewHolder extends DrawerViewHolder {
        private final TextView titleView;
        private final TextView iconView;
        private final View badgeView;
        private final TextView newBadgeView;

        public NavItemViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.nav_item_title);
            iconView = (TextView) v.findViewById(R.id.nav_item_icon);
            badgeView = v.findViewById(R.id.nav_item_badge);
            newBadgeView = (TextView) v.findViewById(R.id.new_feature_badge);
        }

        @Override
        public void bind(final AppInfo entry) {
            super.bind(entry);

            titleView.setText(entry.packageName);
            iconView.setText(entry.displayName);

            // Both branches set both colors because rows are recycled; a missing branch would keep
            // the previous entry's colors.
            if (entry.active) {
                titleView.setTextColor(selectedTextColor);
                iconView.setTextColor(selectedIconColor);
            } else {
                titleView.setTextColor(defaultTextColor);
                iconView.setTextColor(defaultIconColor);
            }

            // Priority 1 selects the warning badge, priority 2 the default badge, and any other
            // value hides the badge for now.
            switch (entry.priority) {
                case 1:
                    applyBadge(warningBadge);
                    break;
                case 2:
                    applyBadge(defaultBadge);
                    break;
                default:
                    badgeView.setVisibility(View.GONE);
                    break;
            }

            // Overrides the visibility chosen by the switch: only priority 0 stays hidden. For
            // example, priority 3 is set to GONE above and then made VISIBLE here without a new
            // background.
            if (entry.priority == 0) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
            }

            // The "New" badge is visible only when entry.hidden is true.
            newBadgeView.setVisibility(!entry.hidden ? View.GONE : View.VISIBLE);
            newBadgeView.setText(context.getResources().getString(R.string.New));

            // The listener is replaced on every bind, so a tap always reports the entry currently
            // shown in this row.
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.setAppListener(entry.state);
                }
            });
        }

        private void applyBadge(Drawable badge) {
            // View.setBackground exists from API 16 (JELLY_BEAN), so older devices use the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                badgeView.setBackground(badge);
            } else {
                badgeView.setBackgroundDrawable(badge);
            }
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    public final class ShareButtonViewHolder extends DrawerViewHolder {
        private final View shareButton;

        public ShareButtonViewHolder(View v) {
            super(v);
            shareButton = (View) v.findViewById(R.id.BtnShareApp);
        }

        @Override
        public void bind(AppInfo entry) {
            super.bind(entry);

            // Rebound each time; the tap goes to the listener without using the entry.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onApplicationReady();
                }
            });
        }
    }

    /**
     * Created lazily on the first onCreateViewHolder call and reused after that.
     */
    private LayoutInflater inflater;

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        return inflater;
    }

    /**
     * Every entry whose label equals the key becomes active, and all others become inactive. A
     * null key therefore leaves every entry inactive. No change notification is sent, so rows
     * already bound keep their colors until they are rebound.
     */
    public void setSelectedItemKey(String key) {
        selectedItemKey = key;
        for (AppInfo entry : items) {
            entry.active = entry.state.label.equals(selectedItemKey);
        }
    }
}
