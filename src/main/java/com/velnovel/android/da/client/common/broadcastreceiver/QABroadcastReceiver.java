/*
 * Handles debug broadcasts. onReceive reads a secure_code string and a debug_cmd_id int from the
 * intent. Only when the code matches the expected constant does it run one numbered command
 * against the database store or the data buffer, both taken from ApiProvider. Commands 1 and 2
 * report their boolean outcome in a toast, and the others give no feedback.
 */
package com.velnovel.android.da.client.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.operations.DataBufferOperations;
import com.velnovel.android.da.client.common.persistentStore.dao.CombinedStore;
import com.velnovel.android.da.common.utilities.English;

public class QABroadcastReceiver extends BroadcastReceiver
{
    public QABroadcastReceiver()
    {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Both managers are fetched before the code is checked, so ApiProvider must be usable even
        // for broadcasts that end up rejected.
        final DataBufferOperations dbOps = ApiProvider.getInstance().getDataBufferManager();
        final CombinedStore dbStore = ApiProvider.getInstance().getDatabaseManager();

        String secureCode = intent.getStringExtra("secure_code");
        // A missing debug_cmd_id gives -1, which goes to default and does nothing, as do 6 and any
        // other unlisted value.
        int commandId = intent.getIntExtra("debug_cmd_id", -1);

        // Calling equals on the literal means a missing secure_code extra (null) fails the match
        // instead of throwing.
        if ("SECURE_CODE_PLACEHOLDER".equals(secureCode))
        {
            switch (commandId)
            {
                case 1:
                    // import db
                    final boolean importResult = dbStore.markMigrated(context, "/sdcard/mdm/backup/client_lda.db");
                    Toast.makeText(
                            context,
                            (importResult ? "SUCCESS IMPORT" : "FAILED IMPORT"),
                            Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:
                    // dump db
                    final String backupElement = English.format("%d_client_lda.db", System.currentTimeMillis());
                    final boolean backupResult = dbStore.isMigrated(context, backupElement);
                    Toast.makeText(
                            context,
                            (backupResult ? "SUCCESS DUMP" : "FAILED DUMP"),
                            Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 3:
                    // Commands 3 to 8 pass null as their argument and show no toast, so their
                    // effect can only be seen in the data buffer itself.
                    dbOps.markCollected(null);
                    break;
                case 4:
                    dbOps.removeItem((String) null);
                    break;
                case 5:
                    dbOps.addPendingId((String) null);
                    break;
                case 7:
                    dbOps.clearAll();
                    break;
                case 8:
                    dbOps.markDone(null);
                    break;
                default:
                    break;
            }
        }
    }

}
