/*
 * Base for items tied to a SKU: an empty or null SKU is never entitled; otherwise BillingManager
 * decides.
 */
package cool.writeon.lovely.billing;

import org.apache.commons.lang3.StringUtils;

public abstract class ProductEntitlement {
    public abstract String getSku();

    public boolean isEntitled() {
        return (!StringUtils.isEmpty((CharSequence) this.getSku())) && BillingManager.getInstance().isPurchased(this.getSku());
    }
}
