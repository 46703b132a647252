/*
 * Shows AppLovin MAX interstitials for the Flutter side. init passes the stored consent to
 * AppLovin, opens the ads channel and initializes the SDK. loadAd does nothing until that callback
 * sets appLovinReady; after that it creates one interstitial with a listener and asks it to load.
 * The listener keeps the cycle going: failed loads retry after a growing delay, and a hidden ad or
 * a failed display starts the next load. showAd and isReady rely on the interstitial's own ready
 * flag, and ad_shown and ad_closed go back to Dart over the ads channel.
 */
package com.fendefen.sobertime;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.fendefen.sobertime.helpers.GDPRHelper;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.TimeUnit;

public class AppLovinBidding {
    
    private static MaxInterstitialAd interstitial;
    
    /**
     * Set once the SDK initialization callback fires; before that, loadAd does nothing and isReady
     * is false.
     */
    private static boolean appLovinReady = false;
    /**
     * Set when a load is requested and cleared in the load and display-failure callbacks, so
     * loadAd won't issue a second load while one is pending.
     */
    private static boolean isLoadingAd = false;
    
    private static int retryAttempt = 0;
    private static MethodChannel _adsChannel ;
    private static MethodChannel getUIChannel(){
        if (MainActivity.engine != null){
            return new MethodChannel(MainActivity.engine.getDartExecutor().getBinaryMessenger(), "com.fendefen.sobertime/ui");
        }
        return null;
    }
    
    /**
     * MainActivity.engine must be non-null here. Consent, granted or refused, is passed to
     * AppLovin.
     */
    public static void init(Activity context){
        _adsChannel = new MethodChannel(MainActivity.engine.getDartExecutor().getBinaryMessenger(), "com.fendefen.sobertime/ads");
        boolean hasConsent = GDPRHelper.getInstance().hasConsent();
        AppLovinPrivacySettings.setHasUserConsent(hasConsent,context);
        AdSettings.setDataProcessingOptions(new String[]{});
        
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                appLovinReady = true;
                loadAd(context);
            }
        });
    }

    public static boolean isReady(){
        return appLovinReady && interstitial != null && interstitial.isReady();
    }
    public static void loadAd(Activity context){
        // Calls made before SDK initialization, or while a load is pending, are dropped; the init
        // callback issues the first real load.
        if (appLovinReady && !isLoadingAd){
            // The interstitial and its listener are created once and reused for every later load.
            if (interstitial == null) {
                interstitial = new MaxInterstitialAd("YOUR_APPLOVIN_AD_UNIT_ID", context);
                interstitial.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        isLoadingAd = false;
                        retryAttempt = 0;
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        isLoadingAd = false;
                        retryAttempt++;
                        // Same backoff as the AdMob path, 2^min(6, attempts) seconds: 2 s after
                        // the first failure and at most 64 s.
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(context);
                            }
                        }, delayMillis);
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                        _adsChannel.invokeMethod("ad_shown",null);
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        // isLoadingAd was already cleared when this ad loaded, so this call starts
                        // loading the next ad.
                        loadAd(context);
                        _adsChannel.invokeMethod("ad_closed", null);
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        isLoadingAd = false;
                        loadAd(context);
                    }
                });
            }
            isLoadingAd = true;
            interstitial.loadAd();
        }
    }
    public static boolean showAd(Activity context){
        if (isReady()) {
            // The same interstitial object stays cached; whether it can be shown again comes from
            // its own isReady.
            interstitial.showAd();
            return true;
        }
        if (!isLoadingAd) {
            loadAd(context);
        }
        return false;
    }
}
