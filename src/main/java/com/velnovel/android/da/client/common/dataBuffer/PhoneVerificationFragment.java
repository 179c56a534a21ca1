/*
 * A multi-step phone verification screen. The user enters a phone number and picks one of three
 * carriers, sometimes with a captcha, and then types the code the delegate had sent. The host
 * activity, held in delegate as a CarrierConfigAccess, owns all carrier state. refreshStep reads
 * that state to choose a step, showStep rebuilds the visible views for it, and onClick checks the
 * input before handing it back through saveCarrier or setSetting. currentStep, selectedCarrier,
 * captcha and isLoading are shared across these methods. onAttach and onViewCreated must run
 * before any other method, because every method after them reads the bound views or the delegate.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.adapters.TextWatcherAdapter;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.dataBuffer.entities.CarrierEnum;
import com.velnovel.android.da.client.common.dataBuffer.entities.MetadataConfig;
import com.velnovel.android.da.client.common.interfaces.CarrierConfigAccess;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

/**
 * A single View.OnClickListener serves every clickable view, and onClick dispatches on the view
 * id.
 */
public final class PhoneVerificationFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Log tag used when the host activity does not implement CarrierConfigAccess.
	 */
	private static final String TAG = "Phone#VerifyFragment"; //$NON-NLS-1$

    /**
     * The callback mechanism from this Fragment to the owning Activity
     */
    CarrierConfigAccess delegate;

    /* Views */
    private View rootView;
    private LinearLayout topContainer;
    private LinearLayout bottomContainer;
    /**
     * Overlay shown only while isLoading is true; hideAllViews leaves it alone, so a loading state
     * outlasts a step change.
     */
    private RelativeLayout loadingContainer;
    private TextView progressDescription;
    private TextView statusText;
    private TextView verifyNumberText;
    private TextView providerText;
    private TextView infoPageHeader;
    private TextView submitButton;
    private TextView wrongNumberButton;
    private TextView resendSmsButton;
    private TextView captchaStatusText;
    private EditText phoneNumberEdit;
    private EditText verificationCodeEdit;
    private EditText captchaAnswerEdit;
    private ImageView chinaMobileRadio;
    private ImageView chinaUnicomRadio;
    private ImageView chinaTelecomRadio;
    private ImageView captchaImage;
    private ProgressBar captchaProgressBar;
    private View captchaRefreshIcon;
    private LinearLayout captchaContainer;
    private LinearLayout carrierGroup;
    private ViewGroup numberVerificationContainer;
    private LinearLayout carrierMobileWrapper;
    private LinearLayout carrierTelecomWrapper;
    private LinearLayout carrierUnicomWrapper;

    /* State vars/timers */
    private CountDownTimer resendTimer;
    /**
     * Read fresh from the delegate on each refreshStep. Null means metadata has not arrived and
     * the loading overlay is shown; otherwise it picks the header text in showStep.
     */
    private MetadataConfig metadataConfig;
    /**
     * Null until a carrier wrapper is tapped, and reset to null each time step 2 is shown, so the
     * user must choose again after "wrong number".
     */
    private CarrierEnum selectedCarrier;
    /**
     * Last captcha passed to loadCaptcha. It may be null, in which case submit sends a null token.
     */
    private Captcha captcha;
    /**
     * Mirrors whether the loading overlay is visible; setLoading acts only when this value
     * changes.
     */
    private boolean isLoading;
    /**
     * Starts at -1 so the first showStep call never matches the current step and always builds the
     * views.
     */
    public int currentStep = -1;

    /**
     * The timer is only created here. Its callbacks touch resendSmsButton, so it must not be
     * started before onViewCreated has bound the views.
     */
    public PhoneVerificationFragment() {
        ApiProvider.getInstance().getDataBufferManager();
        isLoading = false;
        // Resend is re-enabled after 60 seconds, counting down every second
        resendTimer = new CountDownTimer(60000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // getString throws when the fragment is not attached, so a detached fragment stops
                // the countdown instead of updating the label.
                if (!isAdded()) {
                    cancel();
                } else {
                    // Appends whole seconds left, e.g. 42,500 ms left gives "(42)", because the
                    // long division truncates.
                    PhoneVerificationFragment.this.resendSmsButton.setText(
                            getString(R.string.DataBuffer_PhoneVerification_ResendSms) +
                                    "(" + millisUntilFinished / 1000 + ")");
                }
            }

            @Override
            public void onFinish() {
                if (!isAdded()) {
                    cancel();
                } else {
                    // Re-enables the button at full opacity, and the plain label replaces the
                    // countdown text.
                    setResendButtonState(true, 1);
                }
            }
        };
    }

    /**
     * Create the view hierarchy of this Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_phone_number_verification, container, false);
    }

    /**
     * Set up all of the view components in the Fragment
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.rootView = view;
        this.topContainer = (LinearLayout) this.rootView.findViewById(R.id.top_container);
        this.bottomContainer = (LinearLayout) this.rootView.findViewById(R.id.bottom_container);
        this.statusText = (TextView) this.rootView.findViewById(R.id.text_status);

        this.verifyNumberText = (TextView) this.rootView.findViewById(R.id.verify_number_text);
        this.providerText = (TextView) this.rootView.findViewById(R.id.text_provider);
        this.submitButton = (TextView) this.rootView.findViewById(R.id.button_submit);
        this.wrongNumberButton = (TextView) this.rootView.findViewById(R.id.button_wrong_number);
        this.resendSmsButton = (TextView) this.rootView.findViewById(R.id.button_resend_sms);
        this.phoneNumberEdit = (EditText) this.rootView.findViewById(R.id.edit_phone_number);
        this.verificationCodeEdit = (EditText) this.rootView.findViewById(R.id.edit_verification_code);
        this.captchaAnswerEdit = (EditText) this.rootView.findViewById(R.id.captcha_answer);
        this.captchaStatusText = (TextView) this.rootView.findViewById(R.id.captcha_status);
        this.chinaMobileRadio = (ImageView) this.rootView.findViewById(R.id.radio_china_mobile);
        this.chinaUnicomRadio = (ImageView) this.rootView.findViewById(R.id.radio_china_unicom);
        this.chinaTelecomRadio = (ImageView) this.rootView.findViewById(R.id.radio_china_telecom);
        this.captchaImage = (ImageView) this.rootView.findViewById(R.id.captcha_image);
        this.captchaProgressBar = (ProgressBar) this.rootView.findViewById(R.id.captcha_progress_bar);
        this.carrierGroup = (LinearLayout) this.rootView.findViewById(R.id.carrier_group);
        this.numberVerificationContainer = (ViewGroup) this.rootView.findViewById(R.id.number_verification_container);
        this.carrierMobileWrapper = (LinearLayout) this.rootView.findViewById(R.id.carrier_mobile_wrapper);
        this.carrierTelecomWrapper = (LinearLayout) this.rootView.findViewById(R.id.carrier_telecom_wrapper);
        this.carrierUnicomWrapper = (LinearLayout) this.rootView.findViewById(R.id.carrier_unicom_wrapper);
        this.captchaContainer = (LinearLayout) this.rootView.findViewById(R.id.captcha_container);
        this.captchaRefreshIcon = this.rootView.findViewById(R.id.captcha_refresh_icon);
        this.loadingContainer = (RelativeLayout) this.rootView.findViewById(R.id.loading_container);
        // The description label is looked up inside the loading overlay, not the root view.
        this.progressDescription = (TextView)this.loadingContainer.findViewById(R.id.progress_description);

        this.infoPageHeader = (TextView) this.rootView.findViewById(R.id.info_page_header);

        // Click listeners
        this.carrierMobileWrapper.setOnClickListener(this);
        // All these clicks go to onClick, which tells them apart by view id.
        this.carrierTelecomWrapper.setOnClickListener(this);
        this.carrierUnicomWrapper.setOnClickListener(this);
        this.resendSmsButton.setOnClickListener(this);
        this.wrongNumberButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.captchaRefreshIcon.setOnClickListener(this);

        // Watch for text changes in the phone number edittext
        this.phoneNumberEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                super.onTextChanged(arg0, arg1, arg2, arg3);
               // The delegate is null before onAttach and after onDetach, so edits made then are
               // ignored.
               if(PhoneVerificationFragment.this.delegate != null){
                    // Runs on every change to the number, including the setText("") that showStep
                    // does on entering step 2.
                    PhoneVerificationFragment.this.delegate.refreshCarrier();
               }
            }
        });

    }

    /**
     * Attach to a Fragment Activity--this Activity is expected to implement
     *      CarrierConfigAccess
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without the interface, delegate stays null, yet refreshStep, showStep and onClick call
        // it without a null check, so the host must implement it.
        if (context instanceof CarrierConfigAccess) {
            delegate = (CarrierConfigAccess) context;
        } else {
            Log.e(TAG, "Activity attaching this fragment should implement IPhoneNumberVerificationDelegate"); //$NON-NLS-1$
        }
    }

    /**
     * Detach from the Activity
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the text watcher and the Glide listeners see null and do nothing after
        // detach.
        this.delegate = null;
    }

    /**
     * Redo all the configurations of this Fragment based on the metadata
     *      provided by the delegate
     */
    public void refreshStep() {
        // Calls made while detached are ignored, since getString and the delegate both need an
        // attached fragment.
        if (isAdded()) {
            metadataConfig = delegate.getMetadataConfig();
            // Without metadata show the loading state
            if (metadataConfig == null) {
                // Loading is switched on before hideAllViews, so the overlay is visible while
                // every step view is hidden.
                setLoading(true, getString(R.string.DataBuffer_PhoneVerification_Connecting_Loading));
                hideAllViews();
            } else {
                setLoading(false, null);
            }

            // Display the UI depending on the delegate's carrier state
            if (!isLoading) {
                // A saved carrier is checked first, so it leads to step 1 even if the carrier is
                // also valid. A valid but unsaved carrier leads to step 3, and any other state to
                // step 2.
                if (delegate.isCarrierSaved()) {
                    showStep(1);
                } else if (delegate.isCarrierValid()) {
                    showStep(3);
                } else {
                    showStep(2);
                }
            }
        }
    }

    /**
     * Update the captcha UI based on the delegate's carrier state
     */
    public void updateCaptchaVisibility() {
        // When the delegate has a carrier set, the current captcha (possibly null) is handed to it
        // and the captcha area is shown.
        if(delegate.isCarrierSet()) {
            delegate.setCallback(captcha);
            this.captchaContainer.setVisibility(View.VISIBLE);
            this.captchaStatusText.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the captcha area's space, so the layout does not
            // shift when it appears.
            this.captchaContainer.setVisibility(View.INVISIBLE);
            this.captchaStatusText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Steps:
     *      1 - carrier already saved; status hidden and the delegate resets the carrier
     *      2 - phone number and carrier entry
     *      3 - verification code entry
     */
    public void showStep(int step) {

        // Asking for the step already shown does not rebuild it, so typed input is kept. Step 2
        // still re-checks the captcha, so the captcha can appear once the delegate's carrier
        // becomes set.
        if (this.currentStep == step) {
            if (this.currentStep == 2) {
                updateCaptchaVisibility();
            }
            return;
        } else {
            this.currentStep = step;
        }

        // Every step starts from a blank screen and turns back on only its own views.
        hideAllViews();

        // Only medium values 1 and 2 change the header; any other value leaves the earlier text in
        // place.
        if(metadataConfig != null) {
            switch (metadataConfig.verificationCodeMedium) {
            case 1: // verification code sent via SMS
                this.infoPageHeader.setText(getString(R.string.DataBuffer_PhoneVerification_Subheader_Sms));
                break;
            case 2: // verification code sent via voice
                this.infoPageHeader.setText(getString(R.string.DataBuffer_PhoneVerification_Subheader_Voice));
                break;
            default:
                break;
            }
        }

        switch (this.currentStep) {
        case 1: // Carrier already saved
            // Step 1 shows nothing of its own, since all views were hidden above, and it leaves
            // the rest to the delegate's resetCarrier.
            statusText.setVisibility(View.GONE);
            delegate.resetCarrier();
            break;
        case 2: // Phone number and carrier entry
            // Captcha visibility follows the delegate's carrier state, not the step alone.
            updateCaptchaVisibility();
            submitButton.setVisibility(View.VISIBLE);
            // Clearing the number also fires the text watcher, so the delegate's refreshCarrier
            // runs here.
            phoneNumberEdit.setText("");
            phoneNumberEdit.setVisibility(View.VISIBLE);
            carrierGroup.setVisibility(View.VISIBLE);
            providerText.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.DataBuffer_PhoneVerification_EnterPhoneNumber));
            providerText.setText(getString(R.string.DataBuffer_PhoneVerification_SelectCarrier));
            submitButton.setText(getString(R.string.DataBuffer_PhoneVerification_Next));
            // Clears the choice and the highlight on all three wrappers, so a submit before a new
            // tap reports "select carrier".
            selectedCarrier = null;
            setBackgroundCompat(carrierMobileWrapper, null);
            setBackgroundCompat(carrierTelecomWrapper, null);
            setBackgroundCompat(carrierUnicomWrapper, null);
            infoPageHeader.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            topContainer.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            break;
        case 3: // Verification code entry
            // The captcha container was already hidden by hideAllViews, and its status label is
            // hidden here as well.
            captchaStatusText.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            numberVerificationContainer.setVisibility(View.VISIBLE);
            verificationCodeEdit.setText("");
            submitButton.setText(getString(R.string.DataBuffer_PhoneVerification_Finish));
            verificationCodeEdit.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.DataBuffer_PhoneVerification_EnterCode));
            // The number label is formatted with the delegate's getCarrierName() value as its
            // argument.
            verifyNumberText.setText(getString(
                    R.string.DataBuffer_PhoneVerification_PhoneNumber, delegate.getCarrierName()));
            infoPageHeader.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            topContainer.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
        // Any step other than 0 clears loading, including unknown values such as 5. From
        // refreshStep, loading is already false by now, so this call does nothing there.
        if(this.currentStep != 0) {
            setLoading(false, null);
        }
    }

    // UI Utils
    public void loadCaptcha(Captcha captcha) {
        // Stored before the null check, so passing null also clears the held captcha and the token
        // sent on submit.
        this.captcha = captcha;
        captchaAnswerEdit.setText("");
        setCaptchaLoading(true);
        // With no captcha or no image URL, the image is cleared and nothing is requested.
        if (this.captcha == null || StringUtil.isEmpty(this.captcha.imageUrl)) {
            captchaImage.setImageDrawable(null);
            return;
        }

        // Adjust the image url to the "@2" variant on xhdpi and denser screens
        float density = getResources().getDisplayMetrics().densityDpi;
        String url = this.captcha.imageUrl;
        // DENSITY_XHIGH is 320 dpi; only screens at that density or above use the "@2" URL.
        if (density >= DisplayMetrics.DENSITY_XHIGH) {
            int len = url.length();
            // URLs ending in a dot and three letters are left as they are. "cap/abc" becomes
            // "cap/abc@2". For "cap/abc/", len drops from 8 to 7, so the result is "cap/abc@2/".
            // "cap/abc.png" is unchanged.
            if (!url.matches(".*\\.[A-Za-z]{3}$")) { //$NON-NLS-1$
                // The URL cannot be empty here after the isEmpty check above, so length minus one
                // is at least zero.
                String lastChar  = url.substring(url.length() - 1);
                if (lastChar.equals("/")) { //$NON-NLS-1$
                    len--;
                }
                url = url.substring(0, len) + "@2" + url.substring(len, url.length()); //$NON-NLS-1$
            }
        }

        // Load the captcha image
        ApiProvider.getInstance();
        // The load uses the application context, so Glide does not tie the request to this
        // fragment's lifecycle.
        Glide.with(DataAssistantApplication.getInstance().getApplicationContext())
                .load(url)
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The spinner is hidden first on failure, even if the fragment has since
                        // been detached.
                        setCaptchaLoading(false);
                        if (delegate == null) {
                            return false;
                        }
                        // A locked carrier gets the retry message; otherwise the captcha-incorrect
                        // text is shown.
                        captchaStatusText.setText(
                                delegate.isCarrierLocked() ? R.string.DataBuffer_PhoneVerification_RetryLoadingCaptcha
                                        : R.string.DataBuffer_PhoneVerification_CaptchaIncorrect);
                        // Returning false lets Glide go on with its own failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        setCaptchaLoading(false);
                        if (delegate == null) {
                            return false;
                        }
                        // After a successful load, a locked carrier shows the normal captcha
                        // prompt; otherwise the captcha-incorrect text stays.
                        captchaStatusText.setText(delegate.isCarrierLocked() ? R.string.DataBuffer_PhoneVerification_CaptchaStatus
                                                                : R.string.DataBuffer_PhoneVerification_CaptchaIncorrect);
                        // Returning false lets Glide put the drawable into captchaImage.
                        return false;
                    }
                })
                .into(captchaImage);
    }

    /**
     * Toggle the loading spinner
     */
    public void setCaptchaLoading(boolean loading) {
        // The spinner and the refresh icon take turns; INVISIBLE keeps the icon's space while the
        // spinner shows.
        captchaProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        captchaRefreshIcon.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Parse the user entered verification code
     */
    public String getVerificationCode() {
        // Keeps only ASCII letters and digits, e.g. "12 34-56" becomes "123456". onClick checks
        // this for an exact length of 6.
        return this.verificationCodeEdit.getText().toString().replaceAll("[^A-Za-z0-9]", "");
    }

    public void setStatus(String status) {
        statusText.setText(status);
    }

    public void setResendCountdown(boolean enable) {
        // enable true disables the button at 0.6 alpha and starts the 60-second countdown. false
        // cancels the timer and restores the enabled, fully opaque button.
        setResendButtonState(!enable, enable ? 0.6f : 1);
        if (enable) {
            resendTimer.start();
        } else {
            resendTimer.cancel();
        }
    }

    private void setResendButtonState(boolean enabled, float alpha) {
        resendSmsButton.setEnabled(enabled);
        resendSmsButton.setAlpha(alpha);
        // Resets the label to plain text, dropping any "(n)" countdown suffix.
        resendSmsButton.setText(R.string.DataBuffer_PhoneVerification_ResendSms);
    }

    public void setCaptchaStatus(String status) {
        captchaStatusText.setText(status);
    }

    public void resetCaptcha() {
        captchaImage.setImageDrawable(null);
        // Clears the old image and tells the user to load the captcha again.
        setCaptchaStatus(getString(R.string.DataBuffer_PhoneVerification_RetryLoadingCaptcha));
    }

    public final void setLoading(boolean loading, String status) {
        // Calls with the current value do nothing, so setLoading(true, "b") while already loading
        // keeps the earlier description.
        if (isLoading != loading) {
            isLoading = loading;
            if (isLoading) {
                // A null status shows an empty description.
                this.progressDescription.setText((status != null) ? status : "");
                this.loadingContainer.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                submitButton.setEnabled(false);
                phoneNumberEdit.setEnabled(false);
                verificationCodeEdit.setEnabled(false);
                carrierGroup.setEnabled(false);
                topContainer.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
            } else {
                // Ending loading shows only the shared containers and the status line; the step's
                // own fields come back through showStep.
                this.loadingContainer.setVisibility(View.GONE);
                submitButton.setEnabled(true);
                phoneNumberEdit.setEnabled(true);
                verificationCodeEdit.setEnabled(true);
                carrierGroup.setEnabled(true);
                statusText.setVisibility(View.VISIBLE);
                topContainer.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The resend and wrong-number buttons and the loading overlay are not touched here.
     */
    private void hideAllViews() {
        submitButton.setVisibility(View.GONE);
        phoneNumberEdit.setVisibility(View.GONE);
        verificationCodeEdit.setVisibility(View.GONE);
        carrierGroup.setVisibility(View.GONE);
        numberVerificationContainer.setVisibility(View.GONE);
        providerText.setVisibility(View.GONE);
        captchaContainer.setVisibility(View.GONE);
        captchaStatusText.setVisibility(View.GONE);
        infoPageHeader.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // Resolved on every click, although only the three carrier cases use it as the selection
        // highlight.
        final Drawable background = ThemeAttributes.resolveDrawable(getActivity(),
                                                                    R.attr.button_provider_square_outlined);
        String captchaToken = null;
        String captchaAnswer = null;
        String phoneNumber;

        switch(v.getId()) {
        case R.id.button_submit:
            // Submitting an entered phone number
            if (this.currentStep == 2) {
                // Digits only, checked in order for empty, exactly 11 digits, then no leading
                // zero. For example "123-4567-8901" becomes "12345678901" and passes.
                phoneNumber = this.phoneNumberEdit.getText().toString().replaceAll("[^\\d]", ""); //$NON-NLS-1$ //$NON-NLS-2$
                if (phoneNumber.isEmpty()) {
                    statusText.setText(getString(R.string.DataBuffer_PhoneVerification_Error_PhoneNumberEmpty));
                } else if (phoneNumber.length() != 11) {
                    statusText.setText(getString(R.string.DataBuffer_PhoneVerification_Error_PhoneNumberLengthInvalid));
                } else if (phoneNumber.startsWith("0")) { //$NON-NLS-1$
                    statusText.setText(getString(R.string.DataBuffer_PhoneVerification_InvalidPhoneNumber));
                } else {
                    // Tracked once the number passes its format checks, before the carrier check,
                    // so each submit without a carrier logs it again.
                    AnalyticsHelper.trackEvent(getContext(), AnalyticsEvent.PhoneNumberEntered);
                    if (this.selectedCarrier == null) {
                        statusText.setText(getString(R.string.DataBuffer_PhoneVerification_SelectCarrier));
                    } else {
                        // A captcha answer is needed only when the delegate has a carrier set. An
                        // empty answer stops the submit here, since break leaves the switch.
                        if (delegate.isCarrierSet()) {
                            if(this.captcha != null){
                                captchaToken = this.captcha.token;
                            }
                            captchaAnswer = this.captchaAnswerEdit.getText().toString();
                            if (captchaAnswer.isEmpty()) {
                                captchaStatusText.setText(R.string.DataBuffer_PhoneVerification_CaptchaIncorrect);
                                break;
                            }
                        }
                        // When no carrier is set in the delegate, the token and answer stay null.
                        delegate.saveCarrier(phoneNumber, captchaToken, captchaAnswer, selectedCarrier);
                    }
                }

            // Sending verification code
            } else if (this.currentStep == 3) {
                // The code is re-read and stripped on each check, so a code of six valid
                // characters reaches the delegate.
                if (this.getVerificationCode().isEmpty()) {
                    statusText.setText(getString(R.string.DataBuffer_PhoneVerification_Error_CodeEmpty));
                } else if (this.getVerificationCode().length() != 6) {
                    statusText.setText(getString(R.string.DataBuffer_PhoneVerification_Error_CodeLengthInvalid));
                } else {
                    AnalyticsHelper.trackEvent(getContext(), AnalyticsEvent.VerificationCodeEntered);
                    // The delegate receives the stripped code with false as its second argument.
                    this.delegate.setSetting(this.getVerificationCode(), false);
                }
            }
            break;
        // Ask the delegate for a new captcha
        case R.id.captcha_refresh_icon:
            delegate.setCallback(null);
            break;
        // Returns to phone number and carrier entry
        case R.id.button_wrong_number:
            // Going back to step 2 clears the typed number and the carrier choice.
            showStep(2);
            break;
        // Resend verification code
        case R.id.button_resend_sms:
            // Prefers the carrier tapped on this screen, then the delegate's stored one. If both
            // are null, no resend happens.
            CarrierEnum carrier = this.selectedCarrier != null ? this.selectedCarrier : this.delegate.getCarrier();
            if (carrier != null) {
                // Resends without a captcha, passing the delegate's getCarrierName() value as the
                // first argument, where step 2 passes the phone number, and clears any partly
                // typed code.
                delegate.saveCarrier(delegate.getCarrierName(), null, null, carrier);
                this.verificationCodeEdit.setText(""); //$NON-NLS-1$
            }
            break;
        // Carrier selected
        case R.id.carrier_mobile_wrapper:
            // Exactly one wrapper gets the highlight and the other two are cleared. The event is
            // tracked on every tap, including tapping the same carrier again.
            this.selectedCarrier = CarrierEnum.ChinaMobile;
            setBackgroundCompat(carrierMobileWrapper, background);
            setBackgroundCompat(carrierTelecomWrapper, null);
            setBackgroundCompat(carrierUnicomWrapper, null);

            AnalyticsHelper.trackEvent(getContext(), AnalyticsEvent.CarrierSelected);
            break;
        case R.id.carrier_unicom_wrapper:
            this.selectedCarrier = CarrierEnum.ChinaUnicom;
            setBackgroundCompat(carrierUnicomWrapper, background);
            setBackgroundCompat(carrierMobileWrapper, null);
            setBackgroundCompat(carrierTelecomWrapper, null);

            AnalyticsHelper.trackEvent(getContext(), AnalyticsEvent.CarrierSelected);
            break;
        case R.id.carrier_telecom_wrapper:
            this.selectedCarrier = CarrierEnum.ChinaTelecom;
            setBackgroundCompat(carrierTelecomWrapper, background);
            setBackgroundCompat(carrierMobileWrapper, null);
            setBackgroundCompat(carrierUnicomWrapper, null);

            AnalyticsHelper.trackEvent(getContext(), AnalyticsEvent.CarrierSelected);
            break;
        default:
            break;
        }
    }

    @SuppressWarnings("deprecation")
    private static void setBackgroundCompat(View view, Drawable background) {
        // View.setBackground exists only from API 16 (Jelly Bean); older versions use the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Holds one captcha: its token goes to saveCarrier and its imageUrl is loaded by loadCaptcha.
     * Both fields are package-private and read directly.
     */
    public static final class Captcha{
        String imageUrl;
        String token;

        public Captcha(String token, String imageUrl) {
            this.token = token;
            this.imageUrl = imageUrl;
        }
    }
}
