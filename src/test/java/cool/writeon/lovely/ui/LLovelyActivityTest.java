/*
 * Robolectric tests for the main activity's My Cards screen and its moves to the Templates and
 * purchase pages. Each test builds the activity through start(), which stores the controller that
 * tearDown later destroys. The tests drive the UI by clicks, editor actions, menu picks, lifecycle
 * steps and EventBus posts, then check card folders on disk, pager contents and the intents the
 * activity starts. setUp and tearDown keep every test starting from an empty cards directory, a
 * first-launch flag and a remembered position of 0.
 */
package cool.writeon.lovely.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.R;
import cool.writeon.lovely.billing.BillingEvents;
import cool.writeon.lovely.billing.BillingManager;
import cool.writeon.lovely.image.DialogFragments;
import cool.writeon.lovely.storage.FileManager;
import cool.writeon.lovely.template.Card;
import cool.writeon.lovely.template.Category;
import cool.writeon.lovely.ui.menu.ActionMenu;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LLovelyActivityTest {
    /**
     * Set by start() and replaced on each restart; the billing test nulls it after destroying the
     * activity itself, so tearDown skips it.
     */
    private ActivityController<LLovelyActivity> controller;
    private LLovelyActivity activity;
    /**
     * Cards directory path, read once in setUp; every fixture and folder check resolves names
     * against it.
     */
    private String cards;

    @Before
    public void setUp() {
        // External storage is reported as mounted so that code which checks for mounted storage
        // goes on to read and write card files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background work runs at once
        cards = FileManager.getInstance().getCardsDirectory();
        // Clears every card folder so each test sees only the cards it creates or the welcome card
        // that start() copies.
        FileManager.getInstance().deleteFile(cards);
        // With first launch set, start() copies the welcome card "Thank You", which most tests use
        // as their one card.
        Preferences.setFirstLaunch(true);
        // Resets the remembered pager position; otherwise a page saved by an earlier test, such as
        // 2 in the ordering test, would be restored here.
        Preferences.getInstance().setIntPreference("KEY_MY_CARDS_LAST_OPEN_POSITION", 0);
    }

    @After
    public void tearDown() {
        // Null only when no activity was built or the test already destroyed it, which avoids
        // destroying it twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        FileManager.getInstance().deleteFile(cards); // other tests expect no cards and a first launch
        Preferences.setFirstLaunch(true);
    }

    /**
     * Runs every task queued on the main looper, so posted UI updates are done before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MyCardsFragment start() {
        // setup() creates, starts, resumes and shows the activity; the cast relies on My Cards
        // being the page shown at launch.
        controller = Robolectric.buildActivity(LLovelyActivity.class).setup();
        activity = controller.get();
        idle();
        return (MyCardsFragment) activity.currentFragment;
    }

    /**
     * A minimal card is a folder holding an empty JSON array; the file's modification time decides
     * its place in the newest-first order.
     */
    private void card(String name, long modified) {
        File dir = new File(cards, name);
        FileManager.getInstance().writeTextFile(dir + "/images_info.json", "[]");
        new File(dir, "images_info.json").setLastModified(modified);
    }

    /**
     * Sorted because File.list gives no order, so the joined strings the tests compare stay
     * stable.
     */
    private String[] cardFolders() {
        String[] names = new File(cards).list();
        Arrays.sort(names);
        return names;
    }

    /**
     * The name field always shows the card on the current page, so its text shows which card is
     * displayed.
     */
    private static String shownName(MyCardsFragment myCards) {
        return myCards.cardNameEdit.getText().toString();
    }

    /**
     * Reads a page's card from the adapter by index, so the order can be checked without scrolling
     * the pager.
     */
    private static String pageName(MyCardsFragment myCards, int page) {
        return ((MyCardsFragment.CardThumbnailFragment) ((FragmentStatePagerAdapter)
                myCards.cardPager.getAdapter()).getItem(page)).card.getName();
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    private ActionMenu openMenu(MyCardsFragment myCards) {
        click(myCards, R.id.bt_action_list);
        // The menu opens as a popup window, which Robolectric's application shadow records as the
        // latest popup.
        return (ActionMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void pick(ActionMenu menu, int item) {
        ListView list = menu.getContentView().findViewById(R.id.main_action_listview);
        // Clicks a row by position, building its view from the adapter; the tests use 0 for
        // Delete, 1 for Rename and 2 for Share.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        idle();
    }

    // Job 1
    @Test
    public void firstStartCopiesTheWelcomeCardAndLaterStartsDoNot() {
        MyCardsFragment myCards = start();
        assertEquals(1, myCards.cardPager.getAdapter().getCount());
        assertEquals("Thank You", shownName(myCards));
        // The copy brings the card's files, such as its writing drawing, not only the folder.
        assertTrue(new File(cards, "Thank You/writing.svgz").isFile());

        // Once the welcome card is deleted, a restart shows no cards, so the first start must have
        // cleared the first-launch flag.
        FileManager.getInstance().deleteFile(cards + "/Thank You");
        controller.pause().stop().destroy();
        myCards = start();
        assertEquals(0, myCards.cardPager.getAdapter().getCount());
        assertFalse(new File(cards, "Thank You").exists());
    }

    // Job 2
    @Test
    public void myCardsShowsTheNewestFirstAndRemembersThePosition() {
        // No welcome card is copied, so the pager holds only the three fixtures: 2000000000000 for
        // New, then 1500000000000 for Middle and 1000000000000 for Old.
        Preferences.setFirstLaunch(false);
        card("Old", 1000000000000L);
        card("New", 2000000000000L);
        card("Middle", 1500000000000L);
        MyCardsFragment myCards = start();
        assertEquals(3, myCards.cardPager.getAdapter().getCount());
        assertEquals("New", pageName(myCards, 0));
        assertEquals("Middle", pageName(myCards, 1));
        assertEquals("Old", pageName(myCards, 2));
        assertEquals("New", shownName(myCards));

        // Without smooth scrolling the page change and the name update happen at once.
        myCards.cardPager.setCurrentItem(2, false);
        assertEquals("Old", shownName(myCards));
        controller.pause().stop().destroy();
        myCards = start();
        // The last page shown, 2, is saved when the activity goes away and restored when it is
        // rebuilt.
        assertEquals(2, myCards.cardPager.getCurrentItem());
        assertEquals("Old", shownName(myCards));
    }

    // Job 3
    @Test
    public void finishingTheNameEditRenamesTheCardFolderUnlessTheNameIsTheSame() {
        MyCardsFragment myCards = start();
        // Tapping the title area moves focus into the name field.
        click(myCards, R.id.title_container);
        assertTrue(myCards.cardNameEdit.hasFocus());
        // The trailing space is trimmed, so the folder becomes "For Mum".
        myCards.cardNameEdit.setText("For Mum ");
        activity.getWindow().getDecorView().setSystemUiVisibility(0); // the keyboard brought the bars back
        myCards.cardNameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("[For Mum]", Arrays.toString(cardFolders()));
        assertEquals("For Mum", shownName(myCards));
        // Finishing the edit sets the decor view's system UI flags from 0 back to 5894.
        assertEquals(5894, activity.getWindow().getDecorView().getSystemUiVisibility());

        // Rename just focuses the field; pressing Done with the same name leaves the folder
        // unchanged.
        pick(openMenu(myCards), 1); // Rename
        assertTrue(myCards.cardNameEdit.hasFocus());
        myCards.cardNameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("[For Mum]", Arrays.toString(cardFolders()));
    }

    // Job 4
    @Test
    public void duplicateMakesACopyUnderTheNextFreeNameAndShowsIt() {
        MyCardsFragment myCards = start();
        // Gives the original an old date so the copy is newest and lands on page 0.
        new File(cards, "Thank You/images_info.json").setLastModified(1000000000000L);
        click(myCards, R.id.bt_duplicate);
        assertEquals("[Thank You, Thank You Copy]", Arrays.toString(cardFolders()));
        assertEquals("Thank You Copy", shownName(myCards));

        // The copy's 1500000000000 is still newer than the original's 1000000000000, so page 1
        // keeps the original.
        new File(cards, "Thank You Copy/images_info.json").setLastModified(1500000000000L);
        myCards.cardPager.setCurrentItem(1, false);
        assertEquals("Thank You", shownName(myCards));
        click(myCards, R.id.bt_duplicate);
        // "Thank You Copy" is already taken, so duplicating the original again gives the next free
        // name with the suffix "(2)".
        assertEquals("[Thank You, Thank You Copy, Thank You Copy (2)]", Arrays.toString(cardFolders()));
        assertEquals("Thank You Copy (2)", shownName(myCards));
    }

    // Job 5
    @Test
    public void deleteRemovesTheCardAndWithNoCardLeftDuplicateAndTheMenuAreOff() {
        MyCardsFragment myCards = start();
        // Duplicate is enabled while a card is shown; deleting the only card turns it and the menu
        // button off.
        assertTrue(myCards.getView().findViewById(R.id.bt_duplicate).isEnabled());
        pick(openMenu(myCards), 0); // Delete
        assertEquals(0, cardFolders().length);
        assertEquals(0, myCards.cardPager.getAdapter().getCount());
        assertEquals("", shownName(myCards));
        assertFalse(myCards.getView().findViewById(R.id.bt_duplicate).isEnabled());
        assertFalse(myCards.getView().findViewById(R.id.bt_action_list).isEnabled());
    }

    // Job 6
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsTheComposedCardOrSaysAPhotoIsMissing() {
        // A card made from the first template is saved without photos, which makes it incomplete
        // for sharing.
        Card incomplete = Card.create(Category.getAll().get(0).getTemplates().get(0));
        incomplete.save();
        MyCardsFragment myCards = start();
        assertEquals("Thank You", shownName(myCards));
        pick(openMenu(myCards), 2); // Share
        // Share goes through a chooser that wraps the ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("Thank You.png", image.getName());
        Bitmap shared = BitmapFactory.decodeFile(image.getPath());
        // the card's own 700x980 page, its background and its writing, with no black strips
        assertEquals("700x980", shared.getWidth() + "x" + shared.getHeight());
        // A point inside the writing must have ink colour: more red than blue and a blue channel
        // below 0xC0.
        int ink = shared.getPixel(280, 280);
        assertTrue(Integer.toHexString(ink), Color.red(ink) > Color.blue(ink) && Color.blue(ink) < 0xC0);
        LCardEditingActivityTest.assertColor(Color.WHITE, shared.getPixel(699, 979));

        // Page 1 holds the incomplete card; sharing it shows the tagged dialog and starts nothing.
        myCards.cardPager.setCurrentItem(1, false);
        assertEquals(incomplete.getName(), shownName(myCards));
        pick(openMenu(myCards), 2);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("INCOMPLETE_CARD_DIALOG"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Rotation: the system rebuilds My Cards' pages and the open dialogs from their saved state
    @Test
    public void rotationRebuildsMyCardsAndItsOpenDialogs() {
        Card incomplete = Card.create(Category.getAll().get(0).getTemplates().get(0));
        incomplete.save();
        MyCardsFragment myCards = start();
        myCards.cardPager.setCurrentItem(1, false);
        pick(openMenu(myCards), 2); // Share: a photo is missing
        // This dialog has null listeners; it is shown so that recreation has to restore it along
        // with the incomplete-card dialog.
        new DialogFragments.QuestionDialog("No store", "Try later", "OK", null, null)
                .show(activity.getSupportFragmentManager(), "WARNING");
        idle();

        // recreate() rebuilds the activity from its saved state, as after a rotation; the dialogs
        // come back from the fragment manager.
        controller.recreate();
        activity = controller.get();
        idle();
        android.app.AlertDialog incompleteDialog = (android.app.AlertDialog) ((DialogFragments.AlertDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("INCOMPLETE_CARD_DIALOG")).getDialog();
        assertEquals(activity.getString(R.string.incomplete_card_msg),
                ((TextView) incompleteDialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.dismiss), incompleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        View question = activity.getSupportFragmentManager().findFragmentByTag("WARNING").getView();
        assertEquals("No store", ((TextView) question.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("OK", ((TextView) question.findViewById(R.id.bt_positive)).getText().toString());
        question.findViewById(R.id.bt_positive).performClick(); // no listener survives: the dialog just closes
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("WARNING"));
        // Both cards are still listed after recreation.
        assertEquals(2, ((MyCardsFragment) activity.currentFragment).cardPager.getAdapter().getCount());

        activity.showPage(1); // the Templates page's pagers hold their own pages too
        idle();
        controller.recreate();
        activity = controller.get();
        idle();
        // The Templates page must come back resumed after its second recreation.
        assertTrue(activity.currentFragment.isResumed());
    }

    // Job 7
    @Test
    public void tappingACardOpensTheEditorAndReturningRefreshesMyCards() {
        MyCardsFragment myCards = start();
        // Takes the thumbnail page the pager has actually attached, since only that one has a view
        // to tap.
        MyCardsFragment.CardThumbnailFragment page = (MyCardsFragment.CardThumbnailFragment)
                myCards.getChildFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof MyCardsFragment.CardThumbnailFragment).findFirst().get();
        page.thumbnailView.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(LCardEditingActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Thank You", editor.getStringExtra("cardName"));
        // The editor receives the card's name and the path of its thumbnail inside the card
        // folder.
        assertEquals(cards + "/Thank You/thumbnail.jpg", editor.getStringExtra("imagePath"));

        controller.pause().stop();
        // Dated a minute ahead, so the new card is the newest and must be shown first once the
        // list is read again.
        card("Edited", System.currentTimeMillis() + 60000); // what the editor saved
        // Returning from the editor restarts and resumes the activity, which rereads the cards, so
        // the count becomes 2.
        controller.restart().resume();
        idle();
        assertEquals(2, myCards.cardPager.getAdapter().getCount());
        assertEquals("Edited", shownName(myCards));
    }

    // Job 8
    @Test
    public void newShowsTheTemplatesPage() {
        MyCardsFragment myCards = start();
        click(myCards, R.id.bt_new);
        // New replaces My Cards with the Templates page and removes My Cards from the activity.
        assertTrue(activity.currentFragment instanceof TemplateCardsFragment);
        assertTrue(activity.currentFragment.isResumed());
        assertFalse(myCards.isAdded());
    }

    @Test
    public void backGoesFromThePurchaseScreenToTemplatesToMyCardsAndThenLeaves() {
        start();
        // Jumps straight to the purchase screen, the deepest of the three pages.
        activity.switchFragment(2, 1, 1);
        idle();
        assertTrue(activity.currentFragment instanceof MultiCategoriesIapFragment);
        assertTrue(activity.currentFragment.isResumed());
        activity.onBackPressed();
        idle();
        assertTrue(activity.currentFragment instanceof TemplateCardsFragment);
        activity.onBackPressed();
        idle();
        assertTrue(activity.currentFragment instanceof MyCardsFragment);
        assertEquals("Thank You", shownName((MyCardsFragment) activity.currentFragment));
        // Back at My Cards the activity is still open; one more Back finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theActionMenuDimsTheScreenAndATouchOutsideClosesIt() {
        MyCardsFragment myCards = start();
        ActionMenu menu = openMenu(myCards);
        assertTrue(menu.isShowing());
        // Opening the menu adds a dimming overlay to the root layout.
        assertEquals(activity.rootLayout, activity.dimOverlay.getParent());

        long now = SystemClock.uptimeMillis();
        // A touch near the bottom of the root layout, outside the popup, closes the menu at once.
        activity.rootLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, activity.rootLayout.getHeight() - 2, 0));
        assertFalse(menu.isShowing());
        // Only after the fade has run is the overlay removed and its field cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the overlay fades out
        assertNull(activity.dimOverlay);
    }

    @Test
    public void renameAndDeleteKeepTheOtherCardsAndTheShownPositionInOrder() {
        Preferences.setFirstLaunch(false);
        card("Old", 1000000000000L);
        card("New", 2000000000000L);
        card("Middle", 1500000000000L);
        MyCardsFragment myCards = start();
        myCards.cardNameEdit.setText("Old"); // a name already taken: the card gets the next free one
        myCards.cardNameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // New had the newest date, so it was shown and renamed; "Old" was taken, so it became "Old
        // (2)".
        assertEquals("[Middle, Old, Old (2)]", Arrays.toString(cardFolders()));

        myCards.cardPager.setCurrentItem(1, false); // Middle; deleting it shows the card before
        pick(openMenu(myCards), 0);
        assertEquals("[Old, Old (2)]", Arrays.toString(cardFolders()));
        // Deleting position 1 shows the card before it, "Old (2)" at position 0.
        assertEquals("Old (2)", shownName(myCards));

        pick(openMenu(myCards), 0);
        // Removes the last two cards, so the rename that follows has no card to act on and creates
        // no folder.
        pick(openMenu(myCards), 0);
        myCards.cardNameEdit.setText("Nothing"); // no card left to rename
        myCards.cardNameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(0, cardFolders().length);
    }

    /**
     * Collects the purchase results that the EventBus default bus sends to onEvent while this test
     * object is registered.
     */
    private final List<BillingEvents.PurchaseResult> purchases = new ArrayList<>();

    public void onEvent(BillingEvents.PurchaseResult result) {
        purchases.add(result);
    }

    @Test
    public void billingAnswersPurchasesUnpaidWhileTheAppRunsAndStopsWithIt() {
        // The shared billing manager is disposed before start, so this test begins with it
        // disposed rather than in whatever state an earlier test left it.
        BillingManager.getInstance().dispose();
        start();
        EventBus.getDefault().register(this);
        try {
            EventBus.getDefault().post(new BillingEvents.PurchaseRequest("love"));
            // The answer arrives during post itself: one result with no SKU, and "love" is not
            // recorded as purchased.
            assertEquals(1, purchases.size());
            assertNull(purchases.get(0).sku);
            assertFalse(BillingManager.getInstance().isPurchased("love"));

            controller.pause().stop().destroy();
            // After destroy nothing answers the request; the null stops tearDown from destroying
            // the activity again.
            controller = null;
            EventBus.getDefault().post(new BillingEvents.PurchaseRequest("love"));
            assertEquals(1, purchases.size());
        } finally {
            // Unregisters even when an assertion fails, so later tests don't deliver events to
            // this object.
            EventBus.getDefault().unregister(this);
        }
    }
}
