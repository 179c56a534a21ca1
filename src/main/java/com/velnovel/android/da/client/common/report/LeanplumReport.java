/*
 * Writes leanplum.json with isVariablesSynced set to true and an overrides object.
 */
package com.velnovel.android.da.client.common.report;

import android.content.Context;
import android.util.JsonWriter;

import com.velnovel.android.da.client.common.remoteConfiguration.RemoteConfigManager;

import java.io.IOException;

public final class LeanplumReport extends BaseReport
{
    public LeanplumReport(final Context context)
    {
        super(context);
    }

    @Override
    protected final void writeContent(final JsonWriter writer) throws IOException
    {
        writer.beginObject();
        {
            writer.name("isVariablesSynced").value(true);

            writer.name("overrides");
            writer.beginObject();
            {
                // The result of getConfig is discarded, and nothing is written between beginObject
                // and endObject, so overrides is always the empty object {}.
                RemoteConfigManager.getConfig();
            }
            writer.endObject();
        }
        writer.endObject();
    }

    @Override
    public final String getFileName()
    {
        return "leanplum.json";
    }
}
