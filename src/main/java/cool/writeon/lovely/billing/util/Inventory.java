/*
 * Maps SKUs to price details and to owned purchases; IabHelper fills both maps directly, and both
 * getters return null for a SKU that is absent.
 */
package cool.writeon.lovely.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, ProductInfo> productInfos = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    public ProductInfo getProductInfo(final String sku) {
        return this.productInfos.get(sku);
    }

    public Purchase getPurchase(final String sku) {
        return this.purchases.get(sku);
    }
}
