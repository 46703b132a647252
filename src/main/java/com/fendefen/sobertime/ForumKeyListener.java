package com.fendefen.sobertime;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back goes back in the forum's page history while there is one; after that, Back leaves the
 * screen as usual.
 */
public class ForumKeyListener implements View.OnKeyListener {

    private TalkingSoberActivity activity;

    public ForumKeyListener(TalkingSoberActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && activity.webView.canGoBack()) {
            activity.webView.goBack();
            return true;
        }
        return false;
    }
}
