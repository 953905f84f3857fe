/*
 * Handles the outcome of a purchase flow launched by BillingManager: success sets the product's
 * flag and posts a PurchaseResult with the SKU, failure posts one with a null SKU. Results are
 * ignored while the manager's helper is null.
 */
package cool.writeon.lovely.billing;

import cool.writeon.lovely.LApp;
import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.R;
import cool.writeon.lovely.billing.util.IabHelper;
import cool.writeon.lovely.billing.util.IabResult;
import cool.writeon.lovely.billing.util.Purchase;
import cool.writeon.lovely.image.Logger;

import de.greenrobot.event.EventBus;

class PurchaseListener implements IabHelper.OnPurchaseFinishedListener {
    final BillingManager manager;

    PurchaseListener(final BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPurchaseFinished(final IabResult iabResult, final Purchase purchase) {
        Logger.info("Google PLay IAB", "Purchase finished: " + iabResult + ", purchase: " + purchase);
        if (this.manager.helper != null) {
            if (iabResult.isFailure()) {
                Logger.warning("Google PLay IAB", "Error purchasing: " + iabResult.getResponse() + " des: " + iabResult);
                // Response -1005 gets no dialog; any other failure shows one, which also
                // reinitializes billing.
                if (iabResult.getResponse() != -1005) {
                    this.manager.showError(LApp.getInstance().getString(R.string.could_not_connect_to_google_play_store_please_remember_to_login));
                }
                EventBus.getDefault().post(new BillingEvents.PurchaseResult(null));
            } else if (!this.manager.verifyPurchase(purchase)) {
                Logger.warning("Google PLay IAB", "Error purchasing. Authenticity verification failed.");
            } else {
                Logger.info("Google PLay IAB", "Purchase successful. SKU ID = " + purchase.getSku());
                // Writing the flag here makes isPurchased true at once, before any new inventory
                // query.
                Preferences.setFlag(this.manager.keyFor(purchase.getSku()), true);
                EventBus.getDefault().post(new BillingEvents.PurchaseResult(purchase.getSku()));
            }
        }
    }
}
