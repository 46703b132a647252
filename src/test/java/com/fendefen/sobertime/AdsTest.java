/*
 * Exercises MainActivity's ads method channel through FlutterCalls for the admob, applovin and
 * admob_mediation methods. The main looper's clock is advanced so that loads, retries and
 * callbacks can run. sentToDart reads back the method names the Java side sent to Dart, so a show
 * can be checked as ad_shown followed by ad_closed.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        // Each test builds MainActivity first, because FlutterCalls and sentToDart both go through
        // its static engine.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void idle(long seconds) {
        // idleFor advances the looper's clock and runs only callbacks due within that many
        // seconds. idle(0) runs just what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<String> sentToDart() {
        return MainActivity.engine.getDartExecutor().getBinaryMessenger().methodsSentToDart("com.fendefen.sobertime/ads");
    }

    // The stand-in's ad closes as soon as it shows; the helper then reloads and tells Dart.
    private static void showAndExpectItClosed() {
        // After a show, isReady is false again: the ad has been used and the reload has no fill
        // yet.
        assertEquals(true, FlutterCalls.call("ads", "showAd"));
        idle(0);
        assertEquals(Arrays.asList("ad_shown", "ad_closed"), sentToDart());
        assertEquals(false, FlutterCalls.call("ads", "isReady"));
    }

    @Test
    public void admobRetriesWithBackoffThenShowsAndReloadsAFilledAd() {
        // An empty adId is passed, and the first load gets no fill, so isReady stays false.
        assertEquals(true, FlutterCalls.call("ads", "init", "adMethod", "admob", "adId", ""));
        idle(0);
        assertEquals(false, FlutterCalls.call("ads", "isReady"));

        // No fill: the retry waits 2 s.
        InterstitialAd.fillNextLoad();
        // One second into the 2 s wait nothing is ready. The next second reaches the retry, which
        // takes the fill queued just before.
        idle(1);
        assertEquals(false, FlutterCalls.call("ads", "isReady"));
        idle(1);
        assertEquals(true, FlutterCalls.call("ads", "isReady"));

        showAndExpectItClosed();
    }

    @Test
    public void appLovinLoadsAfterInitAndReloadsWhenHidden() {
        assertEquals(true, FlutterCalls.call("ads", "init", "adMethod", "applovin"));
        MaxInterstitialAd.fillNextLoad();
        idle(0);
        assertEquals(true, FlutterCalls.call("ads", "isReady"));

        showAndExpectItClosed();
    }

    @Test
    public void mediatedShowAdWithNothingLoadedStartsALoad() {
        FlutterCalls.call("gdpr", "setConsent", "consent", true);
        // Consent is set before init and cleared again at the end of the test.
        FlutterCalls.call("ads", "init", "adMethod", "admob_mediation", "adId", "unit-1");
        idle(0);
        InterstitialAd.fillNextLoad();
        // showAd answers false when nothing is loaded, but the call starts a load, and the queued
        // fill satisfies it.
        assertEquals(false, FlutterCalls.call("ads", "showAd"));
        idle(0);
        assertEquals(true, FlutterCalls.call("ads", "isReady"));
        FlutterCalls.call("gdpr", "setConsent", "consent", false);

        // A method the channel does not know gets no answer.
        assertEquals(null, FlutterCalls.call("ads", "unknown"));
    }
}
