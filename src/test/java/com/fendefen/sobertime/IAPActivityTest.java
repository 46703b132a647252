/*
 * Tests the buy and restore flow of IAPActivity. The purchase that
 * restoreGrantsWhatTheStoreReports sets with c_2.setTestPurchase is followed by
 * c_2.clearTestPurchases in tearDown. All five product buttons start enabled and labelled Buy. A
 * restore disables and marks the reported product, grants it, sends a widget update broadcast, and
 * makes the purchase visible to MainActivity's legacyPurchases channel.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.fendefen.sobertime.data.EntitlementStore;
import com.fendefen.sobertime.helpers.IAPHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import c.a.a.a.c_2;

@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {

    @After
    public void tearDown() {
        c_2.clearTestPurchases();
    }

    private static IAPActivity open() {
        return Robolectric.buildActivity(IAPActivity.class).setup().get();
    }

    @Test
    public void opensUnpaidAndABuyEndsWithoutAPurchase() {
        IAPActivity activity = open();
        for (Button button : new Button[]{activity.bundleButton, activity.removeAdsButton, activity.widgetButton, activity.onlineBackgroundsButton, activity.cloudButton}) {
            assertTrue(button.isEnabled());
            assertEquals("Buy", button.getText().toString());
        }

        // A buy from the widget button leaves the button enabled and grants nothing, because no
        // purchase completes.
        activity.widgetButton.performClick();
        assertTrue(activity.widgetButton.isEnabled());
        assertFalse(EntitlementStore.hasWidget());
    }

    @Test
    public void restoreGrantsWhatTheStoreReports() {
        c_2.setTestPurchase("com.fendefen.sobertime.widget", 0);
        IAPActivity activity = open();
        // Before the restore the widget button is still enabled.
        assertTrue(activity.widgetButton.isEnabled());

        shadowOf(activity).clickMenuItem(R.id.action_restore);
        // Restore asks first. Accepting the dialog and draining the looper applies the result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.widgetButton.isEnabled());
        assertEquals("Purchased", activity.widgetButton.getText().toString());
        // Only the reported widget product changes; the bundle stays buyable.
        assertTrue(activity.bundleButton.isEnabled());
        assertTrue(new IAPHelper().widgetUnlocked(activity));
        // The first broadcast is an app-widget update, so placed widgets redraw with the new
        // entitlement.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());

        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity is built so that the legacyPurchases channel exists, and the channel
        // reports the widget key as bought.
        assertEquals(true, FlutterCalls.call("legacyPurchases", "hasPurchased", "key", "com.fendefen.sobertime.widget"));

        // Opened again, the bought product stays marked.
        assertFalse(open().widgetButton.isEnabled());
    }
}
