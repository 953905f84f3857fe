package cool.writeon.lovely.ui;

import cool.writeon.lovely.util.Dialogs.DialogCallback;

class BackPressedCallback implements DialogCallback {
    final MultiCategoriesIapFragment fragment;

    BackPressedCallback(MultiCategoriesIapFragment owner) {
        fragment = owner;
    }

    @Override
    public void onPositive() {
        fragment.i().onBackPressed();
    }

    @Override
    public void onNegative() {
    }
}
