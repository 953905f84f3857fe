/*
 * Drives LLovelyActivity through Robolectric from the templates screen to the purchase screen and
 * back, checking categories, locks, remembered choices, prices and purchases. setUp and tearDown
 * reset the state that outlives one activity: the cards directory, preferences, the screen-size
 * caches in Utils and the static owned list and price flag of PlayBillingService. As a result,
 * each test starts with no cards, category 0 chosen and nothing bought. The test registers itself
 * on EventBus to collect purchase results, and each input helper drains the main looper afterwards
 * because the app posts its work there.
 */
package cool.writeon.lovely.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.PlayBillingService;

import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.R;
import cool.writeon.lovely.billing.BillingEvents;
import cool.writeon.lovely.image.Utils;
import cool.writeon.lovely.storage.FileManager;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Templates and the purchase screen, driven through the launcher on a phone (or a tablet where it says so). */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {
    /**
     * Null until start() runs; start() and tearDown destroy the previous activity through it.
     */
    private ActivityController<LLovelyActivity> controller;
    private LLovelyActivity activity;
    /**
     * Filled by onEvent; JUnit makes a new instance for each test, so this starts empty every
     * time.
     */
    private final List<BillingEvents.PurchaseResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs each AsyncTask's background part at once on the calling thread; its result still
        // reaches the UI only when the paused main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Removes cards left by earlier tests, so checks on a new card see only what this test
        // made.
        FileManager.getInstance().deleteFile(FileManager.getInstance().getCardsDirectory());
        Preferences.setFirstLaunch(false);
        // Category 0 and position 0 in each of the seven categories are stored as the last choice,
        // so every test opens templates on Love's first page; Job 1 then checks that a changed
        // choice is kept.
        Preferences.getInstance().setIntPreference("KEY_LAST_SELECTED_CATEGORY_INDEX", 0);
        for (int i = 0; i < 7; i++) {
            Preferences.getInstance().setIntPreference("KEY_LAST_SELECTED_POSITION_ON_CATEGORY_" + i, 0);
        }
        forgetScreenSize();
        EventBus.getDefault().register(this);
    }

    /** Utils keeps the screen size once asked; each test (and the next class) has its own. */
    private static void forgetScreenSize() throws Exception {
        // Both fields are static, hence null as the target; a renamed field makes getDeclaredField
        // throw and fails every test at setup.
        for (String cache : new String[] {"isSmallScreenCache", "isLargeScreenCache"}) {
            Field field = Utils.class.getDeclaredField(cache);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() throws Exception {
        forgetScreenSize();
        EventBus.getDefault().unregister(this);
        // Null when the test never started the app.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The owned list and the price flag are static in PlayBillingService, so a purchase
        // recorded or prices hidden by one test would otherwise carry into the next.
        PlayBillingService.clearPurchases();
        PlayBillingService.listPrices(true);
        FileManager.getInstance().deleteFile(FileManager.getInstance().getCardsDirectory());
        Preferences.setFirstLaunch(true);
    }

    /**
     * EventBus calls this for each posted PurchaseResult because the method is public, named
     * onEvent and the instance registered itself in setUp.
     */
    public void onEvent(BillingEvents.PurchaseResult result) {
        results.add(result);
    }

    /**
     * idleFor moves the paused main looper's clock forward and runs every task due by then, so
     * delays posted by the app fire; 0 runs only what is already due.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(Fragment fragment, int id) {
        // performClick returns false when the view has no click listener, so the assertion also
        // checks that the button is wired.
        assertTrue(fragment.getView().findViewById(id).performClick());
        idle(0);
    }

    private void start() {
        // Job 5 calls this a second time to restart the app, so the old activity is destroyed
        // first; setup() takes the new one through create, start and resume.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(LLovelyActivity.class).setup();
        activity = controller.get();
        idle(0);
    }

    private TemplateCardsFragment templates() {
        start();
        // The first screen's New button replaces currentFragment with the templates screen; the
        // cast fails if it does not.
        click(activity.currentFragment, R.id.bt_new);
        return (TemplateCardsFragment) activity.currentFragment;
    }

    /** The shown template pages of the chosen category, in order. */
    private static List<TemplateCardsFragment.ThumbnailFragment> pages(TemplateCardsFragment templates) {
        List<TemplateCardsFragment.ThumbnailFragment> pages = new ArrayList<>();
        for (Fragment f : templates.getChildFragmentManager().getFragments()) {
            if (f instanceof TemplateCardsFragment.ThumbnailFragment) {
                pages.add((TemplateCardsFragment.ThumbnailFragment) f);
            }
        }
        // The fragment manager's list need not follow page order, so pages are sorted by position
        // before tests index them.
        pages.sort((a, b) -> a.position - b.position);
        return pages;
    }

    private static ViewPager pager(TemplateCardsFragment templates) {
        return templates.getView().findViewById(R.id.viewpager);
    }

    private static boolean locked(TemplateCardsFragment.ThumbnailFragment page) {
        return page.getView().findViewById(R.id.imv_lock).getVisibility() == View.VISIBLE;
    }

    /** A tap on the category strip, {@code steps} category widths right of its centre. */
    private static void tapStrip(TemplateCardsFragment templates, float steps) {
        // The tap goes to the strip holding the category pager, and x is measured from the strip's
        // centre: with a 480 px strip and 160 px items, steps 1 gives 240 + 160 = 400 px.
        View strip = (View) templates.categoryPager.getParent();
        float x = strip.getWidth() / 2f + steps * strip.getResources().getDimension(R.dimen.category_item_width);
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        // One second of looper time lets scrolling and posted work after the tap finish before the
        // caller checks.
        idle(1000);
    }

    // Job 1
    @Test
    public void templatesShowTheCategoriesWithLocksAndRememberTheLastChoice() {
        TemplateCardsFragment templates = templates();
        List<String> names = new ArrayList<>();
        for (Fragment f : templates.getChildFragmentManager().getFragments()) {
            if (f instanceof TemplateCardsFragment.CategoryItemFragment) {
                names.add(((TextView) f.getView().findViewById(R.id.tv_name)).getText().toString());
            }
        }
        assertEquals("[Love, Lunar New Year, Holiday, Birthday, Congratulations, Everyday, Anniversary]", names.toString());
        assertEquals("Love_1", pages(templates).get(0).card.getName());
        // The first template of a category is free and the second is locked; the purchase tests
        // rely on this by clicking page 1.
        assertFalse(locked(pages(templates).get(0)));
        assertTrue(locked(pages(templates).get(1)));

        tapStrip(templates, 1); // the next category, right of the centred one
        assertEquals(1, templates.categoryPager.getCurrentItem());
        assertEquals("LunarNewYear_2", pages(templates).get(1).card.getName());
        assertTrue(locked(pages(templates).get(1)));
        // Moves the template pager to the second page without animation so reopening can show that
        // both the category and the page were remembered.
        pager(templates).setCurrentItem(1, false);

        // Closing and reopening within the same activity yields a new TemplateCardsFragment, which
        // must restore the stored choice.
        click(templates, R.id.bt_close);
        assertTrue(activity.currentFragment instanceof MyCardsFragment);
        click(activity.currentFragment, R.id.bt_new);
        templates = (TemplateCardsFragment) activity.currentFragment;
        assertEquals(1, templates.categoryPager.getCurrentItem());
        assertEquals(1, pager(templates).getCurrentItem());
        assertEquals("LunarNewYear_2", pages(templates).get(1).card.getName());
    }

    // Job 2
    @Test
    public void aFreeTemplateBecomesANewCardOpenInTheEditorAndInMyCards() {
        TemplateCardsFragment templates = templates();
        // idle(1000) lets the category change and the posted work settle before pages are read.
        templates.categoryPager.setCurrentItem(3, false); // Birthday
        idle(1000);
        pages(templates).get(0).thumbnail.performClick();
        idle(0);
        // The new card is named after its category plus the current year, and the same string is
        // expected in the editor intent, the folder under the cards directory and the My Cards
        // name field.
        String name = "Birthday " + Calendar.getInstance().get(Calendar.YEAR);
        // Robolectric only records the started intent; it is read here and later used to build the
        // editor by hand.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(LCardEditingActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(name, editor.getStringExtra("cardName"));
        assertTrue(new File(FileManager.getInstance().getCardsDirectory(), name + "/background.png").isFile());
        MyCardsFragment myCards = (MyCardsFragment) activity.currentFragment;
        assertEquals(name, myCards.cardNameEdit.getText().toString());

        ActivityController<LCardEditingActivity> opened = Robolectric.buildActivity(LCardEditingActivity.class, editor).setup();
        // Gives the editor's own loading 1.2 s of looper time before its card is checked;
        // destroying it afterwards keeps it from outliving the test.
        idle(1200);
        assertEquals(name, opened.get().card.getName());
        opened.pause().stop().destroy();
    }

    private MultiCategoriesIapFragment purchaseScreen(int category) {
        TemplateCardsFragment templates = templates();
        templates.categoryPager.setCurrentItem(category, false);
        idle(1000);
        // Page 1 is the locked template, so the click opens the purchase screen instead of the
        // editor, as Job 3 confirms by finding no started activity.
        pages(templates).get(1).thumbnail.performClick(); // the paid template
        idle(2000); // categories load, the chosen one is clicked after 1 s and its templates slide in
        return (MultiCategoriesIapFragment) activity.currentFragment;
    }

    // Job 3
    @Test
    public void aLockedTemplateOpensThePurchaseScreenOnItsCategoryAndTemplate() {
        MultiCategoriesIapFragment purchase = purchaseScreen(3); // Birthday's paid template
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(3, purchase.categories.getSelectedIndex());
        assertEquals(3, purchase.categoryList.getCheckedItemPosition());
        // selectedCardIndex 1 matches the page clicked, and the list shows Birthday_2's preview at
        // that adapter position.
        assertEquals(1, purchase.selectedCardIndex);
        assertEquals(View.VISIBLE, purchase.thumbnailList.getVisibility());
        assertEquals("Templates/Previews/Birthday_2_text.jpg", shownTemplate(purchase, 1));
    }

    private static String shownTemplate(MultiCategoriesIapFragment purchase, int index) {
        // Reads the image path of the holder at that adapter position; the RecyclerView must
        // already be laid out with that row attached, or no holder is found.
        return ((MultiCategoriesIapFragment.ThumbnailViewHolder) purchase.thumbnailList
                .findViewHolderForAdapterPosition(index)).thumbnail.getImagePath();
    }

    /** A quick one-finger stroke across the gesture view, from x0 to x1 (fractions of its width). */
    private static void fling(MultiCategoriesIapFragment purchase, float x0, float x1) {
        View view = purchase.getView().findViewById(R.id.gesture_view);
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Five events 10 ms apart (a down, three moves and an up) with x moving linearly; for a
        // 400 px view from 0.2 to 0.8 the points are 80, 140, 200, 260 and 320 px, a 240 px stroke
        // in 40 ms.
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = view.getWidth() * (x0 + (x1 - x0) * i / 4);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x, y, 0));
        }
        idle(1000);
    }

    /** What category row {@code i} shows: "name price", its buy button grey when off. */
    private static String row(MultiCategoriesIapFragment purchase, int i) {
        // A fresh row from the adapter, with no view to recycle, shows what the adapter renders
        // now, not only rows currently attached to the list.
        View row = purchase.categoryList.getAdapter().getView(i, null, purchase.categoryList);
        Button buy = row.findViewById(R.id.bt_purchase);
        return ((TextView) row.findViewById(R.id.tv_title)).getText() + " " + buy.getText() + (buy.isEnabled() ? "" : " (off)");
    }

    private static String text(Fragment fragment, int id) {
        TextView view = fragment.getView().findViewById(id);
        // Same " (off)" suffix as row(), for any text view such as the buy-all button or the
        // total.
        return view.getText() + (view.isEnabled() ? "" : " (off)");
    }

    // Job 4
    @Test
    public void purchaseScreenListsPricesAndShowsTheChosenCategorysTemplates() {
        MultiCategoriesIapFragment purchase = purchaseScreen(0);
        assertEquals(7, purchase.categoryList.getCount());
        // Row prices match PlayBillingService.getPriceText, a "$" before the listed number.
        assertEquals("Love $0.99", row(purchase, 0));
        assertEquals("Anniversary $0.99", row(purchase, 6));
        // Each category sells for $0.99 and all seven together for $4.99, so the total below is 7
        // × 0.99 = 6.93.
        assertEquals("$4.99", text(purchase, R.id.bt_purchase_all_categories));
        assertEquals("$6.93", text(purchase, R.id.tv_total_price)); // what the seven bought one by one cost
        assertEquals("Templates/Previews/Love_2_text.jpg", shownTemplate(purchase, 1));

        ListView list = purchase.categoryList;
        // Row 2 is Holiday; position and id are both 2, as performItemClick hands them to the
        // list's item-click listener.
        list.performItemClick(list.getChildAt(2), 2, 2);
        idle(1000);
        // Holiday's free template sits at adapter position 0.
        assertEquals("Templates/Previews/Holiday_1_text_free.jpg", shownTemplate(purchase, 0));

        fling(purchase, 0.2f, 0.8f); // rightwards: the templates slide away
        assertEquals(View.GONE, purchase.thumbnailList.getVisibility());
        fling(purchase, 0.8f, 0.2f); // leftwards: they slide back
        assertEquals(View.VISIBLE, purchase.thumbnailList.getVisibility());
        assertEquals("Templates/Previews/Holiday_1_text_free.jpg", shownTemplate(purchase, 0));
    }

    // Job 5
    @Test
    public void buyingAsksTheStoreWhichAnswersNotPaidUntilATestRecordsAPurchase() {
        MultiCategoriesIapFragment purchase = purchaseScreen(0);
        // The Love row's buy and buy-all each post one PurchaseResult; PlayBillingService.buy
        // returns false, so both carry a null sku and nothing changes on screen.
        assertTrue(purchase.categoryList.getChildAt(0).findViewById(R.id.bt_purchase).performClick());
        click(purchase, R.id.bt_purchase_all_categories);
        assertEquals(2, results.size());
        assertNull(results.get(0).sku); // not paid
        assertNull(results.get(1).sku);
        assertEquals("Love $0.99", row(purchase, 0));
        assertEquals("$4.99", text(purchase, R.id.bt_purchase_all_categories));
        click(purchase, R.id.bt_close);
        // Love's paid template stays locked after the failed purchase.
        assertTrue(locked(pages((TemplateCardsFragment) activity.currentFragment).get(1)));

        // The sku "love" counts as owned from now on; tearDown clears it.
        PlayBillingService.recordPurchase("love");
        purchase = purchaseScreen(3); // the app starts again and asks the store what is owned
        assertEquals("Love Purchased (off)", row(purchase, 0));
        assertEquals("Birthday $0.99", row(purchase, 3));
        // With Love owned, the total counts only the six others: 6 × 0.99 = 5.94.
        assertEquals("$5.94", text(purchase, R.id.tv_total_price));
        click(purchase, R.id.bt_close);
        TemplateCardsFragment templates = (TemplateCardsFragment) activity.currentFragment;
        templates.categoryPager.setCurrentItem(0, false);
        idle(1000);
        // Love's second template is now unlocked, so clicking it makes a card and starts the
        // editor just as the free template did in Job 2.
        assertFalse(locked(pages(templates).get(1)));
        pages(templates).get(1).thumbnail.performClick();
        idle(0);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("Love " + Calendar.getInstance().get(Calendar.YEAR), editor.getStringExtra("cardName"));
        assertTrue(activity.currentFragment instanceof MyCardsFragment);
    }

    // Job 6
    @Test
    public void withNoPricesFromTheStoreTheScreenSaysItCouldNotConnectAndOkGoesBack() {
        // getPriceText now returns null for every sku, as if the store listed nothing; tearDown
        // turns listing back on.
        PlayBillingService.listPrices(false);
        MultiCategoriesIapFragment purchase = purchaseScreen(0);
        assertEquals("Love $0.99", row(purchase, 0)); // the price the app shows when the store gives none
        // The message is shown in a DialogFragment added under the tag INFO; its AlertDialog
        // carries the text and buttons.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("INFO")).getDialog();
        assertEquals(activity.getString(R.string.could_not_connect_to_google_play_store_please_remember_to_login),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // OK both dismisses the dialog and leaves the purchase screen for the templates screen.
        assertFalse(dialog.isShowing());
        assertTrue(activity.currentFragment instanceof TemplateCardsFragment);
    }

    // Job 7
    @Test
    public void closeGoesBackToTemplatesOnTheSameCategory() {
        // Category 5 is Everyday in the order checked in Job 1.
        click(purchaseScreen(5), R.id.bt_close);
        TemplateCardsFragment templates = (TemplateCardsFragment) activity.currentFragment;
        // isResumed shows the templates screen is running again, not just present as
        // currentFragment.
        assertTrue(templates.isResumed());
        assertEquals(5, templates.categoryPager.getCurrentItem());
        assertEquals("Everyday_2", pages(templates).get(1).card.getName());
    }

    @Test
    public void onAPhoneTappingTheShownCategoryTogglesItsTemplatesAndSwipesCountOnlyTowardsTheOtherHalf() {
        // Runs with the default qualifiers, the phone layout in which templates slide in and out.
        MultiCategoriesIapFragment purchase = purchaseScreen(0);
        ListView list = purchase.categoryList;
        list.performItemClick(list.getChildAt(0), 0, 0); // the shown category again: its templates slide away
        list.performItemClick(list.getChildAt(3), 3, 3); // while they move, taps are ignored
        idle(1000);
        assertEquals(View.GONE, purchase.thumbnailList.getVisibility());
        // The ignored tap on Birthday leaves Love selected.
        assertEquals(0, purchase.categories.getSelectedIndex());

        fling(purchase, 0.4f, 0.0f); // leftwards, but from the left half
        assertEquals(View.GONE, purchase.thumbnailList.getVisibility());
        // Tapping the shown category again brings its templates back.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(1000);
        assertEquals(View.VISIBLE, purchase.thumbnailList.getVisibility());
        fling(purchase, 0.6f, 1.0f); // rightwards, but from the right half
        assertEquals(View.VISIBLE, purchase.thumbnailList.getVisibility());
        // Love's templates are still the ones shown, starting with its free one.
        assertEquals("Templates/Previews/Love_1_text_free.jpg", shownTemplate(purchase, 0));
    }

    /**
     * The qualifiers give a screen 600 dp wide and 960 dp tall with smallest width 600 dp;
     * forgetScreenSize in setUp keeps Utils from reusing a phone answer from an earlier test.
     */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void onATabletCategoriesAndTemplatesShowSideBySideAndAChoiceSwitchesAtOnce() {
        MultiCategoriesIapFragment purchase = purchaseScreen(3);
        ListView list = purchase.categoryList;
        // Side by side means the template list's container starts at or right of the category
        // list's right edge.
        assertTrue(((View) purchase.thumbnailList.getParent()).getLeft() >= list.getRight());
        assertEquals(3, list.getCheckedItemPosition());
        assertEquals("Templates/Previews/Birthday_2_text.jpg", shownTemplate(purchase, 1));
        assertEquals("$6.93", text(purchase, R.id.tv_total_price));

        list.performItemClick(list.getChildAt(6), 6, 6);
        // idle(0) is enough here: on this layout a choice switches the templates without a delayed
        // slide.
        idle(0);
        assertEquals(6, list.getCheckedItemPosition());
        assertEquals("Templates/Previews/Anniversary_1_text_free.jpg", shownTemplate(purchase, 0));
        assertEquals(View.VISIBLE, purchase.thumbnailList.getVisibility());
    }

    @Test
    public void withAllCategoriesBoughtEveryRowAndBuyAllSayPurchasedAndNoTemplateIsLocked() {
        // Recorded before start(), so the new activity finds every category owned from launch.
        PlayBillingService.recordPurchase("all_categories");
        start();
        activity.switchFragment(2, 0, 1); // no template is locked to lead here
        // Waits as long as purchaseScreen does for the categories to load.
        idle(2000);
        MultiCategoriesIapFragment purchase = (MultiCategoriesIapFragment) activity.currentFragment;
        for (int i = 0; i < 7; i++) {
            assertTrue(row(purchase, i).endsWith(" Purchased (off)"));
        }
        assertEquals("Purchased (off)", text(purchase, R.id.bt_purchase_all_categories));
        // With everything owned, the total-price block is hidden entirely.
        assertEquals(View.GONE, purchase.getView().findViewById(R.id.total_price_container).getVisibility());
        click(purchase, R.id.bt_close);
        // Love's second template, otherwise locked, is open.
        assertFalse(locked(pages((TemplateCardsFragment) activity.currentFragment).get(1)));
    }

    @Test
    public void leavingThePurchaseScreenBeforeItsDelayedWorkRunsIsSafe() {
        TemplateCardsFragment templates = templates();
        // setUp's stored choice puts templates on category 0, so this opens the purchase screen on
        // Love's paid template.
        pages(templates).get(1).thumbnail.performClick();
        idle(100); // loaded; the price refresh (300 ms) and, on a phone, the first category click (1 s) wait
        // Back leaves the purchase screen while its delayed tasks are still queued on the main
        // looper.
        activity.onBackPressed();
        // The 2 s idle lets those tasks come due after the screen is gone; the test passes if none
        // throws and templates are shown.
        idle(2000);
        assertTrue(activity.currentFragment instanceof TemplateCardsFragment);
    }
}
