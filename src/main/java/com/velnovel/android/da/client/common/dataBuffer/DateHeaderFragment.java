/*
 * Shows a date header with a title and left and right arrows that mirror the state of a PanelState
 * listener. The listener comes from setListener, not from the host. refresh reads the title and
 * flags and null-checks each view, so it can run before the views exist. onViewCreated calls it
 * again, so a listener set early is still applied. The right arrow collapses the panel and the
 * left arrow expands it.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.PanelState;

public final class DateHeaderFragment extends BaseFragment implements View.OnClickListener
{
  private TextView dateText;
  private View rightArrow;
  private View leftArrow;
  private View rootView;

  private PanelState listener;

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = inflater.inflate(R.layout.date_header, container, false);

    return rootView;
  }

  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    dateText = (TextView) rootView.findViewById(R.id.date);
    leftArrow = rootView.findViewById(R.id.arrow_left);
    rightArrow = rootView.findViewById(R.id.arrow_right);

    leftArrow.setOnClickListener(this);
    rightArrow.setOnClickListener(this);

    refresh();
  }

  /**
   * Only delegates; unlike the other fragments, the listener is not taken from the host here.
   */
  public final void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }

  public final void onClick(View view)
  {
    // Clicks are ignored until setListener has supplied a listener.
    if (listener == null)
      return;

    if (view == rightArrow)
    {
      listener.collapsePanel();
    }
    else if (view == leftArrow)
    {
      listener.expandPanel();
    }
  }

  public final void setListener(PanelState listener)
  {
    this.listener = listener;
    // If the views are not created yet, the null checks in refresh skip them, and onViewCreated
    // repeats the refresh later.
    refresh();
  }

  public final void refresh()
  {
    if (this.listener == null)
      return;

    String title = listener.getPanelTitle();
    if (dateText != null)
    {
      dateText.setText(title);
    }

    boolean isOpen = listener.isExpanded();
    if (leftArrow != null)
    {
      // While isExpanded is false the left arrow is disabled and INVISIBLE, so it keeps its space
      // and the title does not shift.
      leftArrow.setEnabled(isOpen);
      if (isOpen)
      {
        leftArrow.setVisibility(View.VISIBLE);
      }
      else
      {
        leftArrow.setVisibility(View.INVISIBLE);
      }
    }

    boolean isCurrent = listener.isAnimating();
    if (rightArrow != null)
    {
      // The right arrow follows isAnimating in the same way: enabled and visible only while it
      // returns true.
      rightArrow.setEnabled(isCurrent);
      if (isCurrent)
      {
        rightArrow.setVisibility(View.VISIBLE);
      }
      else
      {
        rightArrow.setVisibility(View.INVISIBLE);
      }
    }
  }
}
