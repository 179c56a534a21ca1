/*
 * Writes a snapshot of build settings to build_configuration.json as two nested JSON objects,
 * client and common. Every value is a literal except api_app_id, which is taken from BuildConfig
 * and passed through Util.xOrString.
 */
package com.velnovel.android.da.client.common.report;

import android.content.Context;
import android.util.JsonWriter;

import com.velnovel.android.da.common.BuildConfig;
import com.velnovel.android.da.common.utilities.Util;

import java.io.IOException;

public final class BuildConfigurationReport extends BaseReport
{

    public BuildConfigurationReport(final Context context)
    {
        super(context);
    }

    @Override
    protected final void writeContent(final JsonWriter writer) throws IOException
    {
        // Keys come out in the order written, giving {"client":{...},"common":{...}}. The brace
        // blocks mirror the JsonWriter nesting, and each beginObject needs its matching endObject.
        // Otherwise JsonWriter.close throws for an incomplete document and createReport returns
        // false.
        writer.beginObject();
        {
            writer.name("client");
            writer.beginObject();
            {
                // Booleans are written as JSON true or false, not as strings.
                writer.name("allow_classic_summary").value(false);
                writer.name("allow_create_shared_plan").value(false);
                writer.name("allow_novel_summary").value(true);
                writer.name("feedback_email").value("no@email.com");
                writer.name("privacy_policy_url").value("http://www.app-site.example/privacy-policy/");
                writer.name("terms_of_use_url").value("http://www.app-site.example/disclaimer/");
                writer.name("use_google_products").value(false);
                writer.name("zendesk_url").value("https://helpdesk.example");
                // Long values are written as JSON numbers. This version code also appears as the
                // suffix of mdm_version below.
                writer.name("version_code").value(1710191549L);
                writer.name("version_name").value("2.8.1");
            }
            writer.endObject();

            writer.name("common");
            writer.beginObject();
            {
                // Each server is described by three separate keys: host, port and protocol. For
                // angelfish these are the host, 443 and https.
                writer.name("angelfish_server").value("angelfish.vendor.example");
                writer.name("angelfish_server_port").value(443L);
                writer.name("angelfish_server_protocol").value("https");
                // This is the only value not written as a literal; it is converted by
                // Util.xOrString before it is written.
                writer.name("api_app_id").value(Util.xOrString(BuildConfig.API_APP_ID));
                writer.name("application_id").value("com.velnovel.android.da.common");
                writer.name("build_type").value("release");
                writer.name("debug").value(false);
                writer.name("default_https_port").value(80L);
                writer.name("disable_alarm_manager").value(false);
                writer.name("disable_angelfish_manager").value(false);
                writer.name("disable_shared_plan_manager").value(false);
                writer.name("flavour").value("ldaProduction");
                writer.name("force_reporter_on").value(false);
                writer.name("force_tos_accepted").value(false);
                writer.name("is_beta").value(false);
                writer.name("is_sdk").value(false);
                // An empty string is still written as a key with a "" value rather than being left
                // out.
                writer.name("join_shared_plan_uri_scheme").value("");
                writer.name("market_id").value("baidu");
                writer.name("mdm_server_http_port").value(80L);
                writer.name("mdm_version").value("7.8.5-MDM-1710191549");
                // The %s placeholder is written as-is and is not filled in here.
                writer.name("narwhal_invitation_url_format").value("https://narwhal.vendor.example/narwhal/sharepin?group_pin=%s");
                writer.name("narwhal_server").value("narwhal.vendor.example");
                writer.name("narwhal_server_port").value(443L);
                writer.name("narwhal_server_protocol").value("https");
                writer.name("parameterize_version").value(true);
                writer.name("reporting_https_port").value(443L);
                writer.name("reporting_server").value("reports.vendor.example");
                writer.name("server_public_wifi_test_url").value("wifi-test.vendor.example/invalid_url_for_testing_public_wifi_access_points");
                writer.name("service_api_key").value("com.velnovel.android.da.ApiKey");
            }
            writer.endObject();
        }
        writer.endObject();
    }

    @Override
    public final String getFileName()
    {
        return "build_configuration.json";
    }
}
