/*
 * Seeds EntitlementStore grants and per-product test purchases on c_2, creates IAPSyncService, and
 * checks which entitlements the sync leaves and that the service stops itself. EntitlementStore is
 * initialized before every test, ahead of any grant or query. c_2's test purchases are cleared
 * after each test, so none reach the next. IAPHelper is also checked for unlocking the widget from
 * the stored entitlements and for dropping a stored subscription expiry once it is past.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;

import com.fendefen.sobertime.data.EntitlementStore;
import com.fendefen.sobertime.helpers.IAPHelper;
import com.fendefen.sobertime.tasks.IAPSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import c.a.a.a.c_2;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EntitlementStore.initialize(app);
    }

    @After
    public void tearDown() {
        c_2.clearTestPurchases();
    }

    @Test
    public void syncServiceGrantsPurchasedAndRevokesRefundedThenStops() {
        EntitlementStore.grantWidget();
        c_2.setTestPurchase("com.fendefen.sobertime.cloud", 0);
        // The widget was granted before the sync, so its later false shows the sync can take a
        // grant away, not only add one.
        c_2.setTestPurchase("com.fendefen.sobertime.widget", 2);

        // create() alone runs the sync; no start command is sent.
        IAPSyncService service = Robolectric.buildService(IAPSyncService.class).create().get();

        assertTrue(EntitlementStore.hasCloud());
        // Holding only the cloud product is enough for isPremium.
        assertTrue(EntitlementStore.isPremium());
        assertFalse(EntitlementStore.hasWidget());
        assertFalse(EntitlementStore.hasBundle());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theBundleKeepsItsProductsThroughARefundOfOne() {
        EntitlementStore.grantBundle();
        EntitlementStore.grantRemoveAds();
        // The remove-ads product carries state 2, the same state that took the widget away in the
        // sync test; here, with the bundle granted, remove-ads and the widget both stay.
        c_2.setTestPurchase("com.fendefen.sobertime.removeadvertisement", 2);

        Robolectric.buildService(IAPSyncService.class).create();

        assertTrue(EntitlementStore.hasRemoveAds());
        assertTrue(new IAPHelper().widgetUnlocked(app));
    }

    @Test
    public void unpaidNothingIsHeldAndTheWidgetStaysLocked() {
        Robolectric.buildService(IAPSyncService.class).create();
        assertFalse(EntitlementStore.hasBundle());
        // With nothing granted and no test purchases, the widget stays locked after a sync.
        assertFalse(new IAPHelper().widgetUnlocked(app));
    }

    @Test
    public void anExpiredSubscriptionIsDropped() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("subscriptionExpiry", System.currentTimeMillis() - 1000).commit();
        new IAPHelper().RefreshSubscriptionExpiry(app);
        // RefreshSubscriptionExpiry removes the key entirely instead of setting it to 0.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("subscriptionExpiry"));

        long later = System.currentTimeMillis() + 60_000;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("subscriptionExpiry", later).commit();
        new IAPHelper().RefreshSubscriptionExpiry(app);
        // An expiry in the future is left unchanged.
        assertEquals(later, PreferenceManager.getDefaultSharedPreferences(app).getLong("subscriptionExpiry", 0));
    }
}
