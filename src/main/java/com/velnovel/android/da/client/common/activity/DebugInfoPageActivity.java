/*
 * Lists every InfoPageType in a plain ListView and opens DataBufferInfoPageActivity for the tapped
 * type, which is passed as the "info.page.type" extra. The list is shared through the infoPages
 * field: the inner adapter builds its rows from it, and the click handler maps a tapped position
 * back to the type. The dialog listener callbacks only dismiss the dialog they receive.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.activity.DataBufferInfoPageActivity.InfoPageType;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.interfaces.DialogListener;

import java.util.Arrays;
import java.util.List;

/**
 * Activity for displaying a list of info pages
 */
public class DebugInfoPageActivity extends DrawerActivity implements DialogListener
{
    /**
     * Set in onCreate and assigned again, with the same list, in the adapter constructor; row
     * positions index into it.
     */
    private List<InfoPageType> infoPages;

    public DebugInfoPageActivity()
    {
        super(R.string.OK, true, true, R.layout.phone_layout_empty, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LinearLayout contentFrame = (LinearLayout)findViewById(R.id.content_frame);
        // The list view is built in code and added to the drawer's content frame instead of being
        // inflated from a layout.
        ListView infoPageDebugView = new ListView(this);
        contentFrame.addView(infoPageDebugView);

        // The order of the enum constants fixes the row order, so position n maps to the nth
        // constant.
        infoPages = Arrays.asList(InfoPageType.values());
        infoPageDebugView.setAdapter(new InfoPageAdapter(this, infoPages));
        infoPageDebugView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent infoPageIntent = new Intent(DebugInfoPageActivity.this, DataBufferInfoPageActivity.class);
                InfoPageType infoPageType = infoPages.get(position);
                // Each case puts the same value it matched; a type without a case here opens the
                // page with no extra.
                switch (infoPageType)
                {
                    case Redeem:
                    {
                        infoPageIntent.putExtra("info.page.type", InfoPageType.Redeem);
                        break;
                    }
                    case PointsSystem:
                    {
                        infoPageIntent.putExtra("info.page.type", InfoPageType.PointsSystem);
                        break;
                    }
                    case Unsupported:
                    {
                        infoPageIntent.putExtra("info.page.type", InfoPageType.Unsupported);
                        break;
                    }
                    case DailyStreakSystem:
                    {
                        infoPageIntent.putExtra("info.page.type", InfoPageType.DailyStreakSystem);
                        break;
                    }
                }
                startActivity(infoPageIntent);
            }
        });
    }

    @Override
    public void addDialogListener(BaseDialogFragment baseDialogFragment)
    {
        // Each of the three listener callbacks dismisses the dialog passed in instead of keeping a
        // reference to it.
        baseDialogFragment.dismiss();
    }

    @Override
    public void removeDialogListener(BaseDialogFragment baseDialogFragment)
    {
        baseDialogFragment.dismiss();
    }

    @Override
    public void notifyDialogDismissed(BaseDialogFragment baseDialogFragment)
    {
        baseDialogFragment.dismiss();
    }

    private final class InfoPageAdapter extends ArrayAdapter<InfoPageType>
    {
        private int itemLayout = android.R.layout.simple_list_item_1;

        public InfoPageAdapter(Context context, List<InfoPageType> objects)
        {
            // No item list is handed to ArrayAdapter; getCount and getView below work from the
            // outer infoPages list instead.
            super(context, android.R.layout.simple_list_item_1);
            infoPages = objects;
        }

        @Override
        public int getCount()
        {
            return infoPages.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = null;
            // Recycles the row view when the list offers one and inflates a new one otherwise.
            if (convertView != null)
            {
                v = convertView;
            }
            else
            {
                LayoutInflater inflater = DebugInfoPageActivity.this.getLayoutInflater();
                v = inflater.inflate(itemLayout, parent, false);
            }

            InfoPageType type = infoPages.get(position);
            final TextView textView = (TextView)v.findViewById(android.R.id.text1);
            // Each row shows the enum constant's name as its text.
            textView.setText(type.name());

            return v;
        }
    }
}
