package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message with a title, a body and up to two buttons; a button shows once its text is set. The
 * positive (first, confirm) button reports to the host with removeDialogListener, the negative
 * (second, dismiss) button with notifyDialogDismissed; both then dismiss the dialog. Subclasses
 * fill the views after calling onCreateDialog.
 */
public abstract class BaseMessageDialog extends BaseDialogFragment implements View.OnClickListener
{
    protected Context context;
    protected TextView titleView;
    protected TextView bodyView;
    protected Button positiveButton;
    protected Button negativeButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        dialog = super.onCreateDialog(savedInstanceState);
        context = getActivity();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextSize(20);
        bodyView = new TextView(context);
        bodyView.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(titleView);
        root.addView(bodyView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        negativeButton.setOnClickListener(this);
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        positiveButton.setOnClickListener(this);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        return dialog;
    }

    @Override
    public void onClick(View view)
    {
        if (delegate != null)
        {
            if (view == positiveButton)
            {
                delegate.removeDialogListener(this);
            }
            else if (view == negativeButton)
            {
                delegate.notifyDialogDismissed(this);
            }
        }
        dismiss();
    }

    private static void setButtonText(Button button, String text)
    {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
    }

    protected final void setTitleText(String title)
    {
        titleView.setText(title);
    }

    protected final void setHeader(String title)
    {
        setTitleText(title);
    }

    protected final void setBodyText(String body)
    {
        bodyView.setText(body);
    }

    protected final void setBody(String body)
    {
        setBodyText(body);
    }

    protected final void setAlertMessage(String message)
    {
        setBodyText(message);
    }

    protected final void setPositiveButtonText(String text)
    {
        setButtonText(positiveButton, text);
    }

    protected final void setFirstButton(String text)
    {
        setPositiveButtonText(text);
    }

    protected final void setConfirmButtonText(String text)
    {
        setPositiveButtonText(text);
    }

    protected final void setNegativeButtonText(String text)
    {
        setButtonText(negativeButton, text);
    }

    protected final void setSecondButton(String text)
    {
        setNegativeButtonText(text);
    }

    protected final void setDismissButtonText(String text)
    {
        setNegativeButtonText(text);
    }
}
