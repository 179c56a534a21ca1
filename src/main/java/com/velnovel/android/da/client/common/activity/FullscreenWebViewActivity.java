/*
 * Shows a web page full screen in a WebView with JavaScript enabled, using a built-in default
 * address unless the launching intent supplies a "content_url" extra. Every link is loaded back
 * into the same WebView, and a progress bar follows each load. The first load carries an
 * Authorization header derived from the stored guid. While the activity is resumed, a connectivity
 * receiver reloads the page when the connection state changes and shows a toast whenever there is
 * no connection. Back steps through web history before the screen is left.
 */
package com.velnovel.android.da.client.common.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.persistentStore.dao.CombinedStore;
import com.velnovel.android.da.common.utilities.Util;

import java.util.HashMap;
import java.util.Map;

public class FullscreenWebViewActivity extends BaseDataBufferActivity {

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Last connection state seen by the receiver. It starts false, so the first broadcast that
     * reports a connection also reloads the page.
     */
    private boolean internetConnected;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_web_view);
        // Default page, used when the intent has no content_url extra.
        String url = "https://www.datamanager.example/disclaimer/";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("content_url")) {
            url = (String) getIntent().getExtras().get("content_url");
        }
        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Example: at 45 the bar is visible and shows 45; at 0 (not started) and at 100
                // (finished) it is hidden.
                if (progress != 100 && progress != 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        Map<String, String> webviewHeaders = new HashMap<>();
        CombinedStore dbm = ApiProvider.getInstance().getDatabaseManager();
        // Only this first load passes the header map; pages opened through
        // shouldOverrideUrlLoading call loadUrl without it.
        String authSecret = Util.generateAuthSecret(dbm.getString("guid", ""));
        // No Authorization header is sent when generateAuthSecret returns null.
        if (authSecret != null) {
            webviewHeaders.put("Authorization", authSecret);
        }
        webView.loadUrl(url, webviewHeaders);
        // Applies the base class's window insets handling to the root view of this layout.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), getInsetsListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onResume and removed in onPause, so broadcasts are handled only while the
        // screen is in the foreground.
        registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException ex) {
            // receiver was not registered
        }
    }

    @Override
    protected final int getTitleResId() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Back first moves through the WebView's own history.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            // Only when no web history is left does the screen close and markCollected(null) get
            // called on the data buffer manager.
            ApiProvider.getInstance().getDataBufferManager().markCollected(null);
        }
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            boolean connected = Util.isInternetConnected(context);
            if (internetConnected != connected) {
                internetConnected = connected;
                // Reloads only on a change of state, so repeated broadcasts with the same state do
                // not reload.
                webView.reload();
            }
            // The toast shows on every broadcast that reports no connection, even when the state
            // has not changed.
            if (!connected) {
                Toast.makeText(FullscreenWebViewActivity.this, getString(R.string.DataBuffer_Webview_No_Internet_Connection_Message), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
