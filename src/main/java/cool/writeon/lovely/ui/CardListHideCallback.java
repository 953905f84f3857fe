package cool.writeon.lovely.ui;

import cool.writeon.lovely.ui.MultiCategoriesIapFragment.CardListCallback;

class CardListHideCallback implements CardListCallback {
    final CardListItemClickListener host;
    CardListHideCallback(CardListItemClickListener listener) {
        host = listener;
    }

    @Override
    public void onAction() {
        host.host.fragment.isReady = true;
    }
}
