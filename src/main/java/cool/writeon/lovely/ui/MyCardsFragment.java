/*
 * Shows the user's saved cards as a swipeable pager of thumbnails, newest first, with a name field
 * and buttons for new, duplicate and an action menu. Cards come from a CardCategory over the cards
 * directory. Every rename, duplicate or delete changes folders on disk through FileManager and
 * then calls refreshCards, which re-sorts the cards, builds a new pager adapter and restores the
 * page stored under KEY_MY_CARDS_LAST_OPEN_POSITION. The adapter keeps that preference and the
 * name field in step with the selected page. The first refresh runs in onActivityCreated, after
 * the views exist.
 */
package cool.writeon.lovely.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.solnoro.util.PathUtils;

import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.R;
import cool.writeon.lovely.template.Card;
import cool.writeon.lovely.storage.FileManager;
import cool.writeon.lovely.cards.CardCategory;
import cool.writeon.lovely.ui.menu.ActionMenu;
import cool.writeon.lovely.ui.widget.ArrowPopupWindow.ArrowSide;
import cool.writeon.lovely.ui.widget.LEditText;
import cool.writeon.lovely.ui.widget.LThumbnailView;
import cool.writeon.lovely.ui.widget.PageScaleTransformer;
import cool.writeon.lovely.image.DialogFragments.AlertDialogFragment;
import cool.writeon.lovely.image.ImageLoader;
import cool.writeon.lovely.image.Logger;
import cool.writeon.lovely.image.ShapeDrawables;

import java.io.File;

public class MyCardsFragment extends Fragment implements View.OnClickListener {

    /**
     * Package-visible so the listener classes can read the current page index and reach the name
     * field.
     */
    ViewPager cardPager;
    LEditText cardNameEdit;
    /**
     * Created lazily in refreshCards and nulled in onDestroyView; pager positions index into it
     * after it is sorted newest first.
     */
    private CardCategory cardStore;
    private View newButton;
    private View duplicateButton;
    private View actionButton;

    /**
     * Holds the last menu opened; it is replaced on each action-button tap.
     */
    private ActionMenu actionMenu;


    /**
     * Copies the card folder next to the original as "<name> Copy", for example "Rose" to "Rose
     * Copy", letting findAvailableName pick the final path. The saved position is then reset to 0
     * because the copy sorts first.
     */
    private void duplicateCard(int position) {
        Card card = cardStore.getCard(position);
        String oldPath = card.getFolder();
        String currentName = org.apache.commons.io.FilenameUtils.getName(oldPath);
        String pathFolder = PathUtils.parentDir(oldPath);
        String newName = currentName + " Copy";
        String newPath = pathFolder + File.separator + newName;
        String availablePath = FileManager.getInstance().findAvailableName(newPath);
        FileManager.getInstance().copyFile(oldPath, availablePath);
        new File(availablePath, "images_info.json").setLastModified(System.currentTimeMillis()); // copyFile keeps the dates, but the copy is the newest card
        Preferences.getInstance().setIntPreference("KEY_MY_CARDS_LAST_OPEN_POSITION", 0);
        refreshCards();
    }

    /**
     * Trims the name and moves the card folder to it under the same parent, letting
     * findAvailableName pick the final path. An unchanged name returns with no refresh, and a null
     * card skips the move but still refreshes.
     */
    void renameCard(int position, String name) {
        name = name.trim();
        Card card = cardStore.getCard(position);
        if (card != null) {
            String oldPath = card.getFolder();
            // The comparison runs after the trim, so " Rose " for a folder named Rose counts as
            // unchanged.
            if (org.apache.commons.io.FilenameUtils.getName(oldPath).equals(name)) {
                return;
            }
            String pathFolder = PathUtils.parentDir(oldPath);
            String newPath = pathFolder + File.separator + name;
            String availablePath = FileManager.getInstance().findAvailableName(newPath);
            FileManager.getInstance().moveFile(oldPath, availablePath);
        }
        refreshCards();
    }

