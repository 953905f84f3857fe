package cool.writeon.lovely.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import cool.writeon.lovely.ui.menu.ActionMenu;

class ActionMenuListener implements ActionMenu.ActionMenuCallback {
    final MyCardsFragment fragment;

    ActionMenuListener(MyCardsFragment owner) {
        fragment = owner;
    }

    @Override
    public void onDeleteRequested() {
        fragment.deleteCard(fragment.cardPager.getCurrentItem());
    }

    @Override
    public void onRenameRequested() {
        fragment.cardNameEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) fragment.i().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public void onShareRequested() {
        fragment.shareCard(fragment.cardPager.getCurrentItem());
    }
}
