/*
 * Saves the account's referral code, with null stored as an empty string, and the user account
 * sync time. This happens only while the shared DataBufferUserAccountEvent is marked successful;
 * otherwise handleBody writes nothing.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferUserAccountEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.UserAccountResponse;

public class UserAccountCallback extends ResponseCallback<UserAccountResponse>
{
    protected DataBufferUserAccountEvent userAccountEvent;

    @Override
    protected final void handleBody(UserAccountResponse body)
    {
        UserAccountResponse data = (UserAccountResponse) body;

        if(userAccountEvent.isSuccessful()) {
            String referralCode = data.referralCode;
            // Writing an empty string instead of removing the key means the stored code is
            // overwritten even when the response carries none.
            ApiProvider.getInstance().getDatabaseManager().setString("referral_code",referralCode == null ? "" : referralCode);

            // Save last successful sync time
            ApiProvider.getInstance().getDatabaseManager().setString("user_account_sync_timestamp", String.valueOf(System.currentTimeMillis()));
        }
    }

    public UserAccountCallback(DataBufferUserAccountEvent event)
    {
        super(event);
        userAccountEvent = event;
    }
}
