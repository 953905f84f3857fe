/*
 * When the card name field finishes editing, renames the card currently shown in the pager to the
 * entered text. If Utils.hasKitKat() is true, it then has the LLovelyActivity host hide the system
 * UI again.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.ui.widget.LEditText;
import cool.writeon.lovely.image.Utils;

class CardNameEditListener implements LEditText.OnFinishedEditTextListener {
    final MyCardsFragment fragment;

    CardNameEditListener(MyCardsFragment owner) {
        fragment = owner;
    }

    @Override
    public void onFinished(String text) {
        fragment.renameCard(fragment.cardPager.getCurrentItem(), text);
        if (Utils.hasKitKat()) {
            ((LLovelyActivity) fragment.getActivity()).hideSystemUi();
        }
    }
}
