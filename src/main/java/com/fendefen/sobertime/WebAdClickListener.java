package com.fendefen.sobertime;

/**
 * The ad's own button (its image and texts): the ad is the advertiser's number, so it calls as
 * the call button does.
 */
public class WebAdClickListener extends WebAdCallClickListener {

    public WebAdClickListener(WebAdActivity activity) {
        super(activity);
    }
}
