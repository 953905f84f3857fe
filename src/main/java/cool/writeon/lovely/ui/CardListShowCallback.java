/*
 * Runs once the thumbnail list has slid in for the already pending category, setting isReady back
 * to true so taps are accepted again.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.ui.MultiCategoriesIapFragment.CardListCallback;

class CardListShowCallback implements CardListCallback {
    final CategoryItemClickListener host;

    CardListShowCallback(CategoryItemClickListener listener) {
        host = listener;
    }

    @Override
    public void onAction() {
        host.host.fragment.isReady = true;
    }
}
