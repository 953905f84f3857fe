/*
 * Continues the start-up begun in BillingManager.init: after a successful setup it marks the
 * manager ready and queries inventory for every product ID, with results going to its
 * InventoryListener. A failed setup is only logged, so the manager stays not ready.
 */
package cool.writeon.lovely.billing;

import cool.writeon.lovely.billing.util.IabHelper;
import cool.writeon.lovely.billing.util.IabResult;
import cool.writeon.lovely.image.Logger;

class SetupListener implements IabHelper.OnSetupFinishedListener {
    final BillingManager manager;
    private IabHelper.OnInventoryListener inventoryListener;

    SetupListener(final BillingManager manager) {
        this.manager = manager;
        // The inventory listener reaches the manager back through this object.
        this.inventoryListener = new InventoryListener(this);
    }

    @Override
    public void onSetupFinished(final IabResult iabResult) {
        Logger.info("Google PLay IAB", "Setup finished.");
        if (!iabResult.isSuccess()) {
            Logger.warning("Google PLay IAB", "Problem setting up in-app billing: " + iabResult);
        } else if (this.manager.helper != null) {
            Logger.info("Google PLay IAB", "Setup successful. Querying inventory.");
            BillingManager.getInstance().setReady(true);
            this.manager.helper.queryInventoryAsync(true, BillingManager.getProductIds(), this.inventoryListener);
        }
    }
}
