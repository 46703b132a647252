/*
 * Starts the app the way the launcher does and smoke-tests its channels. The package's launch
 * intent is resolved, checked to name MainActivity, and used to set the activity up. Then one
 * method on each of several channels is called and its answer printed. Only two assertions can
 * fail: the launch target, and the read-back of the stored string.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start: the launcher's Intent from the manifest opens MainActivity, whose Flutter
 * engine (the stand-in) carries its channels; each answers one call, printed here.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsMainActivityAndItsChannelsAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher entry comes from the manifest; without one this returns null and the next
        // line throws a NullPointerException instead of failing the assertion.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so every channel call below comes after
        // a fully started activity.
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        System.out.println("native getPayload -> " + FlutterCalls.call("native", "getPayload"));
        System.out.println("nativePreferences setString -> " + FlutterCalls.call("nativePreferences", "setString", "key", "greeting", "value", "hello"));
        System.out.println("nativePreferences getString -> " + FlutterCalls.call("nativePreferences", "getString", "key", "greeting", "default", ""));
        System.out.println("legacyPurchases hasPurchased -> " + FlutterCalls.call("legacyPurchases", "hasPurchased", "key", "com.fendefen.sobertime.bundle"));
        System.out.println("notifications init -> " + FlutterCalls.call("notifications", "init"));
        System.out.println("notifications permissionStatus -> " + FlutterCalls.call("notifications", "permissionStatus"));
        System.out.println("gdpr hasConsent -> " + FlutterCalls.call("gdpr", "hasConsent"));
        System.out.println("ads init -> " + FlutterCalls.call("ads", "init", "adMethod", "admob"));
        System.out.println("widget update -> " + FlutterCalls.call("widget", "update"));
        // Reads back the value stored by the setString call, so that pair is checked and not only
        // printed.
        assertEquals("hello", FlutterCalls.call("nativePreferences", "getString", "key", "greeting", "default", ""));
    }
}
