/*
 * Maps a ReportType to its BaseReport subclass and serializes it at once. Callers get either a
 * report ready to export or null.
 */
package com.velnovel.android.da.client.common.report;

import android.content.Context;

import com.velnovel.android.da.common.utilities.Log;

public final class ReportFactory
{
    /**
     * Builds the report of the given type and serializes it; returns null if serialization failed.
     */
    public static Report createReport(final ReportType reportType, final Context context)
    {
        Report report = null;

        // A null reportType throws NullPointerException from the enum switch, while an unmapped
        // type is logged and leaves report null.
        switch (reportType)
        {
            case BuildConfiguration:
                report = new BuildConfigurationReport(context);
                break;

            case AppsFlyer:
                report = new AppsFlyerReport(context);
                break;

            case Leanplum:
                report = new LeanplumReport(context);
                break;

            case Network:
                report = new NetworkReport(context);
                break;

            default:
                Log.e("ReportFactory", "We shouldn't be here! reportType: " + reportType);
        }
        // For example, a NetworkReport built with a context lacking IDataManagerServiceActivity
        // fails createReport, so the caller gets null.
        return (((report != null) && !report.createReport()) ? null : report);
    }
}
