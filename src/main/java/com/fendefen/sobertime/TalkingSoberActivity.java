/*
 * Hosts a forum inside a WebView. onCreate binds the layout, sets the web clients, key listener
 * and settings, then loads either the URL saved across recreation or the home URL. The options
 * menu hands the current page to an external browser or a share chooser, falling back to the home
 * URL and a fixed title when the WebView has none yet. The flags webReady, resetting and destroyed
 * are shared across lifecycle methods and decide whether the WebView is destroyed and whether its
 * URL is saved. File-chooser callbacks wait in fields until onActivityResult answers them.
 */
package com.fendefen.sobertime;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.fendefen.sobertime.helpers.AnalyticsTracker;
import com.fendefen.sobertime.helpers.ThemeHelper;

public class TalkingSoberActivity extends AppCompatActivity {
    /**
     * onDestroy and onSaveInstanceState both skip their WebView step while this is false.
     */
    boolean webReady;

    WebView webView;
    AnalyticsTracker tracker;
    ProgressBar progressBar;
    private boolean destroyed = false;
    /**
     * Once resetWebView sets this, the activity no longer destroys the WebView or saves its URL,
     * and nothing in this class sets it back.
     */
    private boolean resetting = false;
    String homeUrl = "https://recovery-forum.example/";
    String currentUrl = homeUrl;
    int pageCount = 0;
    private Snackbar snackbar;
    private String pendingTitle = "";

    /**
     * These are the single-Uri and Uri-array forms of a pending chooser answer; onActivityResult
     * answers the single one first and clears whichever it used.
     */
    ValueCallback<Uri> filePathCallback;
    ValueCallback<Uri[]> filePathCallbacks;
    /**
     * appendLog adds one timestamped line per lifecycle or setup step, kept only in memory.
     */
    private String logBuffer = "";

    /**
     * Dismisses only when a snackbar exists and is on screen, so calling it with nothing showing
     * does nothing.
     */
    final void dismissSnackbar() {
        if (snackbar != null) {
            if (snackbar.isShown()) snackbar.dismiss();
        }
    }

    /**
     * Clears the cache (disk files too, because of true), form data, back history, find matches,
     * SSL decisions and all Web Storage data.
     */
    final void resetWebView() {
        appendLog("Resetting webview");
        resetting = true;
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearMatches();
        webView.clearSslPreferences();
        WebStorage.getInstance().deleteAllData();

        // Cookie removal and client-certificate clearing use Lollipop APIs and finish
        // asynchronously, reporting to callback objects that are given this activity.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(new ForumCookiesRemovedCallback(this));
            WebView.clearClientCertPreferences(new ForumClientCertsClearedCallback(this));
        }
    }

    /**
     * Each client and the key listener receive this activity so they can reach its fields;
     * onCreate calls this before the first load.
     */
    private void configureWebView() {
        appendLog("Setting webviewclient");
        webView.setWebViewClient(new ForumWebViewClient(this));

        appendLog("Setting webchromeclient");
        webView.setWebChromeClient(new ForumWebChromeClient(this));

        appendLog("Setting keylistener");
        webView.setOnKeyListener(new ForumKeyListener(this));

        appendLog("Setting webview settings");
    }

    private void configureWebSettings() {
        appendLog("Setting webview settings");

        // JavaScript, DOM storage and script-opened windows are on, all file access including from
        // file URLs is off, and safe browsing is enabled from API 26.
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setBlockNetworkLoads(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setNetworkAvailable(true);

        // Mixed-content mode can only be set from Lollipop on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 answers the file chooser. Whichever callback is pending is cleared
        // afterwards so a later chooser starts fresh. A cancelled or empty pick delivers null, which
        // the WebView needs before it opens another chooser.
        if (requestCode == 1) {
            if (filePathCallback != null) {
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                if (result != null) {
                    filePathCallback.onReceiveValue(result);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = null;
            } else if (filePathCallbacks != null) {
                Uri resultUri = null;

                if (intent != null && resultCode == RESULT_OK) {
                    resultUri = intent.getData();
                }
                if (resultUri != null) {
                    Uri[] result = new Uri[]{resultUri};
                    filePathCallbacks.onReceiveValue(result);
                } else {
                    filePathCallbacks.onReceiveValue(null);
                }
                filePathCallbacks = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme helper runs before super.onCreate and setContentView so whatever it sets is in
        // place when the layout inflates.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_talking_sober);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        webView = findViewById(R.id.webViewForum);
        progressBar = findViewById(R.id.pbLoading);

        tracker = new AnalyticsTracker(this, "ForumActivity");

        appendLog("Create");

        // A saved "url" exists only if onSaveInstanceState ran while webReady was true, resetting
        // false and the activity not destroyed; otherwise the home URL loads.
        String url = homeUrl;
        if (savedInstanceState != null) {
            if (savedInstanceState.get("url") != null) {
                url = (String) savedInstanceState.get("url");
            }
        }

        appendLog("Resetting webview");
        // Clients and settings are set before openUrl so the first page load already uses them.
        configureWebView();
        configureWebSettings();
        openUrl(url);
    }

    @Override
    public void onDestroy() {
        if (webView != null && webReady && !resetting) {
            webView.destroy();
        }
        destroyed = true;
        appendLog("OnDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.talking_sober, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Prefers the page now shown and falls back to the home URL before anything has
            // loaded.
            case R.id.action_browser:
                String url = homeUrl;

                if (webView.getUrl() != null) {
                    url = webView.getUrl();
                }

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));

                startActivity(browserIntent);
                break;

            case R.id.action_share:
                url = homeUrl;

                if (webView.getUrl() != null) {
                    url = webView.getUrl();
                }

                // The page title replaces the fixed subject whenever the WebView reports one.
                String title = "Talking Sober";
                if (webView.getTitle() != null) {
                    title = webView.getTitle();
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);

                startActivity(Intent.createChooser(shareIntent, "Share Sober Time"));

                tracker.logEvent("ShareForum");
                break;
        }
        // Both handled items still fall through to the superclass call, whose value is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (webView != null && webReady && !resetting) {

        }
        appendLog("OnPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        appendLog("OnRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        appendLog("OnResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null getUrl() is stored as null, which onCreate then treats as absent and loads the
        // home URL.
        if (webView != null && webReady && !resetting && !destroyed) {
            outState.putString("url", webView.getUrl());
        }

        super.onSaveInstanceState(outState);

        appendLog("OnSaveInstanceState");
    }

    @Override
    protected void onStop() {
        super.onStop();

        appendLog("OnStop");
    }

    private void openUrl(String url) {
        webView.loadUrl(url);
    }

    private void appendLog(String s) {
        // Each entry is the current Joda time in ISO form, a tab, the message and a newline.
        String now = org.joda.time.DateTime.now().toString();
        logBuffer += now + "\t" + s + "\n";
    }
}
