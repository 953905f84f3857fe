/*
 * Runs loadCategories once, on the first pre-draw after the fragment's views are laid out.
 */
package cool.writeon.lovely.ui;

import android.view.ViewTreeObserver;

import cool.writeon.lovely.image.Logger;

class PreDrawCardsListener implements ViewTreeObserver.OnPreDrawListener {
    final MultiCategoriesIapFragment fragment;

    PreDrawCardsListener(MultiCategoriesIapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself first keeps later frames from starting another load.
        fragment.getView().getViewTreeObserver().removeOnPreDrawListener(this);

        Logger.info("LTemplateCardsFragment", "LTemplateCardsFragment show templates");
        fragment.loadCategories();

        // Returning true lets the pending frame draw.
        return true;
    }
}
