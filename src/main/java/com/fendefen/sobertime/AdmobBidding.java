/*
 * Loads and shows AdMob interstitials for the Flutter side, either directly or through AdMob
 * mediation with AppLovin consent set first. init picks the ad unit, opens the ads channel and
 * starts the SDK, whose completion callback triggers the first loadAd. From then on, each
 * dismissal or failure to show starts another load, and each failed load retries itself after a
 * growing delay. Every field is static and shared by all callers. isLoadingAd keeps a second
 * loadAd from starting while one is pending, and ad_shown and ad_closed go back to Dart over the
 * ads channel.
 */
package com.fendefen.sobertime;

import android.app.Activity;
import android.os.Handler;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.fendefen.sobertime.helpers.GDPRHelper;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.TimeUnit;

public class AdmobBidding {

    /**
     * Count of consecutive failed loads; it sets the retry delay and goes back to zero once an ad
     * loads.
     */
    private static int retryAttempt = 0;

    /**
     * True from the start of a load until its load callback runs; loadAd returns at once while it
     * is set.
     */
    private static boolean isLoadingAd = false;

    private static InterstitialAd interstitial;
    /**
     * Built once and reused for every load until a shown ad closes or fails to show, which clears
     * it so the next load builds a new one.
     */
    private static AdRequest adRequest;
    private static String adUnitId = "YOUR_ADMOB_AD_UNIT_ID";
    
    private static boolean withMediation = true;

   private static MethodChannel _adsChannel ;
    private static MethodChannel getUIChannel(){
        if (MainActivity.engine != null){
            return new MethodChannel(MainActivity.engine.getDartExecutor().getBinaryMessenger(), "com.fendefen.sobertime/ui");
        }
        return null;
    }
    
    public static void init(Activity context, boolean withMediation, String adUnitId){
        AdmobBidding.withMediation = withMediation;

        if (!withMediation) {
            AdmobBidding.adUnitId = "YOUR_ADMOB_AD_UNIT_ID";
        } else {
            AdmobBidding.adUnitId = "YOUR_ADMOB_MEDIATION_AD_UNIT_ID";
            AdSettings.setDataProcessingOptions(new String[]{});
            // pass the user's consent, or its refusal, on to the Applovin SDK
            AppLovinPrivacySettings.setHasUserConsent(GDPRHelper.getInstance().hasConsent(),context);
            AdSettings.setDataProcessingOptions(new String[]{});
        }
        
        if (adUnitId == null || adUnitId.length() <= 0) {
            // no ad unit id has been passed so the default one is kept
        } else {
            AdmobBidding.adUnitId = adUnitId;
        }

        // The ad callbacks report to Dart through this channel, so init has to run before a loaded
        // ad is shown; MainActivity.engine must already be set here.
        _adsChannel = new MethodChannel(MainActivity.engine.getDartExecutor().getBinaryMessenger(), "com.fendefen.sobertime/ads");
        
        // Loading starts only once the SDK reports it is initialized, through the callback below.
        MobileAds.initialize(context,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        loadAd(context);
                    }
                }
        );
    }
    public static void loadAd(Activity context){
        if (isLoadingAd){
            return;
        }
        isLoadingAd = true;
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().build();
        }
        InterstitialAd.load(context, adUnitId , adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                isLoadingAd = false;
                interstitial = ad;
                
                retryAttempt = 0;
                // The callback captures this particular ad, so its checks below compare against
                // the ad it was attached to, not whatever is cached later.
                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // showAd cleared the shown ad already; an ad loaded since then is kept.
                        adRequest = null;
                        if (interstitial == ad) {
                            interstitial = null;
                        }
                        // Start the next load at once so another ad can be ready for the next
                        // showAd.
                        loadAd(context);
                        _adsChannel.invokeMethod("ad_closed",null);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        adRequest = null;
                        if (interstitial == ad) {
                            interstitial = null;
                        }
                        loadAd(context);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        _adsChannel.invokeMethod("ad_shown",null);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                isLoadingAd = false;
                interstitial = null;
                retryAttempt++;
                // The delay is 2 to the power of the attempt count in seconds, with the exponent
                // capped at 6: attempt 1 waits 2 s, attempt 3 waits 8 s, attempt 6 and later wait
                // 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                // The Handler uses the looper of the thread running this callback; the retry goes
                // through loadAd, so it does nothing if another load started in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd(context);
                    }
                }, delayMillis);
            }
        });
    }
    public static boolean showAd(Activity activity){
        if (interstitial != null) {
            interstitial.show(activity);
            // A shown ad is used up, so isReady reports false until the next ad arrives.
            interstitial = null;
            return true;
        } else {
            // With no ad cached, a load is started unless one is already running, and the caller
            // gets false; it can try again once isReady turns true.
            if (!isLoadingAd){
                loadAd(activity);
            }
            return false;
        }
    }
    public static boolean isReady(){
        return (interstitial != null);
    }
}
