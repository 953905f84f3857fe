/*
 * Runs once the card thumbnail list has been hidden, setting the fragment's isReady flag back to
 * true so category taps are accepted again.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.ui.MultiCategoriesIapFragment.CardListCallback;

class CardListHideCallback implements CardListCallback {
    final CategoryItemClickListener host;
    CardListHideCallback(CategoryItemClickListener listener) {
        host = listener;
    }

    @Override
    public void onAction() {
        host.host.fragment.isReady = true;
    }
}
