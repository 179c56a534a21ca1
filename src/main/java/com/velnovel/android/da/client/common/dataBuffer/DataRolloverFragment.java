/*
 * Builds a vertical layout holding one data rollover toggle row and reports each toggle to the
 * host activity. onCreateView inflates the container, and onViewCreated finds its root layout,
 * adds the row built by ThemeAttributes.createToggleRow and wires the row's click. The host is
 * cast to CheckableItem in onAttach, so it must implement that interface or the cast throws.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.CheckableItem;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;

public final class DataRolloverFragment extends BaseFragment
{
  protected Context context;
  protected Resources fragmentResources;
  protected LayoutInflater layoutInflater;

  private LinearLayout rootLayout;
  private View rolloverRow;

  public CheckBox checkBox;
  public CheckableItem listener;
  private ViewGroup container;

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.context = getActivity();
    this.fragmentResources = getResources();
    this.layoutInflater = inflater;

    // The container parameter is overwritten with the inflated layout, so the field set next holds
    // this fragment's own view, not the parent.
    container = (ViewGroup) layoutInflater.inflate(R.layout.linear_layout_vertical, container, false);

    this.container = container;
    return container;
  }

  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    this.rootLayout = (LinearLayout) container.findViewById(R.id.root);

    rolloverRow = ThemeAttributes.createToggleRow(context, R.string.DataRollover_Enable, R.string.DataRollover_Description, layoutInflater);
    checkBox = (CheckBox) rolloverRow.findViewById(R.id.checkbox);
    rootLayout.addView(rolloverRow);

    rolloverRow.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // A tap anywhere on the row flips the checkbox and then reports its new state; an
        // unchecked box becomes checked and the listener receives true.
        checkBox.setChecked(!checkBox.isChecked());
        listener.setCheckedItem(checkBox.isChecked());
      }
    });
  }

  public final void onAttach(Activity activity)
  {
    super.onAttach(activity);
    listener = (CheckableItem) activity;
  }
}
