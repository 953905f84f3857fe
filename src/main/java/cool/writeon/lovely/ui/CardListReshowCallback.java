/*
 * Runs once the thumbnail list has slid back in for a newly chosen category, setting isReady back
 * to true so taps are accepted again.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.ui.MultiCategoriesIapFragment.CardListCallback;

class CardListReshowCallback implements CardListCallback {
    final CategoryItemClickListener host;
    CardListReshowCallback(CategoryItemClickListener listener) {
        host = listener;
    }

    @Override
    public void onAction() {
        host.host.fragment.isReady = true;
    }
}
