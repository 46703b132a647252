// Stand-in for Play Billing's flow parameters, under the shrunk names the code calls (billing is not rebuilt).
package c.a.a.a;

public class i {
    private final String sku;
    private final String type;

    private i(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    /** The parameters' builder. */
    public static class a_2 {
        private String sku;
        private String type;

        /** Sets the product id. */
        public a_2 a(String sku) {
            this.sku = sku;
            return this;
        }

        /** Sets the product type. */
        public a_2 b(String type) {
            this.type = type;
            return this;
        }

        /** Builds the parameters. */
        public i a() {
            return new i(sku, type);
        }
    }
}
