/*
 * Two event payloads carry a product SKU: PurchaseRequest asks BillingManager to start a purchase,
 * and PurchaseResult reports the outcome, with a null SKU on failure.
 */
package cool.writeon.lovely.billing;

public class BillingEvents {
    public static class PurchaseResult {
        public final String sku;

        public PurchaseResult(String sku) {
            this.sku = sku;
        }

        @Override
        public String toString() {
            return this.sku;
        }
    }

    public static class PurchaseRequest {
        public final String sku;

        public PurchaseRequest(final String sku) {
            this.sku = sku;
        }
    }
}
