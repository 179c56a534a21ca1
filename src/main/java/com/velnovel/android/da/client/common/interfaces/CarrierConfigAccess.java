/*
 * Declares carrier configuration access: four boolean state queries, getters for the carrier name,
 * the CarrierEnum value and the MetadataConfig, and commands to save, reset or refresh the
 * carrier.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.dataBuffer.entities.CarrierEnum;
import com.velnovel.android.da.client.common.dataBuffer.entities.MetadataConfig;
import com.velnovel.android.da.client.common.databuffer.PhoneVerificationFragment;

public interface CarrierConfigAccess {
    boolean isCarrierSet();
    boolean isCarrierValid();
    boolean isCarrierSaved();
    boolean isCarrierLocked();

    String getCarrierName();
    CarrierEnum getCarrier();
    MetadataConfig getMetadataConfig();

    void setSetting(String name, boolean value);
    /**
     * Takes the token, email, phone number and carrier together in one call.
     */
    void saveCarrier(String token, String email, String phoneNumber, CarrierEnum value);
    void setCallback(PhoneVerificationFragment.Captcha captcha);
    void resetCarrier();
    void refreshCarrier();
}
