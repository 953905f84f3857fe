package cool.writeon.lovely.ui;

import android.view.View;

import cool.writeon.lovely.billing.BillingEvents.PurchaseRequest;
import cool.writeon.lovely.template.Category;

class CardEventClickListener implements View.OnClickListener {

    final Category card;
    final MultiCategoriesIapFragment.CategoryListAdapter holder;

    CardEventClickListener(MultiCategoriesIapFragment.CategoryListAdapter categoryHolder, Category category) {
        holder = categoryHolder;
        card = category;
    }

    @Override
    public void onClick(View v) {
        de.greenrobot.event.EventBus.getDefault().post(new PurchaseRequest(card.getSku()));
    }
}
