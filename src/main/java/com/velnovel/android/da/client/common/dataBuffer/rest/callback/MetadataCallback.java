/*
 * Copies app-wide settings from a metadata response into the local key-value store. String
 * settings go through putSetting, so a null field deletes its key instead of storing null. The
 * terms flag and referral points are always written, while the two verification values are written
 * only when nonzero. The sync timestamp is recorded only if the shared event is still marked
 * successful.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferMetadataEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.MetadataResponse;

/**
 * Listens for the metadata response and saves its data locally.
 */
public class MetadataCallback extends ResponseCallback<MetadataResponse> {

    @Override
    protected final void handleBody(MetadataResponse body) {
        MetadataResponse data = (MetadataResponse) body;

        putSetting("app_install_uri", data.appStoreLink);
        
        putSetting("minimal_app_version_promote", data.minApp);
        putSetting("minimal_app_version_promote_update_message", data.minAppUpdateMessage);
        putSetting("minimal_app_version_forced", data.minAppForced);
        putSetting("minimal_app_version_forced_update_message", data.minAppForcedUpdateMessage);
        ApiProvider.getInstance().getDatabaseManager().setBoolean("tos_pre_checked", data.touPreChecked);
        ApiProvider.getInstance().getDatabaseManager().setInt("referral_points", data.referralPoints);

        // A zero verification level or type keeps any previously stored value rather than
        // overwriting it.
        if(data.verificationSecurityLevel != 0)
            ApiProvider.getInstance().getDatabaseManager().setInt("verification_security_level", data.verificationSecurityLevel);

        if(data.verificationType != 0)
            ApiProvider.getInstance().getDatabaseManager().setInt("verification_code_type", data.verificationType);

        if(metadataEvent.isSuccessful()) {
            // Save last successful sync time
            ApiProvider.getInstance().getDatabaseManager().setString("metadata_sync_timestamp", String.valueOf(System.currentTimeMillis()));
        }
    }

    protected DataBufferMetadataEvent metadataEvent;

    public MetadataCallback(DataBufferMetadataEvent event)
    {
        super(event);
        metadataEvent = event;
    }
    
    /**
     * Null removes the key so a later read sees it as absent. For example, a response with no
     * minApp clears a "minimal_app_version_promote" value left by an earlier sync.
     */
    private static void putSetting(String key, String value) {
      if(value == null) {
        ApiProvider.getInstance().getDatabaseManager().removeKey(key);
      }
      else {
        ApiProvider.getInstance().getDatabaseManager().setString(key, value);
      }
    }
}
