/*
 * When the view is tapped, posts a PurchaseRequest carrying the category's SKU on the default
 * EventBus, where subscribers to that event receive it and handle the purchase.
 */
package cool.writeon.lovely.ui;

import android.view.View;

import cool.writeon.lovely.billing.BillingEvents.PurchaseRequest;
import cool.writeon.lovely.template.Category;

class PurchaseClickListener implements View.OnClickListener {

    final Category category;
    final MultiCategoriesIapFragment.CategoryListAdapter holder;

    PurchaseClickListener(MultiCategoriesIapFragment.CategoryListAdapter categoryHolder, Category category) {
        holder = categoryHolder;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        de.greenrobot.event.EventBus.getDefault().post(new PurchaseRequest(category.getSku()));
    }
}
