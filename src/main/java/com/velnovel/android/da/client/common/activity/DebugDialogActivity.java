package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.interfaces.DialogListener;

/**
 * Debug gallery: lists every DialogType and shows the dialog the factory builds for the one
 * tapped.
 */
public class DebugDialogActivity extends DrawerActivity implements DialogListener
{
    public DebugDialogActivity()
    {
        super(R.string.OK, true, true, R.layout.phone_layout_empty, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LinearLayout contentFrame = (LinearLayout) findViewById(R.id.content_frame);
        ListView dialogList = new ListView(this);
        contentFrame.addView(dialogList);

        final DialogType[] types = DialogType.values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++)
        {
            names[i] = types[i].name();
        }
        dialogList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Types the factory does not build show nothing.
                BaseDialogFragment dialog = BaseDialogFragment.create(types[position]);
                if (dialog != null)
                {
                    dialog.show(getSupportFragmentManager(), types[position].name());
                }
            }
        });
    }

    @Override
    public void addDialogListener(BaseDialogFragment baseDialogFragment)
    {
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
}
