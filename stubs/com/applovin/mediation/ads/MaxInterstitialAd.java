// Stand-in for AppLovin MAX's MaxInterstitialAd (ad services are not rebuilt). There is no ad
// network: a load fails with "no fill" on the main thread, unless a test has called fillNextLoad,
// and a shown ad, which draws nothing, is hidden straight away.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private static boolean fillNextLoad;
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd loadedAd;

    /** For tests: the next load fills. */
    public static void fillNextLoad() {
        fillNextLoad = true;
    }

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fillNextLoad) {
                fillNextLoad = false;
                loadedAd = new MaxAd() { };
                listener.onAdLoaded(loadedAd);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError());
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        MaxAd shown = loadedAd;
        loadedAd = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdDisplayed(shown);
            listener.onAdHidden(shown);
        });
    }
}
