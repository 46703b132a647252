/*
 * Launches MainActivity under Robolectric and drives its channels through FlutterCalls, each call
 * given as a channel name, a method name and then key, value pairs. Each test checks what a call
 * leaves behind, not only its answer: intents the activity started, broadcasts and stopped
 * services on the application shadow, the activity's result and finishing state, stored
 * preferences and entitlements. The static MainActivity.payload is reset before every test,
 * because otherwise a payload from one launch would still be there for the next test's getPayload.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fendefen.sobertime.data.EntitlementStore;
import com.fendefen.sobertime.helpers.GDPRHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.payload = null;
    }

    /**
     * Each test builds and sets up the activity before its first channel call, and keeps the
     * returned instance to inspect its shadow.
     */
    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void shareOpensAChooserForTextAndFiles() throws Exception {
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        assertEquals(true, FlutterCalls.call("share", "share", "text", "12 days clean"));
        // getNextStartedActivity removes the intent it returns, so the next read sees the PDF
        // share and, after the empty path, nothing at all.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the intent being shared in EXTRA_INTENT, so the text has to be read
        // from that inner intent.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("12 days clean", sent.getStringExtra(Intent.EXTRA_TEXT));

        File pdf = new File(app.getCacheDir(), "report.pdf");
        // The file only needs to exist and sits in the app's cache directory; its content is never
        // checked.
        Files.write(pdf.toPath(), new byte[]{1});
        assertEquals(true, FlutterCalls.call("share", "sharePDF", "file_path", pdf.getPath()));
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", sent.getType());
        // The shared stream is a content URI whose authority is the app's ExternalFileProvider, so
        // changing that authority string breaks this check.
        assertEquals("com.fendefen.sobertime.ExternalFileProvider", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // No file: nothing opens, and the answer is still true.
        assertEquals(true, FlutterCalls.call("share", "sharePDF", "file_path", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void widgetChannelUpdatesClosesAndControlsTheService() {
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        assertEquals(true, FlutterCalls.call("widget", "update"));
        // get(0) is the first broadcast the application sent in this test, the widget update.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());

        assertEquals(true, FlutterCalls.call("widget", "service_stop"));
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // closeWithSuccess ends the activity as a widget configuration screen does: RESULT_OK,
        // with the given id under EXTRA_APPWIDGET_ID.
        assertEquals(true, FlutterCalls.call("widget", "closeWithSuccess", "id", 7));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of 0 means a missing extra fails here instead of passing.
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchPayloadWaitsForDartUntilCleared() {
        MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra("appWidgetId", 7));
        // An appWidgetId extra of 7 on the launch intent becomes the payload "widget:7".
        assertEquals("widget:7", FlutterCalls.call("native", "getPayload"));

        // A second activity with no extras is set up in between; the next payload still comes from
        // the new intent given to the first activity.
        Robolectric.buildActivity(MainActivity.class).setup();
        // onNewIntent replaces the payload: a widget_action extra of "iap" becomes
        // "widget_action:iap".
        activity.onNewIntent(new Intent().putExtra("widget_action", "iap"));
        assertEquals("widget_action:iap", FlutterCalls.call("native", "getPayload"));
        assertEquals(true, FlutterCalls.call("native", "clearPayload"));
        // After clearPayload, getPayload answers null until another intent carries one.
        assertNull(FlutterCalls.call("native", "getPayload"));
    }

    @Test
    public void nativePreferencesSetAndGetEachType() {
        launch(new Intent(app, MainActivity.class));
        FlutterCalls.call("nativePreferences", "setBool", "key", "b", "value", true);
        FlutterCalls.call("nativePreferences", "setInt", "key", "i", "value", 5);
        // 5,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so it reaches the channel as a
        // Long.
        FlutterCalls.call("nativePreferences", "setLong", "key", "l", "value", 5_000_000_000L);
        FlutterCalls.call("nativePreferences", "setString", "key", "s", "value", "text");
        FlutterCalls.call("nativePreferences", "setDouble", "key", "d", "value", 0.1);
        assertEquals(true, FlutterCalls.call("nativePreferences", "getBool", "key", "b", "default", false));
        assertEquals(5, FlutterCalls.call("nativePreferences", "getInt", "key", "i", "default", 0));
        // The default 0 is an Integer while the stored value is a Long; the stored value is
        // returned because the key exists.
        assertEquals(5_000_000_000L, FlutterCalls.call("nativePreferences", "getLong", "key", "l", "default", 0));
        assertEquals("text", FlutterCalls.call("nativePreferences", "getString", "key", "s", "default", ""));
        assertEquals(0.1, FlutterCalls.call("nativePreferences", "getDouble", "key", "d", "default", 0.0));
        // A key never written returns the default given in the call.
        assertEquals("none", FlutterCalls.call("nativePreferences", "getString", "key", "missing", "default", "none"));
        // The codec sends a Dart int that fits in 32 bits as Integer, and a larger one as Long.
        assertEquals(true, FlutterCalls.call("nativePreferences", "setLong", "key", "small", "value", 0));
        assertEquals(0L, FlutterCalls.call("nativePreferences", "getLong", "key", "small", "default", 5_000_000_000L));

        // A missing default can't be unboxed.
        assertThrows(NullPointerException.class, () -> FlutterCalls.call("nativePreferences", "getBool", "key", "b"));
    }

    @Test
    public void legacyPurchasesAnswerFromTheEntitlementStore() {
        launch(new Intent(app, MainActivity.class));
        assertEquals(false, FlutterCalls.call("legacyPurchases", "hasPurchased", "key", "com.fendefen.sobertime.widget"));
        // The store is initialized only after the first query, which already answers false for the
        // widget.
        EntitlementStore.initialize(app);
        EntitlementStore.grantWidget();
        // Granting the widget flips only its own key; the cloud key still answers false.
        assertEquals(true, FlutterCalls.call("legacyPurchases", "hasPurchased", "key", "com.fendefen.sobertime.widget"));
        assertEquals(false, FlutterCalls.call("legacyPurchases", "hasPurchased", "key", "com.fendefen.sobertime.cloud"));
    }

    @Test
    public void gdprConsentIsKeptAndReadByTheAdHelpers() {
        launch(new Intent(app, MainActivity.class));
        assertEquals(true, FlutterCalls.call("gdpr", "setConsent", "consent", true));
        assertEquals(true, FlutterCalls.call("gdpr", "hasConsent"));
        // Consent written through the channel is the same state the GDPRHelper singleton reports.
        assertTrue(GDPRHelper.getInstance().hasConsent());
        // An unknown method name gets FlutterCalls.NOT_IMPLEMENTED instead of a result or an
        // exception.
        assertEquals(FlutterCalls.NOT_IMPLEMENTED, FlutterCalls.call("gdpr", "unknown"));
        // Consent is set back to false at the end, so later tests start without it.
        FlutterCalls.call("gdpr", "setConsent", "consent", false);
    }
}
