/*
 * Accepts receiver Intents, returns the next pending one, and processes a given Intent.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

import android.content.Intent;

public interface IReceiverIntentsHandler {
    void addReceiverIntent(Intent intent);

    Intent getNextReceiverIntent();

    void processReceiverIntent(Intent intent);
}
