package com.velnovel.android.da.client.common.dataBuffer;

/**
 * Callback for handling call results
 */
interface CallResultListener {

    /**
     * Called after the call has received a response
     */
    void onSuccess();

    /**
     * Called if the call fails, for instance on an issue
     * communicating with the server
     */
    void onError();

}
