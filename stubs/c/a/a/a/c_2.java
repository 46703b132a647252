// Stand-in for the Play Billing client, under the shrunk names the code calls (billing is not
// rebuilt). It connects at once and sells nothing: it reports only purchases that a test has set
// with setTestPurchase, lists no products, and a launched purchase flow ends without a purchase.
package c.a.a.a;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private static final List<j> testPurchases = new ArrayList<>();

    private final k purchasesListener;
    private boolean ready;

    /** For tests only: the store reports this purchase from now on (state 0 purchased, else not). */
    public static void setTestPurchase(String sku, int purchaseState) {
        testPurchases.add(new j(sku, purchaseState));
    }

    /** For tests only: forget every purchase set by setTestPurchase. */
    public static void clearTestPurchases() {
        testPurchases.clear();
    }

    private c_2(k purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** The client's builder. */
    public static class a_2 {
        private k listener;

        public a_2(Context context) {
        }

        /** Sets the purchases-updated listener. */
        public a_2 a(k listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the client. */
        public c_2 a() {
            return new c_2(listener);
        }
    }

    /** Is the client connected? */
    public boolean b() {
        return ready;
    }

    /** Connects, and tells the listener. */
    public void a(BillingStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(OK);
    }

    /** Ends the connection. */
    public void a() {
        ready = false;
    }

    /** The purchases of the given type that the store knows of. */
    public j.a_2 a(String skuType) {
        return new j.a_2(OK, new ArrayList<>(testPurchases));
    }

    /** Product details: the stand-in store lists no products. */
    public void a(String skuType, List<String> skus, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(OK, new ArrayList<>());
    }

    /** Starts a purchase flow; with no store to pay, it ends without a purchase. */
    public int a(Activity activity, i params) {
        purchasesListener.a(USER_CANCELED, null);
        return OK;
    }
}
