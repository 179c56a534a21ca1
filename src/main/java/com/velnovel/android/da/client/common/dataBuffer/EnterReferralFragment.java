/*
 * Collects a referral code from the user and hands it to the host activity, which it reaches
 * through the TitledCounter interface. onAttach stores the host as the listener, and onDetach
 * clears it. onViewCreated reads the referral points from the listener to fill the body text, then
 * wires the submit button. A non-empty code goes to listener.setTitle, and an empty one shows an
 * error through setStatusMessage. setLoading switches the form between its busy and idle states,
 * and nothing in this class calls it.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.TitledCounter;

public final class EnterReferralFragment extends BaseFragment
{

    /**
     * Set only when the attaching context implements TitledCounter, and null again after onDetach,
     * which is why the click handler checks it before use.
     */
    private TitledCounter listener;
    private EditText                referralInput;
    private TextView               statusText;
    private Button                    submitButton;

    /**
     * Starts false, so a first call to setLoading(false) changes nothing; views are only touched
     * when the requested state differs from this flag.
     */
    private boolean                loading = false;
    private View                        progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_data_buffer_enter_referral, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // listener.getReferralPoints() is used here without a null check, so the attaching activity
        // must implement TitledCounter.
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.text_body)).setText(getString(
                R.string.DataBuffer_EnterReferral_Body, String.valueOf(listener.getReferralPoints())));

        referralInput = (EditText) view.findViewById(R.id.referral_code);
        statusText = (TextView) view.findViewById(R.id.text_status);
        submitButton = (Button) view.findViewById(R.id.button_submit);

        progressView = view.findViewById(R.id.progress_submit);

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isEmpty only rejects a zero-length string, so a code made only of spaces still
                // reaches the listener.
                String code = referralInput.getText().toString();
                if (!code.isEmpty())
                {
                    if (listener != null)
                    {
                        // The fragment does not enter the loading state on submit; it only passes
                        // the raw text to the host.
                        listener.setTitle(code);
                    }
                }
                else
                    setStatusMessage(R.string.DataBuffer_EnterReferral_CodeCannotBeEmpty);
            }
        });
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);

        //Require that the attaching activity implements the balance listener
        if (activity instanceof TitledCounter)
        {
            listener = (TitledCounter) activity;
        }
        else
        {
            Log.e("EnterRefFragment",
                    "Activity attaching this fragment should implement IDataBufferEnterReferralActivity");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        //Release listener on detach
        listener = null;
    }

    /**
     * The value goes to TextView.setText(int), so it must be a string resource id such as
     * R.string.DataBuffer_EnterReferral_CodeCannotBeEmpty.
     */
    public void setStatusMessage(int messageHash)
    {
        statusText.setText(messageHash);
    }

    /**
     * Changes fragment between loading and complete state.
     * 
     * @param loading
     *            new state of fragment. True if loading, false otherwise
     */
    public void setLoading(boolean loading)
    {
        //Determine if our state has changed
        if (this.loading != loading)
        {
            //Sync state
            this.loading = loading;
            // The status text is hidden with INVISIBLE, so it keeps its space in the layout, while
            // the progress view uses GONE when it is hidden.
            if (this.loading)
            {
                //Hide status
                statusText.setVisibility(View.INVISIBLE);
                //Show progress
                progressView.setVisibility(View.VISIBLE);
                //Hide button text
                submitButton.setText("");
                //Disable further user actions while loading
                submitButton.setEnabled(false);
                referralInput.setEnabled(false);
            }
            else
            {
                //Show status
                statusText.setVisibility(View.VISIBLE);
                //Hide progress
                progressView.setVisibility(View.GONE);
                //Show button text
                submitButton.setText(R.string.Continue);
                //Re-enable user actions
                submitButton.setEnabled(true);
                referralInput.setEnabled(true);
            }
        }
    }
}
