package com.velnovel.android.da.client.common.dataBuffer.rest.request;

import com.google.gson.annotations.SerializedName;
import com.velnovel.android.da.client.common.dataBuffer.entities.CarrierEnum;

/**
 * RegisterRequest is a class which we send to the server when we want to complete registration.
 */
public final class RegisterRequest {
    /*
        JSON fields:
            - mPhoneNumber: Phone number
            - mCarrier: Mobile carrier
            - mVerificationCode: Verification code
            - mForceTransfer: Force transfer flag
    */

    // JSON fields
    @SerializedName("carrier")
    private int mCarrier;
    @SerializedName("phone_number")
    private String mPhoneNumber;
    @SerializedName("verification_code")
    private String mVerificationCode;
    /**
     * Defaults to false for the no-argument constructor; the valued constructor always overwrites
     * it.
     */
    @SerializedName("force_transfer")
    private boolean mForceTransfer = false;

    /**
     * Default constructor (empty). Required by Gson library.
     */
    public RegisterRequest() {}

    /**
     * Valued constructor
     *
     * @param aVerificationCode Verification code
     * @param aPhoneNumber      Phone number
     * @param aCarrierEnum      Carrier enum
     * @param aForceTransfer    Force transfer flag
     */
    public RegisterRequest(final String aVerificationCode,
                           final String aPhoneNumber,
                           final CarrierEnum aCarrierEnum,
                           final boolean aForceTransfer) {
        mVerificationCode = aVerificationCode;
        mPhoneNumber = aPhoneNumber;
        // Any carrier outside the three mapped below, including a newly added enum constant, is
        // sent as 0.
        int carrier = 0;

        // Switching on a null enum throws NullPointerException, so aCarrierEnum must not be null.
        switch (aCarrierEnum) {
            case ChinaMobile:
                // These wire values are fixed per carrier, and changing one changes what is sent
                // under "carrier".
                carrier = 103;
                break;
            case ChinaUnicom:
                carrier = 101;
                break;
            case ChinaTelecom:
                carrier = 102;
                break;
            default:
                break;
        }

        mCarrier = carrier;
        mForceTransfer = aForceTransfer;
    }

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("RegisterRequest{");
        result.append("mPhoneNumber = ").append(mPhoneNumber);
        result.append("mCarrier = ").append(mCarrier);
        result.append("mVerificationCode = ").append(mVerificationCode);
        result.append("mForceTransfer = ").append(mForceTransfer ? "yes" : "no");
        result.append("}");

        return result.toString();
    }
}
