/*
 * Copies the captcha fields of a reply into the DataBufferCaptchaEvent passed in by the caller.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCaptchaEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CaptchaResponse;

public class CaptchaCallback extends ResponseCallback<CaptchaResponse>{
    protected DataBufferCaptchaEvent event;

    public CaptchaCallback(DataBufferCaptchaEvent event) {
        super(event);
        this.event = event;
    }

    @Override
    protected final void handleBody(CaptchaResponse body) {
        CaptchaResponse captchaResponse = (CaptchaResponse) body;
        // The event names differ from the response names: the image URL is stored in captchaAnswer
        // and the key in captchaToken.
        event.captchaAnswer = captchaResponse.captchaImageUrl;
        event.captchaToken = captchaResponse.captchaKey;
    }
}
