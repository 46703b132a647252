package com.fendefen.sobertime;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress, and answers the page's file inputs with the system picker;
 * TalkingSoberActivity.onActivityResult hands the pick to the kept callback.
 */
public class ForumWebChromeClient extends WebChromeClient {

    private TalkingSoberActivity activity;

    public ForumWebChromeClient(TalkingSoberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        activity.filePathCallbacks = filePathCallback;
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        picker.addCategory(Intent.CATEGORY_OPENABLE);
        picker.setType("*/*");
        activity.startActivityForResult(picker, 1);
        return true;
    }
}
