// Stand-in for Play Billing's flow parameters, under the shrunk names the code calls (billing is not
// rebuilt): with no store to pay, nothing reads them.
package c.a.a.a;

public class i {
    /** The parameters' builder. */
    public static class a_2 {
        /** Sets the product id. */
        public a_2 a(String sku) {
            return this;
        }

        /** Sets the product type. */
        public a_2 b(String type) {
            return this;
        }

        /** Builds the parameters. */
        public i a() {
            return new i();
        }
    }
}
