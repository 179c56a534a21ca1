/*
 * Builds the welcome screen in one of several layouts chosen by a remote config value and gates
 * the continue control on the terms checkbox. onAttach takes the host as a ToggleControl.
 * onCreateView inflates the layout, wires ContinueClickListener, CheckedChangeListener and
 * CheckboxToggleListener, and builds a caption whose two inserted texts become links. Those
 * listeners reach back into ppTouCheckbox, welcomeListener and updateAgreement. updateAgreement
 * keeps the continue control's enabled state, its hint or its dimming in step with the checkbox,
 * and onResume re-syncs it.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.ToggleControl;
import com.velnovel.android.da.client.common.remoteConfiguration.RemoteConfigManager;
import com.velnovel.android.da.client.common.utils.UrlClickableSpan;
import com.velnovel.android.da.client.common.view.CustomTextView;

/**
 * Welcome Screen/Splash fragment
 * @class WelcomeFragment
 */
public final class WelcomeFragment extends BaseFragment
{
    private View rootView;
    private CustomTextView termsOfUse;
    /**
     * Read and set by the click and change listeners in this package.
     */
    CheckBox ppTouCheckbox;
    private View trackWithoutPlan;
    private LinearLayout termsContainer;
    private CustomTextView checkToContinue;
    /**
     * The host activity cast in onAttach. It stays null if the host is not a ToggleControl, and
     * onCreateView calls it directly, so the host is expected to implement it.
     */
    ToggleControl welcomeListener;
    private int linkColor;
    /**
     * Remote layout choice: 1 and 2 pick the robot and treasure layouts and any other value picks
     * the default layout, but only 0 gets the terms container and the hint behaviour.
     */
    private int welcomeMode;

    /**
     * Created once per fragment instance and reused when the view is rebuilt, so they keep the
     * link color resolved the first time.
     */
    private ClickableSpan termsSpan;
    private ClickableSpan disclaimerSpan;

    private View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        int screenResId = R.layout.welcome_screen;

        welcomeMode = RemoteConfigManager.getConfig().welcomeScreenType;

        switch (welcomeMode)
        {
            case 1:
                screenResId = R.layout.welcome_screen_robot;
                break;
            case 2:
                screenResId = R.layout.welcome_screen_treasure;
                break;
            default:
                break;
        }

        // Inflate the layout for this fragment
        rootView = inflater.inflate(screenResId, container, false);

        ppTouCheckbox = ((CheckBox) rootView.findViewById(R.id.pp_tou_cb));
        // termsContainer and checkToContinue stay null in other modes, and every later use is
        // guarded by the same mode check.
        if(welcomeMode == 0)
        {
            trackWithoutPlan = rootView.findViewById(R.id.track_without_plan);
            termsContainer = ((LinearLayout) rootView.findViewById(R.id.pp_tou_container));
            checkToContinue = (CustomTextView) rootView.findViewById(R.id.check_to_continue);
        }
        else
        {
            trackWithoutPlan = rootView.findViewById(R.id.track_without_plan);
        }

        // The same listener serves every layout, and it only acts once the checkbox is ticked.
        trackWithoutPlan.setOnClickListener(new ContinueClickListener(this));

        checkedListener = new CheckedChangeListener(this);

        clickListener = new CheckboxToggleListener(this);

        ppTouCheckbox.setOnCheckedChangeListener(checkedListener);

        if(welcomeMode == 0)
        {
            termsContainer.setOnClickListener(clickListener);
        }

        termsOfUse = (CustomTextView) rootView.findViewById(R.id.termsOfUse);
        String termsOfServiceText = this.getResources().getString(R.string.TermsOfUse);
        String privacyPolicyText = this.getResources().getString(R.string.PrivacyPolicy);

        // Example: mode 1 uses the variant welcome text color, and an unknown mode such as 3 falls
        // back to the primary color like mode 0.
        switch (welcomeMode)
        {
            case 0:
                linkColor = R.attr.color_primary_1;
                break;
            case 1:
                linkColor = R.attr.color_welcome_text_variant;
                break;
            case 2:
                linkColor = R.attr.color_primary_3;
                break;
            default:
                linkColor = R.attr.color_primary_1;
                break;
        }

        String string;
        // A host reporting checked gets the opt-out caption, and the checkbox is pre-ticked
        // further down.
        if(welcomeListener.isChecked())
        {
            string = getResources().getString(R.string.WelcomeFlow_Caption_AccessApp_OptOut);
        }
        else
        {
            string = getResources().getString(R.string.WelcomeFlow_Caption_AccessApp);
        }

        // String.format inserts the terms text and the privacy text as the first and second
        // arguments.
        String formattedString = String.format(string, termsOfServiceText, privacyPolicyText);


        // create a string builder to set hyperlinks
        SpannableString spannableString = new SpannableString(formattedString);

        // Find where the link texts start
        int termsStart = formattedString.indexOf(termsOfServiceText);
        // Spans are placed at the first occurrence of each inserted text, so the formatted caption
        // must contain both.
        int privacyStart = formattedString.indexOf(privacyPolicyText);

        if(termsSpan == null)
        {
            termsSpan = new UrlClickableSpan(getActivity(),
                    "http://www.product.example/privacy-policy/", resolveThemeAttr(linkColor));
        }

        spannableString.setSpan(termsSpan, privacyStart,
                privacyStart + privacyPolicyText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        if(disclaimerSpan == null)
        {
            disclaimerSpan = new UrlClickableSpan(getActivity(),
                    "http://www.product.example/disclaimer/", resolveThemeAttr(linkColor));
        }

        spannableString.setSpan(disclaimerSpan, termsStart,
                termsStart + termsOfServiceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfUse.setText(spannableString);

        if (welcomeListener.isChecked())
        {
            // The change listener is already attached, so if this changes the state it also fires
            // CheckedChangeListener, which enables the toggle and logs the checkbox event.
            ppTouCheckbox.setChecked(true);
            ppTouCheckbox.setOnCheckedChangeListener(checkedListener);
            updateAgreement(true);
        }

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set continue button state
        this.updateAgreement(ppTouCheckbox.isChecked());

        // Re-enables the checkbox that ContinueClickListener disabled before moving on, so
        // returning to this page allows changes again.
        ppTouCheckbox.setEnabled(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        try
        {
            welcomeListener = (ToggleControl) activity;
        }
        catch (ClassCastException exception)
        {
            // host does not implement the callback interface
        }
    }

    public void setContinueEnabled(boolean b)
    {
        // Applies the inverse of the argument, so true disables the continue control.
        trackWithoutPlan.setEnabled(!b);
    }

    public void updateAgreement(boolean enabled)
    {
        // Example: in mode 0, ticking the box enables continue and hides the hint with INVISIBLE,
        // which keeps its layout space. In other modes an unticked box dims continue to 25%
        // opacity.
        trackWithoutPlan.setEnabled(enabled);

        if(welcomeMode == 0)
        {
            int visibility = View.VISIBLE;
            if (enabled)
            {
                visibility = View.INVISIBLE;
            }

            // show the hint to tick the checkbox
            checkToContinue.setVisibility(visibility);
        }
        else
        {
            trackWithoutPlan.setAlpha(enabled ? 1 : 0.25f);
        }
    }
}
