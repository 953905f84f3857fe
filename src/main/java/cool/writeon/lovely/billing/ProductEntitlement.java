package cool.writeon.lovely.billing;

public abstract class ProductEntitlement {
    public abstract String getSku();

    public boolean isEntitled() {
        return (!b.a.a.b.a_2.a((CharSequence) this.getSku())) && BillingManager.getInstance().isPurchased(this.getSku());
    }
}
