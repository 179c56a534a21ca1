package com.velnovel.android.da.client.common.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.AppRuleEntry;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.List;

/**
 * This class is an ArrayAdapter for a checkbox containing an application's
 * icon. An App Rule Entry is used to provide the data to the checkbox and
 * icon.
 */
public final class AppCheckboxAdapter extends ArrayAdapter<AppRuleEntry>
{
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private PackageManager packageManager;
    private int layoutResId = R.layout.row_checkbox_icon;

    /**
     * Constructor that requires a context and a List of AppRuleEntry.
     *
     * @param context The current context. This value cannot be null.
     * @param appRuleEntries List of AppRuleEntry.
     */
    public AppCheckboxAdapter(Context context, List<AppRuleEntry> appRuleEntries)
    {
        // The layout passed here is only the base class's default. getView inflates layoutResId
        // itself.
        super(context, R.layout.row_checkbox_icon, appRuleEntries);
        this.context = context;
        this.resources = context.getResources();
    }

    /**
     * Method used to update the view.
     *
     * @param position The position of the item within the adapter's data set of the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to.
     * @return View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;

        if (convertView == null)
        {
            // The inflater is created on first use and reused for every later row.
            if (inflater == null)
            {
                inflater = LayoutInflater.from(context);
            }

            // Passing false lets the parent supply layout params without attaching the row. The
            // list attaches the returned view itself.
            view = inflater.inflate(layoutResId, parent, false);
        }
        else
        {
            view = convertView;
        }

        AppRuleEntry appRuleEntry = getItem(position);

        // A recycled row whose entry is null is returned without its title, checkbox or icon being
        // rebound.
        if (appRuleEntry != null) {
            TextView textView = (TextView) view.findViewById(R.id.title);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon);

            // Checked means a rule exists for this app. A null rule shows the row unchecked.
            checkBox.setChecked(appRuleEntry.rule != null);
            // A focusable checkbox inside a list row would take the row's clicks and focus, so the
            // whole row stays the touch target.
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);

            textView.setText(appRuleEntry.appVersion.getLocalizedDisplayName());
            imageView.setImageDrawable(getAppIcon(appRuleEntry));
        }

        // Every row is enabled, matching areAllItemsEnabled and isEnabled below.
        view.setEnabled(true);

        return view;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    /**
     * @param appRuleEntry The current app rule entry.
     * @return The image drawable for the current app rule entry.
     */
    private Drawable getAppIcon(AppRuleEntry appRuleEntry)
    {
        Drawable drawable;
        // Package names can also be pseudo-names for traffic that is not an installed app, such as
        // "OS Services" or "Usb Tethering".
        String packageName = appRuleEntry.appVersion.getApp().getPackageName();

        try
        {
            // Pseudo-names map straight to bundled icons and never reach the package manager.
            if (StringUtil.equals(packageName, "OS Services"))
            {
                drawable = resources.getDrawable(R.drawable.ic_os_services);
            }
            else if (StringUtil.equals(packageName, "system.media"))
            {
                drawable = resources.getDrawable(R.drawable.ic_streaming_media);
            }
            else if (StringUtil.equals(packageName, "Wifi Tethering"))
            {
                drawable = resources.getDrawable(R.drawable.ic_os_services);
            }
            else if (StringUtil.equals(packageName, "Usb Tethering"))
            {
                drawable = resources.getDrawable(R.drawable.ic_os_services);
            }
            else
            {
                // The package manager is fetched on the first real package lookup and then cached.
                if (this.packageManager == null)
                {
                    this.packageManager = context.getPackageManager();
                }
                // Throws NameNotFoundException when no installed package has this name.
                drawable = this.packageManager.getApplicationIcon(packageName);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.format("Lookup default icon for [%s]", packageName);

            // Unknown names with a "system." prefix get the OS services icon. Every other unknown
            // name gets the generic app icon.
            if (packageName.startsWith("system."))
            {
                drawable = resources.getDrawable(R.drawable.ic_os_services);
            }
            else
            {
                drawable = resources.getDrawable(R.drawable.ic_default_app);
            }
        }

        return drawable;
    }
}
