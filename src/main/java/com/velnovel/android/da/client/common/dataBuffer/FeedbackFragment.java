package com.velnovel.android.da.client.common.databuffer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.TextWatcherAdapter;
import com.velnovel.android.da.client.common.interfaces.LifecycleHooks;

import java.io.File;

/**
 * Feedback form: a message, optionally sent with the engine's debug package, by mail. The host
 * fetches the debug package and hands it over; a send started before it arrived waits for it.
 * The host's pause() reports a sent message, resume() a failure.
 */
public final class FeedbackFragment extends BaseFragment
{
    public String debugPackagePath;
    public boolean awaitingDebugPackage;
    public boolean inputChanged;
    public boolean optionChanged;
    public EditText messageField;

    private String guid;
    private CheckBox attachCheckBox;

    public static FeedbackFragment newInstance(String guid)
    {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("guid", guid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        guid = getArguments() != null ? getArguments().getString("guid") : "";
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        messageField = (EditText) rootView.findViewById(R.id.feedback_message);
        messageField.addTextChangedListener(new TextWatcherAdapter()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
                inputChanged = true;
            }
        });

        attachCheckBox = (CheckBox) rootView.findViewById(R.id.feedback_attach_debug_package);
        attachCheckBox.setChecked(true);
        attachCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                optionChanged = true;
            }
        });

        rootView.findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The debug package is attached once the host has it.
                if (attachCheckBox.isChecked() && debugPackagePath == null)
                {
                    awaitingDebugPackage = true;
                }
                else
                {
                    send();
                }
            }
        });
        return rootView;
    }

    public void onDebugPackageReady()
    {
        awaitingDebugPackage = false;
        send();
    }

    private void send()
    {
        LifecycleHooks host = (LifecycleHooks) getActivity();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "no@email.com" });
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Feedback_Subject_Android));
        intent.putExtra(Intent.EXTRA_TEXT, messageField.getText().toString() + "\n\nGUID: " + guid);
        if (attachCheckBox.isChecked() && debugPackagePath != null)
        {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(debugPackagePath)));
        }
        try
        {
            startActivity(Intent.createChooser(intent, getString(R.string.Title_Feedback)));
            host.pause();
        }
        catch (ActivityNotFoundException e)
        {
            host.resume();
        }
    }
}
