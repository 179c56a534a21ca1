/*
 * Hosts a phone verification fragment and drives it from data-buffer events. User actions arrive
 * through the CarrierConfigAccess callbacks, start requests on the data buffer manager and put the
 * fragment into a loading state. The registration, captcha and metadata events, delivered on the
 * main thread, then move the fragment between numbered steps, set its status text and end the
 * loading state. The flags phoneNumberMissing and phoneNumberEditable are set from registration
 * results and read back by isCarrierSet, refreshCarrier and isCarrierLocked. Stored registration
 * data such as the phone number and carrier index is read from the database manager rather than
 * kept in fields.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.databuffer.PhoneVerificationFragment;
import com.velnovel.android.da.client.common.dataBuffer.entities.CarrierEnum;
import com.velnovel.android.da.client.common.dataBuffer.entities.MetadataConfig;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCaptchaEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferMetadataEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferRegistrationEvent;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.interfaces.CarrierConfigAccess;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneNumberVerificationActivity extends BaseDataBufferActivity implements CarrierConfigAccess
{
    private PhoneVerificationFragment phoneFragment;

    /**
     * initialized limits the markDone(null) call in refreshVerificationState to the first call per
     * activity instance. phoneNumberMissing is set when a successful registration event carries no
     * password, and it makes isCarrierSet return false. phoneNumberEditable starts true, is
     * cleared only by registration status 11, and is the value isCarrierLocked returns.
     */
    private boolean initialized, phoneNumberMissing = false, phoneNumberEditable = true;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The fragment is created and placed in content_frame on every onCreate, including
        // re-creation. onResume, the event handlers and the callbacks all dereference
        // phoneFragment, so it must exist before they run.
        phoneFragment = new PhoneVerificationFragment();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, phoneFragment);
        transaction.commit();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.FragmentActivity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning false keeps the options menu from being shown on this screen.
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // Exit uses slide_out_bottom with no enter animation; resetCarrier also leaves through
        // this method, so it gets the same animation.
        overridePendingTransition(0, R.anim.slide_out_bottom);
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsHelper.startPage(this, Screen.PhoneNumberRegistration);
        // Runs on every resume so the fragment's step reflects any requests still pending in the
        // data buffer.
        refreshVerificationState();
    }

    public final void refreshVerificationState()
    {
        if (!initialized)
        {
            initialized = true;
    
            ApiProvider.getInstance().getDataBufferManager().markDone(null);
        }
        
        // If any of the three named items is pending in the data buffer, the fragment is sent back
        // to step 0 before refreshStep; otherwise it keeps its current step.
        if (ApiProvider.getInstance().getDataBufferManager().hasItem("call_register") || ApiProvider.getInstance().getDataBufferManager().hasItem("call_verify") || ApiProvider.getInstance().getDataBufferManager().hasItem("call_metadata"))
        {
            phoneFragment.showStep(0);
        }
        
        phoneFragment.refreshStep();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AnalyticsHelper.endPage(this, Screen.PhoneNumberRegistration);
    }

    @Override
    protected final int getToolbarLayoutId()
    {
        return 0;
    }

    @Override
    protected final int getTitleResId()
    {
        return 0;
    }

    @Override
    protected final boolean shouldShowPromotion()
    {
        return false;
    }

    @Override
    public final void resetCarrier()
    {
        // Resetting the carrier leaves the screen exactly as the back key does.
        onBackPressed();
    }

    @Override
    public final boolean isCarrierSet()
    {
        // True only when phoneNumberMissing is false and the metadata's verificationSecurityId
        // equals 102; any other id gives false. setCallback uses this to decide whether to commit.
        boolean carrierSet = false;

        if (!phoneNumberMissing)
        {
            MetadataConfig metadata = ApiProvider.getInstance().getDataBufferManager().getMetadataConfig();

            switch (metadata.verificationSecurityId)
            {
                case 102:
                    carrierSet = true;
                    break;
            }
        }

        return carrierSet;
    }

    @Override
    public final boolean isCarrierLocked()
    {
        return phoneNumberEditable;
    }

    @Override
    public final boolean isCarrierSaved()
    {
        // Saved means the database holds the verified-number key at all, whatever value is stored
        // under it.
        return  ApiProvider.getInstance().getDatabaseManager().containsKey("registered_phone_number_verified");
    }

    @Override
    public final boolean isCarrierValid()
    {
        // A missing key falls back to the empty default, so valid means a non-empty number is
        // stored.
        String registeredNumber = ApiProvider.getInstance().getDatabaseManager().getString("registered_phone_number", "");
        return !registeredNumber.isEmpty();
    }

    @Override
    public final String getCarrierName()
    {
        // Returns the stored phone number, or an empty string when none is stored.
        return ApiProvider.getInstance().getDatabaseManager().getString("registered_phone_number", "");
    }

    @Override
    public final CarrierEnum getCarrier()
    {
        // The stored value is an ordinal into CarrierEnum.values(), and -1 is the default when
        // nothing is stored. Example: with three constants, index 2 returns the third one, while
        // index 3 or -1 returns null.
        int carrierIndex = ApiProvider.getInstance().getDatabaseManager().getInt("registered_carrier", -1);

        if (carrierIndex >= 0 && carrierIndex < CarrierEnum.values().length)
        {
            return CarrierEnum.values()[carrierIndex];
        }

        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegistrationEvent(DataBufferRegistrationEvent event)
    {
        // Every registration event clears the captcha first; a successful event with a password
        // loads a new one below.
        phoneFragment.loadCaptcha(null);
        int previousStep = phoneFragment.currentStep;

        if (event.isSuccessful())
        {
            // A non-empty password marks the number as present and moves to step 2 with a captcha
            // built from the password and email. A null or empty password sets phoneNumberMissing
            // instead, which makes isCarrierSet false.
            if (event.password != null && !event.password.isEmpty())
            {
                phoneNumberMissing = false;
                phoneFragment.loadCaptcha(new PhoneVerificationFragment.Captcha(event.password, event.email));
                phoneFragment.showStep(2);
            } else
            {
                phoneNumberMissing = true;
            }

            // Registration status codes reported by the server
            switch (event.status)
            {
                // Each listed status picks a step and a status text; status 3 and any unlisted
                // code keep whatever step was chosen above. showStep(currentStep) re-shows the
                // step the fragment is already on.
                case 0:
                case 5:
                    phoneFragment.showStep(phoneFragment.currentStep);
                    phoneFragment.setStatus(getString(R.string.DataBuffer_PhoneVerification_0));
                    break;

                case 1:
                    phoneFragment.showStep(3);
                    // The resend countdown is switched on for statuses 1 and 9 and off for 6 and
                    // 7.
                    phoneFragment.setResendCountdown(true);
                    break;

                case 2:
                    phoneFragment.showStep(3);
                    phoneFragment.setStatus(getString(R.string.DataBuffer_PhoneVerification_1011));
                    // Status 2 also opens the verification dialog; its callbacks
                    // removeDialogListener and notifyDialogDismissed below either resubmit the
                    // code or return to step 2.
                    showDialogOfType(DialogType.DataBufferPhoneVerificationDialog);
                    break;

                case 4:
                    phoneFragment.showStep(1);
                    break;

                case 6:
                    phoneFragment.showStep(3);
                    phoneFragment.setResendCountdown(false);
                    phoneFragment.setStatus(getString(R.string.DataBuffer_PhoneVerification_1012));
                    break;

                case 7:
                    phoneFragment.showStep(3);
                    phoneFragment.setResendCountdown(false);
                    phoneFragment.setStatus(getString(R.string.DataBuffer_PhoneVerification_1013));
                    break;

                case 8:
                    phoneFragment.showStep(2);
                    phoneFragment.setStatus(getString(R.string.DataBuffer_PhoneVerification_InvalidPhoneNumber));
                    break;

                case 9:
                    phoneFragment.showStep(phoneFragment.currentStep);
                    phoneFragment.setStatus(getString(R.string.DataBuffer_PhoneVerification_WaitOneMoment));
                    phoneFragment.setResendCountdown(true);
                    break;

                case 10:
                    phoneFragment.showStep(2);
                    phoneFragment.setStatus(getString(R.string.DataBuffer_PhoneVerification_WaitOneDay));
                    break;
                    
                case 11:
                    // Status 11 clears phoneNumberEditable for the rest of this activity instance;
                    // nothing in this class sets it back to true.
                    phoneNumberEditable = false;
                    phoneFragment.showStep(phoneFragment.currentStep);
                    phoneFragment.setStatus(getString(R.string.DataBuffer_PhoneVerification_EnterPhoneNumber));
                    phoneFragment.setCaptchaStatus(getString(R.string.DataBuffer_PhoneVerification_CaptchaIncorrect));
                    break;
            }
        } else
        {
            // On a failed request the step stays the same and a generic error is shown; the
            // captcha is reset only when the event reports registered.
            phoneFragment.showStep(phoneFragment.currentStep);
            phoneFragment.setStatus(getString(R.string.DataBuffer_PhoneVerification_Error_FailedRequest));

            if (event.registered)
            {
                phoneFragment.resetCaptcha();
            }
        }

        // Every registration event, successful or not, ends the loading state that saveCarrier or
        // setSetting started.
        phoneFragment.setLoading(false, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCaptchaEvent(DataBufferCaptchaEvent event)
    {
        // Events are ignored while phoneFragment is null.
        if (phoneFragment != null)
        {
            if (event.isSuccessful())
            {
                phoneFragment.loadCaptcha(new PhoneVerificationFragment.Captcha(event.captchaToken, event.captchaAnswer));
            } else
            {
                // On failure the captcha is cleared and its loading indicator is stopped.
                phoneFragment.resetCaptcha();
                phoneFragment.setCaptchaLoading(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMetaDataEvent(DataBufferMetadataEvent event)
    {
        if (phoneFragment != null)
        {
            // A metadata result first checks for a forced update; only when none is needed does
            // the fragment refresh its step and leave the loading state.
            if (isForceUpdateNeeded())
            {
                this.openForceUpdate();
            } else
            {
                phoneFragment.refreshStep();
                phoneFragment.setLoading(false, null);
            }
        }
    }

    @Override
    public final void saveCarrier(String phoneNumber, String deviceId, String deviceType, CarrierEnum carrier)
    {
        // Loading stays visible until the matching registration event reaches onRegistrationEvent.
        phoneFragment.setLoading(true, getString(R.string.DataBuffer_PhoneVerification_Registering));
        ApiProvider.getInstance().getDataBufferManager().addCarrierRecord(phoneNumber, "86", deviceId, deviceType, carrier);
    }

    @Override
    public final void setSetting(String code, boolean isCode)
    {
        phoneFragment.setLoading(true, getString(R.string.DataBuffer_PhoneVerification_Verifying));
        // Sends the entered code with its flag; the result comes back as a registration event,
        // which ends the loading state.
        ApiProvider.getInstance().getDataBufferManager().setItemFlag(code, isCode);
    }

    @Override
    public final void setCallback(PhoneVerificationFragment.Captcha solution)
    {
        // Only a null solution with isCarrierSet true clears the captcha and commits the data
        // buffer; a non-null solution does nothing here.
        if (solution == null && isCarrierSet())
        {
            phoneFragment.loadCaptcha(null);
            ApiProvider.getInstance().getDataBufferManager().commit();
        }
    }

    @Override
    public final void refreshCarrier()
    {
        // Clears phoneNumberMissing once and lets the fragment re-check the captcha's visibility.
        // Later calls do nothing until another registration without a password sets the flag
        // again.
        if (phoneNumberMissing)
        {
            phoneNumberMissing = false;
            phoneFragment.updateCaptchaVisibility();
        }
    }

    @Override
    public final MetadataConfig getMetadataConfig()
    {
        // Returns null while a call_metadata item is pending in the data buffer, so callers must
        // handle null.
        MetadataConfig metadata = null;

        if (!ApiProvider.getInstance().getDataBufferManager().hasItem("call_metadata"))
        {
            metadata = ApiProvider.getInstance().getDataBufferManager().getMetadataConfig();

            // If either field is -1, the activity finishes and shows a connection-failed toast,
            // but the metadata is still returned to the caller.
            if (metadata.verificationSecurityId == -1 || metadata.verificationCodeMedium == -1)
            {
                finish();
                Toast.makeText(this, getString(R.string.DataBuffer_PhoneVerification_Connection_Failed), Toast.LENGTH_SHORT).show();
            }
        }

        return metadata;
    }

    @Override
    public final void removeDialogListener(BaseDialogFragment dialog)
    {
        // This path resubmits the fragment's current code through setSetting with the flag true,
        // which shows the loading state again.
        setSetting(phoneFragment.getVerificationCode(), true);
    }

    @Override
    public final void notifyDialogDismissed(BaseDialogFragment dialog)
    {
        // This path goes back to step 2 and closes the dialog itself, unlike removeDialogListener,
        // which does not dismiss it.
        phoneFragment.showStep(2);
        dialog.dismiss();
    }
}
