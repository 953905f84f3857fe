/*
 * Dialog callback for MultiCategoriesIapFragment: a positive answer forwards a back press to the
 * hosting activity, and a negative answer leaves the screen as it is.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.image.DialogFragments.DialogCallback;

class BackPressedCallback implements DialogCallback {
    final MultiCategoriesIapFragment fragment;

    BackPressedCallback(MultiCategoriesIapFragment owner) {
        fragment = owner;
    }

    @Override
    public void onPositive() {
        fragment.getActivity().onBackPressed();
    }

    @Override
    public void onNegative() {
    }
}
