/*
 * Holds a product's numeric price and its display text; the package-private constructor means only
 * code in this billing package creates them.
 */
package cool.writeon.lovely.billing.util;

public class ProductInfo {
    private final double price;
    private final String priceText;

    ProductInfo(final double price, final String priceText) {
        this.price = price;
        this.priceText = priceText;
    }

    public double getPrice() {
        return this.price;
    }

    public String getPriceText() {
        return this.priceText;
    }
}
