package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;

/**
 * Alert with an optional header image, a title, a subtitle, a message and a row of buttons: the
 * negative button on the left, the positive one on the right, and an optional neutral button.
 * Subclasses fill it in the hooks setupViews, configure and setupButtons, which run in that order
 * when the dialog is created. The positive button reports to the host with notifyDialogDismissed,
 * the negative one with removeDialogListener; every button then dismisses the dialog.
 */
public abstract class BaseAlertDialog extends BaseDialogFragment implements View.OnClickListener
{
    protected ImageView headerImageView;
    protected TextView titleTextView;
    protected TextView subtitleTextView;
    protected TextView messageTextView;
    protected LinearLayout buttonLayout;
    /**
     * The neutral button, hidden until setNeutralButton shows it.
     */
    protected TextView halfTextView;
    protected Button leftButton;
    protected Button rightButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(dialog.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * dialog.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        headerImageView = new ImageView(dialog.getContext());
        headerImageView.setVisibility(View.GONE);
        titleTextView = new TextView(dialog.getContext());
        titleTextView.setTextSize(20);
        subtitleTextView = new TextView(dialog.getContext());
        messageTextView = new TextView(dialog.getContext());
        messageTextView.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(headerImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(titleTextView);
        root.addView(subtitleTextView);
        root.addView(messageTextView);

        buttonLayout = new LinearLayout(dialog.getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.END);
        // The factory's createVerticalButtons stores orientation 0: the buttons are stacked.
        if (getDialogArguments().getInt("button_orientation", 1) == 0)
        {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
        }
        halfTextView = new TextView(dialog.getContext());
        halfTextView.setGravity(Gravity.CENTER);
        halfTextView.setPadding(padding, padding / 2, padding, padding / 2);
        halfTextView.setVisibility(View.GONE);
        halfTextView.setOnClickListener(this);
        leftButton = new Button(dialog.getContext());
        leftButton.setText(R.string.Cancel);
        leftButton.setOnClickListener(this);
        rightButton = new Button(dialog.getContext());
        rightButton.setText(R.string.OK);
        rightButton.setOnClickListener(this);
        buttonLayout.addView(halfTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonLayout.addView(leftButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonLayout.addView(rightButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(buttonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);

        setupViews();
        configure();
        setupButtons();
        return dialog;
    }

    /**
     * Hook for the texts and views; runs first.
     */
    public void setupViews()
    {
    }

    /**
     * Hook for the content; runs after setupViews.
     */
    public void configure()
    {
    }

    /**
     * Hook for the buttons; runs last.
     */
    public void setupButtons()
    {
    }

    protected void onPositivePressed()
    {
        if (delegate != null)
        {
            delegate.notifyDialogDismissed(this);
        }
        dismiss();
    }

    protected void onNegativePressed()
    {
        if (delegate != null)
        {
            delegate.removeDialogListener(this);
        }
        dismiss();
    }

    protected void onLaterPressed()
    {
        dismiss();
    }

    @Override
    public void onClick(View view)
    {
        if (view == rightButton)
        {
            onPositivePressed();
        }
        else if (view == leftButton)
        {
            onNegativePressed();
        }
        else if (view == halfTextView)
        {
            onLaterPressed();
        }
    }

    /**
     * Shows the negative and positive buttons and hides the neutral one.
     */
    protected final void resetButtons()
    {
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        halfTextView.setVisibility(View.GONE);
    }

    /**
     * Full-width window.
     */
    protected final void applyDialogStyle()
    {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the message view, which configure then fills.
     */
    protected final void prepareContent()
    {
        messageTextView.setVisibility(View.VISIBLE);
    }

    /**
     * A null image hides the header.
     */
    protected final void setHeaderImage(Drawable image)
    {
        headerImageView.setImageDrawable(image);
        headerImageView.setVisibility(image == null ? View.GONE : View.VISIBLE);
    }

    private static void setOptionalText(TextView view, CharSequence text)
    {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * A null title hides the title view.
     */
    protected final void setTitleText(CharSequence title)
    {
        setOptionalText(titleTextView, title);
    }

    protected final void setTitleText(String title)
    {
        setTitleText((CharSequence) title);
    }

    /**
     * A null subtitle hides the subtitle view.
     */
    protected final void setSubtitleText(CharSequence subtitle)
    {
        setOptionalText(subtitleTextView, subtitle);
    }

    protected final void setSubtitleText(String subtitle)
    {
        setSubtitleText((CharSequence) subtitle);
    }

    /**
     * A null message hides the message view.
     */
    protected final void setMessageText(CharSequence message)
    {
        setOptionalText(messageTextView, message);
    }

    protected final void setBodyText(String body)
    {
        setMessageText(body);
    }

    protected final void setPositiveButtonText(String text)
    {
        rightButton.setText(text);
    }

    protected final void setNegativeButtonText(String text)
    {
        leftButton.setText(text);
    }

    /**
     * Shows the neutral button; when only is set, the other two buttons are hidden.
     */
    protected final void setNeutralButton(String text, boolean only)
    {
        halfTextView.setText(text);
        halfTextView.setVisibility(View.VISIBLE);
        if (only)
        {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the positive button; when only is set, the negative button is hidden.
     */
    protected final void setButton(String text, boolean only)
    {
        rightButton.setText(text);
        rightButton.setVisibility(View.VISIBLE);
        if (only)
        {
            leftButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stores a preference in the engine; dropped when the engine cannot be reached.
     */
    protected static void savePreference(String key, String value)
    {
        try
        {
            DataAssistantApplication.getSyncService().updatePreference(key, value);
        }
        catch (RemoteException e)
        {
        }
    }

    /**
     * Queues a check-in with the given reason in the engine.
     */
    protected static void recordCheckIn(CheckInReasonEnum reason)
    {
        try
        {
            DataAssistantApplication.getSyncService().sendCheckInWithReason(reason, false);
        }
        catch (RemoteException e)
        {
        }
    }
}
