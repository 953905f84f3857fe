/*
 * Routes the action-menu choices to the owning MyCardsFragment, each acting on the card shown in
 * its pager. Delete and share pass the current pager index on, while rename focuses the name field
 * and asks the input method to show the soft keyboard.
 */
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
    public void onDelete() {
        fragment.deleteCard(fragment.cardPager.getCurrentItem());
    }

    @Override
    public void onRename() {
        fragment.cardNameEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public void onShare() {
        fragment.shareCard(fragment.cardPager.getCurrentItem());
    }
}
