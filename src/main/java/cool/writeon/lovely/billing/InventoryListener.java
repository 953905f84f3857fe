/*
 * Receives the inventory query that SetupListener starts and, on success, stores it in the shared
 * BillingManager, which refreshes each product's ownership flag. Failures are only logged, so the
 * previous inventory and flags stay in place.
 */
package cool.writeon.lovely.billing;

import cool.writeon.lovely.billing.util.IabHelper;
import cool.writeon.lovely.billing.util.IabResult;
import cool.writeon.lovely.billing.util.Inventory;
import cool.writeon.lovely.image.Logger;

class InventoryListener implements IabHelper.OnInventoryListener {
    final SetupListener setupListener;

    InventoryListener(final SetupListener setupListener) {
        this.setupListener = setupListener;
    }

    @Override
    public void onQueryInventoryFinished(final IabResult iabResult, final Inventory inventory) {
        Logger.info("Google PLay IAB", "Query inventory finished.");
        // A null helper means dispose ran in the meantime, so the late result is dropped.
        if (this.setupListener.manager.helper != null) {
            if (iabResult.isFailure()) {
                Logger.info("Google PLay IAB", "Failed to query inventory: " + iabResult);
            } else {
                Logger.info("Google PLay IAB", "Query inventory was successful.");
                BillingManager.getInstance().setInventory(inventory);
            }
        }
    }
}
