/*
 * Dialog callback for MyCardsFragment's incomplete-card alert whose two methods are empty, so
 * neither button changes the card or the screen.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.image.DialogFragments.DialogCallback;

class EmptyDialogCallback implements DialogCallback {
    final MyCardsFragment fragment;

    EmptyDialogCallback(MyCardsFragment owner) {
        fragment = owner;
    }

    @Override
    public void onPositive() {
    }

    @Override
    public void onNegative() {
    }
}
