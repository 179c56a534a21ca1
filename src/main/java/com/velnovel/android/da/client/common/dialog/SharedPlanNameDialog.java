/*
 * Shows a full-screen, warning-colored prompt that displays a proposed user name for a shared plan
 * and asks the user to confirm it. newInstance stores the default name in the arguments,
 * onCreateDialog reads it back and wires two buttons, and onAttach keeps the host activity as the
 * TextInputSink that receives the name. The left button only closes the dialog; the right one
 * closes it and hands the unchanged name to that sink.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.TextInputSink;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;

/**
 * Dialog that confirms the user name for a shared plan
 */
public final class SharedPlanNameDialog extends BaseDialogFragment {
    // ------------------------------------------------------------------------------------------------------------------------------------------------
    // Constant Values
    // ------------------------------------------------------------------------------------------------------------------------------------------------
    public static String userNameArgKey = "USER_NAME_INPUT";

    // ------------------------------------------------------------------------------------------------------------------------------------------------
    // Instance Variables
    // ------------------------------------------------------------------------------------------------------------------------------------------------
    TextInputSink nameCallback;
    /**
     * The name shown and returned on confirm; no view here lets the user edit it.
     */
    String userName;

    // View elements
    private CustomTypeFaceButton leftButton;
    private CustomTypeFaceButton rightButton;
    private TextView headerTextView;
    private TextView headerSubtextView;
    private LinearLayout contentContainer;

    // ------------------------------------------------------------------------------------------------------------------------------------------------
    // Instances
    // ------------------------------------------------------------------------------------------------------------------------------------------------
    public static SharedPlanNameDialog newInstance(String defaultUserName) {
        // Builds the fragment through the base factory, then adds the default name under
        // userNameArgKey to the fragment's arguments and sets them back.
        SharedPlanNameDialog dialog = (SharedPlanNameDialog) BaseDialogFragment.createWithOrientation(DialogType.SharedPlanEnterNameDialog,
                1, null);

        Bundle args = dialog.getArguments();
        args.putString(userNameArgKey, defaultUserName);
        dialog.setArguments(args);

        return dialog;
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------
    // Dialog Fragment Overrides
    // ------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assigns the base class dialog field, which the button listeners below dismiss.
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.onboarding_shared_name_set);

        // Full-screen flags, vertical centering and full width make the prompt span the screen,
        // and touches outside it do not close it.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Reads the name from saved state when one is supplied and from the arguments otherwise;
        // if the chosen bundle lacks the key, userName is null.
        final Bundle dialogArgs = (savedInstanceState == null ? getArguments() : savedInstanceState);

        userName = dialogArgs.getString(userNameArgKey);

        leftButton = (CustomTypeFaceButton) dialog.findViewById(R.id.left_button);
        rightButton = (CustomTypeFaceButton) dialog.findViewById(R.id.right_button);
        headerTextView = (TextView) dialog.findViewById(R.id.header_text_view);
        headerSubtextView = (TextView) dialog.findViewById(R.id.header_subtext_text_view);
        contentContainer = (LinearLayout) dialog.findViewById(R.id.content_container);

        // dismiss the dialog when leftButton is pressed
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });

        // dismiss the dialog when rightButton is pressed
        // and pass the user name on
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses first, then passes the confirmed name to the activity captured in
                // onAttach.
                nameCallback.setText(userName);
            }
        });

        // The content background takes the theme's warning color attribute resolved against the
        // host activity.
        contentContainer.setBackgroundColor(ThemeAttributes.resolveColor(getActivity(), R.attr.color_warning));

        // The name is substituted into the header's format string.
        headerTextView.setText(String.format(getResources().getString(R.string.OnBoarding_Shared_Alert_UserNameIs), userName));
        headerSubtextView.setText(getResources().getString(R.string.OnBoarding_Shared_Alert_UserNameIsSubtitle));

        return dialog;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any failure to cast the host activity is ignored, leaving nameCallback unset.
            nameCallback = (TextInputSink) activity;
        } catch (Exception e) {

        }
    }
}
