/*
 * Records one purchased SKU and the developer payload attached to it, and is created only inside
 * this package; toString shows just the SKU after "Purchase: ".
 */
package cool.writeon.lovely.billing.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    Purchase(final String sku, final String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return this.sku;
    }

    public String getDeveloperPayload() {
        return this.developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + this.sku;
    }
}
