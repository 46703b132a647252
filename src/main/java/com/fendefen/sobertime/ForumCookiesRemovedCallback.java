package com.fendefen.sobertime;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

/**
 * The forum's reset: once the cookies are removed, the empty cookie store is written out.
 */
public class ForumCookiesRemovedCallback implements ValueCallback<Boolean> {

    public ForumCookiesRemovedCallback(TalkingSoberActivity activity) {
    }

    @Override
    public void onReceiveValue(Boolean removed) {
        CookieManager.getInstance().flush();
    }
}
