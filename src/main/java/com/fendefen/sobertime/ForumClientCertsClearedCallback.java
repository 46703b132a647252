package com.fendefen.sobertime;

/**
 * The forum's reset: once the client certificate choices are cleared, the forum opens afresh on
 * its home page.
 */
public class ForumClientCertsClearedCallback implements Runnable {

    private TalkingSoberActivity activity;

    public ForumClientCertsClearedCallback(TalkingSoberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(activity.homeUrl);
    }
}
