package com.fendefen.sobertime.helpers;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.fendefen.sobertime.AdmobBidding;
import com.fendefen.sobertime.data.EntitlementStore;

/**
 * A screen's ads, following its fragments: registered with the screen's fragment manager, it loads
 * an interstitial unless the user has bought the removal of ads (or the bundle).
 */
public class AdFragment extends FragmentManager.FragmentLifecycleCallbacks {

    private Activity activity;

    public AdFragment(Activity activity) {
        this.activity = activity;
        EntitlementStore.initialize(activity);
    }

    public void loadAds() {
        if (!EntitlementStore.hasRemoveAds() && !EntitlementStore.hasBundle()) {
            AdmobBidding.loadAd(activity);
        }
    }
}
