/*
 * Brings locally stored entitlements in line with the purchase list from a billing client, then
 * stops the service. onCreate calls restorePurchases, which does the work. That method initializes
 * EntitlementStore if needed and builds the client once. If the client's b() is false, it hands
 * over an IAPConnection; otherwise it queries "inapp" purchases. For each purchase, the product ID
 * and b() value decide whether that entitlement is revoked or granted.
 */
package com.fendefen.sobertime.tasks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import c.a.a.a.c_2;
import c.a.a.a.j;
import c.a.a.a.k;

import com.fendefen.sobertime.data.EntitlementStore;

import java.util.List;

/**
 * The service passes itself to its own billing client builder as the k implementation.
 */
public class IAPSyncService extends Service implements k {

    /**
     * Built lazily in restorePurchases and reused on later calls, so the builder runs at most once
     * per service instance.
     */
    private c_2 billingClient;

    public IAPSyncService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The sync runs once per service creation, not on every start command, because
        // onStartCommand only defers to the superclass.
        restorePurchases();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    // Aligns locally stored entitlements with the purchases reported by the billing client,
    // connecting first if needed, then stops the service.
    final void restorePurchases() {
        // EntitlementStore must be ready before any has, grant or revoke call in the loop below.
        if (!EntitlementStore.isInitialized()) {
            EntitlementStore.initialize(this);

        }
        if (billingClient == null) {
            c_2.a_2 aBuilder = new c_2.a_2(this);
            aBuilder.a(this);
            billingClient = aBuilder.a();

        }
        // When b() is false, only an IAPConnection is handed over, and the method returns without
        // stopping the service.
        if (!billingClient.b()) {
            billingClient.a(new IAPConnection(this));
        } else {
            j.a_2 mresult = billingClient.a("inapp");

            // A nonzero status skips the loop but still reaches the close-and-stop steps.
            if (mresult.b() != 0) {

            } else {
                List<j> purchasesList = mresult.a();
                for (j purchase: purchasesList) {
                    // Any exception is swallowed per purchase, so one bad entry does not halt the
                    // rest of the list.
                    try
                    {
                        // Revoking needs a nonzero b(), and only the first matching ID acts. While
                        // the bundle is held, no individual item is revoked.
                        if (purchase.e().equals("com.fendefen.sobertime.bundle")
                                && purchase.b() != 0
                                && EntitlementStore.hasBundle())
                            EntitlementStore.revokeBundle();
                        else
                        if (purchase.e().equals("com.fendefen.sobertime.removeadvertisement")
                                && purchase.b() != 0
                                && EntitlementStore.hasRemoveAds()
                                && !EntitlementStore.hasBundle())
                            EntitlementStore.revokeRemoveAds();
                        else
                        if (purchase.e().equals("com.fendefen.sobertime.widget")
                                && purchase.b() != 0
                                && EntitlementStore.hasWidget()
                                && !EntitlementStore.hasBundle())
                            EntitlementStore.revokeWidget();
                        else
                        if (purchase.e().equals("com.fendefen.sobertime.onlinebackgrounds")
                                && purchase.b() != 0
                                && EntitlementStore.hasOnlineBackgrounds()
                                && !EntitlementStore.hasBundle())
                            EntitlementStore.revokeOnlineBackgrounds();
                        else
                        if (purchase.e().equals("com.fendefen.sobertime.cloud")
                                && purchase.b() != 0
                                && EntitlementStore.hasCloud()
                                && !EntitlementStore.hasBundle())
                            EntitlementStore.revokeCloud();

                        // Granting needs b() == 0, so at most one of the two chains changes state
                        // for any purchase. For example, a widget purchase with b() of 0 and no
                        // stored widget fails every revoke test and reaches grantWidget.
                        if (purchase.e().equals("com.fendefen.sobertime.bundle") &&
                                purchase.b() == 0
                                && !EntitlementStore.hasBundle())
                            EntitlementStore.grantBundle();
                        else
                        if (purchase.e().equals("com.fendefen.sobertime.removeadvertisement")
                                && purchase.b() == 0
                                && !EntitlementStore.hasRemoveAds())
                            EntitlementStore.grantRemoveAds();
                        else
                        if (purchase.e().equals("com.fendefen.sobertime.widget")
                                && purchase.b() == 0
                                && !EntitlementStore.hasWidget())
                            EntitlementStore.grantWidget();
                        else
                        if (purchase.e().equals("com.fendefen.sobertime.onlinebackgrounds")
                                && purchase.b() == 0
                                && !EntitlementStore.hasOnlineBackgrounds())
                            EntitlementStore.grantOnlineBackgrounds();
                        else
                            if (purchase.e().equals("com.fendefen.sobertime.cloud")
                                    && purchase.b() == 0
                                    && !EntitlementStore.hasCloud())
                                EntitlementStore.grantCloud();
                    }
                    catch (Exception ex) {

                    }
                }
            }
            // Reached only when b() was true, after the loop or a nonzero status.
            billingClient.a();
            stopSelf();
        }

    }

    /**
     * Empty, so calls to this callback change no entitlements.
     */
    @Override
    public void a(int i, List<j> list) {

    }
}
