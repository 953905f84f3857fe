/*
 * Offers in-app billing calls for setup, inventory query and purchase, each backed by
 * PlayBillingService. Each of these calls reports to its listener before returning, so they run
 * synchronously, whatever the Async name suggests. Results carry IabResult codes where 0 means
 * success, and inventory data goes into Inventory's package-private maps. The constructor, debug
 * logging, activity result handling and dispose do nothing.
 */
package cool.writeon.lovely.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.PlayBillingService;

import java.util.List;

// Talks to Google Play's billing service; here that is the stand-in in stubs/.
public class IabHelper {
    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(final Context context, final String base64PublicKey) {
    }

    public void enableDebugLogging(final boolean enable) {
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        if (PlayBillingService.isBillingSupported()) {
            listener.onSetupFinished(new IabResult(0, "Setup successful."));
        } else {
            // Code 3 reports billing as unavailable; any nonzero code makes isFailure true.
            listener.onSetupFinished(new IabResult(3, "Billing unavailable."));
        }
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final OnInventoryListener listener) {
        final Inventory inventory = new Inventory();
        for (final String sku : PlayBillingService.getOwnedSkus()) {
            // Each owned SKU is recorded with an empty developer payload.
            inventory.purchases.put(sku, new Purchase(sku, ""));
        }
        // Prices are looked up only when requested and only for SKUs in moreSkus, which must then
        // be non-null; a SKU without price text is left out, so getProductInfo returns null for
        // it.
        if (querySkuDetails) {
            for (final String sku : moreSkus) {
                if (PlayBillingService.getPriceText(sku) != null) {
                    inventory.productInfos.put(sku, new ProductInfo(PlayBillingService.getPrice(sku), PlayBillingService.getPriceText(sku)));
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode, final OnPurchaseFinishedListener listener, final String extraData) {
        // A refused purchase is reported as -1005 with a null Purchase, so listeners must check
        // the result first; on success extraData becomes the developer payload.
        if (PlayBillingService.buy(sku)) {
            listener.onPurchaseFinished(new IabResult(0, "Success."), new Purchase(sku, extraData));
        } else {
            listener.onPurchaseFinished(new IabResult(-1005, "User canceled."), null);
        }
    }

    /**
     * Always false, so no activity result is treated as handled here.
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return false;
    }

    public void dispose() {
    }
}
