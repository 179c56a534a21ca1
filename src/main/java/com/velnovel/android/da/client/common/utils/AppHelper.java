package com.velnovel.android.da.client.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.velnovel.android.da.R;
import com.velnovel.android.da.common.utilities.AppOpsUtil;
import com.velnovel.android.da.common.utilities.Log;

import java.io.File;

public final class AppHelper
{
    /**
     * Open given Url using device default browser agent
     *
     * @param appContext Application context
     * @param url        URL string to be opened
     */
    public static void openUrl(final Context appContext, final String url)
    {
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            appContext.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // A device with no app for the URL only logs; the call returns normally.
            Log.w("AppHelper", String.format("ActivityNotFoundException " +
                    "while opening: %s", url));
        }
    }

    /**
     * Send feedback email, with device/app specific details in the message body
     *
     * @param context Context for the return ActivityView
     */
    public static void sendFeedbackEmail(Context context)
    {
        String versionName = "4.0.0";    // Used when the actual version cannot be retrieved below
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        String deviceModel = Build.MODEL;
        String androidRelease = Build.VERSION.RELEASE;
        final String eol = "\n";
        String bodyText = eol + eol + context.getResources().getString(R.string.Feedback_MessageDoNotDelete) + eol + eol +
                "Device: " + deviceModel + eol +
                "Android: " + androidRelease + eol +
                "MDM Version: " + versionName;

        final String[] to = {"no@email.com"};
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // Subject and body are URI-encoded so newlines and spaces survive in the mailto query.
        intent.setData(Uri.parse("mailto:" + Uri.encode(to[0]) +
                "?subject=" + Uri.encode(context.getResources().getString(R.string.Feedback_Subject_Android)) +
                "&body=" + Uri.encode(bodyText)));
        context.startActivity(Intent.createChooser(intent, "Send Feedback:"));
    }

    /**
     * Create share intent optionally with a file attachment
     *
     * @param context        Share button click context
     * @param includeFile    Whether to attach the file
     * @param attachmentFile File to be included(optional)
     * @param mimeType       MIME type of the attached file
     */
    public static Intent createShareIntent(Context context, boolean includeFile, File attachmentFile, String mimeType)
    {
        Intent share = new Intent(Intent.ACTION_SEND);

        // File share or text only share
        if (includeFile && attachmentFile != null)
        {
            // A file is attached only when requested and non-null; otherwise the share is plain
            // text.
            share.setType(mimeType);
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attachmentFile.toString()));
        }
        else
        {
            share.setType("text/plain");
        }

        share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.AppTitle));
        share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.Share_Message));
        return share;
    }

    /**
     * @param context Activity context.
     * @return If we should show the usage prompt
     */
    public static boolean shouldShowUsagePrompt(final Context context)
    {
        final boolean isUsageDisabled = AppOpsUtil.getIsAppUsagePermissionDenied(context);
        final boolean isUsageSettingInaccessible = AppOpsUtil.getIsAppUsageSettingUnreachable(
                context.getPackageManager());

        // Prompt only when usage access is denied and its settings screen can be reached to grant
        // it.
        return isUsageDisabled && !isUsageSettingInaccessible;
    }

    public static String getChannel(final Context context)
    {
        // Default channel, kept whenever the metadata lacks a non-empty CHANNEL value.
        String channel = "Baidu";
        try
        {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the resulting exception is
            // swallowed and the default returned.
            Bundle bundle = info.metaData;
            channel = bundle.getString("CHANNEL") == null
                    || bundle.getString("CHANNEL").isEmpty() ? "Baidu"
                    : bundle.getString("CHANNEL");
        }
        catch (Exception e)
        {
        }
        return channel;
    }
}
