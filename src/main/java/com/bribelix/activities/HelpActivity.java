/*
 * Shows the FAQ page (the link_faq string) in a WebView under a toolbar with an up button, and
 * keeps the progress view until a page finishes loading. Links whose URL starts with the FAQ
 * address stay inside the WebView. Every other link goes to an ACTION_VIEW intent so another app
 * opens it. Notification events posted on the Otto bus are shown as dialogs.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bribelix.R;
import com.bribelix.models.otto.NotificationEvent;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

/**
 * Help webview activity
 */
public class HelpActivity extends ToolBarActivity
{
    @InjectView(android.R.id.custom)
    private WebView webView;
    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    @Override
    protected boolean isToolBarEnabled()
    {
        return true;
    }

    @Override
    protected String getToolbarTitle()
    {
        return getString(R.string.help_title);
    }

    @Override
    protected boolean getHomeAsUpEnabled()
    {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupWebView();
        trackerManager.trackView("help");
    }

    private void setupWebView()
    {
        // JavaScript and wide viewport let the FAQ page run its scripts and lay out at its own
        // width rather than the WebView default.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false lets the WebView load the URL itself; returning true means the
                // intent below took the link over.
                boolean handled = false;

                webView.setBackgroundColor(Color.TRANSPARENT);
                if (url != null && (url.startsWith(getString(R.string.link_faq))))
                {
                    // FAQ load in webview
                } else
                {
                    // Other anchors open in external browser
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    handled = true;
                }

                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Runs for every finished page, so later FAQ navigations set the same visibility
                // again.
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getString(R.string.link_faq));
        // A transparent background lets the activity layout show through behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Subscribe
    public void handleNotificationEvent(NotificationEvent notificationEvent)
    {
        dialogManager.showNotification(this, notificationEvent.extra);
    }
}
