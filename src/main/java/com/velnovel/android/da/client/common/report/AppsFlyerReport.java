/*
 * Writes an apps_flyer JSON object holding a market link for this package and the build's channel
 * name. BaseReport saves it as apps_flyer.json.
 */
package com.velnovel.android.da.client.common.report;

import android.content.Context;
import android.util.JsonWriter;

import com.velnovel.android.da.client.common.utils.AppHelper;

import java.io.IOException;

public final class AppsFlyerReport extends BaseReport
{

    public AppsFlyerReport(final Context context)
    {
        super(context);
    }

    @Override
    protected final void writeContent(final JsonWriter writer) throws IOException
    {
        writer.beginObject();
        {
            writer.name("apps_flyer");
            writer.beginObject();
            {
                String marketUri = "market://details?";
                // every known channel uses the default market link
                switch (AppHelper.getChannel(context))
                {
                    case "Anzhi":
                    case "Baidu":
                    case "Tencent":
                    case "Wandoujia":
                    case "Qihoo360":
                        break;
                    default:
                        break;
                }

                writer.name("app_store_link").value(marketUri + "id=" + context.getPackageName());

                // The channel is read from AppHelper a second time here, not reused from the
                // switch.
                writer.name("app_store_channel").value(AppHelper.getChannel(context));
            }
            writer.endObject();
        }
        writer.endObject();
    }

    @Override
    public final String getFileName()
    {
        return "apps_flyer.json";
    }
}
