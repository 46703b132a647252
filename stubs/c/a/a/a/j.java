// Stand-in for Play Billing's Purchase, under the shrunk names the code calls (billing is not rebuilt).
package c.a.a.a;

import java.util.List;

public class j {
    private final String sku;
    private final int purchaseState;

    j(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    /** The product id. */
    public String e() {
        return sku;
    }

    /** The purchase state: 0 purchased. */
    public int b() {
        return purchaseState;
    }

    /** The result of a purchases query. */
    public static class a_2 {
        private final int responseCode;
        private final List<j> purchases;

        a_2(int responseCode, List<j> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        /** The purchases. */
        public List<j> a() {
            return purchases;
        }

        /** The response code: 0 OK. */
        public int b() {
            return responseCode;
        }
    }
}
