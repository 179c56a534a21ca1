/*
 * Shows a confirmation screen whose confirm button closes the hosting activity and whose referral
 * button, shown only when the host allows it, opens the referral-entry screen. The host is
 * captured as a VisibilityState in onAttach, and onViewCreated asks it whether referral entry is
 * allowed, so the attach step must come first. A successful result for request code 200 finishes
 * the host and starts the main data buffer activity; any other result goes to the superclass
 * handler.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.activity.DataBufferActivity;
import com.velnovel.android.da.client.common.activity.DataBufferEnterReferralActivity;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.interfaces.VisibilityState;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;

public final class DataBufferUngateConfirmationFragment extends BaseFragment
{
  private View rootView;
  private Button confirmButton;
  private Button referralButton;

  private VisibilityState listener;

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = inflater.inflate(R.layout.fragment_data_buffer_ungate_confirmation, container, false);

    return rootView;
  }

  public final void onViewCreated(final View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    resources = getResources();

    // rootView was set in onCreateView, which the framework runs before onViewCreated, so these
    // lookups see the inflated layout.
    confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
    referralButton = (Button) rootView.findViewById(R.id.referral_button);

    // Confirming simply closes the hosting activity
    confirmButton.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        getActivity().finish();
      }
    });

    // the referral button is only shown when the hosting activity allows it
    if (listener.canEnterReferralCode())
    {
      referralButton.setVisibility(View.VISIBLE);
      referralButton.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View v)
        {
          Intent referralIntent = new Intent(getActivity(), DataBufferEnterReferralActivity.class);
          // Request code 200 is what onActivityResult matches to recognise a return from the
          // referral screen.
          startActivityForResult(referralIntent, 200);

          // The event is recorded on every tap, right after the referral screen is launched.
          AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.UngateConfReferralBtnClicked);
        }
      });
    }
    else
    {
      referralButton.setVisibility(View.GONE);
    }
  }

  public final void onAttach(Context activity)
  {
    super.onAttach(activity);
    if (activity instanceof VisibilityState)
    {
      listener = (VisibilityState) activity;
    }
    else
    {
      Log.e("DBUngateConfFragment", "Activity attaching this fragment should implement IDataBufferUngateConfirmationActivity");
    }
  }

  public final void onDetach()
  {
    super.onDetach();
    // Clearing the reference stops the fragment from holding the activity after it detaches.
    listener = null;
  }

  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Results that arrive while the fragment is detached, or that are not RESULT_OK (such as a
    // cancel), skip the custom handling and go to the superclass.
    if (getActivity() != null && (resultCode == Activity.RESULT_OK))
    {
      Intent startDataBufferActivity;
      switch (requestCode)
      {
      // completed referral request. return to the main data buffer activity
      case 200:
        // For example, requestCode 200 with RESULT_OK finishes the host, launches
        // DataBufferActivity from it, and returns without calling super.
        getActivity().finish();
        startDataBufferActivity = new Intent(getActivity(), DataBufferActivity.class);
        getActivity().startActivity(startDataBufferActivity);
        return;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
