/*
 * Handles the phone verification response for a registration event, remembering the phone number
 * and carrier given at construction. The constructor marks the event as registered. If the event
 * is still successful, handleBody copies the message to deviceId, maps the response status to an
 * event status and copies the captcha key and image URL into the event's password and email
 * fields. It persists the phone number and carrier only when the status came out as 1.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferRegistrationEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.VerificationResponse;

public class PhoneRegistrationCallback extends ResponseCallback<VerificationResponse>
{
    @Override
    protected final void handleBody(VerificationResponse body)
    {
        VerificationResponse data = (VerificationResponse) body;

        if(!registrationEvent.isSuccessful())
            return;

        registrationEvent.deviceId = data.message;

        // Mapping: 200 to 1, 1001 to 5, 1002 to 9, 1003/1005/1006 to 8, 1004 to 10 and 1007/1008
        // to 11. Any other status marks the event unsuccessful, but the captcha fields are still
        // copied below.
        switch(data.status)
        {
            case 200:
                registrationEvent.status = 1;
                break;
            case 1001:
                registrationEvent.status = 5;
                break;
            case 1002:
                registrationEvent.status = 9;
                break;
            case 1003:
            case 1005:
            case 1006:
                registrationEvent.status = 8;
                break;
            case 1004:
                registrationEvent.status = 10;
                break;
            case 1007:
            case 1008:
                registrationEvent.status = 11;
                break;
            default:
                registrationEvent.setSuccessful(false);
                break;
        }

        registrationEvent.password = data.captchaKey;
        registrationEvent.email = data.captchaImageUrl;

        if(registrationEvent.status == 1)
        {
            ApiProvider.getInstance().getDatabaseManager().setString("registered_phone_number", phoneNumber);
            ApiProvider.getInstance().getDatabaseManager().setString("registered_carrier", carrier);
        }
    }

    protected DataBufferRegistrationEvent registrationEvent;

    public PhoneRegistrationCallback(DataBufferRegistrationEvent event, String aPhoneNumber, String aCarrier)
    {
        super(event);
        registrationEvent = event;
        phoneNumber = aPhoneNumber;
        carrier = aCarrier;
        registrationEvent.registered = true;
    }
    
    private String phoneNumber;
    private String carrier;
}