    /**
     * Deletes the card folder and steps the stored page back by one, clamped at 0; for example, a
     * stored 3 becomes 2 and a stored 0 stays 0. The position argument is overwritten, so the step
     * is taken from the stored page, not from the deleted index.
     */
    void deleteCard(int position) {
        Card card = cardStore.getCard(position);
        String cardPath = card.getFolder();
        FileManager.getInstance().deleteFile(cardPath);
        position = Math.max(Preferences.getInstance().getIntPreference("KEY_MY_CARDS_LAST_OPEN_POSITION") - 1, 0);
        Preferences.getInstance().setIntPreference("KEY_MY_CARDS_LAST_OPEN_POSITION", position);
        refreshCards();
    }

    /**
     * Loads the card and, if any image slot is empty, shows an alert instead of sharing; otherwise
     * ShareCardTask renders and sends the card.
     */
    void shareCard(int position) {
        Card card = cardStore.getCard(position).load(false);
        if (card.countEmptyImages() > 0) {
            AlertDialogFragment dialog = new AlertDialogFragment(R.string.incomplete_card,
                    R.string.incomplete_card_msg, R.string.dismiss, -1, new EmptyDialogCallback(this));
            dialog.show(getActivity().getSupportFragmentManager(), "INCOMPLETE_CARD_DIALOG");
        } else {
            new ShareCardTask(this, card).execute();
        }
    }

    /**
     * Only finds the views and wires the listeners; the cards load later, in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.my_cards_fragment, container, false);
        cardPager = (ViewPager) root.findViewById(R.id.viewpager);

        root.findViewById(R.id.title_container).setOnClickListener(this);
        cardNameEdit = (LEditText) root.findViewById(R.id.edt_card_name);
        cardNameEdit.setOnFinishedEditTextListener(new CardNameEditListener(this));

        newButton = root.findViewById(R.id.bt_new);
        newButton.setOnClickListener(this);
        duplicateButton = root.findViewById(R.id.bt_duplicate);
        duplicateButton.setOnClickListener(this);
        actionButton = root.findViewById(R.id.bt_action_list);
        actionButton.setOnClickListener(this);

        ShapeDrawables.applyStateColors(newButton, 0xFF44A3E8, 0xFFFFFFFF);
        ShapeDrawables.applyStateColors(duplicateButton, 0xFF44A3E8, 0xFFFFFFFF);
        ShapeDrawables.applyStateColors(actionButton, 0xFF44A3E8, 0xFFFFFFFF);
        return root;
    }

    /**
     * Does nothing if the action button was never tapped.
     */
    public void dismissActionMenu() {
        if (actionMenu != null) {
            actionMenu.dismiss();
        }
    }

    /**
     * Rebuilds the pager from scratch: it clears the image cache, sorts newest first, installs a
     * new adapter that also serves as the page listener, and restores the stored page. Any
     * exception is logged and swallowed.
     */
    public void refreshCards() {
        ImageLoader.getInstance().clearCache();
        if (!isDetached()) {
            if (cardStore == null) {
                cardStore = new CardCategory(FileManager.getInstance().getCardsDirectory());
            }
            try {
                cardStore.sort(new CardOrderComparator(this));
                CardPagerAdapter pagerAdapter = new CardPagerAdapter(getChildFragmentManager());
                cardPager.setAdapter(pagerAdapter);
                cardPager.setOnPageChangeListener(pagerAdapter);
                // With no cards, the name field is cleared and duplicate and actions are disabled,
                // since both need a current card.
                if (cardStore.getCount() == 0) {
                    cardNameEdit.setText("");
                    duplicateButton.setEnabled(false);
                    actionButton.setEnabled(false);
                } else {
                    int lastPosition = Preferences.getInstance().getIntPreference("KEY_MY_CARDS_LAST_OPEN_POSITION", 0);
                    cardPager.setCurrentItem(lastPosition, true);
                    pagerAdapter.onPageSelected(lastPosition); // update name edittext.
                    Card card = cardStore.getCard(lastPosition);
                    cardNameEdit.setText(card.getName());
                    duplicateButton.setEnabled(true);
                    actionButton.setEnabled(true);
                }
            } catch (Exception ignore) {
                Logger.info("LMyCardsFragment", "Failed load data");
            }
        }
    }

