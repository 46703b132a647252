package com.fendefen.sobertime;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the forum's progress bar while a page loads, and marks the WebView ready once one has.
 */
public class ForumWebViewClient extends WebViewClient {

    private TalkingSoberActivity activity;

    public ForumWebViewClient(TalkingSoberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        activity.webReady = true;
    }
}
