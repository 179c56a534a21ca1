/*
 * Shows a list of NamedCount items as popup menu rows, inflating fab_popup_menu_item and reusing
 * rows through a holder kept in each view's tag. Each row shows the item's name as the title and
 * the string resource whose id is item.count as the icon glyph.
 */
package com.velnovel.android.da.client.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.NamedCount;
import com.velnovel.android.da.client.common.view.IcomoonIcon;

import java.util.List;

public final class FabPopupMenuAdapter extends ArrayAdapter<NamedCount> {
    private int layoutResId;
    private Context context;
    private List<NamedCount> items;

    public FabPopupMenuAdapter(Context context, List<NamedCount> items) {
        super(context, R.layout.fab_popup_menu_item, items);
        this.context = context;
        this.items = items;
        layoutResId = R.layout.fab_popup_menu_item;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        FabItemViewHolder holder;
        // Reuse a recycled row only when its tag is one of these holders. Otherwise inflate a
        // fresh row with attachToRoot false, because the list adds the row to its parent itself.
        if (v != null && v.getTag() instanceof FabItemViewHolder) {
            holder = (FabItemViewHolder) v.getTag();
        } else {
            v = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            holder = new FabItemViewHolder(v);
            v.setTag(holder);
        }

        NamedCount item = items.get(position);
        holder.titleView.setText(item.name);
        // item.count is read as a string resource id, so it must name an existing string or
        // getString throws Resources.NotFoundException.
        holder.iconView.setText(context.getString(item.count));

        return v;
    }

    @Override
    public int getCount() {
        // Counts the list held here, which is the same list handed to the superclass.
        return items.size();
    }

    private final class FabItemViewHolder {
        TextView titleView;
        IcomoonIcon iconView;

        FabItemViewHolder(View v) {
            titleView = (TextView) v.findViewById(R.id.title);
            iconView = (IcomoonIcon) v.findViewById(R.id.icon);
        }
    }
}