    /**
     * Detaches the adapter and drops cardStore, so the next refreshCards builds a new CardCategory
     * from disk.
     */
    @Override
    public void onDestroyView() {
        try {
            if (cardPager != null) {
                cardPager.setAdapter(null);
            }
            cardStore = null;
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    /**
     * Sets up the pager with a 1-pixel page margin, children drawn outside their bounds, three
     * offscreen pages kept on each side and a scaling page transformer, then loads the cards.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cardPager.setPageMargin(1);
        cardPager.setClipChildren(false);
        cardPager.setOffscreenPageLimit(3);
        cardPager.setPageTransformer(false, new PageScaleTransformer());

        refreshCards();
    }

    /**
     * Builds one CardThumbnailFragment per card in cardStore's sorted order. As the page listener,
     * it copies the selected card's name into the field and stores its position.
     */
    private class CardPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public CardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Rebinds each live thumbnail fragment to the card now at its own position, so it shows
         * current data after a re-sort. Returning the default result keeps the fragment in its
         * slot.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof CardThumbnailFragment) {
                CardThumbnailFragment cardFragment = (CardThumbnailFragment) object;
                int position = cardFragment.getPosition();
                cardFragment.bindCard(cardStore.getCard(position), true);
            }
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            Card card = cardStore.getCard(position);
            return new CardThumbnailFragment(card, position);
        }

        @Override
        public int getCount() {
            return cardStore.getCount();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * If the lookup or update throws, the exception is swallowed, so the field and the stored
         * position may keep their old values.
         */
        @Override
        public void onPageSelected(int position) {
            try {
                Card card = cardStore.getCard(position);
                cardNameEdit.setText(card.getName());
                Preferences.getInstance().setIntPreference("KEY_MY_CARDS_LAST_OPEN_POSITION", position);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Pause image loading while the pager is settling
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                ImageLoader.getInstance().setPaused(true);
            } else {
                ImageLoader.getInstance().setPaused(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the title does the same as the rename menu item: it focuses the name field
            // and toggles the soft keyboard.
            case R.id.title_container:
                cardNameEdit.requestFocus();
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                break;
            // Asks the LLovelyActivity host to show its page 1.
            case R.id.bt_new:
                ((LLovelyActivity) getActivity()).showPage(1);
                break;
            case R.id.bt_duplicate:
                duplicateCard(cardPager.getCurrentItem());
                break;
            // A new ActionMenu is built on every tap and anchored to the button, with its arrow on
            // the top side.
            case R.id.bt_action_list:
                actionMenu = new ActionMenu(getActivity(), new ActionMenuListener(this));
                actionMenu.showContentAt(v, false, ArrowSide.Top);
                break;
            default:
                break;
        }
    }

    /**
     * Hides any soft keyboard left open for the name field when the fragment resumes; failures are
     * ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(cardNameEdit.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * One pager page that shows a card thumbnail and opens the editor on tap. The position is
     * fixed for the fragment's life, while the card can be rebound.
     */
    @SuppressLint("ValidFragment")
    public static class CardThumbnailFragment extends Fragment {

        private final int position;
        LThumbnailView thumbnailView;
        private View overlayView;
        Card card;

        public CardThumbnailFragment() {
            this(null, 0); // rebuilt by the system after a rotation: no card; the activity then shows a new My Cards
        }

        public CardThumbnailFragment(Card newCard, int newPosition) {
            card = newCard;
            position = newPosition;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.card_thumbnail, container, false);
            thumbnailView = (LThumbnailView) root.findViewById(R.id.card_thumbnail);
            overlayView = root.findViewById(R.id.view_overlay);
            bindCard(card, true);
            return root;
        }

        /**
         * Replaces the card and reloads the thumbnail unless force is false and the new card
         * equals the current one; both calls in this class pass true. A null card clears the field
         * but leaves the old image and click listener on the view.
         */
        public void bindCard(Card newCard, boolean force) {
            if (force || !card.equals(newCard)) {
                card = newCard;
                if (card != null) {
                    Logger.info("LMyCardsFragment", "LCardFragment thumbnailPath = " + card.getThumbnailPath());
                    thumbnailView.setImage(card.getThumbnailPath(), getResources().getDrawable(R.drawable.default_preview), new CardThumbnailBitmapProvider(this));
                    thumbnailView.setOnClickListener(new OpenEditorClickListener(this));
                }
            }
        }

        /**
         * Clearing the card and the drawable leaves the destroyed view holding no bitmap.
         */
        @Override
        public void onDestroyView() {
            card = null;
            thumbnailView.setImageDrawable(null);
            super.onDestroyView();
        }
    }
}
