/*
 * Shows one web page in a WebView, with a Done button and Back both closing the activity. The page
 * comes from the "content_url" extra, or a default disclaimer address when the extra is absent.
 * The disclaimer and privacy policy addresses each select a more specific analytics screen name,
 * which onResume and onPause use to start and end page tracking. Links tapped in the page go
 * through an inner WebViewClient: "mailto" links are handed to another app, and any other link
 * loads in the same view.
 */
package com.velnovel.android.da.client.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends UsageViewBaseActivity
{
    private Activity hostActivity;
    /**
     * Starts as the generic web view screen; onCreate may narrow it before onResume reads it.
     */
    private Screen screenName = Screen.WebView;

    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsHelper.startPage(WebViewActivity.this, screenName);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AnalyticsHelper.endPage(WebViewActivity.this, screenName);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        hostActivity = this;

        // Default page used when the intent carries no "content_url" extra.
        String url = "http://www.app.example/disclaimer/";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("content_url"))
        {
            // The extra is read as an untyped object and cast to String.
            url = (String) getIntent().getExtras().get("content_url");
        }

        // Only an exact string match changes the screen name; any other address keeps
        // Screen.WebView for analytics.
        if ("http://www.app.example/disclaimer/".equals(url))
        {
            screenName = Screen.WebViewTOU;
        }
        else if ("http://www.app.example/privacy-policy/".equals(url))
        {
            screenName = Screen.WebViewPP;
        }

        CustomTypeFaceButton btnDone = (CustomTypeFaceButton) findViewById(R.id.done_button);
        btnDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WebViewActivity.this.finish();
            }
        });

        WebView wv = (WebView) findViewById(R.id.webview);

        // JavaScript runs in the loaded page; the SetJavaScriptEnabled lint warning is suppressed
        // on this method.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url);
        wv.setWebViewClient(new UrlLoadingWebViewClient());
    }

    @Override
    protected final void reloadUsage()
    {
        // This screen has no usage to fetch, so the loading state is cleared at once.
        setUsageLoading(false);
    }

    @Override
    protected final boolean shouldRefreshOnUsageUpdate()
    {
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the activity directly instead of stepping back through the WebView's page
        // history.
        WebViewActivity.this.finish();
    }

    @Override
    protected final boolean isDataPromptEnabled()
    {
        return false;
    }

    private final class UrlLoadingWebViewClient extends WebViewClient
    {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Uri uri = Uri.parse(url);
            new StringBuilder("New Content Page: ").append(uri);
            // Returning true tells the WebView the app has handled the URL itself, so once the
            // activity is destroyed the link is dropped.
            boolean shouldOverride = true;

            if (!WebViewActivity.this.isDestroyed())
            {
                // Finds URLs whose text starts with "mailto", case-sensitive: a "mailto:" link
                // opens an external app through ACTION_VIEW, while an "https:" link falls through
                // to the in-place load.
                Pattern emailPattern = Pattern.compile("^mailto");
                Matcher emailMatcher = emailPattern.matcher(uri.toString());

                if (emailMatcher.find())
                {
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try
                    {
                        startActivity(emailIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // No app handles mail links; stay on the current page.
                    }
                }
                else
                {
                    // The link opens in this same view rather than in a separate browser.
                    view.loadUrl(url);
                }
            }

            return shouldOverride;
        }
    }
}
